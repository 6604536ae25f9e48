/*
 * Grid adapter for a photo wall: each cell shows one GalleryWall's image, loaded by ImageLoader
 * from the URL OssStorage builds, plus its title. Cells are recycled through convertView, so every
 * bind resets the image and the title's visibility.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.util.OssStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 照片墙网格：每格一张照片（缩略图）和它的标题
 */
public class PhotoWallGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GalleryWall> walls;

	public PhotoWallGridAdapter(Context context, ArrayList<GalleryWall> walls) {
		this.context = context;
		this.walls = walls;
	}

	@Override
	public int getCount() {
		return walls.size();
	}

	@Override
	public Object getItem(int position) {
		return walls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow positions when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; there is no view holder, so the child
		// views are looked up on every call.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_photo_wall_grit_view, null);
		}
		GalleryWall wall = walls.get(position);
		ImageView photo = (ImageView) convertView.findViewById(R.id.pw_photoImageView);
		// Reset before loading so a recycled cell does not keep the previous photo while loading
		// or when the URL is empty.
		photo.setImageResource(R.drawable.bg_default_photo);
		if (!TextUtils.isEmpty(wall.getUrl())) {
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getGalleryUrl(wall.getUrl()), photo);
		}
		// 上传时标题后加了一个空格，只有空格的标题不显示
		TextView title = (TextView) convertView.findViewById(R.id.pw_photoTxt);
		title.setText(wall.getTitle());
		// Null, empty or all-space titles are hidden: " " trims to "" and is GONE, while "Beach "
		// stays visible.
		title.setVisibility(TextUtils.isEmpty(wall.getTitle()) || wall.getTitle().trim().isEmpty() ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
