/*
 * Shows the cards the logged-in user subscribes to and keeps that list current. Each onResume asks
 * the SDK to fill a fresh list. The success callback posts that list to the handler as
 * MSG_LOAD_LIST, and processHandlerMessage copies it into vcardList, the same list object the
 * adapter was built on, then switches between the list and the empty view. When the adapter
 * reports a collection toggle through CollectionListener, the item is changed in place and
 * MSG_REFRESH redraws the list without another SDK request.
 */
package cn.garrora.zq.ui.vcard;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.VcardListAdapter;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.util.VcardNavigator;

import java.util.ArrayList;
import java.util.List;

public class RssMessageActivity extends CustomTitleActivity implements CollectionListener{

	private static final int MSG_LOAD_LIST = 1;
	private static final int MSG_REFRESH = 2;
	private ListView listView;
	/**
	 * Created once in initDatas and handed to the adapter; it is only cleared and refilled in
	 * place, never replaced, so the adapter keeps seeing the current items.
	 */
	private List<VcardBean> vcardList;
	private VcardListAdapter adapter;
	private View emptyView;
	private TextView emptyTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rss_message);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_LIST:
			// Old items are dropped first, so repeated resumes replace the list rather than append
			// to it.
			vcardList.clear();
			List<VcardBean> list = (List<VcardBean>) msg.obj;
			// An empty result hides the list and shows emptyView, whose text was set in initViews
			// or by loadSubscribedCards.
			if (list.size() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			for (VcardBean vBean : list) {
				ZQXmppLog.getInstance().d(
						"ISCOLL" + vBean.getIsColection());
			}
			vcardList.addAll(list);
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
		setTitle(R.string.rss_msg);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		listView = (ListView) findViewById(R.id.rssListView);
		emptyView = (View) findViewById(R.id.emptyView);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		emptyTextView.setText(R.string.no_else_subscribe); 
	}
	
	@Override
	protected void initDatas() {
		vcardList = new ArrayList<VcardBean>();
		adapter = new VcardListAdapter(this, vcardList,this,false);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSubscribedCards();
	}
	
	/**
	 * Runs on every onResume. When the SDK is not authenticated, no request is made and the empty
	 * view is shown with the have_connected text instead.
	 */
	public void loadSubscribedCards() {
		final List<VcardBean> list = new ArrayList<VcardBean>();
		if (ZQXmppSDK.getInstance().isAuthed()) {
			ZQXmppSDK.getInstance().getSubscribedCardList(list, new VcardBean.ZQVCardListener() {

				@Override
				public void onSuccess() {
					Message msg = Message.obtain();
					msg.what = MSG_LOAD_LIST;
					// The list the SDK filled travels in msg.obj; processHandlerMessage casts it
					// back to List<VcardBean>.
					msg.obj = list;
					getHandler().sendMessage(msg);
				}

				@Override
				public void onFailed() {
				}
			});
		} else {
			emptyTextView.setText(R.string.have_connected); 
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}
	

	@Override
	protected void installListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes vcardList directly, which is the adapter's own list.
				VcardNavigator.open(RssMessageActivity.this,vcardList.get(position));
			}
			
		});
	}

	@Override
	protected void uninstallListeners() {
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
		// Flips the flag: 1 becomes 0, and any other value becomes 1. Only the refresh message
		// follows, so nothing is reloaded.
		if(vcardList.get(position).getIsColection()==1){
			vcardList.get(position).setIsColection(0);
		}else{
			vcardList.get(position).setIsColection(1);
		}
		getHandler().sendEmptyMessage(MSG_REFRESH);
	}
}
