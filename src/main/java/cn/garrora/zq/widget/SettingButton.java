/*
 * A settings row inflated from item_setting_button. It holds a left logo and title, a right logo,
 * a right text, an emoji-filtering edit field, an arrow image and a switch. The two-argument
 * constructor reads ZQCustomView attributes by index to set texts, colors, sizes, drawables and
 * the edit field's input type. An item-type string resource id then picks which children
 * applyVisibility makes visible. The public methods update these children at runtime and pass the
 * switch's check state and listener through.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;

import com.dalvitec.support.widget.CheckSwitchButton;

public class SettingButton extends RelativeLayout {

	private ImageView leftLogoView;
	private ImageView rightLogoView;
	private ImageView arrowView;

	private Drawable leftDrawable;
	private Drawable rightDrawable;
	private Drawable arrowDrawable;

	private TextView leftTextView;
	private String leftTextValue;
	private int leftTextColor;
	private float leftTextSize;

	private TextView rightTextView;
	private String rightTextValue;
	private int rightTextColor;
	private float rightTextSize;

	private BanEmojiEditText rightEditView;
	private String rightEditValue;
	private String rightEditHint;
	private int rightEditTextColor;
	private int rightEditHintColor;
	private float rightEditTextSize;

	private CheckSwitchButton checkSwitchButton;

	/**
	 * A string resource id used only as a key for applyVisibility, not as display text.
	 */
	private int itemType;
	/**
	 * A string resource id from XML; only setting_edittext_email changes the edit field's input
	 * type.
	 */
	private int inputTypeResId;

	private String spareText;
	private int spareInt;

	public SettingButton(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * This constructor and the one-argument constructor read no attributes, so only the layout's
	 * own values apply.
	 */
	public SettingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public SettingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initViews(context);

		// attributes are read by their index in R.styleable.ZQCustomView
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ZQCustomView);

		// Index 0 holds a resource reference. When it is unset the row falls back to
		// setting_default, which shows the logo, the title and the arrow.
		itemType = typedArray.getResourceId(0, R.string.setting_default);

		// The drawables at indices 14 to 16 replace the layout's images only when present; an
		// unset attribute keeps what the layout defines.
		if (typedArray.getDrawable(14) != null) {
			leftDrawable = typedArray.getDrawable(14);
			leftLogoView.setImageDrawable(leftDrawable);
		}

		if (typedArray.getDrawable(15) != null) {
			rightDrawable = typedArray.getDrawable(15);
			rightLogoView.setImageDrawable(rightDrawable);
		}

		if (typedArray.getDrawable(16) != null) {
			arrowDrawable = typedArray.getDrawable(16);
			arrowView.setImageDrawable(arrowDrawable);
		}
		leftTextValue = typedArray.getString(1);
		// Colors and sizes default to the view's current values, so an unset attribute changes
		// nothing.
		leftTextColor = typedArray.getColor(2,
				leftTextView.getCurrentTextColor());
		leftTextView.setText(leftTextValue);
		leftTextView.setTextColor(leftTextColor);
		leftTextSize = typedArray.getDimension(3,
				leftTextView.getTextSize());
		// getDimension already returns pixels, so the size is applied as PX. At a scale of 2, 16sp
		// arrives as 32 and must not be scaled again.
		leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

		rightTextValue = typedArray.getString(4);
		rightTextColor = typedArray.getColor(5,
				rightTextView.getCurrentTextColor());
		rightTextView.setText(rightTextValue);
		rightTextView.setTextColor(rightTextColor);
		rightTextSize = typedArray.getDimension(6,
				rightTextView.getTextSize());
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);

		// A value of 0 at index 7 left-aligns the right text. Any other value, or an absent
		// attribute (default 1), keeps the layout's gravity.
		if (typedArray.getInt(7, 1) == 0) {
			rightTextView.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);
		}
		// The edit field's text, hint and colors come from indices 8 to 11. The colors fall back
		// to the field's current text and hint colors.
		rightEditValue = typedArray.getString(8);
		rightEditHint = typedArray.getString(10);
		rightEditTextColor = typedArray.getColor(9,
				rightEditView.getCurrentTextColor());
		rightEditHintColor = typedArray.getColor(11,
				rightEditView.getCurrentHintTextColor());
		rightEditView.setText(rightEditValue);
		rightEditView.setHint(rightEditHint);
		rightEditView.setTextColor(rightEditTextColor);
		rightEditView.setHintTextColor(rightEditHintColor);
		rightEditTextSize = typedArray.getDimension(6,
				rightEditView.getTextSize());
		rightEditView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);

		typedArray.getResourceId(0, R.string.setting_default);
		inputTypeResId = typedArray.getResourceId(13,
				R.string.setting_edittext_default);
		// The default id and any unknown id keep the layout's input type.
		switch (inputTypeResId) {
		case R.string.setting_edittext_default:
			break;
		case R.string.setting_edittext_email:
			rightEditView.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		default:
			break;
		}

		applyVisibility(context, itemType);

		// Returns the TypedArray to the system pool, so all attribute reads must come before this
		// call.
		typedArray.recycle();
	}

	/**
	 * Only ever sets views to VISIBLE and never hides one. Children not listed for a type keep
	 * their layout visibility, and an unknown id changes nothing.
	 */
	private void applyVisibility(Context context, int resId) {
		switch (resId) {
		case R.string.setting_default:
			leftLogoView.setVisibility(View.VISIBLE);
			leftTextView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			break;
		case R.string.setting_text_visibility:
			leftTextView.setVisibility(View.VISIBLE);
			rightTextView.setVisibility(View.VISIBLE);
			break;
		case R.string.setting_text_arrow_visibility:
			leftTextView.setVisibility(View.VISIBLE);
			rightTextView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			break;
		case R.string.setting_edittext_visibility:
			leftTextView.setVisibility(View.VISIBLE);
			rightEditView.setVisibility(View.VISIBLE);
			break;
		case R.string.setting_left_txt_arrow_visibility:
			leftTextView.setVisibility(View.VISIBLE);
			arrowView.setVisibility(View.VISIBLE);
			break;
		case R.string.setting_left_txt_chkbox_visibility:
			leftTextView.setVisibility(View.VISIBLE);
			checkSwitchButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Every constructor calls this first, because the attribute code and all setters depend on
	 * these cached fields. initFocusGravity runs on the edit field here and again from
	 * refreshRightEdit.
	 */
	private void initViews(Context context) {
		View view = View.inflate(context, R.layout.item_setting_button, this);
		leftTextView = (TextView) view.findViewById(R.id.leftTextView);
		rightTextView = (TextView) view.findViewById(R.id.rightTextView);
		rightEditView = (BanEmojiEditText) view
				.findViewById(R.id.rightEdtView);
		rightLogoView = (ImageView) view.findViewById(R.id.arrowImageView);
		leftLogoView = (ImageView) view.findViewById(R.id.logoImageLeftView);
		rightLogoView = (ImageView) view.findViewById(R.id.logoImageRightView);
		arrowView = (ImageView) view.findViewById(R.id.arrowImageView);
		checkSwitchButton = (CheckSwitchButton) view
				.findViewById(R.id.checkSwitchButton);

		rightEditView.initFocusGravity();
	}

	public String getRightEditText() {
		return rightEditView.getText().toString();
	}

	public void setRightEditText(String text) {
		rightEditView.setText(text);
	}

	public String getRightText() {
		return rightTextView.getText().toString();
	}

	public void setTitle(String title) {
		leftTextView.setText(title);
	}

	public void setTextLeftToArrow(String text) {
		rightTextView.setText(text);
	}

	public void setTextColorLeftToArrow(int color) {
		rightTextView.setTextColor(color);
	}

	public void setImage(int resId) {
		arrowView.setImageResource(resId);
	}

	/**
	 * INVISIBLE counts as shown, so it becomes GONE; only GONE turns into VISIBLE.
	 */
	public void toggleArrow() {
		if (arrowView.getVisibility() != View.GONE) {
			arrowView.setVisibility(View.GONE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setArrowImageResource(int resId){
		// Resolves the drawable through the context's resources, whereas setImage passes the
		// resource id straight to the ImageView.
		Drawable drawable = getContext().getResources().getDrawable(resId);
		arrowView.setImageDrawable(drawable);
	}

	public void showArrow() {
		arrowView.setVisibility(View.VISIBLE);
	}

	public void hideArrow() {
		arrowView.setVisibility(View.GONE);
	}

	public void setImageLeftLogo(int resId) {
		leftLogoView.setImageResource(resId);
	}
	
	public void setImageRightLogo(int resId) {
		rightLogoView.setImageResource(resId);
	}

	/**
	 * Reads the switch directly; the row keeps no copy of the state.
	 */
	public boolean isChecked() {
		return checkSwitchButton.isChecked();
	}

	public void setCheck(Boolean state) {
		checkSwitchButton.setChecked(state);
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkSwitchButton.setOnCheckedChangeListener(listener);
	}

	public void toggleCheck() {
		checkSwitchButton.toggle();
	}

	/** 界面销毁时调用：开关不再通知监听者 */
	public void release() {
		checkSwitchButton.release();
	}

	/** 只显示内容：不带箭头，不可点击 */
	public void showAsStatic() {
		hideArrow();
		setClickable(false);
	}

	public void refreshRightEdit() {
		rightEditView.initFocusGravity();
	}

	public void setmIsFilterSpecialy(boolean b) {
		// Passes the flag straight to the edit field; this row stores nothing itself.
		rightEditView.setmIsFilterSpecialy(b);

	}

}
