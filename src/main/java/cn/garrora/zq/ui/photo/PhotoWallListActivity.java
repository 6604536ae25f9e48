/*
 * Shows the photos handed over by the wall screen as swipeable full-screen pages, opening at the
 * tapped position and tracking the page in view. The title bar's image button opens a one-item
 * action sheet whose only choice saves the current photo. Saving copies the image loader's
 * disk-cached copy of that photo's remote URL into the save folder on a task pool. publishable
 * records whether the opener marked the wall as another user's, and public getters expose it and
 * the pager.
 */
package cn.garrora.zq.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoWallPageAdapter;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.entity.PhotoWallItem;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.widget.HackyViewPager;

import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoWallListActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener {

	private HackyViewPager pager;
	private PhotoWallPageAdapter pageAdapter;
	private List <PhotoWallItem> photos;
	
	/**
	 * Index of the page in view; it starts from the position extra, is updated in onPageSelected,
	 * and picks the photo to save.
	 */
	private int currentPosition;
	private InputMethodManager inputMethodManager;
	private boolean publishable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photowall_list);
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initViews() {
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.me_photo);
		setTitleBarLeftBtnText(getString(R.string.back));
		// The text button is hidden and an image button is set as the menu; its clicks go to
		// onTitleBarRightImgBtnClick.
		hideTitleBarRightBtn(); 
		setTitleBarRightImageBtnSrc(R.drawable.nav_menu_selector);
		inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Only the presence of PHOTO_TYPE matters: the wall screen adds it for another user's
		// wall, which makes publishable false.
		if (getIntent().hasExtra("PHOTO_TYPE")){
			publishable = false;
		}else {
			publishable = true;
		}
		pager = (HackyViewPager)findViewById(R.id.wallViewPager);
		photos = (List<PhotoWallItem>)getIntent().getSerializableExtra("photoList");
		// Without the extra, an empty list keeps the adapter and the index lookups working.
		if (photos == null) photos = new ArrayList<PhotoWallItem>();
		pageAdapter = new PhotoWallPageAdapter(this, photos);
		pager.setAdapter(pageAdapter);
		currentPosition = getIntent().getIntExtra("position", 0);
		// Opens on the tapped cell's index, and the default of 0 shows the first photo.
		pager.setCurrentItem(currentPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			} 
        	
        });
	}

	@Override
	public void onTitleBarRightImgBtnClick(View v) {
		super.onTitleBarRightImgBtnClick(v);
		ActionSheet.createBuilder(this, getSupportFragmentManager())
					.setCancelButtonTitle(getString(R.string.cancel))
					.setOtherButtonTitles( new String[]{getString(R.string.save_to_phone)}).setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	@Override
	public void processHandlerMessage(Message msg) {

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

	public boolean isPublishable() {
		return publishable;
	}

	public HackyViewPager getPager() {
		return pager;
	}

	private void loadPhotos(String uid, String pageSize, String pageOffset) {
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://photo-api.example/server/oflinefile/getoflinefile.jsp",PhotoWallItem.paramsForPage(PhotoWallListActivity.this, uid, pageSize, pageOffset), new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject rs = new JSONObject(t.toString());
					int error = rs.getInt("error");
					if (error == 1){
						JSONArray photoObjs = rs.getJSONArray("listOflineFile");
						photos.addAll(PhotoWallItem.listFromJson(photoObjs));
						//如果1个以上,进行首尾重复
						if (photos.size() > 1){
							photos.add(0, photos.get(photos.size()-1));
							photos.add(photos.size(), photos.get(1));
						}
						pageAdapter.notifyDataSetChanged();
						showToast("succeed!photoNum:");
					}else{
						showToast(ErrorMessages.getErrorMessage(error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
			}
		});
		
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		if (index == 0) {
			// Index 0 is the save-to-phone choice. The URL comes from the photo's link through
			// OssStorage, and the file is named from the current milliseconds, as
			// savePath/<millis>.png.
			final String url = OssStorage.getInstance(this).getUrl(photos.get(currentPosition).getLinkUrl());
			final String targetPath = StoragePaths.savePath + "/"+System.currentTimeMillis()+ ".png";
			// A photo whose selected flag is set is refused with a toast instead of being saved.
			if (photos.get(currentPosition).isSelected()) {
				showToast(R.string.publish_photo_error);
			} else {
				// The copy runs on the task pool from the image loader's disk cache. The
				// media-scan broadcast lets gallery apps list the new file. The toast shows once
				// the copy has finished.
				YiTaskPool.getInstance().execute(new YiTaskItem(
						new YiTaskListener() {
							// Carries the copy result from get to update; it stays false when
							// copyFileByChannel reports failure, so only a successful copy is sent
							// to the media scanner and reported with its path.
							private boolean saved;

							@Override
							public void get() {
								File sourceFile = ImageLoader.getInstance().getDiscCache().get(url);
								saved = PhotoUtils.copyFileByChannel(sourceFile, new File(targetPath));
								if (saved) {
									sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.parse("file://" + targetPath)));
								}
							}

							@Override
							public void update() {
								if (!saved) {
									showToast(R.string.mail_df_unsucceed);
									return;
								}
								showToast(getResources().getString(R.string.mail_save_photo_picture,
										targetPath));
							}
						}));
			}
		} 
	}
	
}
