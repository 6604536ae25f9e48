/*
 * Draws a vertical column of letters centred in the view and turns touches on it into letter
 * selections. letters is static, so setLetters changes what every SideBar draws. measureLetters
 * derives the per-letter height and the top offset that both onDraw and dispatchTouchEvent rely
 * on. While a finger is down, the touched letter is highlighted, sent to the listener and shown in
 * the optional hint TextView; lifting the finger or calling reset clears the highlight and hides
 * the hint.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import cn.garrora.zq.R;

public class SideBar extends View {
	// 触摸事件
	private OnTouchingLetterChangedListener listener;
	public static String[] letters = new String[]{};
	private int selectedIndex = -1;// 选中
	private Paint paint = new Paint();
	private TextView hintTextView;
	private float totalHeight;
	private float itemHeight;
	/**
	 * The top of the letter block, placed so the block is vertically centred. It is refreshed only
	 * by measureLetters, which runs on each draw and in setLetters.
	 */
	private float startY;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}
	
	public void setTextView(TextView mTextDialog) {
		this.hintTextView = mTextDialog;
	}
	
	
	private void measureLetters(){
		itemHeight = (int)getResources().getDimension(R.dimen.text_size3);
		totalHeight = itemHeight * letters.length;
		startY = (getHeight() - totalHeight)/2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		measureLetters();
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(getResources().getColor(R.color.gray_normal));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(getResources().getDimension(R.dimen.text_size1));
			// 选中的状态
			if (i == selectedIndex) {
				//设置颜色
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The baseline of letter i sits at the bottom of its slot, one itemHeight below the
			// slot top at startY + itemHeight * i.
			float yPos = itemHeight * i + itemHeight + startY;
			canvas.drawText(letters[i], xPos, yPos, paint);
			// Resetting clears the highlight's fake-bold flag, so it does not carry over to the
			// following letters.
			paint.reset();// 重置画笔
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = selectedIndex;
		final OnTouchingLetterChangedListener listener = this.listener;
		int c;
		if(y < startY){
			c = 0;
		}else if(y > (startY + totalHeight)){
			c = letters.length - 1;
		}else{
			// For example, with startY 100 and 26 letters of height 10 (totalHeight 260), a touch
			// at y 155 gives 55 / 260 * 26 = 5.5, which truncates to index 5. Touches above or
			// below the block clamp to the first or last letter.
			c = (int) ((y - startY) / totalHeight * letters.length);// 点击y坐标所占字母总高度的比例*字母数组的长度就等于点击的字母位置.
		}

		switch (action) {
			case MotionEvent.ACTION_UP:
				setBackgroundDrawable(new ColorDrawable(0x00000000));
				selectedIndex = -1;
				invalidate();
				if (hintTextView != null) {
					hintTextView.setVisibility(View.INVISIBLE);
				}
				break;

			case MotionEvent.ACTION_DOWN:
				//隐去键盘
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			// There is no break above, so a down event goes on to choose the touched letter, as a
			// move does.
			default:
				setBackgroundResource(R.drawable.sidebar_background);
				// The listener and hint fire only when the index changes, not on every move within
				// one letter. The range check also covers an empty letters array, where the
				// clamped index is -1.
				if (oldChoose != c) {
					if (c >= 0 && c < letters.length) {
						if (listener != null)
							listener.onTouchingLetterChanged(letters[c]);
						if (hintTextView != null) {
							hintTextView.setText(letters[c]);
							hintTextView.setVisibility(View.VISIBLE);
						}

						selectedIndex = c;
						invalidate();
					}
				}
				break;
		}
		// Returning true claims the whole gesture, so later move and up events keep arriving here.
		return true;
	}

	public void reset(){
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		selectedIndex = -1;
		invalidate();
		if (hintTextView != null) {
			hintTextView.setVisibility(View.INVISIBLE);
		}

	}

	public void setLetters(String[] letters){
		SideBar.letters = letters;

		measureLetters();
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener mListener) {
		this.listener = mListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
