/*
 * Lets the user confirm a service address on the map screen inherited from SearchMapActivity.
 * initDatas reads the stored account JSON to set the fixed-address switch, centre the map on the
 * saved coordinates, drop a pin and, if an address is stored, show it in an info window. The
 * title-bar confirm button calls saveAddress. It sends either the selected POI's address and
 * coordinates or only the switch state to the server. On success the same fields are written into
 * the local account JSON, persisted, and the screen closes.
 */
package cn.garrora.zq.ui.mine;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.map.SearchMapActivity;
import cn.garrora.util.RequestSigner;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: PositionActivity.java
 * @Package cn.garrora.zq.ui.mine
 * @Description: (我的服务地址)
 * 
 */
public class PositionActivity extends SearchMapActivity {

	/**
	 * Pin bitmap used for the saved-location marker; it is recycled in uninstallListeners.
	 */
	private BitmapDescriptor pinIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.pin_red);
	private double latitude;
	private double longitude;
	private String serviceAddress;
	private int isFixedAddress;

	@Override
	protected void initViews() {
		super.initViews();
		setTitleBarRightBtnText(getString(R.string.confirm));
		// Colours the confirm button's text with a selector, so the colour follows the button's
		// state.
		ColorStateList csl = getResources().getColorStateList(
				R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(csl);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		String jsonString = UserAccount.getCurrent(this).getJsonInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// An isfixaddress of 1 turns the switch on and any other value turns it off. A missing
			// key throws JSONException, which skips all the map setup below.
			isFixedAddress = jsonObject.getInt("isfixaddress");
			if (isFixedAddress == 1) {

				fixAddressSwitch.setChecked(true);
			} else {
				fixAddressSwitch.setChecked(false);
			}
			latitude = jsonObject.getDouble("lat");
			longitude = jsonObject.getDouble("lng");
			serviceAddress = jsonObject.getString("serviceaddress");
			YiLog.getInstance().i("serviceaddress1:"+serviceAddress);
			LatLng location = new LatLng(latitude, longitude);
			// Animates to the saved point at five zoom levels below the map's maximum.
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(location,
					baiduMap.getMaxZoomLevel() - 5);
			baiduMap.animateMapStatus(msu);
			MarkerOptions options = new MarkerOptions().position(location)
					.icon(pinIcon).zIndex(9).draggable(true);
			baiduMap.addOverlay(options);
			// Starts reverse geocoding of the saved point; the result arrives asynchronously.
			geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
			// A stored address is drawn into a button bitmap and shown in an info window 30 dp
			// above the point. Tapping the window hides it.
			if(!TextUtils.isEmpty(serviceAddress)){
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setText(serviceAddress);
				infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), location,
						-YiDeviceUtils.dip2px(this, 30), new InfoWindow.OnInfoWindowClickListener() {
							public void onInfoWindowClick() {
								baiduMap.hideInfoWindow();
							}
						});
				baiduMap.showInfoWindow(infoWindow);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		super.onTitleBarLeftBtnClick(v);
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		// The parent handler runs first, then the address is saved.
		super.onTitleBarRightBtnClick(v);
		saveAddress();
	}

	// 修改服务地址
	public void updateServiceAddress(final String isfixaddress,
			final String serviceaddress, final String lat, final String lng) {
		// Sends all four fields, with the signature added last. On error 1 the same string values
		// are merged into the stored account JSON, persisted, and the screen closes. Other codes
		// show a dialog, unparsable JSON shows the no-network toast, and a null response does
		// nothing.
		final UserAccount userAccount = UserAccount.getCurrent(this);
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", userAccount.getUid());
		params.put("isfixaddress", isfixaddress);
		params.put("serviceaddress", serviceaddress);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("sign", RequestSigner.sign(this, params, true));
		http.get("http://app.example/hs_zqserver/user/updatemyinfo.jsp", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						JSONObject jsonObject;
						if (t != null) {
							try {
								jsonObject = new JSONObject(t.toString());
								int error = jsonObject.getInt("error");
								if (error == 1) {
									// 更新本地保存的用户信息并持久化
									String jsonInfo = userAccount
											.getJsonInfo();
									JSONObject jsonInfoObject;
									jsonInfoObject = new JSONObject(jsonInfo);
									jsonInfoObject.put("isfixaddress",
											isfixaddress);
									jsonInfoObject.put("serviceaddress",
											serviceaddress);
									jsonInfoObject.put("lat", lat);
									jsonInfoObject.put("lng", lng);
									userAccount.setJsonInfo(jsonInfoObject
											.toString());
									userAccount.persist(PositionActivity.this);
									YiLog.getInstance().i("serviceaddress2:"+serviceaddress);
									finish();
								} else {
									showMsgDialog(ErrorMessages
											.getErrorMessage(error));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(PositionActivity.this.getString(R.string.no_network));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast(PositionActivity.this.getString(R.string.no_network));
					}
				});
	}

	// 只改变是否定位属性
	public void updateFixedAddress(final String isfixaddress) {
		// Same flow as updateServiceAddress, but only isfixaddress is sent and merged locally,
		// leaving the stored address and coordinates unchanged.
		final UserAccount userAccount = UserAccount.getCurrent(this);
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", userAccount.getUid());
		params.put("isfixaddress", isfixaddress);
		params.put("sign", RequestSigner.sign(this, params, true));
		http.get("http://app.example/hs_zqserver/user/updatemyinfo.jsp", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						JSONObject jsonObject;
						if (t != null) {
							try {
								jsonObject = new JSONObject(t.toString());
								int error = jsonObject.getInt("error");
								if (error == 1) {
									// 更新本地保存的用户信息并持久化
									String jsonInfo = userAccount
											.getJsonInfo();
									JSONObject jsonInfoObject;
									jsonInfoObject = new JSONObject(jsonInfo);
									jsonInfoObject.put("isfixaddress",
											isfixaddress);
									userAccount.setJsonInfo(jsonInfoObject
											.toString());
									userAccount.persist(PositionActivity.this);
									finish();
								} else {
									showMsgDialog(ErrorMessages
											.getErrorMessage(error));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showToast(PositionActivity.this.getString(R.string.no_network));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						showToast(PositionActivity.this.getString(R.string.no_network));
					}
				});
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		fixAddressSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Turning the switch off hides the POI list if it is visible; turning it
						// on changes nothing here.
						if (!isChecked) {
							if (poiListView.getVisibility() == View.VISIBLE) {
								poiListView.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		// Frees the pin bitmap, so the icon must not be used after the listeners are uninstalled.
		pinIcon.recycle();
	}

	private void saveAddress() {
		// With the switch on, a POI must be selected: the list must be non-empty, an adapter must
		// exist and the selected position must not be -1. Its address and coordinates are then
		// sent; otherwise only a toast appears and nothing is sent. With the switch off, only the
		// 0 flag is sent.
		int fixedAddress = 0;
		if (fixAddressSwitch.isChecked())
			fixedAddress = 1;
		else
			fixedAddress = 0;
		if (fixedAddress == 1) {
			if (poiList.size() > 0 && poiAdapter != null
					&& poiAdapter.getSelectedPosition() != -1) {
				PoiInfo poi = poiList.get(poiAdapter.getSelectedPosition());
				updateServiceAddress(String.valueOf(fixedAddress), poi.address,
						String.valueOf(poi.location.latitude),
						String.valueOf(poi.location.longitude));

			} else {
				showToast(R.string.service_address_sure);
			}
		} else {
			updateFixedAddress(String.valueOf(fixedAddress));
		}
	}
}
