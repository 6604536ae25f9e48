/*
 * Loads a page of tags from the server and shows them in a grid, marking the ones already clicked.
 * initViews reads the intent extras, starts the request with this activity as listener, shows a
 * loading dialog and binds the adapter to an empty list. onHttpResponse forwards the raw response
 * as a handler message. processHandlerMessage then parses it, fills that same list, refreshes the
 * grid and dismisses the loading dialog.
 */
package cn.garrora.zq.ui.tag;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.TagGridAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.util.JsonUtil;

import com.dalvitec.support.listener.YiHttpResponseListener;
import com.dalvitec.support.net.YiHttpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明 加载更多
 */
public class MoreTabActivity extends CustomTitleActivity implements YiHttpResponseListener {
	
	/**
	 * Backing list of the adapter; it is filled in place, so the adapter sees new items after
	 * notifyDataSetChanged.
	 */
	private List<TagBean> displayedTags;
	private List<TagBean> subTags;
	private GridView labelGridView;
	private int selectionType;
	private TagGridAdapter tagAdapter;
	private int myTagCount;
	/**
	 * Names passed in under the "clicked" extra; any fetched tag whose name matches one is shown
	 * as selected.
	 */
	private List<String> clickedNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_more_tab);
		super.onCreate(savedInstanceState);

		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);	
		setTitle(R.string.tag_more_title);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		
		finish();
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
		// The reply is parsed as a TagBean, and only the subtags of its first tag are used.
		TagBean data = JsonUtil.fromJson(msg.obj.toString(), TagBean.class);
		if(data != null){
			subTags = data.getTags().get(0).getSubtags();
			// Each subtag is compared with every clicked name and then appended. For example,
			// subtags A, B, C with clicked name B give three shown tags, with B marked.
			for(int i = 0; i < subTags.size(); i++){
				for(int j = 0; j < clickedNames.size(); j++){
					if(clickedNames.get(j).equals(subTags.get(i).getName())){
						subTags.get(i).setClicked(true);
					}
				}
				displayedTags.add(subTags.get(i));
			}

			tagAdapter.notifyDataSetChanged();
		}
		
		// The loading dialog is dismissed even when parsing yields null, so a failed reply still
		// clears it.
		LoadingDialog.getInstance().dismiss();
	}

	@Override
	protected void initViews() {
		// TYPE defaults to 2 when absent; every type except 3 gets a Done button, which just
		// closes the screen.
		selectionType = getIntent().getIntExtra("TYPE", 2);
		if(selectionType != 3){
			setTitleBarRightBtnText(getString(R.string.done));
		} 
		labelGridView = (GridView) findViewById(R.id.lableGv);
		myTagCount = ((ZQApplication) getApplication()).getMyTagList().size();
		displayedTags = new ArrayList<TagBean>();
		subTags = new ArrayList<TagBean>();
		clickedNames = getIntent().getStringArrayListExtra("clicked");

		// Requests tags for the "fid" extra with the arguments "8" and "0"; this activity receives
		// the reply through onHttpResponse.
		ZQXmppSDK.getInstance().getTag(getIntent().getStringExtra("fid"), "8", "0", this);
		LoadingDialog.getInstance().showLoading(this);

		// The adapter also gets the current count of the user's tags and the selection type.
		tagAdapter = new TagGridAdapter(this, displayedTags, myTagCount, selectionType);
		labelGridView.setAdapter(tagAdapter);
	}

	@Override
	protected void initDatas() {
		
		
	}

	@Override
	protected void installListeners() {
		
		
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
		
	}

	@Override
	protected void uninstallListeners() {
	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onHttpResponse(YiHttpResponse response) {
		// Packs the raw response into a message with what = 0 and sends it to the handler, so
		// processHandlerMessage does the parsing and grid update.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = response.getResponse();
		getHandler().sendMessage(msg);
	}
}
