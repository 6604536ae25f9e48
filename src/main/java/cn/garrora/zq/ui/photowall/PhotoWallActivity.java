/*
 * Shows a user's gallery photos in a pull-to-refresh grid. Pages of 21 are fetched through the SDK
 * on its background executor, and the results are applied on the handler thread in
 * processHandlerMessage. Pulling down reloads from offset zero and replaces the list, while
 * pulling up appends the next page. Tapping a photo either returns its url as an "oss_key" result
 * (PHOTO_TYPE 2) or opens PhotoWallListActivity with the whole list. The title bar's add button
 * opens an action sheet to pick a photo or take one with the camera, and the camera target uri is
 * kept across activity recreation.
 */
package cn.garrora.zq.ui.photowall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PhotoWallGridAdapter;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.PhotoUtils;
import cn.garrora.zq.util.ListRefreshHelper;
import cn.garrora.util.NetworkUtils;

import com.dalvitec.support.widget.ActionSheet;
import com.lee.pullrefresh.lib.PullToRefreshBase;
import com.lee.pullrefresh.lib.PullToRefreshGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 照片墙*/
public class PhotoWallActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener
{
	private PullToRefreshGridView gridView;
	/**
	 * Shared by the adapter and the handler: the same list is cleared or appended to in
	 * processHandlerMessage and then the adapter is notified.
	 */
	private ArrayList<GalleryWall> photos;
	private PhotoWallGridAdapter adapter;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Request codes for onActivityResult and handler message codes; each constant has a distinct
	 * value, so the two groups cannot be confused.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK_PHOTO = 2;
	private static final int MSG_LOAD_SUCCESS = 3;
	private static final int MSG_LOAD_FAILED = 4;
	
	/**
	 * File the camera writes into; it is saved in onSaveInstanceState so the result can still be
	 * located if the activity is recreated while the camera is open.
	 */
	private Uri cameraUri;
	
	/**
	 * Page size and offset base: offset is PAGE_SIZE * pageIndex, so page 2 starts at item 42.
	 */
	private final static int PAGE_SIZE = 21;
	private View emptyView;
	private TextView emptyTextView;
	private String userId;
	
	/**
	 * Changed only inside the background runnable in loadPhotos, and read by the handler to decide
	 * when to show the empty view.
	 */
	private int pageIndex = 0;
	/**
	 * Set by the refresh listener just before loadPhotos; true means pull-down (restart at page 0
	 * and replace the list), false means pull-up (append).
	 */
	private boolean refreshing = false;
	//当intent中的PHOTO_TYPE为2时，点击相片，返回一个oss_key，否则进入照片墙
	private int photoType = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_user_photo_wall);
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			// Restores the camera target saved in onSaveInstanceState.
			cameraUri = savedInstanceState.getParcelable("cameraUri");
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraUri", cameraUri);
	}
	

	@Override
	protected void onXmppFlag(ZQXmppFlag flag)
	{
		
	}

	@Override
	protected void initViews()
	{
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.str_mine_phone_wall);
		//左标题栏按钮图片
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		//右标题栏按钮文字
		if(!getIntent().hasExtra("PHOTO_TYPE")){
			// The add button is shown only when no PHOTO_TYPE extra was passed; with the extra,
			// photoType takes its value (0 if it is not an int) and stays -1 otherwise.
			setTitleBarRightBtnText(getString(R.string.add));
		}else {
			photoType = getIntent().getIntExtra("PHOTO_TYPE", 0);
		}
				
		gridView = (PullToRefreshGridView)findViewById(R.id.photoGridView);
		emptyView = findViewById(R.id.emptyView);
		emptyTextView = (TextView)findViewById(R.id.emptyTextView);
		emptyTextView.setText(R.string.photo_wall_null);
		ListRefreshHelper.initPullToRefresh(this, gridView);
		photos = new ArrayList<GalleryWall>();
		
		//无网状态
	    if (!NetworkUtils.isNetworkAvailable(this)) {
	    	emptyTextView.setText(R.string.no_network);
	    	emptyView.setVisibility(View.VISIBLE);
	        gridView.setVisibility(View.GONE);
	    }
	    //未登陆状态
	    if (!ZQXmppSDK.getInstance().isAuthed()) {
	    	emptyTextView.setText(R.string.have_connected);
	        emptyView.setVisibility(View.VISIBLE);
	        gridView.setVisibility(View.GONE);
	    }else if (NetworkUtils.isNetworkAvailable(this)) {
	        emptyView.setVisibility(View.GONE);
	        gridView.setVisibility(View.VISIBLE);
	    }
	}
	

	@Override
	protected void onResume()
	{
		// Every resume triggers a pull-down refresh, so returning from upload or detail screens
		// reloads from page 0.
		gridView.doPullRefreshing(true,0);
		super.onResume();
	}


	@Override
	public void processHandlerMessage(Message msg)
	{
		switch(msg.what)
		{
			case MSG_LOAD_SUCCESS:
				// On a pull-down the old items are dropped so the first page replaces the list
				// instead of being appended.
				if(refreshing){
					ZQXmppLog.getInstance().v("mList size 1-->" + photos.size());
					photos.clear();
					ZQXmppLog.getInstance().v("mList size 2-->" + photos.size());
				}
				@SuppressWarnings("unchecked")
				ArrayList<GalleryWall> wallist = (ArrayList<GalleryWall>)msg.obj;
				photos.addAll(wallist);
				ZQXmppLog.getInstance().v("mList size 3-->" + photos.size());
				// The empty view appears only when the first page came back empty; an empty later
				// page keeps the grid visible.
				if(photos.size() == 0 && pageIndex == 0){
					emptyView.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.GONE);
				}else {
					emptyView.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				}				
				adapter.notifyDataSetChanged();
				updateRefreshTime();
				// Both completion calls are made because either pull direction may have started
				// the load.
				gridView.onPullDownRefreshComplete();
				gridView.onPullUpRefreshComplete();
				break;
			case MSG_LOAD_FAILED:
				gridView.onPullDownRefreshComplete();
				gridView.onPullUpRefreshComplete();
				// A failed load shows the empty view and hides the grid, even if photos are
				// already listed.
				emptyView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);
				break;
		}
	}
	

	@Override
	protected void initDatas()
	{
		updateRefreshTime();
		// The adapter is built around the same photos list that processHandlerMessage fills.
		adapter = new PhotoWallGridAdapter(this, photos);
		gridView.getRefreshableView().setAdapter(adapter);
		// A "UID" extra selects whose wall to load; otherwise the logged-in user's wall is loaded.
		if(getIntent().hasExtra("UID")){
			userId = getIntent().getStringExtra("UID");
		}else{
			userId = ZQXmppSDK.getInstance().getUserId();
		}
		
	}

	@Override
	protected void installListeners()
	{
		gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Picker mode: the tapped photo's url is returned as "oss_key" and the screen
				// closes.
				if(photoType == 2){
					Intent data = new Intent();
					data.putExtra("oss_key", photos.get(position).getUrl());
					setResult(RESULT_OK,data);
					finish();
				}else {
					Intent intent = new Intent();
					intent.putExtra("position", position);
					// PhotoWallListActivity reads these back as "position" and the serializable
					// "photoList".
					intent.putExtra("photoList", photos);
					if(getIntent().hasExtra("PHOTO_TYPE")){
						// Forwarded as 1 so the detail screen hides its edit and delete buttons.
						intent.putExtra("PHOTO_TYPE", 1);
					}
					intent.setClass(PhotoWallActivity.this, PhotoWallListActivity.class);
					startActivity(intent);
				}
			}
		});
		
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView)
			{
				refreshing = true;
				loadPhotos();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView)
			{
				refreshing = false;
				loadPhotos();
			}
		});
	}

	@Override
	protected void uninstallListeners()
	{
		
	}
	
	@Override
	public void onTitleBarRightBtnClick(View view)
	{
		super.onTitleBarRightBtnClick(view);
		ActionSheet.createBuilder(getApplicationContext(), getSupportFragmentManager())
		.setCancelButtonTitle(getString(R.string.cancle))
		.setOtherButtonTitles(getString(R.string.select_photo), getString(R.string.take_photo))
		.setCancelableOnTouchOutside(true)
		.setListener(PhotoWallActivity.this)
		.show();	
	}
	
	@Override
	public void onTitleBarLeftImgBtnClick(View view)
	{
		super.onTitleBarLeftImgBtnClick(view);
		finish();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle)
	{
		
	}
	
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index)
	{
		switch(index)
		{
			// Indexes follow the button title order: 0 is select photo, 1 is take photo.
			case 0:
				Intent intent= new Intent(PhotoWallActivity.this, CurrentPhotoActivity.class);
				startActivity(intent);
				break;
			case 1:
				// A fresh cache uri is stored before capture so onActivityResult can find or
				// delete the file.
				cameraUri = PhotoUtils.createCacheImageUri();
				PhotoUtils.captureImage(this,cameraUri, REQUEST_CAMERA);
				break;
		}
	}
	
	public void loadPhotos(){
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable(){

			@Override
			public void run()
			{
				// Runs on the background executor: a pull-up moves from page 0 to 1 (offset 21),
				// while a pull-down increments and then resets to 0 (offset 0).
				pageIndex++;
				if(refreshing) pageIndex = 0;
				ZQXmppSDK.getInstance().getGarrery(true,userId,PAGE_SIZE, PAGE_SIZE * pageIndex, new GalleryWall.ZQGallerWallListener(){

					@Override
					public void onSuccess(List<GalleryWall> photos)
					{
						// Results are posted to the handler so all list and view changes happen in
						// processHandlerMessage on the UI thread.
						Message msg = Message.obtain();
						msg.obj = photos;
						msg.what = MSG_LOAD_SUCCESS;
						getHandler().sendMessage(msg);
					}

					@Override
					public void onFailed()
					{
						getHandler().sendEmptyMessage(MSG_LOAD_FAILED);
					}});
			}});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Intent intent = null;
		File file = null;
		String photoPath = null;
		switch(requestCode)
		{
		/** 拍照*/
		case REQUEST_CAMERA :
			if(resultCode == RESULT_OK){
				// The captured file path is carried in a ListNode's description to
				// UpoladImageActivity.
				photoPath = PhotoUtils.getFilePath(this, cameraUri);
				ListNode photo = new ListNode();
				photo.setDescription(photoPath);
				intent = new Intent();
				intent.setClass(PhotoWallActivity.this,UpoladImageActivity.class);
				intent.putExtra("photo", photo);
				startActivity(intent);
			}else{
				// On cancel or failure the partly written camera file is deleted and the uri
				// cleared.
				if(cameraUri != null){
					photoPath = PhotoUtils.getFilePath(this, cameraUri);
					file = new File(photoPath);
					if (file.exists()) file.delete();
					cameraUri = null;
				}
			}
			break;
		/** 本地照片*/
		case REQUEST_PICK_PHOTO:
			if (resultCode == RESULT_OK){
				if(data!=null){   
					Bitmap bitmap = null;
					// The picked image arrives as a Bitmap in the "data" extra and is passed on as
					// "photoBmp".
					bitmap = data.getParcelableExtra("data");
					intent = new Intent();
					intent.setClass(PhotoWallActivity.this,UpoladImageActivity.class);
					intent.putExtra("photoBmp", bitmap);
					startActivity(intent);
				} 
			}
			// Whatever the result, any leftover camera file is deleted after a pick.
			if(cameraUri != null){
				photoPath = PhotoUtils.getFilePath(this, cameraUri);
				file = new File(photoPath);
				if (file.exists()) file.delete();
				cameraUri = null;
			}
			break;
		}
	}
	
	private void updateRefreshTime()
	{
		String label = formatTime(System.currentTimeMillis());
		gridView.setLastUpdatedLabel(label);
	}
	
	private String formatTime(long time)
	{
		// A zero time gives an empty label; any other time is formatted as month-day hour:minute.
		return 0L == time ? "" : timeFormat.format(new Date(time));
	}
}
