/*
 * Reuses the map search screen as a location picker: the title bar's right button reads as send,
 * and pressing it returns the selected place to the caller.
 */
package cn.garrora.zq.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.ui.map.SearchMapActivity;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dalvitec.support.util.YiLog;

public class LocationActivity extends SearchMapActivity {

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBarRightBtnText(getString(R.string.send_message));
		getTitleBarRightBtnText().setTextColor(getResources().getColor(R.color.bg_green1));
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		// A selected position of -1 means no result is chosen. With no results, no adapter or no
		// selection, the user only gets a toast.
		if (poiList.size() > 0 && poiAdapter != null && poiAdapter.getSelectedPosition() != -1) {
			PoiInfo info = poiList.get(poiAdapter.getSelectedPosition());
			YiLog.getInstance().i("address:" + info.address + "\n" + "lat:" + info.location.latitude + "\n"
					+ "long:" + info.location.longitude);
			Intent intent = new Intent();
			// Latitude, longitude and address go back under these keys with RESULT_OK.
			intent.putExtra("latitude", info.location.latitude);
			intent.putExtra("longitude", info.location.longitude);
			intent.putExtra("address", info.address);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			showToast(R.string.news_location_empty);
		}
	}

}
