/*
 * Shows a grid of photos from one album, or recent images when no album is passed, and lets the
 * user check at most five of them. The grid's click listener keeps each ListNode's checked flag in
 * step with selectedPhotos. Done either returns the selection to the caller when the "flag" extra
 * is 1, or forwards it to UpoladImageActivity.
 */
package cn.garrora.zq.ui.photowall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PickPhotoAdapter;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.photo.LocalPhotoManager;

import java.util.ArrayList;

/**
 * 某本相册下的图片列表
 */
public class CurrentPhotoActivity extends CustomTitleActivity {

	private GridView photoGrid;
	private PickPhotoAdapter adapter;
	private ArrayList<ListNode> photos;
	private ArrayList<ListNode> selectedPhotos;
	/**
	 * 1 returns the selection as a result; any other value, including 0 when "flag" is absent,
	 * opens UpoladImageActivity.
	 */
	private int resultMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_current_photo);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		this.setTitle(R.string.current_photo);
		this.setTitleBarRightBtnText(getString(R.string.add));
		this.setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		this.setTitleBarRightBtnText(getString(R.string.done));
		
		photoGrid = (GridView) findViewById(R.id.photoGridView);
		selectedPhotos = new ArrayList<ListNode>();
		if (getIntent().hasExtra("photoList")) {
			ListNode album = (ListNode) getIntent().getSerializableExtra("photoList");
			photos = album.getChildren();
			// The album name replaces the current_photo title set above.
			setTitle(album.getName());
		} else {
			photos = LocalPhotoManager.getInstance(this).loadRecentImages();
		}
		if(getIntent().hasExtra("flag"))
			resultMode = getIntent().getIntExtra("flag", 0);
		
		adapter = new PickPhotoAdapter(this, photos);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Unchecking always works. With five photos already selected, a sixth tap shows
				// the toast and returns without redrawing the grid.
				if (photos.get(position).isChecked()) {
					photos.get(position).setChecked(false);
					selectedPhotos.remove(photos.get(position));
				} else {
					if (selectedPhotos.size() >= 5) {
						showToast("最多选择5张图片");
						return;
					} else {
						selectedPhotos.add(photos.get(position));
						photos.get(position).setChecked(true);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	protected void initDatas() {

	}
	
	/**
	 * 右上角确定键
	 */
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		Intent intent=new Intent();
		// The "photoList" extra carries selectedPhotos in both modes.
		intent.putExtra("photoList", selectedPhotos);
		if(resultMode==1)
		{
			this.setResult(RESULT_OK, intent);
		}else{
			intent.setClass(this, UpoladImageActivity.class);
			this.startActivity(intent);
			
		}
		this.finish();
	}
	
	/**
	 * 左上角返回键，回到相册列表
	 */
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		// Starts a fresh album list instead of simply finishing, because PhotoSelectActivity
		// finishes itself when it opens this screen.
		startActivity(new Intent(this, PhotoSelectActivity.class));
		this.finish();
	}
	
}
