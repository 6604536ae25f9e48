/*
 * Lists local photo albums grouped by folder, with a "recent photos" entry pinned first, and opens
 * CurrentPhotoActivity for the album that was tapped. The album's ListNode is passed as the
 * "photoList" extra, and its children become the photo grid there.
 */
package cn.garrora.zq.ui.photowall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.AlbumAdapter;
import cn.garrora.zq.entity.ListNode;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.photo.LocalPhotoManager;

import java.io.Serializable;
import java.util.List;

/**
 * 相册列表
 */
public class PhotoSelectActivity extends CustomTitleActivity {

	private ListView albumList;
	private List<ListNode> albums;
	private AlbumAdapter albumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo_select);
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
		this.setTitle(R.string.select_photo_album);
		this.setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);

		albumList = (ListView) findViewById(R.id.photoListView);
		albums = LocalPhotoManager.getInstance(this).groupImagesByFolder();
		ListNode recent = new ListNode();
		recent.setName("最近照片");
		recent.setChildren(LocalPhotoManager.getInstance(this).loadRecentImages());
		// Inserting at index 0 keeps recent photos first, and list positions still map one-to-one
		// onto albums, including this entry.
		albums.add(0, recent);
		albumAdapter = new AlbumAdapter(this, albums);
		albumList.setAdapter(albumAdapter);
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent();
				// The ListNode is sent whole, so CurrentPhotoActivity reads both the album's name
				// and its children from it.
				intent.putExtra("photoList", (Serializable) albums.get(position));
				intent.setClass(PhotoSelectActivity.this, CurrentPhotoActivity.class);
				startActivity(intent);
				// This screen closes itself; the back button in CurrentPhotoActivity starts a new
				// instance, which rebuilds the albums from LocalPhotoManager.
				finish();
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
	 * 左上角返回键
	 */
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		// Back simply finishes this screen, returning to whatever started it.
		this.finish();
	}
}
