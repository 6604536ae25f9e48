/*
 * Shows a bottom button sheet as a Fragment without a view of its own. Builder packs the titles
 * and the outside-tap flag into arguments and adds the fragment to the back stack. onCreateView
 * then builds the sheet in code and attaches it straight to the activity window's decor view.
 * Clicks on the dim background, the other buttons or cancel all go through onClick, which calls
 * dismiss to pop the back stack. onDestroyView then detaches the sheet and tells the listener
 * whether a non-cancel button was chosen.
 */
package com.dalvitec.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvitec.support.R;

/**
 * 从屏幕底部弹出的一组按钮：上面是其他按钮，最下面是取消按钮。以 Fragment 的形式加入界面，
 * 标签为 "actionSheet"；返回键关闭它。样式取自主题的 actionSheetStyle，缺省为 YiActionSheet。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	/**
	 * The cancel button gets id 100 and other button i gets 101 + i, so onClick recovers the index
	 * as id - 101; the background's 10 lies below that range.
	 */
	private static final int CANCEL_BUTTON_ID = 100;
	private static final int BG_VIEW_ID = 10;

	private ActionSheetListener listener;
	/**
	 * Guards dismiss so repeated clicks pop the back stack only once; onDestroyView also sets it
	 * once the sheet is gone.
	 */
	private boolean dismissed;
	/**
	 * Stays true unless an other button is clicked: background taps, the cancel button and the
	 * back key leave it true, and onDestroyView passes it to onDismiss.
	 */
	private boolean isCancel = true;
	/**
	 * The sheet lives in the decor view rather than in the fragment's view, so both are kept in
	 * order to remove it in onDestroyView.
	 */
	private View sheetView;
	private ViewGroup decorView;

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		/**
		 * @param index 按钮在 setOtherButtonTitles 中的序号，从 0 开始
		 */
		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	/**
	 * Pops the entry that Builder.show added, which destroys the fragment's view and so runs
	 * onDestroyView.
	 */
	public void dismiss() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		getFragmentManager().popBackStack();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sheetView = createView();
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		decorView.addView(sheetView);
		// The base Fragment returns null here, so the sheet is shown only through the decor view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Runs for every way the sheet closes, whether dismiss or the back key pops the entry, so
		// removal and the listener callback live here rather than in onClick.
		decorView.removeView(sheetView);
		dismissed = true;
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
		super.onDestroyView();
	}

	private View createView() {
		Context context = getActivity();
		// Reads the ActionSheet attributes from the theme's actionSheetStyle, falling back to
		// YiActionSheet; the array is recycled only after every button has read from it.
		TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.ActionSheet,
				R.attr.actionSheetStyle, R.style.YiActionSheet);
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		View background = new View(context);
		background.setId(BG_VIEW_ID);
		// Semi-transparent black layer under the panel; its click listener makes outside taps
		// reach onClick.
		background.setBackgroundColor(Color.argb(136, 0, 0, 0));
		background.setOnClickListener(this);
		root.addView(background, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		panel.setPadding(padding, padding, padding, padding);
		root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		String[] titles = getArguments().getStringArray(ARG_OTHER_BUTTON_TITLES);
		// With no other titles the loop makes no passes and only the cancel button is shown.
		int count = titles == null ? 0 : titles.length;
		for (int i = 0; i < count; i++) {
			int bg;
			// Backgrounds depend on position so the group looks joined: with 3 titles, index 0
			// gets the top drawable, 1 the middle and 2 the bottom; a lone title gets the single
			// one.
			if (count == 1) {
				bg = R.styleable.ActionSheet_otherButtonSingleBackground;
			} else if (i == 0) {
				bg = R.styleable.ActionSheet_otherButtonTopBackground;
			} else if (i == count - 1) {
				bg = R.styleable.ActionSheet_otherButtonBottomBackground;
			} else {
				bg = R.styleable.ActionSheet_otherButtonMiddleBackground;
			}
			// Spacing goes above every button but the first.
			int margin = i == 0 ? 0 : a.getDimensionPixelSize(
					R.styleable.ActionSheet_otherButtonSpacing, 0);
			panel.addView(createButton(a, CANCEL_BUTTON_ID + i + 1, titles[i], a.getDrawable(bg),
					R.styleable.ActionSheet_otherButtonTextColor, margin));
		}
		panel.addView(createButton(a, CANCEL_BUTTON_ID,
				getArguments().getString(ARG_CANCEL_BUTTON_TITLE),
				a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground),
				R.styleable.ActionSheet_cancelButtonTextColor,
				a.getDimensionPixelSize(R.styleable.ActionSheet_cancelButtonMarginTop, 0)));
		a.recycle();
		return root;
	}

	private Button createButton(TypedArray a, int id, String title, Drawable background,
			int textColorIndex, int marginTop) {
		Button button = new Button(getActivity());
		button.setId(id);
		button.setText(title);
		button.setBackgroundDrawable(background);
		// Text color falls back to black and text size to the button's own default when the style
		// lacks them; the size unit is pixels because getDimension already returns pixels.
		button.setTextColor(a.getColor(textColorIndex, Color.BLACK));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(
				R.styleable.ActionSheet_actionSheetTextSize, button.getTextSize()));
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginTop;
		button.setLayoutParams(params);
		return button;
	}

	@Override
	public void onClick(View v) {
		// With outside taps disabled, a background tap does nothing and the sheet stays.
		if (v.getId() == BG_VIEW_ID
				&& !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
			return;
		}
		// Only other buttons clear isCancel and report their index (id 103 gives index 2); cancel
		// and background go straight to dismiss.
		if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
			isCancel = false;
			if (listener != null) {
				listener.onOtherButtonClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
			}
		}
		dismiss();
	}

	public static class Builder {

		private Context context;
		private FragmentManager fragmentManager;
		private String cancelButtonTitle;
		private String[] otherButtonTitles;
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		private Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelButtonTitle = title;
			return this;
		}

		public Builder setCancelButtonTitle(int strId) {
			return setCancelButtonTitle(context.getString(strId));
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Creates a new fragment on each call; titles and flags go through the arguments Bundle,
		 * while the listener is set directly as a field.
		 */
		public void show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, cancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, otherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(args);
			actionSheet.listener = listener;
			// The back stack entry lets the back key pop the sheet and lets dismiss close it with
			// popBackStack.
			fragmentManager.beginTransaction().add(actionSheet, "actionSheet").addToBackStack(null).commit();
		}
	}
}
