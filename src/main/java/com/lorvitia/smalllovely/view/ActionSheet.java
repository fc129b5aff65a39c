package com.lorvitia.smalllovely.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button under them. Every
 * dismissal reports onDismiss, with isCancel false only after one of the other buttons.
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final int CANCEL_BUTTON_INDEX = -1;

	private ActionSheetListener mListener;
	private boolean mDismissed = true;
	private boolean isCancel = true;
	private ViewGroup mGroup;
	private View mView;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	public void dismiss() {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mGroup = (ViewGroup) getActivity().getWindow().getDecorView();
		mView = createView();
		mGroup.addView(mView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		mGroup.removeView(mView);
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (index != CANCEL_BUTTON_INDEX) {
			isCancel = false;
		}
		dismiss();
		if (index != CANCEL_BUTTON_INDEX && mListener != null) {
			mListener.onOtherButtonClick(this, index);
		}
	}

	private View createView() {
		Context context = getActivity();
		Bundle args = getArguments();
		FrameLayout backdrop = new FrameLayout(context);
		backdrop.setBackgroundColor(Color.argb(136, 0, 0, 0));
		if (args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			backdrop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setClickable(true);
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		for (int i = 0; titles != null && i < titles.length; i++) {
			panel.addView(createButton(context, titles[i], i));
		}
		panel.addView(createButton(context, args.getString(ARG_CANCEL_BUTTON_TITLE), CANCEL_BUTTON_INDEX));
		backdrop.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return backdrop;
	}

	private Button createButton(Context context, String title, int index) {
		Button button = new Button(context);
		button.setText(title);
		button.setTag(index);
		button.setOnClickListener(this);
		return button;
	}

	public static class Builder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(mContext, ActionSheet.class.getName(), args);
			actionSheet.mListener = mListener;
			actionSheet.mDismissed = false;
			mFragmentManager.beginTransaction().add(actionSheet, "actionSheet").commitAllowingStateLoss();
			return actionSheet;
		}
	}
}
