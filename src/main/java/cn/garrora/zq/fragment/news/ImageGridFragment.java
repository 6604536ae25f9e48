/*
 * Lists the device's videos from the media store in a grid, newest modified first, and returns the
 * tapped one to the host activity as a result. loadVideos fills two parallel lists, paths and
 * durations, so index i in each describes the same video. The adapter and the click handler both
 * read those lists by grid position. Each cell loads its thumbnail in a background task and uses
 * the image view's tag to drop results meant for a recycled cell.
 */
package cn.garrora.zq.fragment.news;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;

/**
 * 选择本地视频发送到聊天：列出媒体库中的视频，点选后返回 path 和 dur（秒）
 */
public class ImageGridFragment extends Fragment {

	private final List<String> paths = new ArrayList<String>();
	private final List<Integer> durations = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
		// The lists are filled before the adapter is set, so getCount already sees every row when
		// the grid first lays out.
		loadVideos();
		GridView gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setEmptyView(view.findViewById(R.id.emptyTextView));
		gridView.setAdapter(new VideoAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent data = new Intent();
				data.putExtra("path", paths.get(position));
				// "dur" holds the whole seconds stored by loadVideos, sent as an Integer extra.
				data.putExtra("dur", durations.get(position));
				// The host activity gets RESULT_OK with this intent and is then finished, so the
				// choice goes back to whatever started it.
				getActivity().setResult(Activity.RESULT_OK, data);
				getActivity().finish();
			}
		});
		return view;
	}

	/** 媒体库中的视频，最新的在前 */
	private void loadVideos() {
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION },
				null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		// query can return null; then both lists stay empty and the grid shows its empty view.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			paths.add(cursor.getString(0));
			// The media store gives the duration in milliseconds, and integer division drops the
			// remainder, so 65999 ms becomes 65 s.
			durations.add(cursor.getInt(1) / 1000);
		}
		cursor.close();
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_image_grid, parent, false);
			}
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
			TextView durationText = (TextView) convertView.findViewById(R.id.timeTextView);
			int seconds = durations.get(position);
			// Shows minutes and zero-padded seconds, so 125 s gives "2:05".
			durationText.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
			final String path = paths.get(position);
			// The tag records which path this view now shows; a recycled view gets its new tag
			// here before its old task can finish.
			imageView.setTag(path);
			// The placeholder replaces whatever picture the recycled view still held, until the
			// new thumbnail arrives.
			imageView.setImageResource(R.drawable.photoview_default);
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					// The bitmap is applied only if the view still shows the same path; a missing
					// thumbnail (null) leaves the placeholder in place.
					if (bitmap != null && path.equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}.execute();
			return convertView;
		}
	}
}
