/*
 * Shows a full-screen progress popup with a spinner over the anchor's window, then replaces the
 * spinner with a success or failure icon before closing it. show() resets the icons and any
 * leftover animation. disMiss swaps in the result icon and, if the popup is showing, plays fade
 * and scale exit animations and posts one delayed dismiss on the application's main-thread
 * handler. Because that single Runnable instance is the one posted, show() can cancel a pending
 * dismiss.
 */
package com.lorvitia.smalllovely.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.lorvitia.smalllovely.MyApplication;
import com.lorvitia.smalllovely.R;

public class ShowCriclePopView {

    private View anchor;
    private PopupWindow pop;
    private LinearLayout rl_devicelist;
    private RelativeLayout rl_pop;
    private SpinKitView spin_kit;
    private ImageView duigou,x;
    /**
     * Closes whatever showing is current when it runs, not the one that posted it.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            pop.dismiss();
        }
    };

  public ShowCriclePopView( View anchor) {
        this.anchor = anchor;
        onCreate();
    }

    private void onCreate() {
        // Inflating against a throwaway LinearLayout with attachToRoot false resolves the root's
        // layout parameters without adding it to any parent.
        View pop_layout = LayoutInflater.from(anchor.getContext()).inflate(
                R.layout.layout_pop_show_cricle, new LinearLayout(anchor.getContext()),
                false);
        // Match-parent in both directions, so showAtLocation at Gravity.CENTER makes the popup
        // cover the anchor's window.
        pop = new PopupWindow(pop_layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(true);
        // 需要设置一下此参数，点击外边可消失
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        pop.setFocusable(true);



        rl_devicelist=   (LinearLayout) pop_layout.findViewById(R.id.rl_devicelist);
        rl_pop=  (RelativeLayout) pop_layout.findViewById(R.id.rl_pop);


        spin_kit= (SpinKitView) pop_layout.findViewById(R.id.spin_kit);
        duigou=(ImageView)pop_layout.findViewById(R.id.duigou);
        x=(ImageView)pop_layout.findViewById(R.id.x);
    }

    public  void  show(){
        // A showing popup is closed at once, so the new showing is not closed 300 ms later.
        if(pop.isShowing()){
            pop.dismiss();
        }
        // A new showing starts from the spinner, not from the last result and its exit animations,
        // and the earlier result's delayed dismiss no longer closes it.
        MyApplication.getInstance().getMainThreadHandler().removeCallbacks(dismissRunnable);
        spin_kit.setVisibility(View.VISIBLE);
        duigou.setVisibility(View.GONE);
        x.setVisibility(View.GONE);
        rl_devicelist.clearAnimation();
        rl_pop.clearAnimation();
       pop.showAtLocation(anchor,  Gravity.CENTER, 0, 0);



    }
    public  boolean  isShowing(){
        return  pop.isShowing();
    }

    /**
     * When the popup is not showing, only the icons change, and the next show() resets them to the
     * spinner.
     */
    public  void  disMiss(boolean isSuccess){// true 成功  false  失败

        if(isSuccess) {
            spin_kit.setVisibility(View.GONE);
            duigou.setVisibility(View.VISIBLE);
        }else{
            spin_kit.setVisibility(View.GONE);
            x.setVisibility(View.VISIBLE);
        }
        if(pop.isShowing()){
            popupwindowDismiss(rl_devicelist,rl_pop,anchor.getContext());
        }
    }

    /**
     * The two views fade and scale out while the popup stays open. The Runnable posted below
     * closes it 300 ms later, which also fires any listener given to setDismissListener.
     */
    void popupwindowDismiss(final View rl_devicelist, final View rl_pop, Context mContext) {
        Animation alphaanimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
        Animation scaleanimation = AnimationUtils.loadAnimation(mContext, R.anim.scale_out);
        rl_devicelist.startAnimation(alphaanimation);
        rl_pop.startAnimation(scaleanimation);

        // dismiss after the exit animations have had time to play
        MyApplication.getInstance().getMainThreadHandler().postDelayed(dismissRunnable, 300);

    }

    /**
     * The listener runs on every dismissal: the delayed one, a touch outside, and the immediate
     * one in show() when the popup is already up.
     */
    public  void setDismissListener( PopupWindow.OnDismissListener dismiss){
        pop.setOnDismissListener(dismiss);
    }

}
