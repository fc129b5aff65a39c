package com.lorvitia.smalllovely.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class PhotoUtil {

	/**
	 * A large background decoded in RGB_565 straight from the resource stream.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * The stored icon with rounded corners, or null when the file cannot be read.
	 */
	public static Bitmap getRoundedBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		return toRounded(bitmap, bitmap.getWidth(), bitmap.getHeight(), bitmap.getWidth() / 8f);
	}

	/**
	 * The cropped icon scaled into width x height, with a white frame and rounded corners.
	 */
	public static Bitmap createFramedPhoto(int width, int height, Bitmap image, int radius) {
		Bitmap output = toRounded(image, width, height, radius);
		Canvas canvas = new Canvas(output);
		Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		frame.setStyle(Paint.Style.STROKE);
		frame.setStrokeWidth(4);
		frame.setColor(Color.WHITE);
		canvas.drawRoundRect(new RectF(2, 2, width - 2, height - 2), radius, radius, frame);
		return output;
	}

	/**
	 * The photo turned upright as its EXIF orientation says, when adjustOrientation is set.
	 */
	public static Bitmap loadBitmap(String path, Bitmap bitmap, boolean adjustOrientation) {
		if (!adjustOrientation || bitmap == null) {
			return bitmap;
		}
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static Bitmap toRounded(Bitmap image, int width, int height, float radius) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF bounds = new RectF(0, 0, width, height);
		canvas.drawRoundRect(bounds, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), bounds, paint);
		return output;
	}
}
