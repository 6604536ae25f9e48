/*
 * Shows one image per ViewPager page from a list of keys that OssStorage turns into full URLs,
 * loaded by ImageLoader into a new ImageView. Tapping a page opens DynamicPhotoWallActivity,
 * passing a list of keys and a start position in the intent extras "urlList" and "position".
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.garrora.zq.ui.near.DynamicPhotoWallActivity;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicPhotoWallAdapter extends PagerAdapter {
	/**
	 * Used both to build the views and to start the activity on tap, so it must be able to start
	 * activities.
	 */
	private Context context;
	private List<String> urls;

	public DynamicPhotoWallAdapter(Context ctx, List<String> urls) {
		this.context = ctx;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check is
		// enough to match a view with its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// 得到要显示的image对象
		ImageView image = new ImageView(context);
		// The stored string is a key, not a URL; getDiaryUrl builds the address, and the image
		// loads asynchronously into the view.
		ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getDiaryUrl(urls.get(position)), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context,DynamicPhotoWallActivity.class);
				// With more than one entry, the first and last keys are left out and the position
				// shifts down by one. For example, with 5 keys, tapping position 2 sends keys 1 to
				// 3 and position 1, which is the same key.
				if(urls.size() > 1){
					intent.putExtra("urlList",new ArrayList<String>(urls.subList(1,urls.size()-1)));
					intent.putExtra("position",position - 1);
				} else {
					// A single-entry list is passed whole and the position is unchanged; the cast
					// is needed because putExtra takes a Serializable, not a List.
					intent.putExtra("urlList", (Serializable) urls);
					intent.putExtra("position",position);
				}
				context.startActivity(intent);
			}
		});
		((ViewPager)container).addView(image);

		// The returned view is the object that isViewFromObject and destroyItem get back later.
		return image;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((ImageView)object);
	}
}
