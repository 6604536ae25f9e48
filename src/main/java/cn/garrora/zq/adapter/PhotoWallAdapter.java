/*
 * Renders a photo-picking wall from a list of image paths, with the last entry shown as an add
 * tile instead of a photo. Taps are sent to an optional PhotoWallListener: the add tile calls
 * onAddClick and each photo calls onPhotoClick with its position. Every getView call inflates a
 * fresh row, so no holder is reused.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.garrora.zq.R;

import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 照片墙adapter
 */
public class PhotoWallAdapter extends BaseAdapter {

	private Context context ;
	
	private ArrayList<String> photoPaths ;
	
	private PhotoWallListener listener ;
	
	public PhotoWallAdapter (Context context , ArrayList<String> photoPaths) {
		this.context = context ;
		this.photoPaths = photoPaths ;
	}
	
	@Override
	public int getCount() {
		// At 10 entries the count drops to 9, so the add tile at index 9 is never asked for; at 4
		// entries all four show, with index 3 as the add tile.
		return photoPaths.size() == 10 ? photoPaths.size() - 1 : photoPaths.size() ;
	}

	@Override
	public Object getItem(int arg0) {
		return this.photoPaths.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// No convertView reuse: a new row and holder are built on every call, so no state is left
		// over from recycling.
		final PhotoWallHolder holder = new PhotoWallHolder();
		
		convertView = View.inflate(this.context, R.layout.item_photo_wall, null);
		holder.photoView = (ImageView) convertView.findViewById(R.id.itemPhotoImageView);
		holder.deleteView = (ImageView) convertView.findViewById(R.id.deleteImageView);
		
		YiLog.getInstance().i("position:"+position);
		YiLog.getInstance().i("mImagePathList.size():"+this.photoPaths.size());
		
		// The entry at the last index of photoPaths is drawn as the add tile and its path is never
		// loaded as an image.
		if (this.photoPaths.size() == position + 1) {
			holder.deleteView.setVisibility(View.GONE);
			holder.photoView.setScaleType(ScaleType.CENTER_INSIDE);
			holder.photoView.setImageResource(R.drawable.add_photo);
			holder.photoView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The listener is optional; with none set, taps do nothing.
					if (PhotoWallAdapter.this.listener != null) {
						PhotoWallAdapter.this.listener.onAddClick();
					}
				}
			});
			
		} else {
			holder.deleteView.setVisibility(View.VISIBLE);
			holder.photoView.setScaleType(ScaleType.CENTER_CROP);
			holder.photoView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (PhotoWallAdapter.this.listener != null) {
						PhotoWallAdapter.this.listener.onPhotoClick(position);
					}
				}
			});

            // Each path is passed to the image loader as-is, so it must be a URI form the loader
            // accepts.
            ImageLoader.getInstance().displayImage(this.photoPaths.get(position), holder.photoView);
		}
		
		return convertView;
	}
	
	/**
	 * 照片墙Holder
	 */
	class PhotoWallHolder {
		ImageView photoView ;
		ImageView deleteView ;
	}

	public PhotoWallListener getListener() {
		return listener;
	}

	public void setListener(PhotoWallListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks for the wall's taps; the position given to onPhotoClick is an index into
	 * photoPaths.
	 */
	public interface PhotoWallListener {
		public void onAddClick() ;
		public void onPhotoClick(int position) ;
	}
}
