/*
 * A wheel picker that draws the data list as rows around the centre. Dragging adds up a pixel
 * offset, moveSelection turns each half row of it into a step of the selected index, and release
 * snaps the offset back to zero. The listener hears every step while dragging and the final choice
 * on release.
 */
package cn.garrora.zq.widget;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖向滚轮选择器：拖动选择，松手后停在最近的一项
 */
public class ScrollerNumberView extends View {

	/** 可见的行数 */
	private static final int VISIBLE_ROWS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	/** 拖动中的偏移（像素） */
	private float offset;
	private float lastY;
	private OnSelectListener onSelectListener;

	public ScrollerNumberView(Context context) {
		super(context);
		init();
	}

	public ScrollerNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		// Keeps the index valid for a shorter list; an empty list leaves it at 0, which
		// getSelectedText reports as "".
		if (selected >= data.size()) {
			selected = Math.max(0, data.size() - 1);
		}
		invalidate();
	}

	public void setDefault(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.onSelectListener = listener;
	}

	private float rowHeight() {
		// One fifth of the view height, or twice the text size before layout.
		return getHeight() > 0 ? (float) getHeight() / VISIBLE_ROWS : paint.getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for room for five rows of twice the text size, limited by the parent, then measures
		// at exactly that height.
		int height = resolveSize((int) (paint.getTextSize() * 2 * VISIBLE_ROWS), heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			// Rows sit one row height apart relative to the selected one and are shifted by the
			// drag offset; rows more than a row outside the view are skipped.
			float y = centerY + (i - selected) * row + offset;
			if (y < -row || y > getHeight() + row) {
				continue;
			}
			paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
			// Shifting the baseline by half of ascent plus descent centres the text vertically on
			// y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			moveSelection();
			if (onSelectListener != null) {
				onSelectListener.onSelecting(selected, getSelectedText());
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			offset = 0;
			invalidate();
			if (onSelectListener != null) {
				onSelectListener.onSelectEnd(selected, getSelectedText());
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** 偏移超过半行时选中上一项或下一项 */
	private void moveSelection() {
		float row = rowHeight();
		// For example, with a row of 100, an offset of 60 selects the previous item and leaves
		// -40. At the first or last item, the offset simply keeps growing.
		while (offset > row / 2 && selected > 0) {
			selected--;
			offset -= row;
		}
		while (offset < -row / 2 && selected < data.size() - 1) {
			selected++;
			offset += row;
		}
	}

	public interface OnSelectListener {
		void onSelectEnd(int id, String text);

		void onSelecting(int id, String text);
	}
}
