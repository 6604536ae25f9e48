/*
 * Shows a user's photo wall as a paged, pull-to-refresh grid, and lets the wall's owner add photos
 * from local storage or the camera. initViews works out whose wall it is and binds the grid to
 * photos, a list the adapter shares. installListeners connects the pull gestures to loadPhotos,
 * which fetches one page over HTTP and either replaces the list or appends to it before notifying
 * the adapter. Tapping a cell opens PhotoWallListActivity with the whole list, and a result code
 * of 1 reloads from page 0. If a load fails while nothing is shown, the grid is swapped for a
 * no-network view that is inflated only when first needed.
 */
package cn.garrora.zq.ui.photo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoGridAdapter;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.entity.PhotoWallItem;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.PhotoUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWallActivity extends CustomTitleActivity implements
		ActionSheet.ActionSheetListener {

	/**
	 * Items per request, and also the step between offsets, since each request sends pageIndex *
	 * pageSize as its offset.
	 */
	private final int pageSize = 24;
	/**
	 * Counts successful loads since the last reset to 0; after two pages the next pull-up asks for
	 * items from offset 2 * 24 = 48.
	 */
	private int pageIndex = 0;
	/**
	 * The adapter reads this same list object, so loads change it in place and call
	 * notifyDataSetChanged instead of replacing it.
	 */
	private List<PhotoWallItem> photos;

	private PhotoGridAdapter adapter;

	private RelativeLayout emptyLayout;
	private Button addButton;
	private TextView emptyText;

	// 调用照相机返回图片文件
	private Uri photoUri;

	private static final int REQUEST_CROP = 2;

	public static final int REQUEST_PHOTO = 1;

	private PullToRefreshGridView photoGrid;

	/**
	 * Static flag that other code can set while this screen is stopped; onRestart consumes it with
	 * one reload and then clears it.
	 */
	public static boolean needReload = false;

	private String uid;

	private String myUid;

	private View noNetworkView;
	private boolean noNetworkPending = true; // init network(error or no
												// network) view only once

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_photo_wall_czh);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		if (needReload) {
			reloadPhotos();
			needReload = false;
		}
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The static reference is cleared only if it still points to this object, so destroying an
		// older instance does not wipe a newer one that set itself in initViews.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		// Static reference to the latest instance. It is cleared when this instance is destroyed.
		instance = this;
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.me_photo);
		setTitleBarLeftBtnText(getString(R.string.back));
		photos = new ArrayList<PhotoWallItem>();
		// myUid is the logged-in account's id, or the tourist id when nobody is logged in;
		// comparing it with uid decides whether this is the viewer's own wall.
		if (UserAccount.isLoggedIn(this)) {
			myUid = UserAccount.getCurrent(this).getUid();
		} else {
			myUid = AppConfig.getInstance(this).getTouristUid();
		}

		emptyLayout = (RelativeLayout) findViewById(R.id.photowall_empter_layout);
		photoGrid = (PullToRefreshGridView) findViewById(R.id.pw_photoGridView);
		addButton = (Button) findViewById(R.id.photowall_add_btn);
		emptyText = (TextView) findViewById(R.id.photowall_empter_layout_text);

		// 设置GridView的适配器
		photoGrid.setMode(PullToRefreshBase.Mode.BOTH);
		// Mode BOTH enables pull-down refresh from the top and pull-up paging from the bottom;
		// getLoadingLayoutProxy(false, true) targets only the bottom indicator, so these labels
		// apply to the pull-up gesture.
		photoGrid.getLoadingLayoutProxy(false, true).setPullLabel(
				"\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a...");
		photoGrid.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"\u677e\u5f00\u52a0\u8f7d\u66f4\u591a...");

		((GridView) (photoGrid.getRefreshableView()))
				.setVerticalSpacing(YiDeviceUtils.dip2px(this, 5));
		adapter = new PhotoGridAdapter(this, photos);
		((GridView) (photoGrid.getRefreshableView())).setAdapter(adapter);
		ColorStateList titleBarRightColor = (ColorStateList) getResources()
				.getColorStateList(R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(titleBarRightColor);

		if (getIntent().hasExtra("UID")) {
			uid = getIntent().getStringExtra("UID");
		} else {
			uid = "";
		}
		// A from extra equal to me replaces uid with the viewer's own id; any other value hides
		// the add controls, and the uid check below runs in every case.
		if (getIntent().hasExtra("from")) {
			if (getIntent().getStringExtra("from").equals("me")) {
				uid = myUid;
				setTitleBarRightBtnText(getString(R.string.me_add));
			} else {
				hideTitleBarRightBtn();
				addButton.setVisibility(View.GONE);
				emptyText.setText(R.string.mail_photo_wall_empty2);
			}
		}
		// Final rule: the add controls stay only when the resolved uid equals myUid; otherwise
		// they are hidden and the empty text switches to the other-user message.
		if (uid.equals(myUid)) {
			setTitleBarRightBtnText(getString(R.string.me_add));
		} else {
			hideTitleBarRightBtn();
			addButton.setVisibility(View.GONE);
			emptyText.setText(R.string.mail_photo_wall_empty2);
		}
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);

		// The title-bar button and the empty-state add button both open this same two-option
		// sheet, and the chosen index arrives in onOtherButtonClick.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.select_photo),
						getString(R.string.take_photo)).setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	protected void initDatas() {

	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void installListeners() {
		((GridView) (photoGrid.getRefreshableView()))
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The viewer gets the tapped position and the whole loaded list; photos
						// was created as an ArrayList, so the Serializable cast holds.
						Intent intent = new Intent();
						intent.putExtra("position", position);
						intent.putExtra("photoList",
								(Serializable) PhotoWallActivity.this.photos);
						// PHOTO_TYPE is added only for another user's wall, and
						// PhotoWallListActivity checks only whether the extra is present.
						if (!uid.equals(myUid))
							intent.putExtra("PHOTO_TYPE", 1);
						intent.setClass(PhotoWallActivity.this,
								PhotoWallListActivity.class);
						startActivityForResult(intent, REQUEST_PHOTO);
					}
				});

		photoGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts at page 0 with mode 1, which clears the list before the
				// fetched page is added.
				pageIndex = 0;
				loadPhotos(uid, pageSize, pageIndex * pageSize, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-up requests the next offset with mode 2, which appends; pageIndex advances
				// only on a successful response, so a failed pull-up retries the same offset.
				loadPhotos(uid, pageSize, pageIndex * pageSize, 2);
			}
		});
		photoGrid.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionSheet.createBuilder(PhotoWallActivity.this,
						getSupportFragmentManager())
						.setCancelButtonTitle(getString(R.string.cancel))
						.setOtherButtonTitles(getString(R.string.select_photo),
								getString(R.string.take_photo)).setCancelableOnTouchOutside(true)
						.setListener(PhotoWallActivity.this).show();
			}
		});

		// Starting a refresh here makes the grid call its refresh listener, which performs the
		// first load.
		photoGrid.setRefreshing();
	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0: {
			Intent intent = new Intent(PhotoWallActivity.this,
					PickLocalPhotoActivity.class);
			// publishType is static and is read by PickLocalPhotoActivity on confirm; the value 1
			// routes the picked paths to UploadPhotoActivity, and num caps the selection at 5.
			PickLocalPhotoActivity.publishType = 1;
			intent.putExtra("num", 5);
			startActivity(intent);
		}
			break;
		case 1:
			// The capture target is kept in photoUri so that onActivityResult can locate the file
			// under REQUEST_PHOTO.
			photoUri = PhotoUtils.createCacheImageUri();
			PhotoUtils.captureImage(PhotoWallActivity.this, photoUri,
					REQUEST_PHOTO);
			break;

		default:
			break;
		}
	}

	private void showNoNetworkView() {
		if (!NetworkUtils.isNetworkAvailable(PhotoWallActivity.this)) {
			if (noNetworkPending) {
				// A ViewStub can be inflated only once, so the first call inflates it and wires
				// the retry button, and later calls only toggle the views' visibility.
				noNetworkPending = false;
				// create no network view only when an error has occurred
				ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub_no_network3);
				noNetworkView = viewStub.inflate();
				noNetworkView.setVisibility(View.VISIBLE);
				photoGrid.setVisibility(View.GONE);
				Button refreshNetworkButton = (Button) noNetworkView
						.findViewById(R.id.refreshButton);
				refreshNetworkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtils.isNetworkAvailable(PhotoWallActivity.this)) {
							showToast(PhotoWallActivity.this.getResources()
									.getString(R.string.no_network));
						} else {
							// Retry hides the error view and starts a refresh, which goes through
							// the grid's refresh listener again.
							noNetworkView.setVisibility(View.GONE);
							// show network view
							photoGrid.setVisibility(View.VISIBLE);
							photoGrid.setRefreshing();
						}
					}
				});
			} else {
				// show no network view only
				noNetworkView.setVisibility(View.VISIBLE);
				photoGrid.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches pageSize items for uid starting at item offset pageOffset; mode 1 replaces the list
	 * and mode 2 appends. All four outcomes stop the grid's refresh indicator.
	 */
	private void loadPhotos(String uid, int pageSize, int pageOffset,
			final int mode) {

		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://photo-api.example/server/oflinefile/getoflinefile.jsp",
				PhotoWallItem.paramsForPage(PhotoWallActivity.this, uid,
						String.valueOf(pageSize), String.valueOf(pageOffset)),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject rs = new JSONObject(t.toString());
							int error = rs.getInt("error");
							// An error value of 1 is the success code here; any other value
							// becomes a message through ErrorMessages and leaves the list
							// unchanged.
							if (error == 1) {
								if (mode == 1) {
									photos.clear();
								}
								photoGrid.onRefreshComplete();
								pageIndex++;
								JSONArray photoObjs = rs
										.getJSONArray("listOflineFile");
								List<PhotoWallItem> newPhotos = new ArrayList<PhotoWallItem>();
								newPhotos = PhotoWallItem
										.listFromJson(photoObjs);
								if (newPhotos != null && newPhotos.size() > 0) {
									photos.addAll(PhotoWallItem
											.listFromJson(photoObjs));
								} else {
									// The increment makes pageIndex 1 after the first page, so the
									// no-more toast appears only for later pages; an empty first
									// page shows the empty layout instead.
									if (pageIndex > 1) {
										showToast(R.string.no_more_data);
									}
								}
								// After 150 ms, the grid or the empty layout is shown depending on
								// whether the list now holds any item.
								new Handler().postDelayed(new Runnable() {
									public void run() {
										if (photos.size() <= 0) {
											adapter.notifyDataSetChanged();
											emptyLayout.setVisibility(View.VISIBLE);
											photoGrid
													.setVisibility(View.GONE);
										} else {
											emptyLayout.setVisibility(View.GONE);
											photoGrid
													.setVisibility(View.VISIBLE);
											adapter.notifyDataSetChanged();
										}
									}
								}, 150);

							} else {
								photoGrid.onRefreshComplete();
								showToast(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							photoGrid.onRefreshComplete();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// The toast always appears, but the no-network view replaces the grid only
						// when no photos are loaded, so content already on screen stays visible.
						photoGrid.onRefreshComplete();
						showToast(getString(R.string.no_network));
						if (photos.size() <= 0) {
							showNoNetworkView();
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 forces a fresh load from page 0 whichever request returned, and it is
		// handled before the request-specific cases below.
		if (resultCode == 1) {
			photos.clear();
			pageIndex = 0;
			loadPhotos(uid, pageSize, pageIndex * pageSize, 1);
		}
		switch (requestCode) {
		case REQUEST_PHOTO:
			if (resultCode == RESULT_OK) {
				String path = PhotoUtils.getFilePath(PhotoWallActivity.this,
						photoUri);

				ListNode photo = new ListNode();
				photo.setDescription(path);
				Intent intent2 = new Intent();
				intent2.setClass(PhotoWallActivity.this,
						UploadPhotoActivity.class);
				intent2.putExtra("photo", (Serializable) photo);
				startActivity(intent2);
			} else {
				// Any other result deletes the prepared capture file and forgets photoUri; when no
				// capture is pending, photoUri is null and nothing is deleted.
				if (photoUri != null) {
					String path = PhotoUtils.getFilePath(
							PhotoWallActivity.this, photoUri);
					File file = new File(path);
					if (file.exists())
						file.delete();
					photoUri = null;
				}
			}
			break;

		case REQUEST_CROP:
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bitmap photo = data.getParcelableExtra("data");
					Intent intent = new Intent();
					intent.setClass(PhotoWallActivity.this,
							CropImageActivity.class);
					intent.putExtra("photoBmp", photo);
					startActivity(intent);
				}

			}
			if (photoUri != null) {
				String path = PhotoUtils.getFilePath(PhotoWallActivity.this,
						photoUri);
				File file = new File(path);
				if (file.exists())
					file.delete();
				photoUri = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same reset as a pull-down, except the list is cleared immediately rather than when the
	 * response arrives.
	 */
	private void reloadPhotos() {
		photos.clear();
		pageIndex = 0;
		loadPhotos(uid, pageSize, pageIndex * pageSize, 1);
	}

	/**
	 * Latest instance to run initViews; onDestroy nulls it only when that same instance is
	 * destroyed.
	 */
	public static PhotoWallActivity instance = null;
}
