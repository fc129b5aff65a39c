package com.lorvitia.smalllovely.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ImageUtil {

	/**
	 * A drawable from the stream, decoded in RGB_565 to keep large backgrounds small.
	 */
	public static Drawable ResetImageSource(Context context, InputStream is) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
