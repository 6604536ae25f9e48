/*
 * Supplies the pages of a ViewPager that shows gallery photos one at a time, each page built from
 * a layout and filled with the image for its list position. The adapter keeps the caller's list
 * object, so entries renamed or deleted in that list appear once notifyDataSetChanged is called.
 * Each image URL is resolved through OssStorage and loaded asynchronously by the shared
 * ImageLoader, whose callbacks switch the page's progress bar and photo visibility. Each page
 * object is the inflated view itself, which is what isViewFromObject and destroyItem rely on.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片墙ViewPager中的适配器
 */
public class PhotoWallPagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Indexed directly by page position, so its size must stay in step with what the pager was
	 * last told through notifyDataSetChanged.
	 */
	private List<GalleryWall> galleries;

	public PhotoWallPagerAdapter(Context context, List<GalleryWall> galleries) {
		this.galleries = galleries;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.galleries.size();
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();

	}

	@Override
	public int getItemPosition(Object object) { // 重写这个方法，让PagerAdapter识别出要更新的数据。
		// The cost is that every notify drops and re-inflates every live page, so its photo is
		// requested from the loader again.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		View view = inflater.inflate(R.layout.item_page_photo, container,
				false);
		if (view != null) {
			final PhotoView photoView = (PhotoView) view
					.findViewById(R.id.photoImageView);
			final ProgressBar progressBar = (ProgressBar) view
					.findViewById(R.id.loadingBar);
			// 标题、改名和删除在 PhotoWallListActivity 自己的底栏上，页里的那一栏不显示
			view.findViewById(R.id.bottomLayout).setVisibility(View.GONE);

			// Position runs from 0 to getCount() - 1, and the stored value is turned into a full
			// address before loading.
			String photoUrl = OssStorage.getInstance(context).getPhotoUrl(galleries.get(position).getUrl());
			ImageLoader.getInstance().displayImage(photoUrl, photoView,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							// A failed load still hides the spinner and shows the photo view, so
							// the page is never left with an endless spinner.
							Toast.makeText(context, R.string.err_network, Toast.LENGTH_SHORT).show();
							progressBar.setVisibility(View.GONE);
							photoView.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							photoView.setVisibility(View.VISIBLE);

						}
					});

			// The view is attached before it is returned; the pager later matches it to this
			// returned object through isViewFromObject.
			container.addView(view, 0);
		}
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}
	

}
