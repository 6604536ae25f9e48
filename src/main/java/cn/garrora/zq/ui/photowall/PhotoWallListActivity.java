/*
 * Pages full-screen through the photo list handed over by PhotoWallActivity, showing the current
 * photo's title and tracking its index in currentPosition. Edit swaps the bottom bar for a text
 * field and, on OK, updates the title locally and through modifyGarrery. Delete asks for
 * confirmation, evicts the cached image, calls removeGarrery, removes the item locally and closes
 * the screen once the list is empty. The title bar menu offers forwarding and saving to the phone;
 * both copy the cached image file to local storage. A PHOTO_TYPE extra hides edit and delete.
 */
package cn.garrora.zq.ui.photowall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoWallPagerAdapter;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.vcard.SelectVcardActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.widget.BanEmojiEditText;
import cn.garrora.zq.widget.HackyViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.dalvitec.support.util.YiFileUtils;
import com.dalvitec.support.util.YiImageUtil;
import com.dalvitec.support.widget.ActionSheet;

import java.io.File;
import java.util.List;

/** 单个照片墙*/
public class PhotoWallListActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener
{
	private HackyViewPager pager;
	private List<GalleryWall> photos;
	private PhotoWallPagerAdapter pagerAdapter;
	private TextView nameTextView;
	private LinearLayout bottomLayout;
	//重命名
	private LinearLayout editLayout;
	private BanEmojiEditText nameEditText;
	/**
	 * Index into photos used by rename, delete and the menu; kept in step by onPageSelected and
	 * clamped after a delete.
	 */
	private int currentPosition;
	private ImageView editImageView, deleteImageView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_photo_wall_list);
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected void onXmppFlag(ZQXmppFlag flag)
	{
		
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews()
	{
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.str_mine_phone_wall);
		//左标题栏按钮图片
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		//右标题栏按钮图片
		setTitleBarRightImageBtnSrc(R.drawable.nav_menu_selector);
		
		editImageView = (ImageView)findViewById(R.id.editImageView);
		deleteImageView = (ImageView)findViewById(R.id.deleteImageView);
		
		// Any PHOTO_TYPE extra (PhotoWallActivity forwards 1) hides editing and deleting.
		if(getIntent().hasExtra("PHOTO_TYPE")){
			editImageView.setVisibility(View.GONE);
			deleteImageView.setVisibility(View.GONE);
		}
		
		pager = (HackyViewPager)findViewById(R.id.wallViewPager);
		nameTextView = (TextView)findViewById(R.id.photoNameTextView);
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		
		editLayout = (LinearLayout)findViewById(R.id.editLayout);
		nameEditText = (BanEmojiEditText)findViewById(R.id.photoNameEditView);
		
		// List and start index come from the "photoList" and "position" extras; position defaults
		// to 0.
		photos = (List<GalleryWall>)getIntent().getSerializableExtra("photoList");
        pagerAdapter = new PhotoWallPagerAdapter(PhotoWallListActivity.this,photos);
        pager.setAdapter(pagerAdapter);
        currentPosition = getIntent().getIntExtra("position", 0);
        pager.setCurrentItem(currentPosition);
        
		// The page listener is attached after setCurrentItem, so the first title has to be set
		// here directly.
		nameTextView.setText(photos.get(currentPosition).getTitle());
        
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageSelected(int position)
			{
				currentPosition = position;
				nameTextView.setText(photos.get(position).getTitle());
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2)
			{
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
				
			}});
	}

	@Override
	public void processHandlerMessage(Message msg)
	{
		
	}
	
	@Override
	public void onTitleBarLeftImgBtnClick(View view)
	{
		super.onTitleBarLeftImgBtnClick(view);
		finish();
	}
	
	@Override
	public void onTitleBarRightImgBtnClick(View view)
	{
		super.onTitleBarRightImgBtnClick(view);
		ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())
		.setCancelButtonTitle(getString(R.string.cancle))
		.setOtherButtonTitles(getString(R.string.str_menu_retweet),getString(R.string.save_to_phone))
		.setCancelableOnTouchOutside(true)
		.setListener(PhotoWallListActivity.this)
		.show();	
	}
	
	public void onEditClick(View v){
		editLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		// The edit field starts with the title currently shown.
		nameEditText.setText(nameTextView.getText());
	}
	
	public void onOKClick(View v){
		editLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		// The new title is applied to the label and to the list item, then sent to the server by
		// photo id.
		nameTextView.setText(nameEditText.getText().toString());
		photos.get(currentPosition).setTitle(nameEditText.getText().toString());
		
		ZQXmppSDK.getInstance().modifyGarrery(photos.get(currentPosition).getId(),nameEditText.getText().toString());//修改照片名称
	}
	
	public void onDeleteClick(View v){
		showMsgDialog(getString(R.string.tip),getString(R.string.delete_photo_tip) , getString(R.string.str_cancel), getString(R.string.str_ok), 
				new View.OnClickListener(){
					@Override
					public void onClick(View v){
						 
					}
				},new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Confirm handler; the cancel listener above does nothing.
					if(photos.size() > 0){
						// The cached copies are evicted under the same url key that the pager and
						// the menu use, and only when the photo has a url.
						if(!TextUtils.isEmpty(photos.get(currentPosition).getUrl())){
							String photoUrl = OssStorage.getInstance(PhotoWallListActivity.this).getPhotoUrl(photos.get(currentPosition).getUrl());
							MemoryCacheUtils.removeFromCache(photoUrl, ImageLoader.getInstance().getMemoryCache());
							DiskCacheUtils.removeFromCache(photoUrl, ImageLoader.getInstance().getDiskCache());
						}
						ZQXmppSDK.getInstance().removeGarrery(photos.get(currentPosition).getId());//删除指定照片
						// Removed locally after the server call, and the adapter is told the page
						// count changed.
						photos.remove(currentPosition);
						pagerAdapter.notifyDataSetChanged();
						if(photos.size() > 0){
							// 删除的是最后一张时，指向新的最后一张
							if(currentPosition >= photos.size()){
								currentPosition = photos.size() - 1;
							}
							nameTextView.setText(photos.get(currentPosition).getTitle());
						}else{
							// No photos left, so the screen closes.
							finish();
							bottomLayout.setVisibility(View.GONE);
						}
					}
				}	  
		});
	}

	@Override
	protected void initDatas()
	{
		
	}

	@Override
	protected void installListeners()
	{
		
	}

	@Override
	protected void uninstallListeners()
	{
		
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle)
	{
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index)
	{
		// Both actions copy the visible photo from the disk cache, under the url its page loaded
		// (PhotoWallPagerAdapter), to a timestamped png path under the store path's "zq/" folder.
		final String imageUrl = OssStorage.getInstance(this).getPhotoUrl(photos.get(currentPosition).getUrl());
		final String path = YiFileUtils.getStorePath() + "zq/" + System.currentTimeMillis() + ".png";
		switch(index){
		case 0:
			try{
				// Forwarding copies synchronously on the UI thread, then reads the copy's size:
				// whpath[0] is the width and whpath[1] the height.
				PhotoUtils.copyFileByChannel(ImageLoader.getInstance().getDiskCache().get(imageUrl), new File(path));
				Intent intent_m = new Intent(PhotoWallListActivity.this,SelectVcardActivity.class);
				int[] whpath = YiImageUtil.getImageWidhtHeightFromFilePath(path);
				ZQMessage zqMsg = new ZQMessage();
				
				System.out.println("path:" + path);
				System.out.println("path wi:" + whpath[0]);
				System.out.println("path hei:" + whpath[1]);
				
				ZQXmppLog.getInstance().i("path:" + path);
				ZQXmppLog.getInstance().i("path wi:" + whpath[0]);
				ZQXmppLog.getInstance().i("path hei:" + whpath[1]);
				
				// Builds an image message whose "url" and "isPhoneRetSweet" both hold the local
				// copy's path; it is passed as text in "content".
				zqMsg.setType(ZQMessage.MsgType.IMAGE);
				zqMsg.addParam("width", whpath[0] + "");
				zqMsg.addParam("height", whpath[1] + "");
				zqMsg.addParam("url", path);
				zqMsg.addParam("isPhoneRetSweet", path);
				intent_m.putExtra("content", zqMsg.toString());
				intent_m.putExtra("isSubscribe", false);
				intent_m.putExtra("isRetweet", true); //是否转发
				intent_m.putExtra("isPhoneWall", true); //是否是从相册转发
				startActivity(intent_m);
        		}catch(Exception e){
        				e.printStackTrace();
        		}
			break;
		case 1:
			// The copy runs on the SDK background executor. Once it has written the file, the media
			// scan is requested for the same path so the gallery can list the file.
			ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
				@Override
				public void run() {
					// The copy returns whether it succeeded; the toast and broadcast must then run
					// on the UI thread.
					final boolean saved = PhotoUtils.copyFileByChannel(ImageLoader.getInstance().getDiskCache().get(imageUrl), new File(path));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure only an error toast is shown; no scan is requested.
							if (!saved) {
								showToast(getString(R.string.mail_df_unsucceed));
								return;
							}
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + path)));
							showToast(getResources().getString(R.string.picture_save_success)
									+ path + getResources().getString(R.string.picture_save_success_path));
						}
					});
				}
			});
			break;
		}
	}
}
