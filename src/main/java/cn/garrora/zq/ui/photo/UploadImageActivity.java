/*
 * Lets the user collect up to five photos, from a gallery picker or the camera, and publish them
 * to the photo wall as one batch. Photos arrive through onNewIntent (paths sent back with code
 * 100) or onActivityResult. Each one becomes a ListNode whose description holds the file path, and
 * the shared photos list backs the adapter. onUploadImg decodes every file and uploads it to OSS
 * storage with an ImageUploadCallback, which records the returned key under the photo's index.
 * When the last key arrives, the callback builds the photo list string, and postPhotoList sends it
 * with the user id and a signature, returning to PhotoWallActivity on success.
 */
package cn.garrora.zq.ui.photo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.UploadPhotoAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageActivity extends CustomTitleActivity implements
		ActionSheet.ActionSheetListener{
	public static final int REQUEST_TAKE_PHOTO = 1;
	private static final int REQUEST_CROP = 3;

	/** 选择照片的列表 */
	private List<ListNode> photos;
	/** 照片路径 */
	private ArrayList<String> photoPaths;
	private ListView photoList;
	private UploadPhotoAdapter adapter;
	/**
	 * Where the camera writes its picture. It is kept between the capture request and
	 * onActivityResult, which resolves it to a file path or deletes the file when the capture is
	 * cancelled.
	 */
	private Uri cameraUri;
	/**
	 * Static handle to the live activity, set in initViews and cleared in onDestroy only while it
	 * still points to this one.
	 */
	public static UploadImageActivity instance = null;
	/** 已上传的文件路径，按照片的位置 */
	private Map<Integer, String> uploadedPaths;
	/** 是否上传失败 */
	private boolean uploadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. onNewIntent is then replayed for the launch
		// intent, so paths passed at start are added like later ones; it uses photos and adapter,
		// so these must exist by then.
		setContentView(R.layout.activity_uploadimage);
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only if it still points here, so destroying an older instance
		// does not wipe a newer one set in initViews.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.uploadImage);
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitleBarRightBtnText(getString(R.string.me_add));
		ColorStateList csl = getResources().getColorStateList(
				R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(csl);
		instance = this;
	}

	/** 点击 添加上传照片 */
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		// Five is the cap on photos. Below it, an action sheet offers picking from the gallery or
		// taking a picture, and onOtherButtonClick handles the choice.
		if (photos.size() >= 5) {
			showToast(R.string.please_select_photo_limit);
			return;
		} else {
			ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(getString(R.string.cancel))
					.setOtherButtonTitles(getString(R.string.select_photo),
							getString(R.string.take_photo)).setCancelableOnTouchOutside(true).setListener(this)
					.show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Code 100 marks a list of picked file paths; any other or missing code (default -1)
		// leaves the list unchanged. Each path past the five-photo cap is dropped with a toast, so
		// 3 photos and 4 paths add 2 and show 2 toasts, and the adapter refreshes only if
		// something was added.
		int code = intent.getIntExtra("code", -1);
		if (code == 100) {
			ArrayList<String> paths = intent
					.getStringArrayListExtra("paths");
			boolean bChanged = false;
			for (String path : paths) {
				ListNode node = new ListNode();
				node.setDescription(path);
				if (photos.size() >= 5) {
					showToast(R.string.please_select_photo_limit);
				} else {
					photos.add(node);
					bChanged = true;
				}
			}
			if (bChanged) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void initDatas() {
		photoList = (ListView) findViewById(R.id.uploadList);
		photoPaths = new ArrayList<String>();
		photos = new ArrayList<ListNode>();
		adapter = new UploadPhotoAdapter(UploadImageActivity.this,
				(List<ListNode>) photos);
		photoList.setAdapter(adapter);
	}

	@Override
	protected void installListeners() {
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			// Gallery choice: num tells the picker how many slots are left, so 2 photos gives 3.
			// The static publishType is set before the picker starts.
			Intent i = new Intent(this, PickLocalPhotoActivity.class);
			PickLocalPhotoActivity.publishType = 1;
			i.putExtra("num", 5 - photos.size());
			startActivity(i);
			break;

		case 1:
			// Camera choice: the target URI is kept in cameraUri so that onActivityResult can find
			// the file for REQUEST_TAKE_PHOTO.
			cameraUri = PhotoUtils.createCacheImageUri();
			PhotoUtils.captureImage(UploadImageActivity.this, cameraUri,
					REQUEST_TAKE_PHOTO);
			break;
		}
	}

	/** 点击上传按钮 */
	public void onUploadImg(View v) {
		if (NetworkUtils.isNetworkAvailable(UploadImageActivity.this)) {
			if (photos.size() <= 0) {
				showToast(R.string.please_select_photo);
				return;
			}
			if (photos.size() <= 5) {
				LoadingDialog.getInstance().showLoading(UploadImageActivity.this);
				// A fresh TreeMap for each attempt, keyed by photo index, so keys from the
				// asynchronous callbacks can be read back in list order whatever order they finish
				// in.
				uploadedPaths = new TreeMap<Integer, String>();
				uploadFailed = false;
				for (int i = 0; i < photos.size(); i++) {
					if (!uploadFailed) {
						// Each file is decoded in full and handed to OSS with a callback carrying
						// its index. A file that fails to decode stops the loop, but uploads
						// already started for earlier photos keep running.
						Bitmap bmp = BitmapFactory.decodeFile(photos.get(i)
								.getDescription());
						if (bmp != null) {
							OssStorage.getInstance(UploadImageActivity.this)
									.uploadBitmap(bmp,
											new ImageUploadCallback(i));
						} else {
							LoadingDialog.getInstance().dismiss();
							showMsgDialog(R.string.publish_photo_error);
							return;
						}
					} else {
						uploadFailed = false;
						LoadingDialog.getInstance().dismiss();
						showMsgDialog(R.string.publish_photo_upload_error);
						return;
					}
				}
			} else {
				showToast(R.string.please_select_photo_limit);
				return;
			}
		} else {
			showToast(R.string.no_network);
		}
	}

	/** 提交上传一组图片到服务器 */
	private void postPhotoList(String listinfo) {
		UserAccount user = UserAccount.getCurrent(UploadImageActivity.this);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The signature is computed over the params already put, so sign must be added after every
		// other parameter.
		params.put("uid", user.getUid());
		params.put("photolist", listinfo);
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(UploadImageActivity.this, params,
				true));
		fh.get("http://photos.example/server/oflinefile/addoflinefilelist.jsp", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jobj = new JSONObject(t.toString());
							int error = jobj.getInt("error");
							// An error value of 1 means success; other values are turned into text
							// by ErrorMessages. needReload is set before the photo wall starts so
							// it refreshes, and CLEAR_TOP with SINGLE_TOP brings an existing
							// PhotoWallActivity forward and finishes the activities above it.
							if (error == 1) {
								LoadingDialog.getInstance().dismiss();
								showToast(getString(R.string.upload_success));
								Intent intent = new Intent(UploadImageActivity.this,PhotoWallActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								PhotoWallActivity.needReload = true;
								startActivity(intent);
							} else {
								showMsgDialog(ErrorMessages.getErrorMessage(error));
								LoadingDialog.getInstance().dismiss();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.getInstance().dismiss();
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errorNo) {
						// A request that fails at the network level is reported as no network,
						// whatever the cause.
						LoadingDialog.getInstance().dismiss();
						showMsgDialog(R.string.no_network);
					}
				});
	}

	/** 上传图片的回调 */
	private class ImageUploadCallback extends SaveCallback {
		// 这张图片在 photos 里的位置
		private int position;

		public ImageUploadCallback(int position) {
			this.position = position;
		}

		@Override
		public void onFailure(String object, OSSException ossException) {
			uploadFailed = true;
			// The uploads may end after the loop that checks the flag, so the failure is also
			// reported here.
			LoadingDialog.getInstance().dismiss();
			showMsgDialog(R.string.publish_photo_upload_error);
		}

		@Override
		public void onProgress(String objectKey, int byteCount, int totalSize) {

		}

		@Override
		public void onSuccess(String objectKey) {
			// Keys are stored by the photo's index, so the count check below holds only after each
			// photo has reported, in any order; with 3 photos, the third success to arrive calls
			// postPhotoList.
			uploadedPaths.put(position, objectKey);
			// 所有图片全部上传后再发布照片墙
			if (uploadedPaths.size() == photos.size()) {
				StringBuilder sb = new StringBuilder();
				// Builds "id,key" pairs joined by "|", with a single space where the id is empty,
				// pairing each photo with its own key. Ids "12" and none with keys "k1" and "k2"
				// give "12,k1| ,k2".
				for (int j = 0; j < uploadedPaths.size(); j++) {
					if (j != 0) {
						sb.append("|");
					}
					String photoid = photos.get(j).getId();
					if (TextUtils.isEmpty(photoid)) {
						sb.append(" ");
					} else {
						sb.append(photos.get(j).getId());
					}
					sb.append(",");
					sb.append(uploadedPaths.get(j));
				}
				Log.e("tagp", sb.toString());
				postPhotoList(sb.toString());
			}
		}
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		// Both the title-bar back button and the hardware back key go to the photo wall with
		// CLEAR_TOP and SINGLE_TOP instead of simply finishing.
		Intent intent = new Intent(this,PhotoWallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	
	private void returnToPhotoWall(){
		Intent intent = new Intent(this, PhotoWallActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToPhotoWall();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			// A finished capture adds the camera file's path as a new photo. A cancelled one
			// deletes any file already created at cameraUri and clears the field.
			if (resultCode == RESULT_OK) {
				String path = PhotoUtils.getFilePath(UploadImageActivity.this,
						cameraUri);
				ListNode node = new ListNode();
				node.setDescription(path);
				photos.add(node);
				
				adapter.notifyDataSetChanged();
			} else if (cameraUri != null) {
				String path = PhotoUtils.getFilePath(UploadImageActivity.this,
						cameraUri);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				cameraUri = null;
			}
			break;
		// A crop result carries the bitmap itself in the data extra, which is stored as the node's
		// icon with no file path. The temporary camera file is deleted whatever the result.
		case REQUEST_CROP:
			if (resultCode == RESULT_OK) {
				showToast("re");
				if (intent != null) {
					Bitmap bmp = intent.getParcelableExtra("data");
					ListNode node = new ListNode();
					node.setIcon(bmp);
					photos.add(node);
					adapter.notifyDataSetChanged();
				}
			}
			if (cameraUri != null) {
				String path = PhotoUtils.getFilePath(UploadImageActivity.this,
						cameraUri);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				cameraUri = null;
			}
			break;
		}
		// This runs after the request-specific switch for every request code: any OK result with a
		// photoList extra appends those nodes to the list.
		switch (resultCode) {
		case RESULT_OK:
			if (intent != null) {
				if (intent.hasExtra("photoList")) {
					@SuppressWarnings("unchecked")
					List<ListNode> nodes = (List<ListNode>) intent
							.getSerializableExtra("photoList");
					for (int i = 0; i < nodes.size(); i++) {
						photos.add(nodes.get(i));
					}
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
}
