/*
 * Base screen whose title bar holds an image button on each side and two radio tabs in the middle,
 * with a subclass layout below it. A subclass calls setContentView, which only inflates and stores
 * its layout, and then calls super.onCreate. That call stacks the title bar and the stored content
 * in a vertical layout and looks up the title controls. setTitleTabs links tab selection to
 * showReleasedTab and showParticipateTab, which subclasses override.
 */
package cn.garrora.zq.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.garrora.zq.R;

/**
 * 标题栏为左右两个标签的界面（内容是 Fragment）：标题栏左右各一个图片按钮，中间两个标签，
 * 选中左标签调 showReleasedTab，选中右标签调 showParticipateTab。
 * 和 CustomTitleActivity 一样，子类在 super.onCreate 之前调用 setContentView。
 */
public abstract class CustomTitleFragmentActivity extends BaseActivity {

	private View mContentView;
	private ImageButton mTitleLeftImgBtn;
	private ImageButton mTitleRightImgBtn;
	private RadioButton mLeftTab;
	private RadioButton mRightTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Precondition: setContentView must already have run, otherwise there is nothing to place
		// under the title bar.
		if (mContentView == null) {
			throw new NullPointerException("content view must be set before call super.onCreate");
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(this).inflate(R.layout.item_custom_title_tabs, root);
		// Height 0 with weight 1 lets the content fill all space left below the title bar.
		root.addView(mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		// Calls the base setContentView directly, because this class's own override only stores a
		// layout.
		super.setContentView(root);

		mTitleLeftImgBtn = (ImageButton) findViewById(R.id.titleLeftImgBtn);
		mTitleRightImgBtn = (ImageButton) findViewById(R.id.titleRightImgBtn);
		mLeftTab = (RadioButton) findViewById(R.id.leftBtn);
		mRightTab = (RadioButton) findViewById(R.id.rightBtn);
		// The title fields above are assigned before the base onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent; it is attached to the root later in onCreate.
		mContentView = LayoutInflater.from(this).inflate(layoutResID, null);
	}

	/**
	 * 设置两个标签的文字，并选中 checkedId（R.id.leftBtn 或 R.id.rightBtn）那个
	 */
	public void setTitleTabs(String left, String right, int checkedId) {
		mLeftTab.setText(left);
		mRightTab.setText(right);
		// Relies on both tabs sitting directly inside one RadioGroup in item_custom_title_tabs.
		RadioGroup tabs = (RadioGroup) mLeftTab.getParent();
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.leftBtn) {
					showReleasedTab();
				} else if (checkedId == R.id.rightBtn) {
					showParticipateTab();
				}
			}
		});
		// Checking the tab triggers onCheckedChanged when the selection changes, so the matching
		// show method runs for the starting tab.
		tabs.check(checkedId);
	}

	/** 选中了左标签 */
	public void showReleasedTab() {
	}

	/** 选中了右标签 */
	public void showParticipateTab() {
	}

	/**
	 * 设置左上角按钮图片，-1 隐藏
	 */
	public void setTitleBarLeftImageBtnSrc(int resId) {
		setImageBtnSrc(mTitleLeftImgBtn, resId);
	}

	/**
	 * 设置右上角按钮图片，-1 隐藏
	 */
	public void setTitleBarRightImageBtnSrc(int resId) {
		setImageBtnSrc(mTitleRightImgBtn, resId);
	}

	private void setImageBtnSrc(ImageButton button, int resId) {
		// -1 is the agreed value for hiding; any other id is shown as the image.
		if (resId != -1) {
			button.setImageResource(resId);
			button.setVisibility(View.VISIBLE);
		} else {
			button.setVisibility(View.GONE);
		}
	}

	public void onTitleBarLeftImgBtnClick(View view) {
	}

	public void onTitleBarRightImgBtnClick(View view) {
	}

}
