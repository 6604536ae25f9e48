/*
 * Screen for writing a public-welfare broadcast with a title, content and photos, then publishing
 * it. The photo list always ends with a "default" entry that the grid shows as its add tile;
 * photos come from a picker screen or the camera, and the draft is saved on cancel or back and
 * restored on open. Publishing runs as a chain: validate, decode and upload each photo with an
 * index, request a location once every upload has succeeded, then post the joined photo URLs with
 * the coordinates when the location broadcast arrives. The cancelled flag stops each later step
 * once the user leaves.
 */
package cn.garrora.zq.ui.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoWallAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.MyTrendsActivity;
import cn.garrora.zq.ui.photo.PickLocalPhotoActivity;
import cn.garrora.zq.widget.CustomEditText;
import cn.garrora.util.BitmapUtils2;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiImageUtil;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonwealBroadcastActivity extends CustomTitleActivity {
	public static final int REQUEST_PICK_GALLERY 	= 1;
	public static final int REQUEST_CAPTURE_PHOTO 	= 2;
	/**
	 * Handler message code; it shares the value 2 with REQUEST_CAPTURE_PHOTO, but the two are
	 * never compared against each other.
	 */
	public static final int MSG_REFRESH_GRID 		= 2;
	public static final int REQUEST_PICK_LOCAL		= 3;
	
	// 发布结果
	private static final int MSG_ENABLE_PUBLISH 	= 1;
	private static final int MSG_DISABLE_PUBLISH 	= 3;
	
	private CustomEditText titleInput;
	private CustomEditText contentInput;
	
	private GridView photoGrid;
	/**
	 * Real photo paths occupy indices 0..size-2 and the last entry is the add-tile sentinel, so
	 * the photo count is size()-1.
	 */
	private ArrayList<String> imagePaths;
	private PhotoWallAdapter adapter;
	
	private Context self;
	
	// 使用相机拍照时，临时文件标识
	private Uri cameraUri;
	
	private LbsUpdateReceiver lbsReceiver;
	
	/**
	 * Uploaded photo results keyed by photo index; being a TreeMap, iteration follows photo order
	 * even when uploads finish out of order.
	 */
	private Map<Integer, String> uploadedPaths;

	/**
	 * Set by an upload failure callback and read by the upload loop before each photo;
	 * showPublishFailure clears it again.
	 */
	private boolean uploadFailed	= false;
	
	/* 是否取消发布 */
	private boolean cancelled 		= false;
	/* 发布帧率控制 */
	private long lastClickTime		= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_editcommonwealbroadcast);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_ENABLE_PUBLISH:
			enabledTitleBarRightBtn(true);
			break;
		case MSG_REFRESH_GRID:
			// Sizes include the sentinel: more than 6 entries takes a full screen width of height,
			// 4 to 6 about two rows, otherwise one row. With a width of 1080px: 1080/3 = 360, so
			// 756px or 396px.
			if(imagePaths.size()>6) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, YiDeviceUtils.getWidthPixels(this));
				photoGrid.setLayoutParams(params);
			} else if(imagePaths.size()>3){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (YiDeviceUtils.getWidthPixels(this)/3 * 2.1));
				photoGrid.setLayoutParams(params);
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (YiDeviceUtils.getWidthPixels(this)/3 * 1.1));
				photoGrid.setLayoutParams(params);
			}
			adapter.notifyDataSetChanged();
			break;
		case MSG_DISABLE_PUBLISH:
			enabledTitleBarRightBtn(false);
			break;
		}
	}

	@Override
	protected void initViews() {
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.editCommonwealBroadcast);
		setTitleBarLeftBtnText(getString(R.string.cancel));
		hideTitleBarLeftBtnImg();
		setTitleBarRightBtnText(getString(R.string.publish));
		ColorStateList rightText = getResources().getColorStateList(R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(rightText);
		
		titleInput = (CustomEditText) findViewById(R.id.titleEditText);
		contentInput = (CustomEditText) findViewById(R.id.contentEditText);
		photoGrid = (GridView) findViewById(R.id.gridView);
		
		self = this;
	}

	@Override
	protected void initDatas() {
		imagePaths = new ArrayList<String>();
		// Sentinel for the add tile; it has to stay last because every insert below goes in at
		// size()-1.
		imagePaths.add("default");
		adapter = new PhotoWallAdapter(this, imagePaths);
		photoGrid.setAdapter(adapter);
		
		UserAccount account = UserAccount.getCurrent(this);
		if(account!=null && !TextUtils.isEmpty(account.getBroadCastDraft())) {
			JSONObject json;
			try {
				json = new JSONObject(account.getBroadCastDraft());
				titleInput.setText(json.getString("TITLE"));
				contentInput.setText(json.getString("CONTENT"));
				JSONArray images = json.getJSONArray("IMAGES");
				// Iterating the saved array backwards while inserting at 0 keeps the saved order
				// and leaves the sentinel last.
				for(int i=images.length()-1; i>=0; i--) {
					imagePaths.add(0, images.getString(i));
				}
				getHandler().sendEmptyMessage(MSG_REFRESH_GRID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void installListeners() {
		lbsReceiver = new LbsUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROAD_LBS_UPDATE");
		registerReceiver(lbsReceiver, intentFilter);
		adapter.setListener(new PhotoWallAdapter.PhotoWallListener() {
			@Override
			public void onPhotoClick(int position) {
				// Removes the tapped entry, then a grid refresh both resizes the grid and redraws
				// it.
				imagePaths.remove(position);
				getHandler().sendEmptyMessage(MSG_REFRESH_GRID);
			}

			@Override
			public void onAddClick() {
				ActionSheet.createBuilder(CommonwealBroadcastActivity.this, getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancel))
				.setOtherButtonTitles(getString(R.string.select_photo), getString(R.string.take_photo))
				.setCancelableOnTouchOutside(true)
				.setListener(new ActionSheet.ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet, int index) {
						switch(index) {
						case 0:
							Intent intent = new Intent(self, PickLocalPhotoActivity.class);
							// The picker screen's mode is handed over through a static field
							// before it starts.
							PickLocalPhotoActivity.publishType = 3;
							// The limit allows up to 9 photos, since the size includes the
							// sentinel: with 3 photos the size is 4, so 6 more may be picked.
							intent.putExtra("num",10-imagePaths.size());
							startActivity(intent);
							break;
						case 1:
							// The camera output URI is held in a field because onActivityResult
							// needs it to find the captured file.
							cameraUri = PhotoUtils.createCacheImageUri();
							PhotoUtils.captureImage(CommonwealBroadcastActivity.this, cameraUri, REQUEST_CAPTURE_PHOTO);
							break;
						}
					}
					
					@Override
					public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
					
					}
				})
				.show();
			}
		});
	}

	@Override
	protected void uninstallListeners() {
		unregisterReceiver(lbsReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PICK_GALLERY:
				Uri uri = data.getData();
				PhotoUtils.getFilePath(this, uri);
				break;
			case REQUEST_CAPTURE_PHOTO:
				String path = PhotoUtils.getFilePath(this, cameraUri);
				// Inserting at size()-1 puts the new photo just before the add-tile sentinel.
				imagePaths.add(imagePaths.size()-1, path);
				getHandler().sendEmptyMessage(MSG_REFRESH_GRID);
				break;
			case REQUEST_PICK_LOCAL:
				String paths = data.getStringExtra("image-path");
				if(paths!=null) {
					imagePaths.add(imagePaths.size()-1, paths);
					getHandler().sendEmptyMessage(MSG_REFRESH_GRID);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		boolean haveChanged = false;
		// The picker sends its results back as a new intent rather than as an activity result;
		// code 100 carries the chosen paths.
		int REQUEST_CODE = intent.getIntExtra("code",-1);
		switch(REQUEST_CODE) {
			case 100:
				ArrayList<String> list = intent.getStringArrayListExtra("paths");
				if(list!=null) {
					for(String s : list) {
						imagePaths.add(imagePaths.size()-1, s);
					}
					haveChanged = true;
				}
				break;
		}
		if(haveChanged) {
			getHandler().sendEmptyMessage(MSG_REFRESH_GRID);
		}
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		saveDraft();
		super.onTitleBarLeftBtnClick(v);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			saveDraft();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveDraft() {
		try {
			JSONObject json = new JSONObject();
			json.put("TITLE", titleInput.getText().toString());
			json.put("CONTENT", contentInput.getText().toString());
			if(imagePaths!=null && imagePaths.size()>0) {
				JSONArray array = new JSONArray();
				// The loop stops before the last index so the sentinel is never saved into the
				// draft.
				for(int i=0; i<imagePaths.size()-1; i++) {
					array.put(imagePaths.get(i));
				}
				json.put("IMAGES", array);
			}
			
			UserAccount account = UserAccount.getCurrent(this);
			account.setBroadCastDraft(json.toString());
			account.persist(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		long l = System.currentTimeMillis();
		// Taps less than 1000 ms after the last accepted tap are ignored, so a double tap cannot
		// start two publishes.
		if((l - this.lastClickTime) < 1000L) {
			return;		
		} else {
			this.lastClickTime = l;
		}
		if(!NetworkUtils.isNetworkAvailable(this)) {
			showMsgDialog(getString(R.string.no_network));
		} else {
			startPublish();
		}
	}
	
	private boolean validateInput() {
		boolean pass = false;
		if(TextUtils.isEmpty(titleInput.getText().toString().trim())) {
			showMsgDialog(R.string.publish_weal_title);
		} else if(TextUtils.isEmpty(contentInput.getText().toString().trim())) {
			showMsgDialog(R.string.publish_weal_content);
		} else if(imagePaths.size()<=1) {
			showMsgDialog(R.string.publish_weal_picture);
		} else {
			pass = true;
		}
		return pass;
	}
	
	/**
	 * 开始发布
	 */
	private void startPublish() {
		if(!validateInput()) {
			return;
		}
		// The publish button stays disabled until a success, server error or failure path sends
		// MSG_ENABLE_PUBLISH.
		getHandler().sendEmptyMessage(MSG_DISABLE_PUBLISH);
		LoadingDialog dialog = LoadingDialog.getInstance();
		dialog.showLoading(this);
		// Back on the loading dialog cancels the whole chain: uploads not yet started are skipped,
		// and pending callbacks return early through the cancelled flag.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
					cancelled = true;
					finish();
				}
				return false;
			}
		});
		if(imagePaths.size()>1) {
			// A fresh map for each attempt, so results from an earlier attempt are not counted
			// toward this one.
			uploadedPaths = new TreeMap<Integer, String>();
			for(int i=0 ;i<imagePaths.size()-1; i++) {
				if(uploadFailed) {
					showPublishFailure(R.string.publish_photo_upload_error);
					break;
				}
				int[] dims = YiImageUtil.getImageWidhtHeightFromFilePath(imagePaths.get(i));
				if(dims==null) {
					showPublishFailure(R.string.publish_photo_error);
					break;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decode sampling depends only on dims[1]: above 2000 gives 1/3 scale, above 1000
				// gives 1/2, otherwise full size; e.g. 2500 gives 3 and 1500 gives 2.
				if(dims[1] > 2000) {
					opts.inSampleSize = 3;
				} else if(dims[1] > 1000) {
					opts.inSampleSize = 2;
				} else {
					opts.inSampleSize = 1;
				}
				// The decoded bitmap is rotated by the file's EXIF orientation before upload.
				Bitmap bmap = BitmapUtils2.rotateBitmap(BitmapUtils2.readExifRotation(new File(imagePaths.get(i)).getAbsolutePath()),
						BitmapFactory.decodeFile(imagePaths.get(i), opts));
				if(bmap==null) {
					showPublishFailure(R.string.publish_photo_error);
					break;
				}
				if(!cancelled) {
					// Each callback keeps its loop index, so results can be put back in photo
					// order however the uploads finish.
					OssStorage.getInstance(this).uploadBitmap(bmap, this.new ImageUploadCallback(i));
				}
			}
		} else {
			showMsgDialog(R.string.publish_weal_picture);
		}
	}

	
	/**
	 * 提交发布请求
	 */
	private void submitBroadcast(String aid, String title, String content, String piclist, String lat, String lng, String pversion) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", aid);
		params.put("title", title);
		params.put("content", content);
		params.put("piclist", piclist);
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("pversion", pversion);
		params.put("sign",RequestSigner.sign(this, params, 
				true));
		fh.post("http://publish.example/server/userradio/adduserradio.jsp", params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object s) {
				if(cancelled) {
					return;
				}
				try {
					JSONObject json = new JSONObject(s.toString());
					int errorCode = json.getInt("error");
					// An error value of 1 means success; any other value is shown through
					// ErrorMessages.
					if(errorCode==1) {
						LoadingDialog.getInstance().dismiss();
						getHandler().sendEmptyMessage(MSG_ENABLE_PUBLISH);
						UserAccount account = UserAccount.getCurrent(CommonwealBroadcastActivity.this);
						// The draft is cleared only after a successful publish, so a failed
						// attempt keeps the user's text and photos.
						account.setBroadCastDraft("");
						account.persist(CommonwealBroadcastActivity.this);
						showToast(getString(R.string.publish_welfare_succeed));
						MyTrendsActivity.needRefresh = true;
						if(!cancelled) {
							startActivity(new Intent(CommonwealBroadcastActivity.this, 
												MyTrendsActivity.class)
											.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
											.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
							finish();
						}
					} else {
						LoadingDialog.getInstance().dismiss();
						getHandler().sendEmptyMessage(MSG_ENABLE_PUBLISH);
						showMsgDialog(ErrorMessages.getErrorMessage(errorCode));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showPublishFailure(R.string.no_network);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showPublishFailure(R.string.no_network);
			}
		});
	}
	
	/**
	 * 发布失败处理
	 */
	private void showPublishFailure(int errorStrId) {
		// Resets the flag so a later attempt's upload loop does not stop at once on an old
		// failure.
		uploadFailed = false;
		LoadingDialog.getInstance().dismiss();
		getHandler().sendEmptyMessage(MSG_ENABLE_PUBLISH);
		showMsgDialog(errorStrId);
	}
	
	//跳转至　什么是公益广播页面
	public void whatBroadcasticClick(View view){
		startActivity(new Intent(this, WhatBroadcast.class).putExtra("CAN", true));
	}
	
	// ************ 广播接收器 ************* //
	/**
	 * LBS数据接收 
	 */
	private class LbsUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// After a cancel, a location broadcast that arrives late must not submit the
			// broadcast.
			if(cancelled) {
				return;
			}
			if(intent.getAction().equals("BROAD_LBS_UPDATE")) {
				ZqFeature  type = (ZqFeature) intent.getSerializableExtra("TYPE");
				// Only location results requested for this feature are handled; other location
				// requests share the same broadcast action.
				if(type==ZqFeature.PUBLISH_COMMON_WEAL) {
					if(!intent.hasExtra("ERROR")) {
						LocationBean location = (LocationBean) intent.getSerializableExtra("LOCATION");
						UserAccount account = UserAccount.getCurrent(CommonwealBroadcastActivity.this);
						String sb ="";
						// URLs are joined in index order with commas, and the trailing comma is
						// cut: results for indices 0 and 1 give "url0,url1".
						if(uploadedPaths!=null && uploadedPaths.size()>0) {
							Iterator iter = uploadedPaths.keySet().iterator();
							while (iter.hasNext()) {
								 sb += uploadedPaths.get(iter.next())+",";
							}
							sb = sb.substring(0,sb.length()-1);
						}
						submitBroadcast(account.getUid(), titleInput.getText().toString(), contentInput.getText().toString(), 
								sb, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), DeviceInfo.loginType);
					} else {
						showPublishFailure(R.string.open_location_permission);
					}
				}
			}
		}
	}
	
	private class ImageUploadCallback extends SaveCallback {
		// 上传图片顺序
		private int index = 0;

		public ImageUploadCallback(int index) {
			this.index = index;
		}

		@Override
		public void onSuccess(String arg0) {
			if(cancelled) {
				return;
			}
			YiLog.getInstance().i("upload bitmap arg0:"+arg0);
			uploadedPaths.put(index, arg0);
			// Only the upload that fills the map for every real photo asks for the location, and
			// that request starts the submit step through LbsUpdateReceiver.
			if(uploadedPaths.size()==imagePaths.size()-1) {
				((ZQApplication) CommonwealBroadcastActivity.this.getApplication())
					.requestLocation(ZqFeature.PUBLISH_COMMON_WEAL);
			}
		}

		@Override
		public void onFailure(String arg0, OSSException arg1) {
			// The flag lets the upload loop stop early if this failure arrives while it is still
			// running.
			uploadFailed = true;
			// 上传在发布循环结束后才有结果，失败在这里提示
			if(!cancelled) {
				showPublishFailure(R.string.publish_photo_upload_error);
			}
		}

		@Override
		public void onProgress(String arg0, int arg1, int arg2) {
			
		}
	}
}
