/*
 * Lists map POIs with their name and address and marks at most one as selected with a check icon.
 * HolderAdapter calls bindView with only the item, so getView stores the position in
 * currentPosition before delegating, and bindView compares it with selectedPosition. The selected
 * POI's location and address can be read back, and both read as null while nothing is selected.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.dalvitec.support.adapter.HolderAdapter;
import com.dalvitec.support.common.ViewHolder;

import java.util.List;

/**
 * POI列表Adapter
 */
public class PoiAdapter extends HolderAdapter<PoiInfo> {

	/**
	 * -1 means nothing is selected; any negative value reads as no selection in the getters below.
	 */
	private int selectedPosition = -1;
	/**
	 * Position of the row being bound, set in getView just before the parent class binds it.
	 */
	private int currentPosition = -1;
	
	public PoiAdapter(Context context, List<PoiInfo> items, int layoutID) {
		super(context, items, layoutID);
	}
	
	@Override
	public void bindView(ViewHolder holder, PoiInfo item) {
		TextView nameTextView = (TextView) holder.findView(R.id.nameTextView);
		TextView addressTextView = (TextView) holder.findView(R.id.addressTextView);
		ImageView checkImageView = (ImageView) holder.findView(R.id.checkImageView);
		
		nameTextView.setText(item.name);
		addressTextView.setText(item.address);
		
		// Only the row whose position matches the selection shows the check; every other row hides
		// it, which clears checks left on recycled views.
		if (currentPosition == selectedPosition) {
			checkImageView.setVisibility(View.VISIBLE);
		} else {
			checkImageView.setVisibility(View.GONE);
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentPosition = position;
		return super.getView(position, convertView, parent);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * 选中位置的坐标，未选中时为 null
	 */
	public LatLng getSelectedLocation() {
		// A non-negative selection must still be a valid index into the items, because getItem is
		// called without a bounds check.
		return selectedPosition < 0 ? null : getItem(selectedPosition).location;
	}

	/**
	 * 选中位置的地址，未选中时为 null
	 */
	public String getSelectedAddress() {
		return selectedPosition < 0 ? null : getItem(selectedPosition).address;
	}
	
	/**
	 * 设置选中位置，但不刷新列表
	 * 
	 * @param selectedPosition
	 */
	public void setSelectedPositionQuietly(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
