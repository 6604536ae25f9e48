/*
 * Shows the user's subscription-type conversations in a swipeable list that can be filtered from a
 * search bar. loadConversations fetches a cursor from the SDK, binds it through a new
 * ConversationAdapter and switches between the list and an empty view. Tapping a row opens
 * ChatActivity for that conversation, and swiping a row reveals a delete button that asks the SDK
 * to remove it. A "NOTIFICATION_ON_CONVERSATION_UPDATED" broadcast triggers a reload only while
 * the list has no rows. The receiver and cursor are released in uninstallListeners.
 */
package cn.garrora.zq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.ConversationAdapter;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.widget.SearchBarView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 订阅消息
 */
public class MessageSubscribeActivity extends CustomTitleActivity {

	private SwipeMenuListView listView;
	private ConversationAdapter adapter;

	private SearchBarView searchBar;

	private View emptyView;
	private TextView emptyTextView;

	/**
	 * Cursor from the last SDK query; loadConversations re-queries only while this is null or
	 * empty.
	 */
	private Cursor cursor;

	/**
	 * Registered in initViews and unregistered in uninstallListeners, so those two calls must stay
	 * paired.
	 */
	private ConversationUpdateReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	};

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.str_message);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		listView = (SwipeMenuListView) findViewById(R.id.messageListView);

		receiver = new ConversationUpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("NOTIFICATION_ON_CONVERSATION_UPDATED");
		registerReceiver(receiver, filter);

		searchBar = (SearchBarView) findViewById(R.id.searchBarView);
		searchBar.setEditHint(getString(R.string.query_local_sub_msg));
		searchBar.setSearchBtnVisiable(View.GONE);

		emptyView = findViewById(R.id.emptyView);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		emptyTextView.setText(R.string.message_subscribe_empty);
	}

	@Override
	protected void initDatas() {
		loadConversations();
	}

	/**
	 * Re-queries and rebinds only when there is no cursor or it has no rows. Otherwise the current
	 * adapter is just asked to redraw.
	 */
	protected void loadConversations() {
		if (cursor == null || cursor.getCount() < 1) {
			// The adapter's cursor is taken in preference to the field because the adapter may now
			// hold a different cursor than the one stored here.
			Cursor oldCursor = adapter != null ? adapter.getCursor() : cursor;
			// 2 = 订阅类型的会话
			cursor = ZQXmppSDK.getInstance().getConversationsByType(2);
			adapter = new ConversationAdapter(this, cursor, getHandler());
			listView.setAdapter(adapter);
			// The old cursor is closed only after the list is bound to the new adapter, so the
			// list never reads a closed cursor. It is skipped if it is the same object or already
			// closed.
			if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
				oldCursor.close();
			}
			// A null result counts as empty. The empty view shows instead of the list.
			if (cursor == null || cursor.getCount() == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void installListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item is its cursor, positioned at the tapped row.
				Cursor cs = (Cursor) adapter.getItem(position);
				if (cs != null) {
					// The "a0202" column identifies the conversation partner and is passed to the
					// chat screen as "userto".
					String userTo = cs.getString(cs.getColumnIndex("a0202"));
					Intent intent = new Intent(MessageSubscribeActivity.this, ChatActivity.class);
					intent.putExtra("userto", userTo);
					intent.putExtra("isSubscribe", true);
					startActivity(intent);
				}
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dpToPx(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only item the creator above adds, the delete button.
				switch (index) {
				case 0:
					if (position == 0) {
						adapter.getCursor().moveToFirst();
					} else {
						adapter.getCursor().moveToPosition(position);
					}
					// The row's "a0202" and "a0205" values together identify the conversation for
					// removeConversation.
					String userTo = adapter.getCursor().getString(adapter.getCursor().getColumnIndex("a0202"));
					int type = adapter.getCursor().getInt(adapter.getCursor().getColumnIndex("a0205"));
					ZQXmppSDK.getInstance().removeConversation(userTo, type);
					break;
				}
			}
		});
		searchBar.setOnSearchBarStateChnagedListener(new SearchBarView.SearchBarListener() {

			@Override
			public void onEditStart(EditText v) {

			}

			@Override
			public void onEditEnd(EditText v) {

			}

			@Override
			public boolean onSearch(EditText v) {
				return false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-filters the adapter with the full current text.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void uninstallListeners() {
		// Closes the cursor the adapter currently holds, which may differ from the field after a
		// reload.
		if (adapter != null && adapter.getCursor() != null) {
			adapter.getCursor().close();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Converts density-independent pixels to device pixels. For example, 90 dp on a display with
	 * density 2.0 gives 180 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * Reacts to conversation updates only when there is nothing on screen. A non-empty list is not
	 * refreshed from here.
	 */
	private class ConversationUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("NOTIFICATION_ON_CONVERSATION_UPDATED")) {
				// A missing adapter, a missing cursor or zero rows all count as empty and lead to
				// a reload.
				if (adapter == null || adapter.getCursor() == null || adapter.getCursor().getCount() < 1) {
					// The reload is posted to the activity's handler, so it runs there rather than
					// inside onReceive.
					getHandler().post(new Runnable() {

						@Override
						public void run() {
							loadConversations();
						}
					});
				}
			}
		}
	};
}
