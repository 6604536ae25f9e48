/*
 * Captures the current window as a bitmap without the status bar strip, and blurs bitmaps by
 * repeated box averaging. The blur copies every pixel into one int array. It runs a horizontal
 * then a vertical averaging pass over that array twice, and writes the array back once.
 */
package cn.garrora.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * 截屏与模糊（发布浮层、名片页头部的毛玻璃背景）
 */
public class BitmapUtils {

	/** 当前界面截图，去掉状态栏 */
	public static Bitmap captureScreenWithoutStatusBar(Context context) {
		// The context must be an Activity, and the decor view must already be laid out, because a
		// zero width or height cannot make a bitmap.
		View decor = ((Activity) context).getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		Rect frame = new Rect();
		decor.getWindowVisibleDisplayFrame(frame);
		// The visible frame's top is the status bar height. Clamping keeps at least one row, so a
		// 1920-high screen with top 63 gives 1857 rows.
		int top = Math.max(0, Math.min(frame.top, screen.getHeight() - 1));
		return Bitmap.createBitmap(screen, 0, top, screen.getWidth(), screen.getHeight() - top);
	}

	public static Bitmap stackBlur(Context context, Bitmap bitmap, int radius) {
		return stackBlurInPlace(bitmap, radius, false);
	}

	/**
	 * 模糊图片：横竖两个方向的盒式模糊各做两遍，近似高斯模糊。
	 * canReuseInBitmap 为 true 时直接改传入的（可变）图片。
	 */
	public static Bitmap stackBlurInPlace(Bitmap bitmap, int radius, boolean canReuseInBitmap) {
		// With reuse the bitmap must be mutable for setPixels. Otherwise a mutable copy is blurred
		// and the input stays unchanged.
		Bitmap out = canReuseInBitmap ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth();
		int h = out.getHeight();
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		// A radius of zero or less skips both rounds, so the pixels come back unchanged.
		for (int pass = 0; pass < 2 && radius > 0; pass++) {
			blur(pix, w, h, radius, 1, w);
			blur(pix, h, w, radius, w, 1);
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** 沿一个方向取均值：共 lines 条线，每条 len 个像素，像素间隔 step，线间隔 lineStep */
	private static void blur(int[] pix, int len, int lines, int radius, int step, int lineStep) {
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				// The line is copied first so each average reads this pass's input, not values it
				// has already overwritten.
				line[i] = pix[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				// The window is clipped at the ends. With radius 2 the first pixel averages 3
				// values and an inner pixel averages 5, each channel with truncating division.
				int from = Math.max(0, i - radius);
				int to = Math.min(len - 1, i + radius);
				int a = 0, r = 0, g = 0, b = 0;
				for (int k = from; k <= to; k++) {
					a += line[k] >>> 24;
					r += (line[k] >> 16) & 0xff;
					g += (line[k] >> 8) & 0xff;
					b += line[k] & 0xff;
				}
				int n = to - from + 1;
				pix[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
	}
}
