/*
 * Routes MPermissions results for EditInfoActivity by request code: a grant for code 1000 calls
 * requestSdcardSuccess and a denial calls requestSdcardFailed, while other codes and every
 * rationale call do nothing.
 */
package com.lorvitia.smalllovely;

import com.zhy.m.permission.PermissionProxy;

public class EditInfoActivity$$PermissionProxy implements PermissionProxy<EditInfoActivity> {
	@Override
	public boolean needShowRationale(int requestCode) {
		// Both branches return false, so no rationale is requested for any code.
		switch (requestCode) {
		case 1000:
			return false;
		default:
			return false;
		}
	}

	@Override
	public void grant(EditInfoActivity source, int requestCode) {
		switch (requestCode) {
		case 1000:
			source.requestSdcardSuccess();
			break;
		default:
			break;
		}
	}

	@Override
	public void denied(EditInfoActivity source, int requestCode) {
		switch (requestCode) {
		case 1000:
			source.requestSdcardFailed();
			break;
		default:
			break;
		}
	}

	@Override
	public void rationale(EditInfoActivity source, int requestCode) {
		switch (requestCode) {

		default:
			break;
		}
	}
}
