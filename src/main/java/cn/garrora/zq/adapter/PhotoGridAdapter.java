/*
 * Lays out photo wall items as square thumbnails, three per row, with an optional caption under
 * each. The cell size is computed once, when a row is first inflated, from the screen width, and
 * recycled rows keep it. Images load through OssStorage gallery URLs with the shared image loader.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.PhotoWallItem;
import cn.garrora.util.OssStorage;

import com.dalvitec.support.util.YiDeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 查看大图Adapter
 */
public class PhotoGridAdapter extends BaseAdapter {

	private List<PhotoWallItem> photos;
	private Context context;
	private LayoutInflater inflater;
	public PhotoGridAdapter(Context context, List<PhotoWallItem> photos) {
		this.context = context;
		this.photos = photos;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int arg0) {
		return photos.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoGridHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, which is why the size is set on the photo view's own
			// layout params below.
			convertView = inflater.inflate(R.layout.item_photo_wall_grit_view,
					null);
			holder = new PhotoGridHolder(convertView);
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.photoView.getLayoutParams();
			// Screen width minus two 5dp gaps, split into three; at 1080px wide with 5dp equal to
			// 15px this gives (1080 - 30) / 3 = 350px per side.
			lp.height = (YiDeviceUtils.getWidthPixels(this.context) - YiDeviceUtils.dip2px(this.context, 5.0F) * 2) / 3 ;
			lp.width = lp.height ;
			
			holder.photoView.setLayoutParams(lp);
			
			convertView.setTag(holder);
		} else {
			holder = (PhotoGridHolder) convertView.getTag();
		}

		
		 if(photos.get(position) != null  && !TextUtils.isEmpty(photos.get(position).getLinkUrl()) ){
		 // Items that are null or have no link URL skip the load, so a recycled row keeps its
		 // earlier image.
		 holder.photoView.setTag(photos.get(position).getLinkUrl());
		 if(holder.photoView.getTag().equals(photos.get(position).getLinkUrl())){
		 ImageLoader.getInstance().displayImage(
				 OssStorage.getInstance(context)
						 .getGalleryUrl(
								 photos.get(position)
								 .getLinkUrl()),
								 holder.photoView);
		 }
		 }

		
		// A subtitle that is null, empty or a single space hides the caption, so it takes no room
		// in the cell.
		if (photos.get(position) != null && !TextUtils.isEmpty(photos.get(position).getSubtitle())
				&& !photos.get(position).getSubtitle().equals(" ")) {
			holder.captionView.setVisibility(View.VISIBLE);
		} else {
			holder.captionView.setVisibility(View.GONE);
		}
		// The text is still set when the caption is hidden, so the row holds this item's subtitle
		// rather than one left from recycling.
		holder.captionView.setText(photos.get(position) != null ? photos.get(position).getSubtitle() : null);
		
		

		return convertView;
	}

	class PhotoGridHolder {
		private ImageView photoView;
		private TextView captionView;

		public PhotoGridHolder(View root) {
			
			photoView = (ImageView) root.findViewById(R.id.pw_photoImageView);
			captionView = (TextView) root.findViewById(R.id.pw_photoTxt);
		}
	}
}
