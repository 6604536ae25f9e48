/*
 * Lists the user's own tags and opens TagSelectionActivity to edit them. On each resume it asks
 * the SDK for the tags, passing isContact as whether the session is authenticated. The listener
 * posts the list as what 0, and the handler refills selectedTags in place, pushes the tags to the
 * vCard through updateVcard and refreshes the TagGridAdapter that shares the list. The plus button
 * sends the current list with TYPE 1 and a VcardBean under LIST/TAGS, the extras
 * TagSelectionActivity's edit mode reads.
 */
package cn.garrora.zq.ui.tag;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.TagGridAdapter;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import java.util.ArrayList;
import java.util.List;

public class TagSettingActivity extends CustomTitleActivity {
	private ListView tagListView;
	private List<TagBean> selectedTags;
	private TagGridAdapter tagAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_tag_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case 0:
			List<TagBean> list = (List<TagBean>) msg.obj;
			// Refilled in place rather than replaced, because the adapter holds this same list
			// object.
			selectedTags.clear();
			if (list.size() > 0) {
				System.out.println("tid" + list.get(0).getTid());
				System.out.println("fid" + list.get(0).getFid());
			}
			selectedTags.addAll(list);

			// Each successful load writes the fetched tag list to the vCard under the SDK's user
			// id.
			VcardBean bean = new VcardBean();
			bean.setTagList(list);
			String formatePhone = ZQXmppSDK.getInstance().getUserId();
			ZQXmppSDK.getInstance().updateVcard(this, bean,
					formatePhone);

			tagAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	@Override
	protected void initViews() {
		setTitle(R.string.str_mine_lable_setting);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightImageBtnSrc(R.drawable.bt_nav_plus);
		// Created here because initDatas hands this list to TagGridAdapter.
		selectedTags = new ArrayList<TagBean>();
		tagListView = (ListView) findViewById(R.id.tagSettingLv);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from TagSelectionActivity reloads the list.
		if (ZQXmppSDK.getInstance().isAuthed()) {
			loadTags(true);
		} else {
			loadTags(false);
		}
	}

	public void loadTags(boolean isContact) {
		ZQXmppSDK.getInstance().getMyTag(isContact, new TagBean.ZQTagListener() {

			@Override
			public void onTagBeans(List<TagBean> objs) {
				Message msg = Message.obtain();
				msg.obj = objs;
				msg.what = 0;
				getHandler().sendMessage(msg);
			}

			// On failure nothing is posted, and the list keeps its last contents.
			@Override
			public void onFailed() {
			}
		});
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}
	
	/**
	 * 新增标签
	 */
	@Override
	public void onTitleBarRightImgBtnClick(View v) {
		super.onTitleBarRightImgBtnClick(v);
		Intent intent = new Intent();
		intent.putExtra("TYPE", 1);
		Bundle bundle = new Bundle();
		VcardBean vcardBean = new VcardBean();
		// The VcardBean carries the current list as TAGS; with TYPE 1, TagSelectionActivity marks
		// these tags as already selected.
		vcardBean.setTagList(selectedTags);
		bundle.putSerializable("TAGS", vcardBean);
		intent.putExtra("LIST", bundle);
		intent.setClass(TagSettingActivity.this, TagSelectionActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void initDatas() {
		tagAdapter = new TagGridAdapter(this, selectedTags, 0, TagGridAdapter.TYPE_VIEW);
		tagListView.setAdapter(tagAdapter);
	}
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}
}
