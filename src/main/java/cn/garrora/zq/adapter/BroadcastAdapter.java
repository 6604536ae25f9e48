/*
 * Binds public broadcast posts to list rows that show a formatted time, a title and an avatar
 * image. getView inflates or reuses a row, keeping a BroadcastHolder in the view's tag, then fills
 * every view from the post at that position. Avatar keys go through OssStorage to become full URLs
 * before the shared image loader fetches them.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.util.OssStorage;

import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * 公共广播列表视图Adapter
 */
public class BroadcastAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it directly on every call.
	 */
	private List<PostStats> broadcasts;

	Context context ;
	
	public BroadcastAdapter(List<PostStats> broadcasts, Context context) {
		this.broadcasts = broadcasts;
		this.context = context ;
	}

	@Override
	public int getCount() {
		return broadcasts.size();
	}

	@Override
	public Object getItem(int position) {
		return broadcasts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BroadcastHolder holder;

		if (convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the layout's own layout
			// params without adding the row to the list itself.
			convertView = LayoutInflater
					.from(context)
					.inflate(R.layout.item_news_public_broadcast, parent, false);
			holder = new BroadcastHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (BroadcastHolder) convertView.getTag();
		}

        // The post timestamp goes straight into new Date(long), so it is read as milliseconds
        // since the epoch before DateUtils formats it.
        holder.timeView.setText(DateUtils.getTimestampString(new Date( broadcasts
                .get(position).getTimestamp() )));


		holder.titleView.setText(broadcasts.get(position).getTitle());
		// With no image URL any pending load is cancelled and the avatar view is cleared, so a
		// recycled row does not keep the image of the row it showed before.
		if (broadcasts.get(position).getImageUrl() != null)
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context)
					.getAvatarUrl(broadcasts.get(position).getImageUrl()),
					holder.avatarView);
		else {
			ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
			holder.avatarView.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Holds the three child views of a broadcast row so a recycled row can be rebound without new
	 * lookups.
	 */
	public class BroadcastHolder {
		private ImageView avatarView;
		private TextView timeView;
		private TextView titleView;

		public BroadcastHolder(View root) {
			avatarView = (ImageView) root
					.findViewById(R.id.item_publicBroadcast_circularImage);
			timeView = (TextView) root.findViewById(R.id.item_publicBroadcast_time);
			titleView = (TextView) root.findViewById(R.id.item_publicBroadcast_title);
		}
	}
}
