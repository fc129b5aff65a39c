/*
 * Gates ActivityTest's doACacheNeedsPermission behind the read-external-storage runtime
 * permission. doACacheNeedsPermissionWithCheck runs the action at once if the permission is
 * granted. Otherwise it either gives the activity a request object to show a rationale, or asks
 * the system directly. The activity must forward its permission result to
 * onRequestPermissionsResult, which picks the action, the denied handler or the never-ask-again
 * handler. Both request paths share one request code and one permission array.
 */
package com.lorvitia.smalllovely;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ActivityTestPermissionsDispatcher {

  /**
   * The rationale path's proceed reuses this code, so both kinds of prompt end in the same case of
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_DOACACHENEEDSPERMISSION = 0;

  private static final String[] PERMISSION_DOACACHENEEDSPERMISSION = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};

  private ActivityTestPermissionsDispatcher() {
  }

  static void doACacheNeedsPermissionWithCheck(ActivityTest target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOACACHENEEDSPERMISSION)) {
      target.doACacheNeedsPermission();
    } else {
      // True when the user has denied before without choosing never ask again, so the activity
      // explains before the system prompt appears.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOACACHENEEDSPERMISSION)) {
        target.ACacheShowRationale(new DoACacheNeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOACACHENEEDSPERMISSION, REQUEST_DOACACHENEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(ActivityTest target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOACACHENEEDSPERMISSION:
        // Before API 23 the grant results are not reliable, so check the permission directly
        if (PermissionUtils.getTargetSdkVersion(target) < 23
            && !PermissionUtils.hasSelfPermissions(target, PERMISSION_DOACACHENEEDSPERMISSION)) {
          target.ACacheOnPermissionDenied();
          break;
        }
        // Every entry in grantResults must be granted for the action to run.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.doACacheNeedsPermission();
        } else {
          // After a denial, if no rationale is offered, the user has chosen never ask again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOACACHENEEDSPERMISSION)) {
            target.ACacheOnNeverAskAgain();
          } else {
            target.ACacheOnPermissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class DoACacheNeedsPermissionPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending rationale from holding a destroyed activity. proceed and
     * cancel then do nothing once the activity is gone.
     */
    private final WeakReference<ActivityTest> weakTarget;

    private DoACacheNeedsPermissionPermissionRequest(ActivityTest target) {
      this.weakTarget = new WeakReference<ActivityTest>(target);
    }

    @Override
    public void proceed() {
      ActivityTest target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_DOACACHENEEDSPERMISSION, REQUEST_DOACACHENEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      ActivityTest target = weakTarget.get();
      if (target == null) return;
      target.ACacheOnPermissionDenied();
    }
  }
}
