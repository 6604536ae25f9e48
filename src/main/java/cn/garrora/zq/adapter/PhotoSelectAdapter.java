/*
 * Shows image paths in a grid, each with a checkbox, and records which positions are checked in a
 * SparseBooleanArray that is passed in and exposed through getCheckedStates. selectedCount limits
 * new selections to maxCount minus reservedCount. When the limit is reached, the box is unchecked
 * again and OnLimitListener is told. Checked photos are tinted gray and unchecked ones have no
 * filter.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.garrora.zq.R;

import com.dalvitec.support.adapter.CommonAdapter;
import com.dalvitec.support.common.CommonViewHolder;
import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoSelectAdapter extends
		CommonAdapter<String> {
	private int maxCount = 5;
	private int reservedCount = 0;
	private SparseBooleanArray checkedStates;
	private int selectedCount = 0;
	private Context context;
	private OnLimitListener limitListener;

	public PhotoSelectAdapter(Context context,
			ArrayList<String> selectedList, int itemViewId,
			SparseBooleanArray checkedStates) {
		super(context, selectedList, itemViewId);
		this.context = context;
		this.checkedStates = checkedStates;
		selectedCount = 0;
	}

	@Override
	public void convert(CommonViewHolder holder, String path) {
		ImageView selectImg = (ImageView) holder.getView(R.id.photoImageView);
		final CheckBox selectCheckBox = (CheckBox) holder
				.getView(R.id.photoCheckBox);
		 
		// Position and image view are stored as tags on the checkbox, so the listener reads them
		// from the box that fired rather than from the bind that created it.
		selectCheckBox.setTag(R.id.key_position, holder.getPosition());
		selectCheckBox.setTag(R.id.key_imageview, selectImg);
		selectCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int position = (Integer) buttonView
								.getTag(R.id.key_position);
						ImageView selectimg = (ImageView) buttonView
								.getTag(R.id.key_imageview);
						// Events that match the stored state are ignored. This makes the
						// setChecked during bind, and the revert after hitting the limit, leave
						// the count untouched.
						if (isChecked == checkedStates.get(position)) {
							return;
						}
						if (isChecked) {
							// Example: with maxCount 5 and reservedCount 2, at most 3 photos can
							// be checked, and a fourth tap is reverted.
							if (selectedCount < maxCount - reservedCount) {
								selectedCount++;
								checkedStates.put(position, isChecked);
								selectimg
										.setColorFilter(context
												.getResources()
												.getColor(
														R.color.bg_gray5));
							} else {
								// Unchecking here fires the listener again with false; the stored
								// state is still false, so it returns early without lowering the
								// count.
								selectCheckBox.setChecked(false);
								if (null != limitListener) {
									YiLog.getInstance().i("more 6");
									limitListener.onLimitReached();
								}
							}
						} else {
							// This path is reached only when the stored state was true, so the
							// count tracks real deselections.
							selectedCount--;
							checkedStates.put(position, isChecked);
							selectimg.setColorFilter(null);
						}
					}

				});
		// The listener is attached before this call, and positions missing from the array read as
		// false.
		selectCheckBox.setChecked(checkedStates.get(holder.getPosition()) == true);
		if (checkedStates.get(holder.getPosition())) {
			selectImg.setColorFilter(context.getResources().getColor(R.color.bg_gray5));
		} else {
			selectImg.setColorFilter(null);
		}
	 
		ImageLoader.getInstance().displayImage(path, selectImg);

	}

	public SparseBooleanArray getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Resets the shared array and the count; checkboxes already on screen keep their look until
	 * they are rebound.
	 */
	public void clearChecked() {
		checkedStates.clear();
		selectedCount = 0;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public int getReservedCount() {
		return reservedCount;
	}

	/**
	 * Subtracted from maxCount to get the number of photos the user may still check.
	 */
	public void setReservedCount(int reservedCount) {
		this.reservedCount = reservedCount;
	}

	public OnLimitListener getLimitListener() {
		return limitListener;
	}

	public void setLimitListener(OnLimitListener limitListener) {
		this.limitListener = limitListener;
	}

	public interface OnLimitListener {
		public void onLimitReached();
	}
}
