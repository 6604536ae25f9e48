/*
 * Pages a photo album inside PhotoWallListActivity, one zoomable photo per page with its caption
 * and, for an owner, edit and delete controls. instantiateItem inflates each page, wires the edit,
 * save and delete buttons, and loads the image, adjusting the controls once loading ends. Saving a
 * caption goes through updatePhotoTitle and deleting through deletePhoto, both signed GET requests
 * that report through the host activity's toast and dialog helpers. A successful delete removes
 * the photo from the list and rebuilds the pager with a fresh adapter, or finishes the activity
 * when no photos remain. The context must be that activity, since it is cast to it.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.PhotoWallItem;
import cn.garrora.zq.ui.photo.PhotoWallListActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * 相册大图viewpager适配器。
 * 
 */
public class PhotoWallPageAdapter extends PagerAdapter {
	private Context context;
	/**
	 * Holds the caller's list itself, since the parameter is assigned directly, so removals here
	 * show up wherever else that list is held.
	 */
	private List<PhotoWallItem> photos;
	private LayoutInflater inflater;
	private PhotoWallListActivity activity;

	public PhotoWallPageAdapter(Context context, List<PhotoWallItem> photos) {
		this.photos = new ArrayList<PhotoWallItem>();
		this.photos = photos;
		this.context = context;
		// Throws ClassCastException unless the context is a PhotoWallListActivity.
		this.activity = (PhotoWallListActivity) this.context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated against the container for its layout params but not attached; it is added at
		// the end of this method.
		View view = inflater.inflate(R.layout.item_page_photo, container, false);
		if (view != null) {
			final CustomEditText nameEdit = (CustomEditText) view.findViewById(R.id.photoNameEditView);// 照片备注。
			final TextView nameText = (TextView) view.findViewById(R.id.photoNameTextView);
			final LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.bottomLayout);
			final LinearLayout editLayout = (LinearLayout) view.findViewById(R.id.editLayout);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.photoImageView);
			final ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.loadingBar);
			final ImageView editImage = (ImageView) view.findViewById(R.id.editImageView);
			editImage.setOnClickListener(new OnClickListener() {// 编辑。
						@Override
						public void onClick(View v) {
							// Swaps the caption bar for the edit bar, prefills the field when the
							// caption is not blank, puts the caret at the end and raises the
							// keyboard; focusable-in-touch-mode is set before requestFocus so the
							// request can take the focus.
							editLayout.setVisibility(View.VISIBLE);
							bottomLayout.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(nameText.getText().toString().trim())) {
								nameEdit.setText(nameText.getText());
							}
							nameEdit.setSelection(nameEdit.getText().length());
							nameEdit.setFocusableInTouchMode(true);
							nameEdit.setFocusable(true);
							nameEdit.requestFocus();
							final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.showSoftInput(nameEdit, 0);
						}
					});
			final TextView okText = (TextView) view.findViewById(R.id.okTextView);
			okText.setOnClickListener(new OnClickListener() {// 编辑状态下，保存按钮。
						@Override
						public void onClick(View v) {
							// The edit bar closes before the checks, so with no network or no
							// login the typed text is dropped from view and the caption stays as
							// it was.
							editLayout.setVisibility(View.GONE);
							bottomLayout.setVisibility(View.VISIBLE);
							if (!NetworkUtils.isNetworkAvailable(activity)) {
								activity.showToast(R.string.no_network);
							} else if (!UserAccount.isLoggedIn(context)) {
								activity.showToast(R.string.have_connected);
							} else {
								// Sends the item's title field as the server id and the typed text
								// as the new caption; the shown caption changes only after the
								// server answers success.
								updatePhotoTitle(photos.get(position).getTitle(), nameEdit.getText().toString(), position, nameText);
							}
							// The keyboard is hidden on every path, whether or not a request was
							// sent.
							InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm.isActive()) {
								imm.hideSoftInputFromWindow(okText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}
					});
			final ImageView deleteImage = (ImageView) view.findViewById(R.id.deleteImageView);
			deleteImage.setOnClickListener(new OnClickListener() {// 删除。
						@Override
						public void onClick(View v) {
							Resources resources = context.getResources();
							// Confirmation dialog; the cancel listener does nothing, and work
							// happens only on confirm.
							activity.showMsgDialog(
									resources.getString(R.string.tip),
									resources.getString(R.string.mail_delete_photo_sure),
									resources.getString(R.string.cancel),
									resources.getString(R.string.str_ok),
									new OnClickListener() {// 取消。
										@Override
										public void onClick(View v) {
										}
									}, new OnClickListener() {// 确定。
										@Override
										public void onClick(View v) {
											if (!NetworkUtils.isNetworkAvailable(activity)) {
												activity.showToast(R.string.no_network);
												return;
											}
											if (!UserAccount.isLoggedIn(context)) {
												activity.showToast(R.string.have_connected);
												return;
											}
											// Guards against an empty list. For an online photo the
											// stored image is deleted only after the server delete
											// succeeds.
											if (photos.size() > 0) {
												if (!TextUtils.isEmpty(photos.get(position).getLinkUrl())) {// 为在线图片。
													deletePhoto(photos.get(position).getTitle(), position);// 从服务器删除图片。
												} else {
													if (TextUtils.isEmpty(photos.get(position).getLinkUrl().trim())) {// 为离线图片，只删除服务器记录即可。
														deletePhoto(photos.get(position).getTitle(), position);// 从服务器删除图片。
													}
												}
											}
										}
									});
						}
					});
			nameText.setText(photos.get(position).getSubtitle());
			String imageUrl = OssStorage.getInstance(context).getUrl(photos.get(position).getLinkUrl());
			// The same drawable stands in for an empty URI, while loading and on failure; RGB_565
			// uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT lets the loader decode at an
			// integer-reduced size, both cutting memory for large photos.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.img_photo).showImageOnFail(R.drawable.img_photo)// 本地占位图。
					.showImageOnLoading(R.drawable.img_photo)// 本地占位图。
					.cacheOnDisk(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			ImageLoader.getInstance().displayImage(imageUrl, photoView, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loadingBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// Records the load outcome on the item: false here, true in
							// onLoadingFailed.
							photos.get(position).setSelected(false);
							loadingBar.setVisibility(View.GONE);
							photoView.setVisibility(View.VISIBLE);
							// Owners always get edit, delete and the bottom bar; other viewers see
							// the bar only when the subtitle is not blank.
							if (activity.isPublishable()) {// 可以管理相册时。
								editImage.setVisibility(View.VISIBLE);
								deleteImage.setVisibility(View.VISIBLE);
								bottomLayout.setVisibility(View.VISIBLE);
							} else {// 不能管理相册时。
								if (TextUtils.isEmpty(photos.get(position).getSubtitle().trim())
										|| photos.get(position).getSubtitle().equals(null)) {
									bottomLayout.setVisibility(View.GONE);
								} else {
									bottomLayout.setVisibility(View.VISIBLE);
								}
							}
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							photos.get(position).setSelected(true);
							loadingBar.setVisibility(View.GONE);
							photoView.setVisibility(View.VISIBLE);
							// Zoom is turned off and the view is centred at wrap size so the
							// no-network drawable shows at its own size rather than filling the
							// page.
							photoView.setZoomable(false);
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							photoView.setLayoutParams(params);
							photoView.setImageResource(R.drawable.photowall_no_network);
							if (activity.isPublishable()) {// 可以管理相册时。
								editImage.setVisibility(View.VISIBLE);
								deleteImage.setVisibility(View.VISIBLE);
								bottomLayout.setVisibility(View.VISIBLE);
							} else {// 不能管理相册时。
								if (TextUtils.isEmpty(photos.get(position).getSubtitle().trim())) {
									bottomLayout.setVisibility(View.GONE);
								} else {
									bottomLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					});
			// Index 0 makes it the container's first child; the same view is returned as the page
			// key, which isViewFromObject depends on.
			container.addView(view, 0);
		}
		return view;
	}

	/**
	 * 移除列表数据，并在主线程刷新页面。
	 */
	private void removeItem(final int position) {
		// Removing before posting means the runnable already sees the new size; the pager work
		// runs on the UI thread because it changes views.
		photos.remove(position);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// A new adapter is set rather than calling notifyDataSetChanged, since
				// getItemPosition keeps the default POSITION_UNCHANGED and existing pages would
				// not be rebuilt.
				if (photos.size() > 0) {
					if (photos.size() == 1) {// 1张图片的情况。
						activity.getPager().setAdapter(new PhotoWallPageAdapter(context, photos));
						activity.getPager().setCurrentItem(0);
					} else {// 多张图片的情况。
						activity.getPager().setAdapter(new PhotoWallPageAdapter(context, photos));
						// With 5 photos, deleting index 4 leaves 4 and shows index 3. Deleting
						// index 1 shows index 1, the photo that followed.
						if (position == photos.size()) {
							activity.getPager().setCurrentItem(photos.size() - 1, false);
						} else {
							activity.getPager().setCurrentItem(position, false);
						}
					}
				} else {
					// No photos left, so the screen closes; the result set by the caller before
					// this stays with the activity.
					activity.finish();
				}
			}
		});
	}

	/**
	 * 点击删除之后，删除按钮所在照片。
	 */
	private void deletePhoto(String id, final int position) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// The sign is put last and computed from the params filled so far; a param added after it
		// would not be covered by the value already computed.
		params.put("uid", UserAccount.getCurrent(context).getUid());
		params.put("id", id);
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(context, params, true));
		http.get("https://api.example/appserver/user/delphoto.jsp", params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							org.json.JSONObject jsonObject = new org.json.JSONObject(t.toString());
							int error = jsonObject.getInt("error");
							// Error 1 means success, and setResult(1) tells the caller the album
							// changed. Other codes show a mapped message. A bad JSON body is
							// reported as no network.
							if (error == 1) {
								activity.setResult(1);// 改变成功，回传1。
								// The stored file is deleted before removeItem takes the item out
								// of the list; in the other order position would point at a
								// different photo.
								if (!TextUtils.isEmpty(photos.get(position).getLinkUrl())) {// 为在线图片。
									OssStorage.getInstance(activity).delete(photos.get(position).getLinkUrl());// 从oss删除对应图片。
								}
								removeItem(position);
								activity.showToast(activity.getString(R.string.mail_delete_succeed));
							} else {
								activity.showMsgDialog(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							activity.showToast(activity.getString(R.string.no_network));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Any transport failure is shown as no network, the same as an unparsable
						// body.
						activity.showToast(activity.getString(R.string.no_network));
					}
				});
	}

	/**
	 * id is the photo's server id (the caller passes its title field) and title is the new caption
	 * text.
	 */
	private void updatePhotoTitle(String id, final String title, final int position, final TextView textView) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("id", id);
		params.put("uid", UserAccount.getCurrent(context).getUid());
		params.put("title", title);
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(context, params, true));
		http.get("https://api.example/appserver/oflinefile/updateoflinefile.jsp", params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							org.json.JSONObject jsonObject = new org.json.JSONObject(t.toString());
							int error = jsonObject.getInt("error");
							if (error == 1) {
								activity.setResult(1);// 改变成功，回传1。
								// Updates both the model and the visible caption, so the page
								// shows the new text without reloading.
								photos.get(position).setSubtitle(title);
								textView.setText(title);
								activity.showToast(activity.getString(R.string.mail_group_data_modify_succeed));
							} else {
								activity.showMsgDialog(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							activity.showToast(activity.getString(R.string.no_network));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						activity.showToast(activity.getString(R.string.no_network));
					}
				});
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	/**
	 * Casts the container to ViewPager to remove the page view that instantiateItem added.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Parcelable saveState() {
		// No paging state is saved, so nothing is restored for this adapter after recreation.
		return null;
	}
}
