/*
 * Builds the pages of a help guide: getGuideUtilViews reads guidejson.json from assets, and
 * handJson turns one language's help entries into full-screen RelativeLayouts, each with a
 * background picture from pics and positioned TextViews. JSON positions assume a 1080 by 1920
 * layout and are scaled with GraphicsUtil's screen fields, so initDisplayConfig must have run
 * first. Pages collect in a static list that getGuideUtilViews copies out and then empties.
 */
package com.lorvitia.smalllovely.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideUtil {

	/**
	 * Filled by handJson; getGuideUtilViews hands its caller a copy and empties it, so it keeps no
	 * views of a screen that has closed.
	 */
	private static ArrayList<View> views = new ArrayList<View>();

	public static ArrayList<View> getGuideUtilViews(Context mContext, int[] pics, String interfaceKey, String langange) {
		String res = readJson(mContext);
		handJson(res, pics, mContext, interfaceKey, langange);
		ArrayList<View> pages = new ArrayList<View>(views);
		views.clear();
		return pages;
	}

	public static String readJson(Context mContext) {
		// On an IOException the result stays empty; parsing it in handJson then throws, the
		// exception is caught there, and no pages are built.
		String res = "";
		try {
			InputStream in = mContext.getResources().getAssets().open("guidejson.json");
			res = JSONParsor.jsonParsorForFXXXX(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}

	public static void handJson(String res, int[] pics, Context mContext, String inKey, String langKey) {


		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Clears leftovers so pages from an earlier call are never mixed in.
		if (views.size() > 0) {
			views.clear();
		}
		try {


			// Maps the language code to a JSON section name; any code not matched here falls back
			// to English.
			String key = "English";
			if (langKey.equals("pl")) {
				key = "Poland";
			} else if (langKey.equals("en")) {
				key = "English";
			} else if (langKey.equals("zh")) {
				key = "China";
			} else if (langKey.equals("cs")) {
				key = "Czech";
			} else if (langKey.equals("ja")) {
				key = "Japan";
			}

			JSONObject guidLange = new JSONObject(res).getJSONObject("language").getJSONObject(key);
			JSONArray interfaceImgArr = null;
			JSONObject jsonObject = null;
			interfaceImgArr = guidLange.getJSONArray("help");
			// All or nothing: with fewer pictures than help entries no page is built, while extra
			// pictures are ignored. Picture i backs entry i.
			if (pics.length >= interfaceImgArr.length()) {
				for (int i = 0; i < interfaceImgArr.length(); i++) {
					jsonObject = interfaceImgArr.getJSONObject(i);
					RelativeLayout relativeLayout = new RelativeLayout(mContext);
					relativeLayout.setLayoutParams(rLayoutParams);

					BitmapFactory.Options opt = new BitmapFactory.Options();
					// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which halves
					// memory for full-screen backgrounds.
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					InputStream is = mContext.getResources().openRawResource(pics[i]);
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					relativeLayout.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));


					JSONArray describeArr = jsonObject.getJSONArray("describe");
					for (int j = 0; j < describeArr.length(); j++) {
						JSONObject pamObject = describeArr.getJSONObject(j);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(mContext);

						// For example, left 540 on a 720-pixel-wide screen gives 360, and top 450
						// on a 1280-tall screen gives (450 - 150) * 1280 / 1920 = 200.
						params.leftMargin = pamObject.getInt("left") * GraphicsUtil.SCREEN_WIDTH / 1080;
						params.topMargin = (pamObject.getInt("top") - 150) * GraphicsUtil.SCREEN_HEIGHT / 1920;
						// Text near the left edge keeps MATCH_PARENT width; only a margin above 10
						// pixels takes the scaled with value.
						if (params.leftMargin > 10) {
							params.width = pamObject.getInt("with") * GraphicsUtil.SCREEN_WIDTH / 1080;
						}
						// rate is the screen width in dp over 760: 1080 pixels at density 3 is 360
						// dp, giving a rate of about 0.47, so textsize 20 becomes 30 * 0.47, about
						// 14.2.
						float rate = (float) (GraphicsUtil.SCREEN_WIDTH / GraphicsUtil.density) / 760;
						tv.setTextSize((pamObject.getInt("textsize") + 10) * rate);
						// textcolor false gives white text, and true gives black.
						boolean textcolor = pamObject.getBoolean("textcolor");
						if (!textcolor) {
							tv.setTextColor(Color.WHITE);
						} else {
							tv.setTextColor(Color.BLACK);
						}

						boolean isCenter = pamObject.getBoolean("isCenter");
						if (isCenter) {
							tv.setGravity(Gravity.CENTER_HORIZONTAL);
						}
						tv.setText(pamObject.getString("content"));
						TextPaint tp = tv.getPaint();
						boolean textbold = pamObject.getBoolean("textbold");
						tp.setFakeBoldText(textbold);
						tv.setLayoutParams(params);
						relativeLayout.addView(tv);
					}
					views.add(relativeLayout);
				}
			}


		} catch (JSONException e) {
			// A bad entry stops the loop, but pages built before it stay in views and are still
			// returned.
			Log.e("error", e.toString());
			e.printStackTrace();
		}
	}
}
