/*
 * Provides a map screen whose behaviour depends on the "location_type" extra: 0 edits the user's
 * own address and its fixed flag, 1 shows a location from a message, 2 sends a location message,
 * and 3 picks a location and returns it to the caller. Location broadcasts update the my-location
 * layer and start a reverse geocode. For a fixed vcard that has coordinates, the geocode uses the
 * saved point; otherwise it uses the current position. Map taps also start a reverse geocode. Each
 * geocode result refills the POI list and calls showPosition, which places markers, centers the
 * map and may write coordinates into vcard. The shared vcard holds the fixed flag as "1" or "0"
 * and the coordinates as strings, and saveLocation pushes it to the server.
 */
package cn.garrora.zq.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PoiAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.widget.CheckSwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位页面
 * 
 */
public class BDLocationActivity extends CustomTitleActivity implements OnGetGeoCoderResultListener {

	/**
	 * Working address state. It is filled from the server in mode 0, from intent extras in mode 1,
	 * and from taps or POI picks in every mode.
	 */
	private VcardBean vcard;
	private MapView mapView;
	private BaiduMap baiduMap;
	private CheckSwitchButton fixedButton;
	/**
	 * Mode read from the intent. It decides the right button, which views are hidden, how map taps
	 * behave and what the right button does.
	 */
	private int locationType;
	private MyLocationConfiguration.LocationMode locationMode;
	/**
	 * Registered in initViews and unregistered in onDestroy.
	 */
	private LocationUpdateReceiver locationReceiver;
	private GeoCoder geoCoder;
	private View headLayout;
	private ListView poiListView;
	private List<PoiInfo> poiList;
	/** 位置适配器 */
	private PoiAdapter poiAdapter;

	/** 当前定位 */
	private LatLng currentLatLng;
	/** 地图标记：地址标记 */
	private Marker fixedMarker;
	/** 地图标记：编码位置标记 */
	private Marker gcodingMarker;

	/** 内容弹窗 */
	private InfoWindow infoWindow;
	/** 首次显示位置后置为 true，之后才显示编码位置标记 */
	private boolean hasPosition = false;

	/**
	 * Sent when the vcard has loaded, so the switch can be synced on the handler's thread.
	 */
	private static final int MSG_FIXED_STATE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_FIXED_STATE:
			// Calling setChecked fires the change listener, but that listener saves only when the
			// new state differs from vcard. Syncing from vcard therefore never triggers a save.
			if (vcard.getIsFixed().equals("1")) {
				fixedButton.setChecked(true);
			} else {
				fixedButton.setChecked(false);
			}
			// 位置先于名片到达时没有编码，名片到了再要一次位置
			((ZQApplication) getApplication()).requestLocation();
			break;
		}
	}

	@Override
	protected void initViews() {
		Intent intent = getIntent();
		// A missing extra defaults to 0, the own-address mode.
		locationType = intent.getIntExtra("location_type", 0);
		mapView = (MapView) findViewById(R.id.mapView);
		baiduMap = mapView.getMap();
		fixedButton = (CheckSwitchButton) findViewById(R.id.fixedButton);
		poiListView = (ListView) findViewById(R.id.poiListView);
		headLayout = findViewById(R.id.headRelativeLayout);

		poiList = new ArrayList<PoiInfo>();
		poiAdapter = new PoiAdapter(this, poiList, R.layout.item_poi);
		poiListView.setAdapter(poiAdapter);

		setTitle(R.string.position);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);

		// Only mode 1 leaves the right button without text. The header with the fixed switch is
		// shown only in mode 0.
		if (locationType == 0) {
			setTitleBarRightBtnText(getString(R.string.complete));
		} else if (locationType == 3) { // 3-选择位置并返回
			setTitleBarRightBtnText(getString(R.string.str_ok));
			headLayout.setVisibility(View.GONE);
		} else if (locationType == 2) { // 2-发送位置消息
			setTitleBarRightBtnText(getString(R.string.str_chat_send));
			headLayout.setVisibility(View.GONE);
		} else { // 1-显示消息中的位置
			headLayout.setVisibility(View.GONE);
		}
		locationReceiver = new LocationUpdateReceiver();
		// 创建地理编码对象
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROAD_LBS_UPDATE");

		registerReceiver(locationReceiver, filter);

		// 设置地址状态按钮
		fixedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch state is compared with vcard before saving, so only a real change
				// reaches saveLocation. On a failed save, the flag is then flipped back.
				if (isChecked && vcard.getIsFixed().equals("0")) {
					vcard.setIsFixed("1");
					saveLocation(false);
				} else if (!isChecked && vcard.getIsFixed().equals("1")) {
					vcard.setIsFixed("0");
					saveLocation(false);
				}
			}
		});

		// vcard is created after the listener above, which reads it only when the switch is
		// changed.
		vcard = new VcardBean();
		// retry is false, so a failed vcard load is not attempted again.
		if (locationType == 0) { // 0-我的地址
			// 加载地址状态
			loadVcardInfo2(false);
			((ZQApplication) getApplication()).requestLocation();
		} else if (locationType == 1) {
			// 显示消息中位置
			if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
				// Both coordinates must be numeric strings, because they are parsed with
				// Double.valueOf below.
				String latitudeString = intent.getStringExtra("latitude");
				String longitudeString = intent.getStringExtra("longitude");
				vcard.setLatitude(latitudeString);
				vcard.setLongitude(longitudeString);
				vcard.setIsFixed("1");

				// Without an "address" extra, nothing is drawn here.
				LatLng latLng = new LatLng(Double.valueOf(latitudeString), Double.valueOf(longitudeString));
				if (getIntent().hasExtra("address")) {
					showPosition(latLng, getIntent().getStringExtra("address"));
				}
			}
			// Mode 1 never shows POIs from this point on. A geocode result, however, makes the
			// list visible again.
			poiListView.setVisibility(View.GONE);
		} else if (locationType == 3 || locationType == 2) { // 选择或发送位置
			// With the flag at "0", the location receiver always geocodes the device's current
			// position.
			vcard.setIsFixed("0");
			ZQApplication app = (ZQApplication) getApplication();
			app.requestLocation();
		}
	}

	@Override
	protected void initDatas() {
		// The map's zoom controls are turned off.
		mapView.showZoomControls(false);
		locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, false, null));
		// 开启定位图层
		baiduMap.setMyLocationEnabled(true);
		// 当点击定位图层
		baiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {

			@Override
			public boolean onMyLocationClick() {
				// 创建InfoWindow
				View view = new Button(getApplicationContext());
				view.setBackgroundResource(R.drawable.popup);
				((Button) view).setText(getString(R.string.location_here));
				// The popup is anchored at currentLatLng, which stays null until the first
				// location broadcast has arrived.
				infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), currentLatLng, -YiDeviceUtils.dip2px(BDLocationActivity.this, 10), new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						baiduMap.hideInfoWindow();
					}
				});
				// 显示InfoWindow
				baiduMap.showInfoWindow(infoWindow);
				return false;
			}
		});

		// 当点击地图某个位置
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图内 Poi 单击事件回调函数
			 * 
			 * @param poi
			 *            点击的 poi 信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// In mode 1, a tap only recenters the map, five zoom levels below its maximum. In
				// other modes, the tapped point is reverse-geocoded and handled in
				// onGetReverseGeoCodeResult.
				if (locationType == 1) {
					// 设置地图中心
					MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(poi.getPosition(), baiduMap.getMaxZoomLevel() - 5);
					baiduMap.animateMapStatus(u2);
				} else {
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poi.getPosition()));
				}
				return false;
			}

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				if (locationType == 1) {
					// 设置地图中心
					MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(point, baiduMap.getMaxZoomLevel() - 5);
					baiduMap.animateMapStatus(u2);
				} else {
					// The result comes back through onGetReverseGeoCodeResult, which refills the
					// POI list and moves the map.
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
				}
			}
		});

		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A picked POI overwrites vcard's coordinates. Modes 2 and 3 read the selection
				// from the adapter rather than from vcard.
				vcard.setLatitude(String.valueOf(poiList.get(position).location.latitude));
				vcard.setLongitude(String.valueOf(poiList.get(position).location.longitude));
				poiAdapter.setSelectedPosition(position);
			}
		});
	}

	/**
	 * Loads the user's vcard into the shared vcard object. With retry true, one failure triggers
	 * exactly one more attempt with retry false; for example, true fails, then false runs, and if
	 * that fails too, nothing further happens.
	 */
	private void loadVcardInfo2(boolean retry) {
		String userId = ZQXmppSDK.getInstance().getUserId();
		ZQXmppSDK.getInstance().loadVcardInfo(userId, retry, vcard, true, new VcardBean.ZQVCardListener() {

			@Override
			public void onSuccess() {
				getHandler().sendEmptyMessage(MSG_FIXED_STATE);
			}

			@Override
			public void onFailed() {
				if (retry) {
					loadVcardInfo2(false);
				}
			}
		});
	}

	/**
	 * 左上角按钮被点击
	 */
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	/**
	 * 右上角按钮被点击
	 */
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		// Every mode first needs a network connection and an authenticated session. Otherwise a
		// toast is shown and nothing is sent.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
			return;
		}
		// Mode 0 saves the address and closes the screen only after the server accepts it.
		if (locationType == 0) {
			saveLocation(true);
		} else if (locationType == 3) {
			// Modes 2 and 3 need a POI to be selected. A tapped map point alone does not count.
			if (poiAdapter.getSelectedLocation() != null) {
				Intent intent = new Intent();
				LocationBean location = new LocationBean();
				location.setAddress(poiAdapter.getSelectedAddress());
				location.setLatitude(poiAdapter.getSelectedLocation().latitude);
				location.setLongitude(poiAdapter.getSelectedLocation().longitude);
				intent.putExtra("location", location);
				// 设置返回数据
				this.setResult(RESULT_OK, intent);
				finish();
			} else {
				showToast(R.string.location_no_select);
			}
		} else if (locationType == 2) {
			// 发送消息
			if (poiAdapter.getSelectedLocation() != null) {
				ZQMessage zqMessage = new ZQMessage();
				// The body is longitude, then latitude, then address, joined by commas. For
				// example, 116.4, 39.9 and "Main St" give "116.4,39.9,Main St".
				String body = new StringBuilder(String.valueOf(poiAdapter.getSelectedLocation().longitude)).append(",").append(poiAdapter.getSelectedLocation().latitude).append(",").append(poiAdapter.getSelectedAddress()).toString();
				zqMessage.setType(ZQMessage.MsgType.LOCATION);
				zqMessage.setBody(body);
				String userTo = getIntent().getStringExtra("toUser");
				// The recipient is read from the "toUser" extra.
				ZQXmppSDK.getInstance().sendMessage(zqMessage.toString(), userTo, 5000L);
				finish();
			} else {
				showToast(R.string.location_no_select);
			}
		}
	}

	@Override
	protected void installListeners() {

	}

	/**
	 * 修改地址是否固定并立即执行
	 */
	public void saveLocation(final boolean finishAfter) {
		// The server call runs on the SDK's background executor. The progress dialog and toasts
		// are handed back to the UI thread.
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgressDialog();
					}
				});
				// An error code of 0 means success. Any other value is treated as a failure.
				int errorCode = ZQXmppSDK.getInstance().setUserServiceAddress(vcard.getIsFixed(), vcard.getLatitude(), vcard.getLongitude());
				if (errorCode == 0) {
					// On success, the local copy of the vcard is updated, keyed by "a0101" and the
					// current user id.
					CardManager.getInstance().updateVcard(BDLocationActivity.this, vcard, "a0101", UserInfoProvider.getInstance(BDLocationActivity.this).getUserId());
					if (finishAfter) {
						finish();
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// After a failed toggle, the flag is flipped back and the switch
							// re-synced. Because vcard now matches the switch, the listener does
							// not save again. A failed save from the right button leaves the
							// screen open with vcard unchanged.
							if (!finishAfter) {
								vcard.setIsFixed(vcard.getIsFixed().equals("1") ? "0" : "1");
								fixedButton.setChecked(vcard.getIsFixed().equals("1"));
							}
							showToast(getString(R.string.modify_error));
						}
					});
				}
				// The dialog is cancelled on both the success and failure paths.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
					}
				});
			}
		});

	}

	@Override
	protected void uninstallListeners() {
	}

	/**
	 * 显示指定坐标的位置
	 * 
	 * @param latLng
	 * @param address
	 */
	public void showPosition(LatLng latLng, String address) {
		try {
			if (baiduMap != null) {
				// The address marker is created at most once, and only in modes 0 and 1, when
				// vcard already has coordinates. If the flag is "1" it goes at vcard's point;
				// otherwise it goes at latLng.
				if ((locationType == 1 || locationType == 0) && fixedMarker == null) {
					if (!TextUtils.isEmpty(vcard.getLatitude()) && !TextUtils.isEmpty(vcard.getLongitude())) {
						LatLng fixedPosition = new LatLng(Double.valueOf(vcard.getLatitude()), Double.valueOf(vcard.getLongitude()));
						if (vcard.getIsFixed().equals("1")) {
							// 创建BitmapDescriptor对象
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
							// 创建MarkerOption标记对象
							OverlayOptions options = new MarkerOptions().position(fixedPosition).icon(bitmap);
							// 添加Overlay
							fixedMarker = (Marker) baiduMap.addOverlay(options);
						} else {
							// 创建BitmapDescriptor对象
							BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pin_red);
							// 创建MarkerOption标记对象
							OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap);
							// 添加Overlay
							fixedMarker = (Marker) baiduMap.addOverlay(options);
						}
					}
				}
				// The first call only sets hasPosition. From the second call on, the geocode
				// marker is created, then moved.
				if (hasPosition) {
					if (gcodingMarker == null) {
						BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
						// 创建MarkerOption标记对象
						OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap);
						// 添加Overlay
						gcodingMarker = (Marker) baiduMap.addOverlay(options);
					} else {
						gcodingMarker.setPosition(latLng);
					}
				} else {
					hasPosition = true;
				}
				// 设置地图中心
				MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMaxZoomLevel() - 5);
				baiduMap.animateMapStatus(u2);
				// Only calls that carry an address show the popup and copy latLng into vcard, so a
				// later save uses the last address shown.
				if (address != null) {
					// 创建InfoWindow
					View view = new Button(getApplicationContext());
					view.setBackgroundResource(R.drawable.popup);
					((Button) view).setText(address);
					infoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), latLng, -YiDeviceUtils.dip2px(this, 30), new InfoWindow.OnInfoWindowClickListener() {
						@Override
						public void onInfoWindowClick() {
							baiduMap.hideInfoWindow();
						}
					});
					// 显示InfoWindow
					baiduMap.showInfoWindow(infoWindow);
					vcard.setLatitude(String.valueOf(latLng.latitude));
					vcard.setLongitude(String.valueOf(latLng.longitude));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示指定坐标的位置
	 * 
	 * @param latLng
	 */
	public void showPosition(LatLng latLng) {
		showPosition(latLng, null);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// Both a null result and an error code are reported with the same toast, and the POI list
		// is kept.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			showToast(getString(R.string.positioning_failure));
			return;
		}
		// The list is replaced, not appended to. A result without POIs leaves it empty.
		poiList.clear();
		if (result.getPoiList() != null) {
			poiList.addAll(result.getPoiList());
		}
		poiListView.setVisibility(View.VISIBLE);
		// The value -1 clears any earlier pick, so a stale selection cannot be sent or returned.
		poiAdapter.setSelectedPosition(-1);
		poiListView.setSelection(0);

		// Modes 2 and 3 pass no address, so vcard's coordinates stay those of the picked POI and
		// no popup appears.
		if (locationType == 3 || locationType == 2) {
			showPosition(result.getLocation());
		} else {
			showPosition(result.getLocation(), result.getAddress());
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁地图
		mapView.onDestroy();
		// The geocoder is destroyed alongside the map so that no geocode callbacks reach a
		// finished screen.
		geoCoder.destroy();
		super.onDestroy();
		fixedButton.release();
		// This pairs with the registration in initViews.
		unregisterReceiver(locationReceiver);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

	private class LocationUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without a "LOCATION" extra are ignored.
			if (action.equals("BROAD_LBS_UPDATE") && intent.hasExtra("LOCATION")) {
				LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
				// 构造定位数据
				MyLocationData locData = new MyLocationData.Builder().latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				// 设置定位数据
				baiduMap.setMyLocationData(locData);
				// Kept for the my-location popup in initDatas.
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				// Until vcard has a fixed flag, which in mode 0 means until the server load
				// completes, the map dot moves but no geocode runs.
				if (vcard != null && !TextUtils.isEmpty(vcard.getIsFixed())) {
					// 固定状态
					if (vcard.getIsFixed().equals("1")) {
						// A fixed address with saved coordinates is geocoded in place of the
						// device position. This is how mode 1 shows the message's location.
						if (!TextUtils.isEmpty(vcard.getLatitude()) && !TextUtils.isEmpty(vcard.getLongitude())) {
							LatLng latLng = new LatLng(Double.valueOf(vcard.getLatitude()), Double.valueOf(vcard.getLongitude()));
							geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
						} else {
							geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
						}
					} else {
						geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
					}
				}
			}
		}
	}
}
