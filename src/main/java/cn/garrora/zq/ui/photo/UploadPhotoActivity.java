/*
 * Lets the user collect up to five photos and publish them to the photo wall, with its own title
 * bar, toast and dialog handling. Photos come from a ListNode passed as the photo extra at launch,
 * from paths sent back with code 100 through onNewIntent, or from onActivityResult, and all go
 * into the photos list that backs the adapter. A tap on the upload button sets uploading and calls
 * onUploadImg, which uploads each loaded bitmap to OSS storage. PhotoUploadCallback stores each
 * returned key by index, and once all are in, postPhotoList sends the joined list with the user id
 * and a signature. Every exit other than success clears uploading so the button works again, and a
 * failed post deletes the uploaded objects.
 */
package cn.garrora.zq.ui.photo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.UploadPhotoAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.util.BitmapLoader;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.RequestSigner;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.proxy.YiActivityProxy;
import com.dalvitec.support.proxy.YiToastProxy;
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

public class UploadPhotoActivity extends FragmentActivity implements
		View.OnClickListener, ActionSheet.ActionSheetListener {
	public final static int REQUEST_TAKE_PHOTO = 1;
	private final static int REQUEST_CROP = 3;
	/** 照片列表 */
	private ListView photoList;
	/** 相册 */
	private ArrayList<String> photoPaths;
	/** 照片对象 */
	private List<ListNode> photos;
	/** 照片上传后返回的路径，按照片的位置 */
	private Map<Integer, String> uploadedPaths;
	private UploadPhotoAdapter adapter;
	/**
	 * The upload button; onClick sends its taps through the uploading guard.
	 */
	private TextView clipButton;
	/** 拍照提取uri */
	private Uri cameraUri;

	/** 返回键 */
	private LinearLayout titleLeftLayout;

	/**
	 * Static handle to this activity, set in setupWindow.
	 */
	public static UploadPhotoActivity instance = null;
	/** 上传操作的开关flag */
	private boolean uploading = false;
	/** 添加照片按钮 */
	private Button titleRightButton;

	/**
	 * Time of the last accepted upload tap, in milliseconds since the epoch; 0 means none yet.
	 */
	private long lastClickTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before setupWindow and initContentViews look up views. Both run
		// before super.onCreate, so photos and adapter exist when onNewIntent replays the launch
		// intent.
		setContentView(R.layout.activity_uploadphoto);

		setupWindow();
		initContentViews();
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Any path beyond the five-photo cap is dropped without a message, so 4 paths with 3
		// photos add 2. The adapter is refreshed only if something was added.
		int code = intent.getIntExtra("code", -1);
		/** 从 PickLocalPhotoActivity activity 选择从本地相册选取照片 回调 */
		if (code == 100) {
			ArrayList<String> paths = intent.getStringArrayListExtra("paths");
			boolean bChanged = false;
			for (String path : paths) {
				ListNode node = new ListNode();
				node.setDescription(path);
				if (photos.size() < 5) {
					photos.add(node);
					bChanged = true;
				}
			}
			if (bChanged) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/** 标题栏按钮init */
	private void setupWindow() {
		setTheme(R.style.ActionSheetStyleIOS7);
		clipButton = (TextView) findViewById(R.id.uploadimage_clip_btn);
		clipButton.setOnClickListener(this);
		getResources().getColorStateList(
				R.color.bt_title_right_selector);
		instance = this;
	}

	/**
	 * init Other Elements
	 */
	private void initContentViews() {
		photoList = (ListView) findViewById(R.id.uploadList);
		photoPaths = new ArrayList<String>();
		photos = new ArrayList<ListNode>();

		Intent intent = getIntent();
		// An optional photo extra preloads one ListNode before the adapter is built.
		if (intent.hasExtra("photo")) {
			ListNode node = (ListNode) getIntent()
					.getSerializableExtra("photo");
			photos.add(node);
		}

		adapter = new UploadPhotoAdapter(this, photos);
		photoList.setAdapter(adapter);

		titleRightButton = (Button) findViewById(R.id.upload_titleRightBtn);
		titleRightButton.setOnClickListener(this);
		titleLeftLayout = (LinearLayout) findViewById(R.id.uploadimage_title_left_layout);
		titleLeftLayout.setOnClickListener(this);
	}

	/** 点击上传按钮 */
	public void onUploadImg() {
		// Taps under 1000 ms apart are ignored. With taps at 0 ms and 600 ms only the first runs,
		// and a tap at 1200 ms runs again. An ignored tap frees the button that onClick took.
		long nowClickTime = System.currentTimeMillis();
		if (nowClickTime - lastClickTime < 1000) {
			uploading = false;
			return;
		}
		lastClickTime = nowClickTime;

		// Each early return below clears uploading, which onClick set before the call, so the
		// button is free again.
		if (NetworkUtils.isNetworkAvailable(this)) {
			if (photos.size() <= 0) {
				showToast(R.string.please_select_photo);
				uploading = false;
				return;
			}
			if (photos.size() <= 5) {
				LoadingDialog loadingDialog = LoadingDialog.getInstance();
				loadingDialog.showLoadingWithText(UploadPhotoActivity.this, "上传中...");
				// Back on the loading dialog dismisses it and finishes the activity. The
				// repeat-count check makes a held key act only once.
				loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							LoadingDialog.getInstance().dismiss();
							finish();
							return true;
						}
						return false;
					}
				});
				// Reset for each attempt. It is keyed by photo index in a TreeMap, so callbacks
				// that finish out of order still map back to list positions.
				uploadedPaths = new TreeMap<Integer, String>();
				uploadFailed = false;
				for (int i = 0; i < photos.size(); i++) {
					if (!uploadFailed) {
						// BitmapLoader reads each file. A null result ends the attempt, though
						// uploads already started for earlier photos keep running.
						Bitmap bmp = BitmapLoader.loadBitmap(this,photos.get(i).getDescription());
						if (bmp != null) {
							OssStorage.getInstance(this).uploadBitmap(bmp,
									new PhotoUploadCallback(i));
						} else {
							LoadingDialog.getInstance().dismiss();
							uploading = false;
							showMsgDialog2(R.string.publish_photo_error);
							return;
						}
					} else {
						uploadFailed = false;
						uploading = false;
						LoadingDialog.getInstance().dismiss();
						showMsgDialog2(R.string.publish_photo_upload_error);
						return;
					}
				}
			} else {
				showToast(R.string.please_select_photo_limit);
				uploading = false;
				return;
			}
		} else {
			uploading = false;
			showToast(R.string.no_network);
		}
	}

	/** 是否上传失败 */
	private boolean uploadFailed = false;

	/** 上传图片的回调 */
	private class PhotoUploadCallback extends SaveCallback {
		// 这张图片在 photos 里的位置
		private int position;

		public PhotoUploadCallback(int position) {
			this.position = position;
		}

		@Override
		public void onFailure(String object, OSSException ossException) {
			// Besides recording the failure, frees the upload button. The uploads may end after
			// the loop that checks the flag, so the failure is also reported here.
			uploadFailed = true;
			uploading = false;
			LoadingDialog.getInstance().dismiss();
			showMsgDialog2(R.string.publish_photo_upload_error);
		}

		@Override
		public void onProgress(String objectKey, int byteCount, int totalSize) {

		}

		@Override
		public void onSuccess(String objectKey) {
			// Completion is counted by map size, so with 3 photos only the third success to
			// arrive, whichever photo it is, calls postPhotoList.
			uploadedPaths.put(position, objectKey);
			// 所有图片全部上传后再发布照片墙
			if (uploadedPaths.size() == photos.size()) {
				StringBuilder sb = new StringBuilder();
				// Pairs each photo's id with its own key as "id,key" joined by "|", with a space
				// for an empty id. For example, "12,k1| ,k2".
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

	/** 提交上传一组图片到服务器 */
	private void postPhotoList(String listinfo) {
		UserAccount user = UserAccount.getCurrent(this);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The signature covers the params already put, so sign must be added last.
		params.put("uid", user.getUid());
		params.put("photolist", listinfo);
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(UploadPhotoActivity.this, params,
				true));
		fh.get("http://photos.example/server/oflinefile/addoflinefilelist.jsp", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jobj = new JSONObject(t.toString());
							int error = jobj.getInt("error");
							// An error value of 1 means success. In that case uploading is left
							// set, because the activity hands over to the photo wall, which is
							// flagged to reload and brought forward with CLEAR_TOP and SINGLE_TOP.
							if (error == 1) {
								LoadingDialog.getInstance().dismiss();
								showToast(R.string.upload_success);

								Intent intent = new Intent(UploadPhotoActivity.this,
										PhotoWallActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								PhotoWallActivity.needReload = true;
								startActivity(intent);
							} else {
								LoadingDialog.getInstance().dismiss();
								showMsgDialog4(ErrorMessages
										.getErrorMessage(error));
								uploading = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.getInstance().dismiss();
							uploading = false;
						}
					}

					@Override
					public void onFailure(Throwable t, int strMsg, String errorNo) {
						// Indices 0 to size-1 all exist here, because the post starts only once
						// every photo has a key.
						LoadingDialog.getInstance().dismiss();
						uploading = false;
						showMsgDialog2(R.string.no_network);
						// 上传失败之后,通过已经上传的文件路径数组删除已经上传的对象
						for (int i = 0; i < uploadedPaths.size(); i++)
							OssStorage.getInstance(UploadPhotoActivity.this)
									.delete(uploadedPaths.get(i));
					}
				});
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			// Gallery choice: num is the number of free slots, so 2 photos gives 3. The static
			// publishType is set before the picker starts.
			Intent i = new Intent(this, PickLocalPhotoActivity.class);
			PickLocalPhotoActivity.publishType = 1;
			i.putExtra("num", 5 - photos.size());
			startActivity(i);
			break;

		case 1:
			// Camera choice: the URI is kept so that onActivityResult can locate or delete the
			// captured file.
			cameraUri = PhotoUtils.createCacheImageUri();
			PhotoUtils.captureImage(UploadPhotoActivity.this, cameraUri,
					REQUEST_TAKE_PHOTO);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.uploadimage_clip_btn:
			// uploading acts as a lock, held from this tap until onUploadImg or a callback clears
			// it. A second tap in the meantime only shows a wait toast.
			if (!uploading) {
				uploading = true;
				onUploadImg();
			} else {
				showToast(R.string.mail_please_wait);
			}
			break;
		case R.id.uploadimage_title_left_layout:
			// The back layout returns to the photo wall with CLEAR_TOP and SINGLE_TOP rather than
			// finishing.
			Intent intent = new Intent(this, PhotoWallActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.upload_titleRightBtn:
			/** 添加图片 */
			adapter.resetPendingFocus();
			// Five is the cap. Below it, an action sheet offers gallery or camera, and
			// onOtherButtonClick handles the choice.
			if (photos.size() >= 5) {
				showToast(R.string.please_select_photo_limit);
				return;
			} else {
				ActionSheet.createBuilder(this, getSupportFragmentManager())
						.setCancelButtonTitle(getString(R.string.cancel))
						.setOtherButtonTitles(getString(R.string.select_photo),
								getString(R.string.take_photo)).setCancelableOnTouchOutside(true)
						.setListener(UploadPhotoActivity.this).show();
			}
			break;
		}
	}

	/**
	 * Built with this activity when the instance is constructed.
	 */
	private YiToastProxy toastProxy = new YiToastProxy(this);

	private void showToast(int id) {
		toastProxy.showToast(getString(id));
	}

	/**
	 * The dialog helpers chain down: a string id becomes text, and the text becomes a dialog with
	 * only an OK button and no title or callbacks, shown through a new YiActivityProxy each time.
	 */
	public void showMsgDialog2(final int textId) {
		showMsgDialog4(getString(textId));
	}

	public void showMsgDialog4(String msg) {
		showMsgDialog3(null, msg, getString(R.string.str_ok), null, null, null);
	}

	public void showMsgDialog3(String title, String msg, String okbutton,
			String cancelbutton, final View.OnClickListener okCallback,
			final View.OnClickListener cancelCallback) {
		YiActivityProxy yiActivityProxy = new YiActivityProxy(this);
		yiActivityProxy.showMsgDialog(title, msg, okbutton, cancelbutton,
				okCallback, cancelCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_TAKE_PHOTO:
			// A finished capture adds the camera file's path as a photo. A cancelled one deletes
			// any file already created at cameraUri and clears the field.
			if (resultCode == RESULT_OK) {
				String path = PhotoUtils.getFilePath(UploadPhotoActivity.this,cameraUri);
				ListNode node = new ListNode();
				node.setDescription(path);
				photos.add(node);
				adapter.notifyDataSetChanged();
			} else if (cameraUri != null) {
				String path = PhotoUtils.getFilePath(UploadPhotoActivity.this,cameraUri);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				cameraUri = null;
			}
			break;
		// A crop result carries the bitmap in the data extra, which is stored as the node's icon
		// with no path. The temporary camera file is deleted whatever the result.
		case REQUEST_CROP:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					Bitmap bmp = intent.getParcelableExtra("data");
					ListNode node = new ListNode();
					node.setIcon(bmp);
					photos.add(node);
					adapter.notifyDataSetChanged();
				}
			}
			if (cameraUri != null) {
				String path = PhotoUtils.getFilePath(UploadPhotoActivity.this,cameraUri);
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				cameraUri = null;
			}
			break;
		}
		// This runs after the request switch for every request code: any OK result with a
		// photoList extra appends those nodes.
		switch (resultCode) {
		case RESULT_OK:
			if (intent != null) {
				if (intent.hasExtra("photoList")) {
					@SuppressWarnings("unchecked")
					List<ListNode> nodes = (List<ListNode>) intent.getSerializableExtra("photoList");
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
