/*
 * Holds app-wide screen metrics in static fields and offers helpers built on them: scaling by
 * screen height, cover-and-crop of bitmaps, button icons at a fixed pixel size, reused toasts, a
 * spinning loading view, view snapshots and font height. initDisplayConfig must run from an
 * Activity before the metric-based helpers are used; until then the fields keep their 1080 by 1920
 * and 1.0 defaults, and density stays 0. The toast helpers post to the UI thread and share two
 * static Toast instances, so each new message replaces the text already on screen.
 */
package com.lorvitia.smalllovely.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.Toast;

/**
 * 
 * @description  控件渲染大小调节工具
 *
 */
public class GraphicsUtil
{
	public static String TAG = "GraphicsUtil";
	
	/**
	 * Reads 1080 until initDisplayConfig overwrites it with the current display width in pixels.
	 */
	static public int SCREEN_WIDTH = 1080; //按标杆尺寸分辨率线分辨率长为参考值
	public static int DISPLAY_HEIGHT = 800; //显示区域最大高度
	public static int SCREEN_HEIGHT = 1920;
	
	/**
	 * Reference sizes; getDimension scales against SCREEN_HEIGHT_STD.
	 */
	public static int SCREEN_WIDTH_STD = 480; //标杆尺寸分辨率,该部分数据主要用于调节控件大小
	public static int SCREEN_HEIGHT_STD = 1280;
	
	public static float BMP_SCALE = 1.5f;
	
	public static int withPic;
	public static int heightPic;
	
	public static float SCALE = 1.00f;
	public static int   DENSITY;
	/**
	 * Lowercase density comes from the resources' metrics, while SCALE comes from the window's
	 * display metrics; initDisplayConfig writes both, and GuideUtil reads density.
	 */
	public static float density;
	
	public static float SCALEDDENSITY;
	
	public static void initDisplayConfig (Context context) 
	{	
		// The cast requires an Activity; any other Context throws ClassCastException here.
		Display display = ((Activity)context).getWindow().getWindowManager().getDefaultDisplay();
		
	    DisplayMetrics dm = context.getResources().getDisplayMetrics();
	    density = dm.density;
	    Log.e("desity",String.valueOf(density));
        
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        
	    DisplayMetrics metrics = new DisplayMetrics(); 
		display.getMetrics(metrics);
		SCALE = metrics.density;
		DENSITY=metrics.densityDpi;
		Log.i(TAG,"scale="+String.valueOf(SCALE));
		Log.i(TAG,"densitydpi="+String.valueOf(DENSITY));

		SCALEDDENSITY=metrics.scaledDensity;

		withPic = metrics.widthPixels;
		heightPic = metrics.heightPixels;
		
		Log.e(TAG,"withPic="+String.valueOf(withPic));
		Log.e(TAG,"heightPic="+String.valueOf(heightPic));
		
		// These two feed getDimension and the guide page layout; widthPixels and heightPixels
		// above are only logged.
		SCREEN_WIDTH = display.getWidth();  //当前设备有效显示区域宽度
		SCREEN_HEIGHT= display.getHeight(); //当前设备有效显示区域高度
		
		Log.e(TAG,"with="+String.valueOf(widthPixels));
		Log.e(TAG,"height="+String.valueOf(heightPixels));
	}
	 
	public static int getStatusBarHeight(Context context){ 
		int result = 0; 
		try { 
			// Reads the platform's internal status_bar_height dimension by reflection: the field
			// holds a resource id, which is then resolved to pixels for this device.
			Class<?> c = Class.forName("com.android.internal.R$dimen"); 
			Object o = c.newInstance(); 
			int x = Integer.parseInt(c.getField("status_bar_height").get(o).toString()); 
			result = context.getResources().getDimensionPixelSize(x); 
		} catch (Exception e1) { 
		} 
		// Any failure in the reflective lookup leaves the result at 0 instead of throwing.
		return result; 
	} 
	
	
	
	/**
	 * 适用于实际大小换算为高清屏大小
	 * @param src
	 * @return
	 */
	public static int getDimension(int src)
	{
		// The float cast avoids integer division, which would give 1 for 1920/1280; with the real
		// ratio 1.5, getDimension(40) returns 60.
		float scale = 1.0f * (SCREEN_HEIGHT / (float)SCREEN_HEIGHT_STD);
		return Math.round(src*scale);
	}
	
	/**
	 * 按比例缩放后居中裁剪图片
	 * @param org
	 * @param viewWidth
	 * @param viewHeight
	 * @return
	 */
	public static Bitmap clipBitmapFromTop (Bitmap org, int viewWidth, int viewHeight)
	{
		int  bitMapHeight = 0;
		int  bitMapWidth = 0;
		
		Bitmap result = null;
		Bitmap scaleBitmap = null;
		
		float scalex = 1.0f;
		float scaley = 1.0f;
		float scale = 1.0f; //放大缩小倍数
		
		bitMapHeight = org.getHeight();
		bitMapWidth  = org.getWidth();
		
		// Despite the names, scalex is the height ratio and scaley the width ratio; the larger one
		// is used so the scaled image covers the view in both directions.
		scalex = (float)viewHeight / (float)bitMapHeight;
		scaley = (float)viewWidth / (float)bitMapWidth;
		
		// Example: a 200 by 100 bitmap in a 100 by 100 view gives scalex 1.0 and scaley 0.5, so it
		// is scaled to 200 by 100 and cropped at x = (200 - 100) / 2 = 50, which centers it
		// horizontally.
		if(scalex > scaley)
		{
			scale = scalex;
			
			// Rounded, not truncated: a product just under viewWidth would leave the scaled width
			// a pixel short and make createBitmap throw.
			int bitMapNewWidth = Math.round(scale * bitMapWidth);
			
			scaleBitmap = Bitmap.createScaledBitmap(org, bitMapNewWidth, viewHeight, true);
			
			result = Bitmap.createBitmap(scaleBitmap, (bitMapNewWidth-viewWidth)/2, 0, viewWidth, viewHeight);
		}
		else
		{
			// Ties land here. Extra height is not centered: cropping starts at y = 0, so a 100 by
			// 200 bitmap in a 100 by 100 view keeps its top half.
			scale = scaley;
			int bitMapNewHeight = Math.round(scale * bitMapHeight);
			
			scaleBitmap = Bitmap.createScaledBitmap(org, viewWidth, bitMapNewHeight, true);
			
			result = Bitmap.createBitmap(scaleBitmap, 0, 0, viewWidth, viewHeight);
			
		}
		
		return result;
	}
	
	/**
	 * Decodes the drawable resource at full size; the render helpers below set its density and
	 * scale it themselves.
	 */
	public static Bitmap getBitmapFromResources(Context act, int resId)
	{
		Resources res = act.getResources();
		
		return BitmapFactory.decodeResource(res, resId);
	}
	
	/**
	 * 
	 * @param act
	 * @param btn
	 * @param resIdNormal
	 * @param iconWidth
	 * @param iconHeight
	 */
	public static void renderBtnIconNormal(Context act, Button btn, int resIdNormal, int iconWidth, int iconHeight)
	{
		Bitmap bitNormal = getBitmapFromResources(act, resIdNormal);
		// Giving the bitmap the default density, which the scaled copy inherits and a
		// BitmapDrawable made without Resources also assumes, keeps the drawable's intrinsic size
		// at exactly iconWidth by iconHeight pixels.
		bitNormal.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		
		Bitmap scaledBmpNormal = Bitmap.createScaledBitmap(bitNormal, iconWidth, iconHeight, true);
		
		BitmapDrawable normalDrawable = new BitmapDrawable(scaledBmpNormal);
		normalDrawable.setAntiAlias(true);

		// The second slot is top, so the icon sits above the button text; the Left variants use
		// the first slot instead.
		btn.setCompoundDrawablesWithIntrinsicBounds(null, normalDrawable, null, null);
	}

	/**
	 * 
	 * @param act
	 * @param btn
	 * @param resIdNormal
	 * @param resIdPress
	 * @param iconWidth
	 * @param iconHeight
	 */
	public static void renderBtnIcon(Context act, Button btn, int resIdNormal, int resIdPress, int iconWidth, int iconHeight)
	{
		StateListDrawable stateDrawable = new StateListDrawable();
		
		Bitmap bitNormal = getBitmapFromResources(act, resIdNormal);
		Bitmap bitPress = getBitmapFromResources(act, resIdPress);
		
		bitNormal.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		bitPress.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		
		Bitmap scaledBmpNormal = Bitmap.createScaledBitmap(bitNormal, iconWidth, iconHeight, true);
		Bitmap scaledBmpPress = Bitmap.createScaledBitmap(bitPress, iconWidth, iconHeight, true);
		
		BitmapDrawable normalDrawable = new BitmapDrawable(scaledBmpNormal);
		normalDrawable.setAntiAlias(true);
		
		BitmapDrawable pressDrawable = new BitmapDrawable(scaledBmpPress);
		pressDrawable.setAntiAlias(true);
		
		// StateListDrawable returns the first entry whose states match, so pressed and checked
		// both show the press image. The empty set matches anything, so it must be added last as
		// the fallback.
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
		stateDrawable.addState(new int[]{android.R.attr.state_checked}, pressDrawable);
		
		stateDrawable.addState(new int[]{}, normalDrawable);

		btn.setCompoundDrawablesWithIntrinsicBounds(null, stateDrawable, null, null);
	}

	/**
	 * 
	 * @param act
	 * @param btn
	 * @param resIdNormal
	 * @param iconWidth
	 * @param iconHeight
	 */
	public static void renderBtnIconNormalLeft(Context act, Button btn, int resIdNormal, int iconWidth, int iconHeight)
	{
		Bitmap bitNormal = getBitmapFromResources(act, resIdNormal);
		bitNormal.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		
		Bitmap scaledBmpNormal = Bitmap.createScaledBitmap(bitNormal, iconWidth, iconHeight, true);
		
		BitmapDrawable normalDrawable = new BitmapDrawable(scaledBmpNormal);
		normalDrawable.setAntiAlias(true);

		btn.setCompoundDrawablesWithIntrinsicBounds(normalDrawable, null, null, null);
	}

	/**
	 * 
	 * @param act
	 * @param btn
	 * @param resIdNormal
	 * @param resIdPress
	 * @param iconWidth
	 * @param iconHeight
	 */
	public static void renderBtnIconLeft(Context act, Button btn, int resIdNormal, int resIdPress, int iconWidth, int iconHeight)
	{
		StateListDrawable stateDrawable = new StateListDrawable();
		
		Bitmap bitNormal = getBitmapFromResources(act, resIdNormal);
		Bitmap bitPress = getBitmapFromResources(act, resIdPress);
		bitNormal.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		bitPress.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		
		Bitmap scaledBmpNormal = Bitmap.createScaledBitmap(bitNormal, iconWidth, iconHeight, true);
		Bitmap scaledBmpPress = Bitmap.createScaledBitmap(bitPress, iconWidth, iconHeight, true);
		
		BitmapDrawable normalDrawable = new BitmapDrawable(scaledBmpNormal);
		normalDrawable.setAntiAlias(true);
		
		BitmapDrawable pressDrawable = new BitmapDrawable(scaledBmpPress);
		pressDrawable.setAntiAlias(true);
		
		stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
		stateDrawable.addState(new int[]{android.R.attr.state_checked}, pressDrawable);
		
		stateDrawable.addState(new int[]{}, normalDrawable);

		btn.setCompoundDrawablesWithIntrinsicBounds(stateDrawable, null, null, null);
	}
	
	
	/**
	 * One Toast is kept and reused so a new message replaces the current text instead of queuing
	 * another toast; hideToast cancels only this one, not toastCenter.
	 */
	private static Toast toast = null;
    public static void hideToast(){
        if(toast != null){
                toast.cancel();
        }
	}
	
	/**
	 * A separate instance, so its centered gravity, set once at creation, is not applied to the
	 * bottom toast.
	 */
	private static Toast toastCenter = null;
    
    /**
     * 显示Toast
     * @param context
     * @param msg
     */
    public static void showTextToast(final Activity context, final String msg){
            
            // Posting to the UI thread lets callers on other threads use this; the application
            // context keeps the cached Toast from holding the Activity.
            context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            if (toast == null) {
                                    toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                            } else {
                                    // Later calls only change the text; the duration stays as it
                                    // was created.
                                    toast.setText(msg);
                            }
                            toast.show();
                    }
            });
    }
    
    /**
     * 显示Toast
     * @param context
     * @param resid
     */
    public static void showTextToast(final Activity context, final int resid){
            
            context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    		
                            if (toast == null) {
                                    toast = Toast.makeText(context.getApplicationContext(), context.getString(resid), Toast.LENGTH_SHORT);
                            } else {
                                    toast.setText(context.getString(resid));
                            }
                            toast.show();
                    }
            });
    }
    
    /**
     * 显示Toast
     * @param context
     * @param msg
     */
    public static void showTextToastCenter(final Activity context, final String msg){
            
            context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            if (toastCenter == null) {
                            	toastCenter = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                            	// Gravity is set only here, and reused instances keep it.
                            	toastCenter.setGravity(Gravity.CENTER, 0, 0);
                            } else {
                            	toastCenter.setText(msg);
                            }
                            toastCenter.show();
                    }
            });
    }
    
    /**
     * 显示Toast
     * @param context
     * @param resid
     */
    public static void showTextToastCenter(final Activity context, final int resid){
            
            context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    		
                            if (toastCenter == null) {
                            	toastCenter = Toast.makeText(context.getApplicationContext(), context.getString(resid), Toast.LENGTH_SHORT);
                            	toastCenter.setGravity(Gravity.CENTER, 0, 0);
                            } else {
                            	toastCenter.setText(context.getString(resid));
                            }
                            toastCenter.show();
                    }
            });
    }
    
	private static RotateAnimation mRotateAnima = null;
    
    public static void startLoading(View view) 
    {
		// Acts only on a GONE view; an INVISIBLE or already visible view is left untouched, so
		// repeated calls do not restart the spin.
		if (view.getVisibility() == View.GONE) 
		{
			view.setVisibility(View.VISIBLE);
			if(mRotateAnima == null)
			{
				// Rotates -80 * 360 = -28800 degrees, counterclockwise, about the view's center
				// over 76000 ms, so one turn takes 950 ms at constant speed. Every view started
				// here shares this single instance.
				mRotateAnima = new RotateAnimation(0, -80 * 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateAnima.setFillAfter(false);
				mRotateAnima.setRepeatCount(Animation.INFINITE);
				mRotateAnima.setRepeatMode(Animation.RESTART);
				mRotateAnima.setInterpolator(new LinearInterpolator());
				mRotateAnima.setDuration(76000);
			}
			view.startAnimation(mRotateAnima);
		}
	}

	public static void stopLoading(View view) 
	{
		// Mirrors startLoading: only a VISIBLE view has its animation cleared and is hidden with
		// GONE, which lets startLoading run on it again.
		if (view.getVisibility() == View.VISIBLE) 
		{
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 按照当前视图大小，生成配套大小的Bitmap
	 * @param view
	 * @return
	 */
	public  static Bitmap viewToBitmap(View view) 
	{
		Bitmap bitmapRet;
		
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        bitmapRet = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapRet);
        view.draw(canvas);
        return bitmapRet;
    }
	
	public static int getFontHeight(float foneSize)  
    {  
        Paint paint = new Paint();  
        paint.setTextSize(foneSize);  
        Paint.FontMetrics fm = paint.getFontMetrics();  
        // descent minus top is the font's full vertical extent; it is rounded up and 2 pixels are
        // added as padding.
        return (int) Math.ceil(fm.descent - fm.top) + 2;  
    } 
}
