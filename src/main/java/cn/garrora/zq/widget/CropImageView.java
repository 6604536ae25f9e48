/*
 * A crop view. layoutImage fits the bitmap centred into the view, recording the scale and the
 * image rectangle, and initFrame places the crop frame inside it. A touch either moves the frame
 * or drags a corner against the fixed opposite corner, and the frame is kept within the image.
 * getCroppedBitmap maps the frame back to bitmap pixels. A new bitmap, a rotation or a size change
 * runs layoutImage again, which resets the frame.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.garrora.util.BitmapUtils2;

/**
 * 裁剪图片：图片居中显示，上面一个可拖动、可从四角缩放的裁剪框，框的比例由CropMode决定
 */
public class CropImageView extends ImageView {

	/**
	 * w and h give the frame's width-to-height ratio; a width of zero means there is no fixed
	 * ratio.
	 */
	public enum CropMode {
		RATIO_FREE(0, 0), RATIO_1_1(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3),
		RATIO_9_16(9, 16), RATIO_16_9(16, 9), RATIO_CUSTOM(1, 1);

		final int w;
		final int h;

		CropMode(int w, int h) {
			this.w = w;
			this.h = h;
		}
	}

	public enum RotateAngle {
		ROTATE_90D(90), ROTATE_NEGATIVE_90D(-90);

		final int degrees;

		RotateAngle(int degrees) {
			this.degrees = degrees;
		}
	}

	/** 裁剪框的最小边长（dp） */
	private static final int MIN_FRAME_DP = 50;

	private final Paint overlayPaint = new Paint();
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Bitmap bitmap;
	private CropMode cropMode = CropMode.RATIO_1_1;
	/** 图片在视图中的显示区域 */
	private final RectF imageRect = new RectF();
	private final RectF frame = new RectF();
	/**
	 * View pixels per bitmap pixel, set by layoutImage.
	 */
	private float scale = 1f;
	/**
	 * How far from a corner, in pixels, a touch still grabs that corner.
	 */
	private float touchPadding;
	/** 拖动方式：0无，1移动，2-5为左上、右上、左下、右下角 */
	private int dragMode;
	private float lastX, lastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		overlayPaint.setColor(0xAA000000);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		setTouchPaddingInDp(16);
	}

	public void setTouchPaddingInDp(int dp) {
		touchPadding = dp * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		super.setImageBitmap(bm);
		layoutImage();
	}

	public void setCropMode(CropMode mode) {
		cropMode = mode;
		initFrame();
		invalidate();
	}

	public void rotateImage(RotateAngle angle) {
		if (bitmap == null) {
			return;
		}
		setImageBitmap(BitmapUtils2.rotateBitmap(angle.degrees, bitmap));
	}

	/**
	 * 按裁剪框从原图中截取
	 */
	public Bitmap getCroppedBitmap() {
		if (bitmap == null) {
			return null;
		}
		// View coordinates become bitmap pixels by subtracting the image origin and dividing by
		// scale. For example, a 1000x500 bitmap in a 500x500 view has scale 0.5, so a frame left
		// of 100 gives x = 200. The clamps keep the region inside the bitmap, with at least one
		// pixel per side.
		int x = clamp((int) ((frame.left - imageRect.left) / scale), 0, bitmap.getWidth() - 1);
		int y = clamp((int) ((frame.top - imageRect.top) / scale), 0, bitmap.getHeight() - 1);
		int w = clamp((int) (frame.width() / scale), 1, bitmap.getWidth() - x);
		int h = clamp((int) (frame.height() / scale), 1, bitmap.getHeight() - y);
		return Bitmap.createBitmap(bitmap, x, y, w, h);
	}

	private static int clamp(int v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutImage();
	}

	private void layoutImage() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Fit-centre: the smaller ratio keeps the whole bitmap visible.
		scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		float w = bitmap.getWidth() * scale;
		float h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		Matrix m = new Matrix();
		m.setScale(scale, scale);
		m.postTranslate(imageRect.left, imageRect.top);
		// The bitmap lands exactly on imageRect only because the constructor set ScaleType.MATRIX.
		setImageMatrix(m);
		initFrame();
	}

	/** 裁剪框取图片区域内符合比例的最大居中矩形的80% */
	private void initFrame() {
		if (imageRect.isEmpty()) {
			return;
		}
		float w = imageRect.width();
		float h = imageRect.height();
		if (cropMode.w > 0) {
			// Shrinks whichever side is too long for the ratio. For example, a 400x300 image area
			// in 1:1 gives 300x300, which becomes 240x240 after the 80%.
			if (w * cropMode.h > h * cropMode.w) {
				w = h * cropMode.w / cropMode.h;
			} else {
				h = w * cropMode.h / cropMode.w;
			}
		}
		w *= 0.8f;
		h *= 0.8f;
		frame.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2,
				imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null || frame.isEmpty()) {
			return;
		}
		// Four bands darken the image outside the frame without painting over the frame itself.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, overlayPaint);
		canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, overlayPaint);
		canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, overlayPaint);
		canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, overlayPaint);
		canvas.drawRect(frame, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragMode = hitTest(x, y);
			lastX = x;
			lastY = y;
			// A touch that misses the frame returns false, so this view gets no further events of
			// that gesture.
			return dragMode != 0;
		case MotionEvent.ACTION_MOVE:
			if (dragMode == 1) {
				moveFrame(x - lastX, y - lastY);
			} else if (dragMode > 1) {
				resizeFrame(x, y);
			}
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragMode = 0;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private int hitTest(float x, float y) {
		boolean left = Math.abs(x - frame.left) <= touchPadding;
		boolean right = Math.abs(x - frame.right) <= touchPadding;
		boolean top = Math.abs(y - frame.top) <= touchPadding;
		boolean bottom = Math.abs(y - frame.bottom) <= touchPadding;
		// Corners are tested before the interior and in this order, so where corner zones overlap
		// on a small frame, the earlier corner wins.
		if (left && top) return 2;
		if (right && top) return 3;
		if (left && bottom) return 4;
		if (right && bottom) return 5;
		return frame.contains(x, y) ? 1 : 0;
	}

	private void moveFrame(float dx, float dy) {
		// Each delta is clamped to the room between the frame and the image, so the frame can
		// touch the image edge but not cross it.
		dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
		dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
		frame.offset(dx, dy);
	}

	/** 拖动一角，对角固定；有比例时宽高按比例 */
	private void resizeFrame(float x, float y) {
		float min = MIN_FRAME_DP * getResources().getDisplayMetrics().density;
		float fixedX = (dragMode == 2 || dragMode == 4) ? frame.right : frame.left;
		float fixedY = (dragMode == 2 || dragMode == 3) ? frame.bottom : frame.top;
		x = Math.max(imageRect.left, Math.min(imageRect.right, x));
		y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
		// The size is measured from the fixed corner to the pointer, which is clamped into the
		// image, and is at least MIN_FRAME_DP converted to pixels.
		float w = Math.max(min, Math.abs(x - fixedX));
		float h = Math.max(min, Math.abs(y - fixedY));
		if (cropMode.w > 0) {
			h = w * cropMode.h / cropMode.w;
			// With a ratio, the height follows the width and is capped by the room above or below
			// the fixed corner; the width is then recomputed from the capped height.
			float maxH = (dragMode == 2 || dragMode == 3) ? fixedY - imageRect.top : imageRect.bottom - fixedY;
			if (h > maxH) {
				h = maxH;
				w = h * cropMode.w / cropMode.h;
			}
		}
		float left = (dragMode == 2 || dragMode == 4) ? fixedX - w : fixedX;
		float top = (dragMode == 2 || dragMode == 3) ? fixedY - h : fixedY;
		frame.set(left, top, left + w, top + h);
	}
}
