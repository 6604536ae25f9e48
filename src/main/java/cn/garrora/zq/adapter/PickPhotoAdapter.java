/*
 * Shows a grid of ListNode photos for picking. Each cell is a square thumbnail loaded from the
 * node's description, with a checkbox image that reflects the node's checked flag. Holders cache
 * the two views per cell, and the cell size is fixed when a view is first inflated.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.ListNode;

import com.dalvitec.support.util.YiDeviceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PickPhotoAdapter extends BaseAdapter {

	private Context context;
	private List<ListNode> items;
	private LayoutInflater inflater;

	public PickPhotoAdapter(Context context, List<ListNode> items) {
		this.context = context;
		this.items = items;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PickPhotoHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_pick_photo, null);
			holder = new PickPhotoHolder(convertView);
			
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)holder.photoView.getLayoutParams();
			// Three square cells fill the screen width less 20 dp converted by dip2px; if that
			// conversion gives 60 px on a 1080 px screen, each cell is (1080 − 60) / 3 = 340 px.
			// This runs only on inflation because reused views keep their layout params.
			lp.width = (YiDeviceUtils.getWidthPixels(this.context) - YiDeviceUtils.dip2px(this.context, 20.0F))/3;
			lp.height = lp.width;
			
			holder.photoView.setLayoutParams(lp);
			convertView.setTag(holder);
		} else {
			holder = (PickPhotoHolder) convertView.getTag();
		}
		
		// The placeholder is set before loading so that a reused cell does not show the previous
		// photo while the new one arrives.
		holder.photoView.setImageResource(R.drawable.bg_default_photo);
		ImageLoader.getInstance().displayImage(items.get(position).getDescription(), holder.photoView);
		
		if (items.get(position).isChecked()) {
			holder.checkBox.setImageResource(R.drawable.checkbox_checked);
		} else {
			holder.checkBox.setImageResource(R.drawable.checkbox_normal);
		}
		return convertView;
	}

	public static class PickPhotoHolder {
		public ImageView photoView;
		public ImageView checkBox;
		public PickPhotoHolder(View convertView) {
			photoView = (ImageView) convertView.findViewById(R.id.photoImageView1);
			checkBox = (ImageView) convertView.findViewById(R.id.circleImageView1);
		}
	}
	
}
