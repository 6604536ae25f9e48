/*
 * Draws the image as a centre-cropped circle. onDraw turns the drawable into a bitmap shader that
 * is scaled to cover the padded area, then paints a circle with it. The shader is cached by
 * drawable and size.
 */
package cn.garrora.zq.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片居中裁剪后画在内切圆里
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();
	private Drawable shaderDrawable;
	private int shaderWidth;
	private int shaderHeight;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (getDrawable() == null || width <= 0 || height <= 0) {
			return;
		}
		// 图片或大小变了才重建着色器
		if (getDrawable() != shaderDrawable || width != shaderWidth || height != shaderHeight) {
			Bitmap bitmap = toBitmap(getDrawable());
			// The larger ratio makes the bitmap cover both sides: 200x100 into 100x100 gives 1,
			// and the translation below centres it with an x offset of (100 - 200) / 2 = -50, plus
			// the left padding.
			float scale = Math.max((float) width / bitmap.getWidth(),
					(float) height / bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2,
					getPaddingTop() + (height - bitmap.getHeight() * scale) / 2);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			// The cache compares the drawable by reference and the content size, so setting the
			// same drawable again reuses the shader.
			shaderDrawable = getDrawable();
			shaderWidth = width;
			shaderHeight = height;
		}
		// The radius is half the shorter side, so a non-square view gets a circle inscribed at its
		// centre.
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, paint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Non-bitmap drawables are rendered at their intrinsic size, or at the view size when they
		// report none. The minimum of 1 is there because createBitmap rejects zero.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		if (drawable.getIntrinsicWidth() <= 0) {
			w = Math.max(getWidth(), 1);
			h = Math.max(getHeight(), 1);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
