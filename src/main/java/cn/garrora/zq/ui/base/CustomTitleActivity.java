/*
 * Wraps each subclass layout in a frame under a custom window title bar that holds a title, left
 * text and image buttons, right text and image buttons, and a back image. Subclasses call
 * setContentView before super.onCreate. The override here only inflates and stores that view.
 * onCreate then installs the title bar, finds its widgets and adds the stored view into
 * main_layout before calling up to XmppBinderActivity. Title bar callbacks are empty or finish by
 * default, the setters show or hide each part, and popupKeyBoard opens the soft keyboard after a
 * delay.
 */
package cn.garrora.zq.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.widget.CustomEditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注意：使用setContentView方法设置内容，如果不这么使用，所有的设置title的方法都将失效 TitleBar由以下几部分组成
 * part1：左侧按钮 part2：右侧文字按钮 partw：右侧图片按钮 part4: 中间标题
 */
public abstract class CustomTitleActivity extends XmppBinderActivity {

    private ImageView mBackImg;
    private TextView mTitleTextView;
    private Button mTitleBackBtn;
    private Button mTitleRightBtn;
    private ImageButton mTitleRightImgBtn;
    private ImageButton mTitleLeftImgBtn;
    private View mContentView;
    private FrameLayout mMainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, and setFeatureInt must come
        // after it. That is why the frame layout goes in through super.setContentView between the
        // two calls.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.setContentView(R.layout.activity_custom_title);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.item_custom_title);

        mMainLayout = (FrameLayout) findViewById(R.id.main_layout);
        mTitleTextView = (TextView) findViewById(R.id.titleBarTitle);
        // The title starts as the activity's own title until setTitle replaces it.
        mTitleTextView.setText(getTitle());
        mTitleBackBtn = (Button) findViewById(R.id.titleBackBtn);
        mTitleRightBtn = (Button) findViewById(R.id.titleRightBtn);
        mTitleRightImgBtn = (ImageButton) findViewById(R.id.titleRightImgBtn);
        mTitleLeftImgBtn = (ImageButton) findViewById(R.id.titleLeftImgBtn);
        mBackImg = (ImageView) findViewById(R.id.backImg);

        // Checked after the title widgets are found but before super.onCreate, so a subclass that
        // skipped setContentView fails here with this message.
        if (mContentView == null) {
            throw new NullPointerException("content view must be set before call super.onCreate");
        }

        mMainLayout.addView(mContentView);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    }


    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root's XML layout params are not applied. Width and
        // height are set to match parent so the view fills main_layout. Nothing is attached until
        // onCreate runs.
        mContentView = LayoutInflater.from(this).inflate(layoutResID, null);
        if (mContentView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mContentView.setLayoutParams(params);
        }
    }

    /**
     * Both setTitle overloads write to the custom bar's text view, not the window title, and work
     * only after onCreate has found that view.
     */
    protected void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleTextView.setText(getString(titleId));
    }

    /**
     * 获取标题内容
     */
    public String getTitleText() {
        return mTitleTextView.getText().toString();
    }

    public void setTitleBarRightTextColor(int textColor) {
        mTitleRightBtn.setTextColor(textColor);
    }

    public void setTitleBarRightEnable(boolean enable) {
        mTitleRightBtn.setEnabled(enable);
    }

    /**
     * default implement is return to back
     */
    public void onTitleBarLeftBtnClick(View view) {
        finish();
    }

    /**
     * Empty by default; BaseWebViewActivity overrides it to act like the left text button.
     */
    public void onTitleBarLeftImgBtnClick(View view) {

    }

    /**
     * Empty by default, like the other right-side callback; subclasses override it to react to the
     * right text button.
     */
    public void onTitleBarRightBtnClick(View view) {

    }

    /** 旧版（XMPP）界面的标志回调，默认不处理 */
    protected void onXmppFlag(ZQXmppFlag flag) {
    }

    public void onTitleBarRightImgBtnClick(View view) {

    }

    /**
     * 设置右侧文字按钮
     */
    public void setTitleBarRightBtnText(String text) {
        // Null text, or text shorter than two characters, hides the button instead of showing it.
        if (text != null && text.length() > 1) {
            this.mTitleRightBtn.setText(text);
            this.mTitleRightBtn.setVisibility(View.VISIBLE);
        } else {
            this.mTitleRightBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置文字按钮的文字颜色
     */
    public void setTitleBarRightBtnTextColor(int color) {
        mTitleRightBtn.setTextColor(color);
    }

    /**
     * 获取文字按钮
     */
    public Button getTitleBarRightBtnText() {
        return mTitleRightBtn;
    }

    /**
     * 设置左侧文字按钮的内容
     */
    public void setTitleBarLeftBtnText(String text) {
        // Same rule as the right button: null or a single character hides the left button.
        if (text != null && text.length() > 1) {
            this.mTitleBackBtn.setText(text);
            this.mTitleBackBtn.setVisibility(View.VISIBLE);
        } else {
            this.mTitleBackBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置右上角按钮图片
     */
    public void setTitleBarRightImageBtnSrc(int resId) {
        // -1 means hide; any other id is loaded as the button image and the button is shown.
        if (resId != -1) {
            mTitleRightImgBtn.setImageDrawable(getResources().getDrawable(resId));
            mTitleRightImgBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleRightImgBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左上角按钮图片
     */
    public void setTitleBarLeftImageBtnSrc(int resId) {
        if (resId != -1) {
            // Same -1 rule as the right image button, applied to the left one.
            mTitleLeftImgBtn.setImageDrawable(getResources().getDrawable(resId));
            mTitleLeftImgBtn.setVisibility(View.VISIBLE);
        } else {
            mTitleLeftImgBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏左侧按钮
     */
    public void hideTitleBarLeftBtn() {
        this.mTitleBackBtn.setVisibility(View.GONE);
    }

    /**
     * 隐藏返回图标
     */
    public void hideTitleBarLeftBtnImg() {
        this.mBackImg.setVisibility(View.GONE);
    }

    /**
     * 显示返回图标
     */
    public void showTitleBarLeftBtnImg() {
        this.mBackImg.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右侧按钮
     */
    public void hideTitleBarRightBtn() {
        this.mTitleRightBtn.setVisibility(View.GONE);
    }

    /**
     * 显示右侧按钮
     */
    public void showTitleBarRightBtn() {
        this.mTitleRightBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 标题栏右侧按钮可用性
     */
    public void enabledTitleBarRightBtn(boolean enable) {
        this.mTitleRightBtn.setEnabled(enable);
    }

    public void popupKeyBoard(final CustomEditText editText) {
        // One-shot timer: the task runs once on the timer's own thread after 566 ms. The cancel in
        // finally ends that thread even if showing the keyboard throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                try {
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, 0);
                } finally {
                    timer.cancel();
                }
            }
        }, 566);
    }
}
