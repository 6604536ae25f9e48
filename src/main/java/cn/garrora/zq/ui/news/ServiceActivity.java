package cn.garrora.zq.ui.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.ChatHistoryAdapter;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.entity.ServiceItem;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.dalvitec.support.util.YiPrefsKeeper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends CustomTitleActivity {

	private ListView listView;
	private RelativeLayout emptyLayout;
	private ChatHistoryAdapter adapter;
	private List<ServiceItem> customers;
	private boolean firstResume = true;
	private LocationReceiver receiver;
	
	private static final int MSG_NEW_MESSAGE = 1;
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_service);
		super.onCreate(arg0);

	}

	@Override
	protected void initViews() {
		setTitle(getString(R.string.zq_service));
		setTitleBarLeftBtnText(getString(R.string.back));
		listView = (ListView) findViewById(R.id.list);
		emptyLayout = (RelativeLayout) findViewById(R.id.message_empty);
		receiver = new LocationReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROAD_LBS_UPDATE");
		registerReceiver(receiver, filter);

	}

	@Override
	protected void initDatas() {
		try {
			if (!TextUtils.isEmpty(AppConfig.getInstance(ServiceActivity.this).getServiceTeam())) {
				JSONArray array = new JSONArray(AppConfig.getInstance(ServiceActivity.this).getServiceTeam());
				customers = new ArrayList<ServiceItem>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					ServiceItem item = new ServiceItem();
					item.setDescription(object.getString("introduction"));
					item.setIconUrl(object.getString("nickname"));
					item.setLinkUrl(object.getString("photo"));
					item.setServiceType(object.getString("thirduid"));
					item.setServiceName(UserAccount.getCurrent(ServiceActivity.this).getUid());
					EMConversation conversation = EMChatManager.getInstance().getConversation(object.getString("thirduid"));
					if (conversation != null) {
						item.setSortOrder(conversation.getUnreadMsgCount());
						if (conversation.getLastMessage() != null) {
							item.setUpdateTime(conversation.getLastMessage().getMsgTime());
						}
					}
					customers.add(item);
				}
				sortCustomers(customers);
				adapter = new ChatHistoryAdapter(ServiceActivity.this, customers);
				listView.setAdapter(adapter);
			} else {
				// 无缓存时先定位，定位结果通过广播返回后再请求客服列表
				if (NetworkUtils.isNetworkAvailable(this)) {
					showProgressDialog();
					((ZQApplication) getApplication()).requestLocation(ZqFeature.SERVICE_TEAM);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void fetchCustomers(String province, String city) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("area", province);
		params.put("city", city);
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(ServiceActivity.this, params, false));
		fh.get("https://api.example/server/customer/getcustomer.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (t != null) {
					try {
						JSONObject response = new JSONObject(t.toString());
						if (response.getInt("error") == 1) {
							cancelProgressDialog();
							AppConfig appConfig = AppConfig.getInstance(ServiceActivity.this);
							appConfig.setServiceTeam(response.getString("customerlist"));
							YiPrefsKeeper.write(ServiceActivity.this, appConfig);
							JSONArray array = new JSONArray(response.getString("customerlist"));
							customers = new ArrayList<ServiceItem>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								ServiceItem item = new ServiceItem();
								item.setDescription(object.getString("introduction"));
								item.setIconUrl(object.getString("nickname"));
								item.setLinkUrl(object.getString("photo"));
								item.setServiceType(object.getString("thirduid"));
								item.setServiceName(UserAccount.getCurrent(ServiceActivity.this).getUid());
								EMConversation conversation = EMChatManager.getInstance().getConversation(object.getString("thirduid"));
								if (conversation != null) {
									item.setSortOrder(conversation.getUnreadMsgCount());
									if (conversation.getLastMessage() != null) {
										item.setUpdateTime(conversation.getLastMessage().getMsgTime());
									}
								}
								customers.add(item);
							}
							sortCustomers(customers);
							adapter = new ChatHistoryAdapter(ServiceActivity.this, customers);
							listView.setAdapter(adapter);
						} else {
							cancelProgressDialog();
							emptyLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						cancelProgressDialog();
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else {
					cancelProgressDialog();
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				cancelProgressDialog();
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				// 服务器错误
			}

		});

	}

	@Override
	protected void installListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// 进入聊天页面
				Intent intent = new Intent(ServiceActivity.this, ChatActivity.class);
				intent.putExtra("NICKNAME", customers.get(position).getIconUrl());
				intent.putExtra("userId", customers.get(position).getServiceType());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void uninstallListeners() {

	}
	
	private void sortCustomers(List<ServiceItem> customerList){
		Collections.sort(customerList, new Comparator() {
			@Override
			public int compare(final Object a, final Object b) {
				return compareItems((ServiceItem) a, (ServiceItem) b);
			}

			// 按最后消息时间降序
			public int compareItems(final ServiceItem a, final ServiceItem b) {
				return a.getUpdateTime() == b.getUpdateTime() ? 0 : b.getUpdateTime() > a.getUpdateTime() ? 1 : -1;
			}
		});
	}

	private class LocationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROAD_LBS_UPDATE")) {
				ZqFeature feature = (ZqFeature) intent.getSerializableExtra("TYPE");
				if (feature == ZqFeature.SERVICE_TEAM) {
					if (!intent.hasExtra("ERROR")) {
						LocationBean locationBean = (LocationBean) intent.getSerializableExtra("LOCATION");
						fetchCustomers(locationBean.getProvince(), locationBean.getCity());
					} else {
						cancelProgressDialog();
						emptyLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						TextView emptyText = (TextView) findViewById(R.id.message_empty_text);
						emptyText.setText(getString(R.string.open_location_permission));
					}
				}
			}
		}

	}
	
	EMEventListener messageListener = new EMEventListener() {

		@Override
		public void onEvent(EMNotifierEvent event) {
			switch (event.getEvent()) {
			case EventNewMessage: {
				EMMessage message = (EMMessage) event.getData();
				// 提示新消息
				DemoHelper.getInstance().getNotifier().onNewMsg(message);

				postNewMessage(message);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_NEW_MESSAGE: {
			EMMessage message = (EMMessage) msg.obj;
			if(customers != null && customers.size() > 0 && adapter != null){
				emptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				if (customers == null) {
					break;
				}
			}
			for (int i = 0; i < customers.size(); i++) {
				if (customers.get(i).getServiceType().equals(message.getFrom())) {
					EMConversation conversation = EMChatManager.getInstance().getConversation(message.getFrom());
					customers.get(i).setSortOrder(conversation.getUnreadMsgCount());
					customers.get(i).setUpdateTime(conversation.getLastMessage().getMsgTime());
					adapter.notifyDataSetChanged();
					break;
				}
			}
			break;
		}
		default:
			break;
		}
	}

	private void postNewMessage(EMMessage message) {
		Message msg = Message.obtain();
		msg.what = MSG_NEW_MESSAGE;
		msg.obj = message;
		getHandler().sendMessage(msg);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (firstResume) {
			firstResume = false;
		} else {
			refreshConversations();
		}

		// --- 添加在线之类消息监听器
		EMChatManager.getInstance().registerEventListener(messageListener, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage,
				EMNotifierEvent.Event.EventConversationListChanged });

	}
	
	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(messageListener);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	private void refreshConversations(){
		if (customers == null || adapter == null) {
			return;
		}
		for (int i = 0; i < customers.size(); i++) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(customers.get(i).getServiceType());
			if(conversation != null){
				customers.get(i).setSortOrder(conversation.getUnreadMsgCount());
				if (conversation.getLastMessage() != null) {
					customers.get(i).setUpdateTime(conversation.getLastMessage().getMsgTime());
				}
			}
		}
		sortCustomers(customers);
		adapter.notifyDataSetChanged();
	}
}
