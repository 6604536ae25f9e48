/*
 * Binds a list of album nodes to rows that each show a cover image and the album name with its
 * child count, so an album named Trip with three children reads "Trip(3)". getView reuses a
 * recycled row through the AlbumHolder kept in its tag and loads the cover through the shared
 * Universal Image Loader instance.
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
import cn.garrora.zq.entity.ListNode;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 相册Adapter
 */
public class AlbumAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, and read on every getCount and getView call, so changes made
	 * elsewhere show after notifyDataSetChanged.
	 */
	private List<ListNode> albums ;
	private Context context ;
	private LayoutInflater inflater;
	
	public AlbumAdapter (Context context, List<ListNode> albums) {
		this.context = context ;
		this.albums = albums ;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		return this.albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolder holder ;
		
		if (convertView == null) {
			// Inflated with a null parent, so layout attributes on the layout's root are not
			// applied from a parent.
			convertView= inflater.inflate(R.layout.item_photo_album, null);
			holder = new AlbumHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolder) convertView.getTag();
		}
		
		// 设置封面
		if ( this.albums.get(position).getChildren().size() != 0 ) {
			// The first child's description is the cover image URI. An album with no children
			// makes no load call, so the view is cleared instead.
			ImageLoader.getInstance().displayImage(this.albums.get(position).getChildren().get(0).getDescription(), holder.coverView);
		} else {
			// Cancels a load still running for the album this recycled row showed before, so it
			// cannot finish into this row later.
			ImageLoader.getInstance().cancelDisplayTask(holder.coverView);
			holder.coverView.setImageDrawable(null);
		}

		// 设置相册名与数量
		holder.nameView.setText(this.albums.get(position).getName() + "(" + this.albums.get(position).getChildren().size() + ")" );
		
		return convertView;
	}

	/**
	 * Caches the two child views of a row so rebinding skips the findViewById lookups.
	 */
	static class AlbumHolder {
		private ImageView coverView ;
		private TextView nameView ;
		
		public AlbumHolder (View root) {
			coverView = (ImageView) root.findViewById(R.id.selectImageView);
			nameView = (TextView) root.findViewById(R.id.selectPathTxt);
		}
	}
}
