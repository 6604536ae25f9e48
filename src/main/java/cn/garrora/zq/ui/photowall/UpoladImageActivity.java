/*
 * Collects photos to publish to the photo wall, uploads them, then registers each uploaded URL as
 * a wall item. The list starts from intent extras and grows from the action sheet: an album pick
 * returns a photoList result, while the camera writes to a cache URI whose file path is stored in
 * the node's description. On upload each node becomes a bitmap, either its icon or its decoded,
 * downsampled and rotated file, and goes to OssStorage with an UploadCallback bound to its index.
 * Callbacks update per-node progress and gather GalleryWall entries, and handler messages refresh
 * the list or, once every entry is in, hand them to the SDK and close the screen.
 */
package cn.garrora.zq.ui.photowall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.UploadPhotoAdapter;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.util.BitmapUtils2;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.ResizeListView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.dalvitec.support.ui.YiUIBaseActivity;
import com.dalvitec.support.util.YiImageUtil;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpoladImageActivity extends YiUIBaseActivity implements
		com.dalvitec.support.widget.ActionSheet.ActionSheetListener {
	/**
	 * Request codes for startActivityForResult; the album picker is started with the literal code
	 * 0, which falls through the first switch in onActivityResult and is handled by the
	 * result-code switch.
	 */
	private static final int REQUEST_CAPTURE_PHOTO = 2;
	private static final int REQUEST_CROP_PHOTO = 3;
	/**
	 * Handler message codes posted by UploadCallback and handled in processHandlerMessage.
	 */
	private static final int MSG_UPLOAD_DONE = 4;
	private static final int MSG_UPLOAD_PROGRESS = 5;
	/**
	 * Cache URI the camera writes into; kept between the capture request and its result so the
	 * file can be read or deleted, then reset to null.
	 */
	private Uri photoUri;
	private ResizeListView photoListView;
	private List<ListNode> photos;
	private UploadPhotoAdapter photoAdapter;
	/**
	 * GalleryWall entries from successful uploads; comparing its size with photos is how the batch
	 * is known to be complete.
	 */
	private List<GalleryWall> uploadedWalls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_upload_image);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_UPLOAD_DONE:
			// Reached once every photo has an entry; each URL and title is handed to the SDK
			// before the dialog closes and the screen finishes.
			for (int i = 0; i < uploadedWalls.size(); i++) {
				ZQXmppSDK.getInstance().addGarreryItem(uploadedWalls.get(i));
			}
			LoadingDialog.getInstance().dismiss();
			finish();
			break;
		case MSG_UPLOAD_PROGRESS:
			photoAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		setTheme(R.style.ActionSheetStyleIOS7);
		photoListView = (ResizeListView) findViewById(R.id.uploadListView);
		uploadedWalls = new ArrayList<GalleryWall>();
		photos = new ArrayList<ListNode>();
		// The list is built from up to three optional extras, in this order: a serialized list, a
		// single serialized node, and a bare bitmap wrapped in a new node.
		if (getIntent().hasExtra("photoList")) {
			@SuppressWarnings("unchecked")
			List<ListNode> albums = (List<ListNode>) getIntent()
					.getSerializableExtra("photoList");
			for (int i = 0; i < albums.size(); i++) {
				photos.add(albums.get(i));
			}
		}
		if (getIntent().hasExtra("photo")) {
			ListNode album = (ListNode) getIntent().getSerializableExtra(
					"photo");
			photos.add(album);
		}

		if (getIntent().hasExtra("photoBmp")) {
			Bitmap bmp = (Bitmap) getIntent().getParcelableExtra("photoBmp");
			ListNode album = new ListNode();
			album.setIcon(bmp);
			photos.add(album);
		}

		photoAdapter = new UploadPhotoAdapter(this, photos);
		photoListView.setAdapter(photoAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onTitleBarRightBtnClick(View v) {
		// The button order fixes the indexes seen by onOtherButtonClick: 0 selects from the album,
		// 1 takes a photo.
		ActionSheet
				.createBuilder(getApplicationContext(), getSupportFragmentManager())
				.setCancelButtonTitle(getString(R.string.cancle))
				.setOtherButtonTitles(getString(R.string.select_photo),
						getString(R.string.take_photo)).setCancelableOnTouchOutside(true)
				.setListener(UpoladImageActivity.this).show();
	}

	public void onTitleBarLeftImgBtnClick(View v) {
		finish();
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	public void onUploadClick(View v) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
			return;
		}
		if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
			return;
		}
		// An empty list uploads nothing and only shows a toast.
		if (photos.size() > 0) {
			// Cleared so the success count of a new batch starts at zero and reaches photos.size()
			// only when this batch completes.
			uploadedWalls.clear();
			LoadingDialog.getInstance().showLoading(this);
			for (int i = 0; i < photos.size(); i++) {
				// An empty description means the node carries only an in-memory bitmap; otherwise
				// the description is the image's file path.
				if (TextUtils.isEmpty(photos.get(i).getDescription())) {
					ZQXmppLog.getInstance().v("BITMAP");
					OssStorage.getInstance(this).uploadBitmap(photos.get(i).getIcon(),
							new UploadCallback(i));
				} else {
					ZQXmppLog.getInstance().v("BITMAP2");
					int[] wh = YiImageUtil.getImageWidhtHeightFromFilePath(photos.get(i).getDescription());
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Downsamples by the second value from the size lookup: above 2000 uses 3,
					// above 1000 uses 2, otherwise 1; for example 1500 gives 2, so that side
					// decodes at 750 pixels.
					if (wh[1] > 2000) {
						options.inSampleSize = 3;
					} else if (wh[1] > 1000) {
						options.inSampleSize = 2;
					} else {
						options.inSampleSize = 1;
					}
					// The EXIF rotation of the file is applied to the decoded bitmap so the
					// uploaded image keeps the orientation the camera recorded.
					int degree = BitmapUtils2.readExifRotation(new File(
							photos.get(i).getDescription()).getAbsolutePath());
					ZQXmppLog.getInstance().i("degree"
							+ degree);
					Bitmap bm = BitmapUtils2.rotateBitmap(
							degree,
							BitmapFactory.decodeFile(photos.get(i).getDescription(), options));
					OssStorage.getInstance(this).uploadBitmap(bm,
							new UploadCallback(i));
				}
			}
		} else {
			showToast(getString(R.string.please_select_photo));
		}
	}

	/**
	 * Bound to one index in photos, so titles and progress are read from and written to the node
	 * that was uploaded.
	 */
	private class UploadCallback extends SaveCallback {
		private int position;

		public UploadCallback(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onSuccess(String resP) {
			GalleryWall gallery = new GalleryWall();
			// UploadPhotoAdapter keeps the typed title in the node's id; no title is sent as " "
			gallery.setTitle(TextUtils.isEmpty(photos.get(position).getId()) ? " " : photos.get(position).getId() + " ");
			gallery.setUrl(resP);
			uploadedWalls.add(gallery);
			System.out.println("upload success");
			// Entries arrive in completion order, not list order; with three photos the done
			// message is sent by whichever callback adds the third entry.
			if (uploadedWalls.size() == photos.size()) {
				getHandler().sendEmptyMessage(MSG_UPLOAD_DONE);
			}
		}

		@Override
		public void onFailure(String msg, OSSException e) {
			// A failure adds no entry, so the count cannot reach photos.size() and MSG_UPLOAD_DONE
			// is not sent for this batch.
			LoadingDialog.getInstance().dismiss();
			showToast(getString(R.string.publish_photo_upload_error));
			System.out.println("upload fail");
		}

		@Override
		public void onProgress(String filename, int length, int totalSize) {
			// Percent of bytes sent, truncated to an int: 300 of 1000 gives 30.
			float precent = (float) length * 100 / totalSize;
			int p = (int) precent;
			int oldP = photos.get(position).getProgress();
			System.out.println("position-->" + position);
			System.out.println("percent-->" + p);
			// Only jumps of more than 5 points are stored and redrawn, which limits list
			// refreshes; from a stored 10, a report of 15 is skipped and 16 is kept.
			if (p - oldP > 5) {
				photos.get(position).setProgress(p);
				getHandler().sendEmptyMessage(MSG_UPLOAD_PROGRESS);
			}
		}
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			Intent selectIntent = new Intent();
			selectIntent.setClass(UpoladImageActivity.this,
					CurrentPhotoActivity.class);
			selectIntent.putExtra("flag", 1);
			startActivityForResult(selectIntent, 0);
			break;
		case 1:
			photoUri = PhotoUtils.createCacheImageUri();
			PhotoUtils.captureImage(UpoladImageActivity.this, photoUri,
					REQUEST_CAPTURE_PHOTO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CAPTURE_PHOTO:
			// On success the file path behind the capture URI becomes the new node's description,
			// which onUploadClick later decodes.
			if (resultCode == Activity.RESULT_OK) {
				String path = PhotoUtils.getFilePath(UpoladImageActivity.this,
						photoUri);
				ListNode album = new ListNode();
				album.setDescription(path);
				photos.add(album);
				photoAdapter.notifyDataSetChanged();
			} else {
				// On cancel the cache file reserved for the capture is deleted so it does not
				// remain in the cache.
				if (photoUri != null) {
					String path = PhotoUtils.getFilePath(UpoladImageActivity.this, photoUri);
					File tempFile = new File(path);
					if (tempFile.exists()) {
						tempFile.delete();
					}
					photoUri = null;
				}
			}
			break;
		case REQUEST_CROP_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				showToast("re");
				if (data != null) {
					Bitmap bmp = (Bitmap) data.getParcelableExtra("data");
					ListNode album = new ListNode();
					album.setIcon(bmp);
					photos.add(album);
					photoAdapter.notifyDataSetChanged();
				}
			}
			// The crop result path also removes the temporary capture file, whatever the result
			// code.
			if (photoUri != null) {
				String path = PhotoUtils.getFilePath(UpoladImageActivity.this, photoUri);
				File tempFile = new File(path);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				photoUri = null;
			}
			break;
		default:
			break;
		}
		// Runs for every request code, including the album pick with code 0; any successful result
		// carrying a photoList appends all its nodes.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (data != null && data.hasExtra("photoList")) {
				@SuppressWarnings("unchecked")
				List<ListNode> albums = (List<ListNode>) data
						.getSerializableExtra("photoList");
				for (int i = 0; i < albums.size(); i++) {
					photos.add(albums.get(i));
				}
				photoAdapter.notifyDataSetChanged();
			}

			break;

		default:
			break;
		}
	}

}
