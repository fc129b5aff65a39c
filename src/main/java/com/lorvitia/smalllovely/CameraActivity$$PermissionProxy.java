/*
 * Routes permission results for request code 1022 to a CameraActivity: a grant calls
 * requestSdcardSuccess, a denial calls requestSdcardFailed, and rationale does nothing. Other
 * codes are ignored, and needShowRationale returns false for every code.
 */
package com.lorvitia.smalllovely;

import com.zhy.m.permission.PermissionProxy;

public class CameraActivity$$PermissionProxy implements PermissionProxy<CameraActivity>
{ 
	@Override
	public void denied(CameraActivity t, int requestCode)
	{  
		switch (requestCode)
		{ 
			case 1022:
			    t.requestSdcardFailed();
		        return; 
		} 
	} 
	
	@Override
	public boolean needShowRationale(int requestCode)
	{  
		switch (requestCode)
		{ 
			case 1022:
			    return false; 
		} 
			    return false; 
    } 
	
	@Override
	public void rationale(CameraActivity t, int requestCode)
	{  
		switch (requestCode)
		{ 
			case 1022:
		        return; 
		} 
	} 
	
	@Override
	public void grant(CameraActivity t, int requestCode)
	{  
		switch (requestCode)
		{ 
			case 1022:
			    t.requestSdcardSuccess();
		        return; 
		} 
	} 
}
