/*
 * Shows one help page: the help_1 image as background, with text laid over it. Each text's
 * content, position, size, colour and boldness come from the describe list in the guidejson.json
 * asset, under the entry for the device's language. JSON positions and sizes use a 1080 by 1920
 * grid and are scaled to the real screen from GraphicsUtil's stored dimensions. The title back
 * button and the back key both finish the activity.
 */
package com.lorvitia.smalllovely;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitia.smalllovely.util.GraphicsUtil;
import com.lorvitia.smalllovely.util.ImageUtil;
import com.lorvitia.smalllovely.util.JSONParsor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHelpActivity extends Activity implements View.OnClickListener
{
    private static final String TAG = RegisterHelpActivity.class.getSimpleName();
    private Button mLeftBtn;
    private RelativeLayout rl_bg;
    private MyApplication mApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mApplication = (MyApplication) getApplication();
        setContentView(R.layout.activity_register_help);
        GraphicsUtil.initDisplayConfig(this);
        mApplication.addActivity(this);
        mLeftBtn = (Button) findViewById(R.id.title_bar_left_btn);
        mLeftBtn.setOnClickListener(this);
        initView();
    }
    /**
     * Each language check reads the first preferred system locale again; initView tests them in a
     * fixed order, and the first match picks the JSON key.
     */
    public boolean isUSA(){
        if(getLocale().getLanguage().equals("en")){
            return true;
        }
        return false;
    }    public boolean isPL(){
        if(getLocale().getLanguage().equals("pl")){
            return true;
        }
        return false;
    }    public boolean isES(){
        if(getLocale().getLanguage().equals("es")){
            return true;
        }
        return false;
    }
    public boolean isCS(){
        if(getLocale().getLanguage().equals("cs")){
            return true;
        }
        return false;
    }
    public boolean isCN(){
        if(getLocale().getLanguage().equals("zh")){
            return true;
        }
        return false;
    }
    public boolean isJA(){
        if(getLocale().getLanguage().equals("ja")){
            return true;
        }
        return false;
    }

    /**
     * From Android N the first entry of the default LocaleList is taken, since users can order
     * several languages; earlier versions use Locale.getDefault().
     */
    private Locale getLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG, "" + LocaleList.getDefault().get(0).getLanguage());
            locale = LocaleList.getDefault().get(0);
        } else {
            Log.e(TAG, "" + Locale.getDefault().getLanguage());
            locale = Locale.getDefault();
        }
        return locale;
    }
    public void initView()
    {
        rl_bg = (RelativeLayout) findViewById(R.id.help);
        // ImageUtil builds the background drawable from the raw help_1 stream.
        rl_bg.setBackground(ImageUtil.ResetImageSource(RegisterHelpActivity.this,getResources().openRawResource(R.drawable.help_1)));
        RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.help);
        GraphicsUtil.initDisplayConfig(this);

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String json = "";
        try {
            // If the asset cannot be read, json stays empty; parsing below then throws
            // JSONException, and only the background is shown.
            InputStream is = getResources().getAssets().open("guidejson.json");
            json = JSONParsor.jsonParsorForFXXXX(is);

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // lang is the key under "language" in the JSON. Any other language falls back to the
        // English entry, as the help guide does.
        String lang= "English";
        // Language codes map to keys as pl to Poland, en to English, zh to China, cs to Czech and
        // ja to Japan.
        if(isPL()){
            lang="Poland";
        }else
		if(isUSA()){
            lang="English";
        }else
		if(isCN()){
            lang="China";
        }else if(isCS()){
            lang="Czech";
        }else if(isJA()){
            lang="Japan";
        }
        try {
            JSONObject jsonOjb = new JSONObject(json);
            // The path is language, then the chosen key, then the first help entry, then its
            // describe array. A missing key or field throws JSONException, which stops adding
            // views but keeps those already added.
            JSONObject guidLange = jsonOjb.getJSONObject("language");
            JSONObject lanObj=guidLange.getJSONObject(lang);
            JSONArray interfaceImgArr = lanObj.getJSONArray("help");
                JSONObject jsonObject = interfaceImgArr.getJSONObject(0);
                JSONArray describeArr = jsonObject.getJSONArray("describe");
                for(int j = 0; j < describeArr.length(); j++) {
                    JSONObject pamObject = describeArr.getJSONObject(j);
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    TextView tv = new TextView(RegisterHelpActivity.this);
                    // Integer scaling from the 1080-wide grid, multiplying before dividing. For
                    // example, left 540 on a 720-pixel screen gives 540*720/1080 = 360.
                    mParams.leftMargin = (pamObject.getInt("left") * GraphicsUtil.SCREEN_WIDTH/1080);
                    // Design tops are shifted up 50 units before scaling. For example, top 250 on
                    // a 1280-pixel-tall screen gives 200*1280/1920 = 133 after integer division.
                    mParams.topMargin = ((pamObject.getInt("top") - 50) * GraphicsUtil.SCREEN_HEIGHT/1920);
                    // A width from the "with" field is set only when the scaled left margin
                    // exceeds 10 pixels; otherwise the text keeps MATCH_PARENT width.
                    if (mParams.leftMargin > 10) {
                        mParams.width = (pamObject.getInt("with") * GraphicsUtil.SCREEN_WIDTH / 1080);
                    }

                    // The factor is the screen width divided by GraphicsUtil.density, then by 760.
                    // For example, 1080 pixels at density 3 gives 360/760, about 0.47, so textsize
                    // 20 becomes (20+10)*0.47, about 14.2 sp.
                    float font = (float) GraphicsUtil.SCREEN_WIDTH / GraphicsUtil.density/760;
                    tv.setTextSize((float) (pamObject.getInt("textsize") + 10) * font);
                    // textcolor false gives white text, and true gives black.
                    if(!pamObject.getBoolean("textcolor")) {
                        tv.setTextColor(Color.WHITE);
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    if(pamObject.getBoolean("isCenter")) {
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    tv.setText(pamObject.getString("content"));
                    TextPaint tp = tv.getPaint();
                    // Bold is drawn through the paint's fake bold, so no bold font face is needed.
                    tp.setFakeBoldText(pamObject.getBoolean("textbold"));
                    tv.setLayoutParams(mParams);
                    rLayout.addView(tv);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onClick(View v)
    {
       if(v.getId() == R.id.title_bar_left_btn)
       {
           finish();
       }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes here, and the event still goes on to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
