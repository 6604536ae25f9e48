/*
 * Searches the local cards whose name matches the "condition" extra and lists them. The SDK query
 * fills a private list and, on success, hands it through the activity handler to
 * processHandlerMessage, which copies it into vcardList and refreshes the adapter. Tapping an item
 * of type other than "3" opens it with VcardNavigator. Type "3" opens an action sheet to dial,
 * send an SMS or delete, and mPosition carries the tapped row into onOtherButtonClick.
 */
package cn.garrora.zq.ui.vcard;

import android.content.Intent;
import android.net.Uri;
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

import com.dalvitec.support.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找好友关键字
 * 
 */
public class QueryLocalVcardActivity extends CustomTitleActivity implements CollectionListener,
		ActionSheet.ActionSheetListener {
	/**
	 * Handler message codes: query finished, query failed, and redraw the list after a local
	 * change.
	 */
	private static final int MSG_QUERY_RESULT = 1;
	private static final int MSG_QUERY_FAILED = 2;
	private static final int MSG_REFRESH = 3;
	private ListView vcardListView;
	private List<VcardBean> vcardList;
	private VcardListAdapter vcardAdapter;
	private String condition;
	private View emptyView;
	private TextView emptyTextView;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_rss_message);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag zQXmppFlag) {

	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_QUERY_RESULT:
			// The old rows are cleared before the new ones are added, so a repeated query replaces
			// the list instead of adding to it.
			vcardList.clear();
			List<VcardBean> list = (List<VcardBean>) msg.obj;
			// An empty result shows the empty view but leaves the list view visible.
			if (list.size() == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			vcardList.addAll(list);
			if (vcardAdapter != null) {
				vcardAdapter.notifyDataSetChanged();
			}
			break;
		case MSG_QUERY_FAILED:
			// On failure, the list is hidden and the empty view shows the "no local card" text.
			vcardListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			break;
		case MSG_REFRESH:
			if (vcardAdapter != null) {
				vcardAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void initViews() {
		// Applies the action sheet style theme used by the sheet built in installListeners.
		setTheme(R.style.ActionSheetStyleIOS7);
		setTitle(R.string.query_local_vard);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		vcardListView = (ListView) findViewById(R.id.rssListView);
		emptyView = findViewById(R.id.emptyView);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		emptyTextView.setText(R.string.search_no_local_vcard);
	}

	@Override
	protected void initDatas() {
		// The search text comes from the "condition" extra and is passed to the SDK unchanged.
		condition = getIntent().getStringExtra("condition");
		vcardList = new ArrayList<VcardBean>();
		vcardAdapter = new VcardListAdapter(this, vcardList, null, false);
		vcardListView.setAdapter(vcardAdapter);
		queryLocalVcards();
	}

	private void queryLocalVcards() {
		// The SDK fills dataList before calling onSuccess. The filled list then travels as msg.obj
		// to processHandlerMessage.
		final List<VcardBean> dataList = new ArrayList<VcardBean>();
		ZQXmppSDK.getInstance().queryVCardByName(this, dataList, condition, new VcardBean.ZQVCardListener() {

			@Override
			public void onSuccess() {
				Message msg = Message.obtain();
				msg.what = MSG_QUERY_RESULT;
				msg.obj = dataList;
				getHandler().sendMessage(msg);
			}

			@Override
			public void onFailed() {
				getHandler().sendEmptyMessage(MSG_QUERY_FAILED);
			}
		});
	}

	@Override
	protected void installListeners() {
		vcardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Each card's type must be non-null here. Only type "3" gets the action sheet.
				if (!vcardList.get(position).getType().equals("3"))
					VcardNavigator.open(QueryLocalVcardActivity.this, vcardList.get(position));
				else {
					// Remembers the row, since the action sheet callback receives only the button
					// index.
					mPosition = position;
					ActionSheet.createBuilder(QueryLocalVcardActivity.this, getSupportFragmentManager())
							.setCancelButtonTitle(getString(R.string.cancle))
							.setOtherButtonTitles(getString(R.string.call_telephone), getString(R.string.call_message),
									getString(R.string.call_delete)).setCancelableOnTouchOutside(true)
							.setListener(QueryLocalVcardActivity.this).show();
				}
			}
		});
	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		ZQXmppLog.getInstance().i("mPosition:" + mPosition);
		Intent intent = new Intent();
		switch (index) {
		case 0:
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + vcardList.get(mPosition).getPhone()));
			startActivity(intent);
			break;
		case 1:
			// Opens an SMS composer addressed to the card's phone number.
			intent.setData(Uri.parse("smsto:" + vcardList.get(mPosition).getPhone()));
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
			break;
		case 2:
			int isDeleteSuccess = ZQXmppSDK.getInstance().removeContact(vcardList.get(mPosition).getCid());
			// removeContact returns 0 on success. Only then is the row dropped and the list
			// redrawn. Any other result leaves the list unchanged, with no message.
			if (isDeleteSuccess == 0) {
				vcardList.remove(mPosition);
				showToast(R.string.vcard_remove_success);
				getHandler().sendEmptyMessage(MSG_REFRESH);
			}
			break;
		}
	}

	@Override
	public void onCollectionChanged(int mPosition) {
		if (vcardList.get(mPosition).getIsColection() == 0) {
			vcardList.get(mPosition).setIsColection(0);
		} else {
			vcardList.get(mPosition).setIsColection(1);
		}
		// Redraws through the handler, the same path used for delete.
		getHandler().sendEmptyMessage(MSG_REFRESH);
	}
}
