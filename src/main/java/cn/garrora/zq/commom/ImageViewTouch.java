/*
 * Image view whose panBy shifts the image by dx, dy and then lets the base class re-centre it on
 * both axes.
 */
package cn.garrora.zq.commom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends ImageViewTouchBase {
	public ImageViewTouch(Context context) {
		super(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void panBy(float dx, float dy) {
		super.postTranslate(dx, dy);
		center(true, true);
	}
}
