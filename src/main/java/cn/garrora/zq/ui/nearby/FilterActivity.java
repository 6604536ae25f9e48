/*
 * Lets the user choose a gender and at most one interest tag, then hands them back to the caller
 * as a "gender" extra and an optional "tag" extra. initViews builds the tag list with a gender
 * RadioGroup header, and initDatas starts two tag requests whose callbacks post handler messages.
 * processHandlerMessage then appends each returned tag group to allTags on the main thread. The
 * Done button only reads selectedTags, which is shared with TagAdapter.
 */
package cn.garrora.zq.ui.nearby;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.TagAdapter;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends CustomTitleActivity{
	
	/**
	 * Handler message codes: both success codes carry the returned List<TagBean> in obj, while the
	 * failure code carries nothing.
	 */
	private final static int MSG_RECOMM_TAG = 0x01;
	private final static int MSG_HOT_TAG = 0x02;
	private final static int MSG_TAG_FAILED = 0x03;
	/**
	 * Passed as the first argument of both the hot-tag and recommended-tag requests.
	 */
	private final static int TAG_PAGE_SIZE = 6;
	
	private ListView filterListView;
	private RadioGroup filterGroup;
	private TextView emptyTextView;
	private View emptyView;
	
	private TagAdapter adapter;
	
	private List<TagBean> allTags;
	/**
	 * Handed to TagAdapter in initViews; this class never adds to it and only reads it in
	 * onTitleBarRightBtnClick.
	 */
	private List<TagBean> selectedTags;
	
	/** 性别筛选：2 不限，1 男，0 女 */
	private int gender = 2;
	
	/**
	 * Counts MSG_TAG_FAILED messages for the current load and is reset in initDatas, so the
	 * no-network toast needs both requests to fail.
	 */
	private int failedTagRequests = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		// With two requests in flight, the first failure is only counted; the second one brings
		// the count to 2, closes the loading dialog and shows the toast. If the other request
		// succeeded, its message has already closed the dialog.
		if(msg.what == MSG_TAG_FAILED){
			if(++failedTagRequests == 2){
				LoadingDialog.getInstance().dismiss();
				showToast(getString(R.string.no_network));
			}
			return;
		}
		// Each success becomes one titled group whose subtags are the returned list; groups are
		// added in arrival order, so hot and recommended tags can appear in either order.
		String tagTitle = "";
		switch(msg.what){
		case MSG_HOT_TAG:
			tagTitle = getString(R.string.hot_tag);
			break;
		case MSG_RECOMM_TAG:
			tagTitle = getString(R.string.recomm_tag);
			break;
		}
		TagBean tag = new TagBean();
		tag.setFname(tagTitle);
		tag.setSubtags((List<TagBean>)msg.obj);
		allTags.add(tag);
		adapter.notifyDataSetChanged();
		// The list is made visible here even if initViews hid it because the network check failed.
		filterListView.setVisibility(View.VISIBLE);
		//取消菊花
		LoadingDialog.getInstance().dismiss();
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
		
	}

	@Override
	@SuppressLint("InflateParams") 
	protected void initViews() {
		this.setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		this.setTitle(R.string.filter);
		this.setTitleBarRightBtnText(getString(R.string.done));
		emptyView = findViewById(R.id.emptyView);
		emptyTextView = (TextView)findViewById(R.id.emptyTextView);
		selectedTags = new ArrayList<TagBean>();
		filterListView = (ListView)findViewById(R.id.filterListView);
		// Sets only the initial visibility; initDatas can still hide the list again when the SDK
		// session is not authenticated.
		if(NetworkUtils.isNetworkAvailable(this)){
			emptyView.setVisibility(View.GONE);
			filterListView.setVisibility(View.VISIBLE);
		}else{
			emptyTextView.setText(R.string.no_network);
			filterListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		allTags = new ArrayList<TagBean>();

		adapter = new TagAdapter(this, allTags, selectedTags, 3);
		View view = LayoutInflater.from(this).inflate(R.layout.include_filter_title, null);
		filterGroup = (RadioGroup)view.findViewById(R.id.filterGroup);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set; checking unlimitedBtn matches the default gender
		// of 2.
		filterListView.addHeaderView(view);
		filterGroup.check(R.id.unlimitedBtn);
		filterListView.setAdapter(adapter);
	}
	
	/**
	 * 左上角返回键
	 */
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		this.finish();
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		Intent intent = new Intent();
		// Zero selected tags returns gender only, and one tag also returns its name under "tag".
		// Two or more, for example 2, show tag_select_tip and keep the screen open.
		switch(selectedTags.size()){
		case 0:
			intent.putExtra("gender",gender);
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		case 1:
			intent.putExtra("gender",gender);
			intent.putExtra("tag", selectedTags.get(0).getName());
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			showToast(getString(R.string.tag_select_tip));
		}
	}

	@Override
	protected void initDatas() {
		// Tags are fetched only when the SDK reports an authenticated session; otherwise the empty
		// view shows have_connected in place of the list.
		if(ZQXmppSDK.getInstance().isAuthed()){
			//显示菊花
			LoadingDialog.getInstance().showLoading(this);
			failedTagRequests = 0;
			// onFailed sends MSG_TAG_FAILED, which is counted in processHandlerMessage.
			ZQXmppSDK.getInstance().getHotTag(TAG_PAGE_SIZE, 0, new TagBean.ZQTagListener() {

				@Override
				public void onTagBeans(List<TagBean> list) {
					Message msg = new Message();
					msg.obj = list;
					msg.what = MSG_HOT_TAG;
					getHandler().sendMessage(msg);
				}

				@Override
				public void onFailed() {
					getHandler().sendEmptyMessage(MSG_TAG_FAILED);
				}
			});
			
			ZQXmppSDK.getInstance().getRecommendTag(TAG_PAGE_SIZE, 0, new TagBean.ZQTagListener() {
						
				@Override
				public void onTagBeans(List<TagBean> list) {
					Message msg = new Message();
					msg.obj = list;
					msg.what = MSG_RECOMM_TAG;
					getHandler().sendMessage(msg);
				}
				
				@Override
				public void onFailed() {
					getHandler().sendEmptyMessage(MSG_TAG_FAILED);
				}
			});
		}else{
			emptyTextView.setText(R.string.have_connected);
			filterListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		
	}

	@Override
	protected void installListeners() {
		filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checked ids other than the three buttons leave gender unchanged.
				switch(checkedId){
				case R.id.unlimitedBtn:
					gender = 2;
					break;
				case R.id.maleBtn:
					gender = 1;
					break;
				case R.id.femalBtn:
					gender = 0;
					break;
				}
			}
		});
		
	}

	@Override
	protected void uninstallListeners() {
		
	}
}
