/*
 * Lists pushed help requests stored as one JSON array string in UserInfoProvider. loadHelpList
 * parses that string on the SDK background executor into NearHelpBean objects. On the handler
 * thread it then stores the parsed array in helpArray and feeds MSG_UPDATE_LIST to
 * processHandlerMessage. A swipe-delete rewrites the stored array without the chosen position,
 * saves it, and sends MSG_REMOVE_ITEM so helpBeans drops the same index. This relies on helpArray
 * and helpBeans sharing one order. A "NOTIFICATION_ON_PUSH_HELP_TYPE_UPDATED" broadcast reloads
 * the list, and each resume marks the "push help" conversation dealt.
 */
package cn.garrora.zq.ui.help;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.NearHelpAdapter;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.sdk.util.ZQParamsExt;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RecomendHelpActivity extends CustomTitleActivity implements CollectionListener{

	private SwipeMenuListView listView;
	private NearHelpAdapter adapter;
	private List<NearHelpBean> helpBeans;
	private PushHelpReceiver pushReceiver;
	
	/**
	 * Mirror of the stored JSON, in the same order as helpBeans, so a list position is also an
	 * array index.
	 */
	private JSONArray helpArray;
	private UserInfoProvider helpStore = null;
	private static final int MSG_REMOVE_ITEM = 1;
	private static final int MSG_UPDATE_LIST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recomend_help);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including a return from EditHelpActivity.
		markHelpConversationRead();
	}


	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_REMOVE_ITEM:
			int pos = msg.arg1;
			// By this point the stored JSON has already lost this index, so the two stay aligned.
			helpBeans.remove(pos);
			// When the last item goes, the list is hidden, the empty view is shown, and the "push
			// help" conversation is removed. The break skips the adapter refresh because the list
			// is no longer visible.
			if(helpBeans.isEmpty()){
				listView.setVisibility(View.GONE);
				findViewById(R.id.help_emo).setVisibility(View.VISIBLE);
				
				//删除会话列表
				ZQXmppSDK.getInstance()
				.removeConversation("push help", 3);
				break;
			}
			adapter.notifyDataSetChanged();
			break;
		case MSG_UPDATE_LIST:
			List<NearHelpBean> list = (List<NearHelpBean>) msg.obj;
			// An empty load only swaps which view is visible and leaves helpBeans as it was.
			if(list.isEmpty()||list.size()==0){
				listView.setVisibility(View.GONE);
				findViewById(R.id.help_emo).setVisibility(View.VISIBLE);
			}else{
				// Contents are replaced in place because the adapter holds this same list object.
				helpBeans.clear();
				helpBeans.addAll(list);
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.help_emo).setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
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
		setTitle(R.string.recommend_help);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);

		pushReceiver= new PushHelpReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("NOTIFICATION_ON_PUSH_HELP_TYPE_UPDATED");
		// Registered here and unregistered in uninstallListeners.
		registerReceiver(pushReceiver, localIntentFilter);
		
		helpStore = UserInfoProvider.getInstance(this);
		listView = (SwipeMenuListView) findViewById(R.id.helpListView);
		
		helpBeans = new ArrayList<NearHelpBean>();
		
		// The adapter shares helpBeans and reports collection toggles back through
		// onCollectionChanged by position.
		adapter = new NearHelpAdapter(this, helpBeans, this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initDatas() {
		loadHelpList();
	}
	
	protected void loadHelpList(){
		// Reading and parsing run off the UI thread. Only the finished list crosses back through
		// the handler.
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
			
			@Override
			public void run() {
				// Without a store, nothing loads and the list keeps its current contents.
				if (helpStore != null) {
					String mJsonArray = helpStore.getPushHelpList();
					List<NearHelpBean> list=new ArrayList<NearHelpBean>();
					try {
						// Stored in a field on the handler thread so the delete handler can
						// rebuild the stored JSON by position.
						final JSONArray parsed=new JSONArray(mJsonArray);
						for (int i = 0; i < parsed.length(); i++) {
							ZQParamsExt paramsExt = new ZQParamsExt();
							// Each element is turned back into JSON text and parsed through
							// ZQParamsExt before being mapped to a bean.
							paramsExt.paramsFromJson
							(parsed.get(i).toString());
							NearHelpBean helpBean = new NearHelpBean();
							helpBean
							.paramToHelpBean(paramsExt);
							list.add(helpBean);
						}
						final Message msg=Message.obtain();
						msg.what=MSG_UPDATE_LIST;
						msg.obj=list;
						// Posted to the handler so helpArray and helpBeans are replaced together
						// on one thread.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								helpArray=parsed;
								processHandlerMessage(msg);
							}
						});
					} catch (Exception e) {
						// A parse failure sends no message, so the screen keeps its previous list.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void installListeners() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if(helpBeans!=null&&helpBeans.size()>0){
					Intent intent=new Intent();
					intent.putExtra("bean",
							(Serializable)helpBeans.get(position));
					intent.putExtra("NearHelp", 
							true);
					intent.setClass(RecomendHelpActivity.this, EditHelpActivity.class);
					startActivity(intent);
				}
			}
			
		});
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem
						.setBackground(new ColorDrawable(
								Color.rgb(249, 63,
										37)));
				deleteItem
						.setWidth(dpToPx(90));
				deleteItem
						.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(final int position,
					SwipeMenu menu, int index) {
				// Index 0 is the only menu item, delete.
				switch (index) {
				case 0:
					JSONArray array=new JSONArray();
					// Copies every element except the swiped one. For example, with three items
					// and position 1, elements 0 and 2 are kept. Each element is re-added as its
					// JSON text, and loadHelpList reads each element through toString(), so both
					// forms parse the same way.
					for (int i = 0; i < helpArray.length(); i++) {
						if (i==position) {
							continue;
						}
						try {
							array.put(helpArray.get(i).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					helpStore.setPushHelpList(array.toString());
					// Saves the shortened array so the deletion persists.
					helpStore.save(RecomendHelpActivity.this);
					try {
						// Reread from the store so helpArray matches exactly what was saved.
						helpArray=new JSONArray(helpStore.getPushHelpList());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg=Message.obtain();
					msg.arg1=position;
					msg.what=MSG_REMOVE_ITEM;
					// helpBeans is trimmed when the handler processes this message, after
					// helpArray has already been replaced.
					getHandler().sendMessage(msg);
					
					break;
				}
			}
		});
	}

	private int dpToPx(int dp) {
		// applyDimension multiplies dp by the display density.
		return (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, dp,
						getResources()
								.getDisplayMetrics());
	}
	
	@Override
	protected void uninstallListeners() {
		unregisterReceiver(pushReceiver);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	public void onCollectionChanged(int position) {
		// Toggles the flag. Any value other than "1" becomes "1".
		if(helpBeans.get(position).getIsColection().equals("1")){
			helpBeans.get(position).setIsColection("0");
		}else{
			helpBeans.get(position).setIsColection("1");
		}
		// The adapter refresh is posted to the UI thread because it touches the list view.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	private class PushHelpReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("NOTIFICATION_ON_PUSH_HELP_TYPE_UPDATED")){
				// Reloads through the handler. loadHelpList itself then moves the parsing to the
				// background executor.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						loadHelpList();
					}
				});
			}
		}
	}
	
	protected void markHelpConversationRead(){
		ZQXmppSDK.getInstance().setConversationDealt(0,
				3, "push help");
	}

}
