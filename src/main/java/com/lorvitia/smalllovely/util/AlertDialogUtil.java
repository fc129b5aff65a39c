/*
 * Builds a notice dialog but does not show it; its text is the given info plus a string resource.
 * Building it also arms a 28-second timer that dismisses the dialog and stops any playing voice
 * prompt. Pressing the confirm button stops the voice, dismisses the dialog and cancels that
 * timer.
 */
package com.lorvitia.smalllovely.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.voice.VoiceManager;

public class AlertDialogUtil {

	public static Dialog buildDialog(final Context context,
			String notice_info) {
		final VoiceManager voiceManager=VoiceManager.getInstance(context);
		
        final Dialog alertDialog = new Dialog(context,R.style.MyDialogStyle);
        alertDialog.setContentView(R.layout.notice_add_device_dialog);        
        final Handler handler = new Handler();
        // 超时后自动关闭对话框并停止语音
        final Runnable runnable = new Runnable() {
        	  @Override
        	  public void run() { 				
				alertDialog.dismiss();
				VoiceManager.stopVoice();                           		  
        	  }
        	};
        // The countdown starts here, when the dialog is built, not when the caller shows it; 28000
        // ms later the runnable fires.
        handler.postDelayed(runnable, 28000);
        RelativeLayout confirmBtn = (RelativeLayout) alertDialog.findViewById(R.id.add_sure_btn);
        TextView activity_edit_info_name_tv =(TextView) alertDialog.findViewById(R.id.activity_edit_info_name_tv);
        activity_edit_info_name_tv.setText(notice_info +" "+context.getResources().getString(R.string.call_phone));
        confirmBtn.setOnClickListener(new View.OnClickListener() {

        	@Override
        	public void onClick(View v) {	
        		//取消提示音
        		VoiceManager.stopVoice();
        		// Removing the runnable after dismissing keeps the timeout from stopping the voice
        		// a second time later.
        		alertDialog.dismiss();
            	// 取消定时器
            	handler.removeCallbacks(runnable);
            }          
        });    
        return alertDialog;
    }
}
