package com.zhy.m.permission;

/**
 * Stand-in for the MPermissions library (not served): the interface its generated
 * {@code <Activity>$$PermissionProxy} classes implement.
 */
public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);

    void rationale(T source, int requestCode);

    boolean needShowRationale(int requestCode);
}
