/*
 * Shows photos chosen for upload, each with a thumbnail, a delete button and an editable title
 * stored back into that photo's ListNode id field. The title EditText is reused across positions,
 * so its tag always holds the position it is bound to, and its TitleWatcher writes edits into the
 * node at that position. focusPosition and pendingFocusCount decide which row's title keeps focus
 * across refreshes, and resetPendingFocus makes the next round of bindings drop focus.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.helper.ImageLoader2;

import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiLog;

import java.util.List;

/**
 * 上传相片Adapter
 */
public class UploadPhotoAdapter extends BaseAdapter {

	private List<ListNode> photos;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader2 imageLoader;
	/**
	 * Position of the title last touched, set on touch-up; binding that row again gives it focus
	 * with the cursor at the end. It starts at 0.
	 */
	private int focusPosition;
	/**
	 * How many of the coming getView calls must drop focus; each such call uses up one.
	 */
	private int pendingFocusCount = 0;
	/**
	 * Holder of the row bound most recently; getView sets it before using it, and it is only valid
	 * during that call.
	 */
	private UploadHolder currentHolder;

	public UploadPhotoAdapter(Context context, List<ListNode> photos) {
		this.context = context;
		this.photos = photos;
		inflater = LayoutInflater.from(this.context);

		// The loader is sized to the screen's width and height in pixels.
		imageLoader = new ImageLoader2(YiDeviceUtils.getWidthPixels(context), YiDeviceUtils.getHeightPixels(context));
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_upload_img, null);
			currentHolder = new UploadHolder(convertView);
			// The tag is set before the watcher is attached, because the watcher reads it to pick
			// the node to write.
			currentHolder.titleEdit.setTag(position);
			currentHolder.titleEdit.addTextChangedListener(new TitleWatcher(currentHolder));
			convertView.setTag(currentHolder);
			
		} else {
			currentHolder = (UploadHolder) convertView.getTag();
			// The tag must move to the new position before setText below, because setText fires
			// the watcher, which would otherwise write this row's title into the node of the row
			// shown before.
			currentHolder.titleEdit.setTag(position);
		}
		
		currentHolder.deleteView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the node at the position captured when this row was last bound, then
				// refreshes so every row is rebound with new positions.
				photos.remove(position);
				notifyDataSetChanged();
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			}
		});

		// The title text is stored in the ListNode id field. An empty title clears the edit's
		// current text.
		if (!TextUtils.isEmpty(photos.get(position).getId())) {
			int position1 = (Integer) currentHolder.titleEdit.getTag();
			YiLog.getInstance().e(
					"pw",
					"position:" + position + "   position1:" + position1 + "name:"
							+ photos.get(position).getId() + "  name1:"
							+ photos.get(position1).getId());
			// position1 comes from the tag just set to position, so this writes this photo's own
			// title; the watcher then stores the same text back.
			currentHolder.titleEdit.setText(photos.get(position1).getId());
		} else {
			currentHolder.titleEdit.setText("");
		}
		
		currentHolder.titleEdit.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((EditText) v).setSelection(((EditText) v).getText().length());
				if (event.getAction() == MotionEvent.ACTION_UP) {
					focusPosition  = position ;
				}
				
				// Returning false leaves the touch for the EditText to handle as usual.
				return false;
			}
		});
		
		// Focus is cleared first so a recycled edit does not keep focus that belonged to another
		// position.
		currentHolder.titleEdit.clearFocus();

		if (focusPosition == position && focusPosition != -1) {
			currentHolder.titleEdit.requestFocus();
			currentHolder.titleEdit.setSelection(currentHolder.titleEdit.getText().length());
		}
		
		// With 3 photos, resetPendingFocus sets the count to 3, so the next three bindings clear
		// focus even on focusPosition's row.
		if (pendingFocusCount > 0) {
			currentHolder.titleEdit.clearFocus();
			pendingFocusCount -- ;
		}
		
		// The path is tagged on the image view even when empty, so the view always names the photo
		// it was last bound to.
		currentHolder.photoView.setTag(photos.get(position).getDescription());
		if (!TextUtils.isEmpty(photos.get(position).getDescription())) {
			imageLoader.displayBitmap(3,
					photos.get(position).getDescription(),
					currentHolder.photoView);
		}

		return convertView;
	}

	public void resetPendingFocus() {
		// Set to the photo count so one full redraw of the list clears focus from every title.
		pendingFocusCount = photos.size() ;

		notifyDataSetChanged();
	}
	
	static class UploadHolder {
		private ImageView deleteView ;
		private ImageView photoView ;
		private EditText titleEdit ;
		
		public UploadHolder(View root) {
			deleteView = (ImageView) root.findViewById(R.id.deleteImg);
			photoView = (ImageView) root.findViewById(R.id.photoImg);
			titleEdit = (EditText) root.findViewById(R.id.uploadphoto_title);
		}
	}
	
	/**
	 * Keeps the holder rather than a position, so edits go to whatever position the holder's title
	 * edit is bound to at that moment.
	 */
	class TitleWatcher implements TextWatcher {
		private UploadHolder holder ;

		public TitleWatcher(UploadHolder holder) {
			this.holder = holder ;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the live tag, so after recycling the text lands in the node now shown in this
			// row, not the one shown when the watcher was attached.
			int position = (Integer) holder.titleEdit.getTag();
			photos.get(position).setId(s.toString());
		}
		
	}
	
}
