/*
 * Looks up cards by card id and lists them, letting the user open a card or toggle its collected
 * state. A search starts either from the CARDID intent extra or from the title bar's right button,
 * which first checks network and login. searchCards validates the id, asks the SDK to fill a new
 * list, and on success posts it as MSG_SEARCH_RESULT. processHandlerMessage copies that list into
 * vcardList, which the adapter shares, and onCollectionChanged edits items in place and posts
 * MSG_REFRESH to redraw.
 */
package cn.garrora.zq.ui.vcard;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.VcardListAdapter;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.util.VcardNavigator;
import cn.garrora.zq.widget.BanEmojiEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchVCardActivity extends CustomTitleActivity implements CollectionListener{

	private static final int MSG_SEARCH_RESULT = 1;
	private static final int MSG_REFRESH = 2;
	private BanEmojiEditText cardIdEdit;
	private ListView listView;
	private List<VcardBean> vcardList;
	private VcardListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_vcard);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_SEARCH_RESULT:
			List<VcardBean> list = (List<VcardBean>) msg.obj;
			// Clearing before the size check means a search with no hits also removes the previous
			// results from the screen.
			vcardList.clear();
			if (list.size() == 0) {
				showToast(R.string.search_error);
			} else {
				vcardList.addAll(list);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		case MSG_REFRESH:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag xmppFlag) {

	}

	@Override
	protected void initViews() {
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitle(R.string.search_vcard);
		setTitleBarRightBtnText(getString(R.string.search));
		listView = (ListView) findViewById(R.id.listView);
		cardIdEdit = (BanEmojiEditText) findViewById(R.id.cardIdEt);
	}
	
	@Override
	protected void initDatas() {
		vcardList = new ArrayList<VcardBean>();
		adapter = new VcardListAdapter(this, vcardList,this,false);
		listView.setAdapter(adapter);
		// A CARDID extra searches at once, without the network and login checks the search button
		// applies; an empty extra falls through to whatever the edit box holds.
		if(getIntent().getStringExtra("CARDID")!=null){
			searchCards(getIntent().getStringExtra("CARDID"));
		}
	}

	public void searchCards(String vcardId) {
		// A null or empty argument, as the search button passes, makes the typed text the id.
		if (TextUtils.isEmpty(vcardId)) {
			vcardId = cardIdEdit.getText().toString();
		}
		// card ids must be 6 to 32 characters long
		if (TextUtils.isEmpty(vcardId)
				|| vcardId.length() < 6
				|| vcardId.length() > 32) {

			// For example, a 5-character id shows this dialog and makes no SDK call, and so does a
			// 33-character one.
			showMsgDialog(getResources().getString(
					R.string.card_id_length_error));
			return;
		}
		final List<VcardBean> list = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().getCardListById(vcardId, list, new VcardBean.ZQVCardListener() {

			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.obj = list;
				msg.what = MSG_SEARCH_RESULT;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				// The failure path shows its toast through runOnUiThread rather than the handler,
				// and the result list on screen is left unchanged.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(R.string.search_error);
					}
				});
			}
		});
	}
	

	@Override
	protected void installListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				VcardNavigator.open(SearchVCardActivity.this,vcardList.get(position));
			}
			
		});
	}

	@Override
	protected void uninstallListeners() {
	}
	
	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
		} else {
			// Passing null makes searchCards read the id from the edit box.
			searchCards(null);
		}
	}

	/**
	 * 标题左按钮点击事件监听
	 */
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onCollectionChanged(int position) {
		// 1 becomes 0 and any other value becomes 1; the refresh message then redraws the list
		// without a new search.
		if(vcardList.get(position).getIsColection()==1){
			vcardList.get(position).setIsColection(0);
		}else{
			vcardList.get(position).setIsColection(1);
		}
		getHandler().sendEmptyMessage(MSG_REFRESH);
	}
}
