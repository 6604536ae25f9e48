/*
 * Displays a single image full screen in a dialog, either from a Bitmap or from a URL or storage
 * key loaded through Universal Image Loader. Each show call dismisses any previous dialog and
 * stores the context statically. initView then builds and shows a new match-parent dialog before
 * the image is set, so the default drawable appears first and a loaded image replaces it. A tap on
 * the photo or on the view around it dismisses the dialog, and long presses are not consumed. A
 * progress bar is visible while a download runs and is hidden on success or failure.
 */
package cn.garrora.zq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ProgressBar;

import cn.garrora.zq.R;
import cn.garrora.util.OssStorage;

import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewDialog implements OnLongClickListener ,PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener {

	private static PhotoViewDialog instance = null;
	/**
	 * Static and replaced on each show call; initView and loadImage both read it.
	 */
	private static Context context;
	private Dialog dialog;
	private View view;
	private ProgressBar progressBar;
	private PhotoView photoView;

	public final static PhotoViewDialog getInstance() {
		return instance == null ? (instance = new PhotoViewDialog()) : instance;
	}

	public void showImageUrl(Context context, String imageUrl, boolean isUrl) {
		showImageUrlWithDefault(context, imageUrl, R.drawable.photoview_default, isUrl);
	}

	/**
	 * id is a drawable resource that serves as the placeholder, the empty-URI image and the
	 * failure image.
	 */
	public void showImageUrlWithDefault(Context context, String imageUrl, int id, boolean isUrl) {
		if (dialog != null) {
			dismiss();
			dialog = null;
		}
		PhotoViewDialog.context = context;
		initView();
		photoView.setImageResource(id);
		photoView.setVisibility(View.VISIBLE);
		// With a null or empty address only the default drawable stays on screen, and no load
		// starts.
		if (TextUtils.isEmpty(imageUrl)) {
			// 如果没有图片，返回
			return;
		}
		loadImage(imageUrl, id, isUrl);
	}

	public void showBitmap(Context context, Bitmap bitmap) {
		showBitmapWithDefault(context, R.drawable.photoview_default, bitmap);
	}

	/**
	 * A null bitmap falls back to the drawable resource id.
	 */
	public void showBitmapWithDefault(Context context, int id, Bitmap bitmap) {
		if (dialog != null) {
			dismiss();
			dialog = null;
		}
		PhotoViewDialog.context = context;
		initView();
		photoView.setVisibility(View.VISIBLE);
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
		} else {
			photoView.setImageResource(id);
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void initView() {
		if (null == dialog) {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_photoview, null);
			dialog = new Dialog(context, R.style.AlertDialogStyle);
			dialog.setContentView(view);
			photoView = (PhotoView) view.findViewById(R.id.photoImageView);
			progressBar = (ProgressBar) view.findViewById(R.id.loadingBar);
			dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

			// Unlike the loading and picker dialogs, a touch outside closes this one.
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			android.view.WindowManager.LayoutParams lp = window.getAttributes();
			// -1 is WindowManager.LayoutParams.MATCH_PARENT, so the window fills the screen in
			// both directions.
			lp.width = -1;
			lp.height = -1;
			window.setAttributes(lp);
			// The dialog is shown here, so the show methods never call show themselves; the tap
			// and long-press listeners are registered right after.
			dialog.show();
			photoView.setOnPhotoTapListener(this);
			photoView.setOnViewTapListener(this);
			photoView.setOnLongClickListener(this);
		}
	}

	private void loadImage(String imageUrl, int id, boolean isUrl) {

		// RGB_565 stores two bytes per pixel instead of the four used by ARGB_8888, and
		// IN_SAMPLE_INT decodes with an integer subsampling factor.
		DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(id).showImageOnFail(id).showImageOnLoading(id).cacheOnDisk(true)
				.cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		// When isUrl is false the string is treated as a storage key and turned into a URL by
		// OssStorage.
		if (!isUrl) {
			imageUrl = OssStorage.getInstance(context).getUrl(imageUrl);
		}
		YiLog.getInstance().i("url:" + imageUrl);

		ImageLoader.getInstance().displayImage(imageUrl, photoView, imageOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
				photoView.setVisibility(View.VISIBLE);
			}

			// Cancellation leaves the progress bar as it is.
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}

		});
	}

	@Override
	public boolean onLongClick(View paramView) {
		// Returning false lets the long press continue to other handlers.
		return false;
	}

	@Override
	public void onPhotoTap(View paramView, float paramFloat1, float paramFloat2) {
		dismiss();
	}

	@Override
	public void onViewTap(View paramView, float paramFloat1, float paramFloat2) {
		dismiss();
	}
}
