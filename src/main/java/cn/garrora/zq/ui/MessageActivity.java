/*
 * Lists conversations from a ZQXmppSDK cursor in a swipe-menu list, with a local text filter.
 * initDatas starts loadConversations, which checks on a background executor that the SDK's
 * background service exists and then posts a handler message: a retry after 500ms, or
 * refreshConversations on the handler's thread. refreshConversations queries a new cursor only
 * when there is none or it is empty; otherwise it only notifies the adapter. MessageReceiver posts
 * refreshes for two broadcast actions, and uninstallListeners closes the adapter's cursor and
 * unregisters the receiver.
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
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.help.RecomendHelpActivity;
import cn.garrora.zq.widget.SearchBarView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalvitec.support.task.YiThreadFactory;

import java.util.concurrent.Executor;

/**
 * As the name suggests, this class shows list of conversations
 * 
 */
public class MessageActivity extends CustomTitleActivity {
    /**
     * Handler codes: a retry reruns the service check, a load runs refreshConversations on the
     * handler's thread.
     */
    private static final int MSG_RETRY_LOAD = 1;
    private static final int MSG_LOAD_CONVERSATIONS = 2;

    private SwipeMenuListView conversationList;
    private SearchBarView searchBar;
    /**
     * Cursor owned here; refreshConversations closes or replaces it, and uninstallListeners closes
     * the one held by the adapter.
     */
    private Cursor conversationCursor;
    private ConversationAdapter conversationAdapter;
    private MessageReceiver conversationReceiver;

    private View emptyView;
    private TextView emptyTextView;

    private Executor executor;

    /**
     * Static, so it is shared by every instance in the process; while true, the first type-update
     * broadcast forces a fresh query even when the list is not empty.
     */
    private static boolean typeUpdatePending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // Other message codes are ignored.
        switch (msg.what) {
        case MSG_RETRY_LOAD:
            loadConversations();
            break;
        case MSG_LOAD_CONVERSATIONS:
            refreshConversations();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onXmppFlag(ZQXmppFlag action) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.str_message);
        setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);

        // 聊天列表
        conversationList = (SwipeMenuListView) findViewById(R.id.messageListView);
        // Registered here and unregistered in uninstallListeners; the two must stay paired or the
        // receiver leaks.
        conversationReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFICATION_ON_CONVERSATION_UPDATED");
        filter.addAction("NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED");
        registerReceiver(conversationReceiver, filter);

        searchBar = (SearchBarView) findViewById(R.id.searchBarView);
        searchBar.setEditHint(getString(R.string.query_local_msg));
        // The search button is hidden; filtering runs on each text change.
        searchBar.setSearchBtnVisiable(View.GONE);

        emptyView = findViewById(R.id.emptyView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        emptyTextView.setText(R.string.message_empty);

        executor = YiThreadFactory.getExecutorService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onTitleBarLeftImgBtnClick(View v) {
        super.onTitleBarLeftImgBtnClick(v);
        finish();
    }

    @Override
    protected void initDatas() {
        // 取出聊天列表数据
        loadConversations();
    }

    /**
     * Polls every 500ms with no limit until the background service is not null, then asks the
     * handler to refresh.
     */
    public void loadConversations() {
	    executor.execute(new Runnable() {
	        public void run() {
	            if (ZQXmppSDK.getInstance().getBackgroundService() == null) {
	                // 服务未就绪，稍后重试
	                getHandler().sendEmptyMessageDelayed(MSG_RETRY_LOAD,500);
	            } else {
	                getHandler().sendEmptyMessage(MSG_LOAD_CONVERSATIONS);
	            }
	        }
	    });
	}

    protected void refreshConversations() {
        // A new query happens only when there is no cursor or it has no rows; a non-empty cursor
        // is kept and the else branch just notifies the adapter.
        if (conversationCursor == null || conversationCursor.getCount() < 1) {
            // An old cursor the adapter does not hold is closed now; one the adapter still holds
            // is left for the replacement step below.
            if (conversationCursor != null
                    && (conversationAdapter == null || conversationAdapter.getCursor() != conversationCursor)) {
                conversationCursor.close();
            }
            // The SDK call runs on the handler's thread, not on the executor.
            conversationCursor = ZQXmppSDK.getInstance().getConversations();
            if (conversationCursor != null && conversationCursor.getCount() != 0) {
                if (conversationAdapter != null && conversationAdapter.getCursor() != null) {
                    conversationAdapter.getCursor().close();
                }
                conversationAdapter = new ConversationAdapter(this, conversationCursor, true, getHandler());
                // 读数之后、适配器监听之前写进的会话，重查一次补上
                conversationCursor.requery();
                conversationList.setAdapter(conversationAdapter);
                emptyView.setVisibility(View.GONE);
                conversationList.setVisibility(View.VISIBLE);
            } else {
                conversationList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // With rows already loaded, only a redraw is asked for; no new query is made.
            if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * binding event
     */
    @Override
    protected void installListeners() {
        // Conversation item click
        conversationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns its cursor moved to the clicked row, or null, which ends the
                // click.
                Cursor cursor = (Cursor) conversationAdapter.getItem(position);
                if (cursor == null) {
                    return;
                }
                // The a0205 column selects the screen: 3 opens the help list, 2 the subscriptions
                // list, and any other value a chat whose target is read from a0202 and sent as the
                // userto extra.
                int type = cursor.getInt(cursor.getColumnIndex("a0205"));
                if (3 == type) {
                    // 帮助中心
                    startActivity(new Intent(MessageActivity.this,RecomendHelpActivity.class));
                } else if (2 == type) {
                    // 关注公众号
                    startActivity(new Intent(MessageActivity.this, MessageSubscribeActivity.class));
                } else {
                    // 聊天
                    String jid = cursor.getString(cursor.getColumnIndex("a0202"));
                    Intent intent = new Intent(MessageActivity.this,ChatActivity.class);
                    intent.putExtra("userto", jid);
                    startActivity(intent);
                }
            }
        });

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One delete item, 90dp wide, with RGB background (0xF9, 0x3F, 0x25).
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(dipToPx(90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        conversationList.setMenuCreator(creator);
        conversationList
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(
                            int position,
                            SwipeMenu menu,
                            int index) {
                        // Index 0 is the only item the creator adds, the delete button.
                        switch (index) {
                        case 0:
                            // moveToPosition returns false for a row that is no longer in the
                            // cursor, and then nothing is removed.
                            if (conversationAdapter.getCursor()
                                    .moveToPosition(position)) {
                                String jid = conversationAdapter
                                        .getCursor()
                                        .getString(
                                                conversationAdapter
                                                        .getCursor()
                                                        .getColumnIndex(
                                                                "a0202"));
                                int type = conversationAdapter
                                        .getCursor()
                                        .getInt(conversationAdapter
                                                .getCursor()
                                                .getColumnIndex(
                                                        "a0205"));
                                // Only types other than 3 and 2 are removed; swiping the help or
                                // subscription row does nothing.
                                if (type != 3
                                        && type != 2) {
                                	// 删除聊天记录
                                    ZQXmppSDK.getInstance().removeConversation(jid, type);
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                });

        // add search bar listener
        searchBar.setOnSearchBarStateChnagedListener(new SearchBarView.SearchBarListener() {
            @Override
            public void onTextChanged(CharSequence s, int start,int before, int count) {
                // Text typed before the adapter exists is not filtered; later typing filters the
                // full list.
                if (conversationAdapter != null) {
                    conversationAdapter.getFilter().filter(s);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public boolean onSearch(EditText searchView) {
                // Returns false for every search action; filtering is done only in onTextChanged.
                return false;
            }
            @Override
            public void onEditStart(EditText searchView) {

            }
            @Override
            public void onEditEnd(EditText searchView) {

            }
        });
    }

    @Override
    protected void uninstallListeners() {
        // Only the adapter's cursor is closed here; an empty conversationCursor that was never
        // handed to an adapter stays open.
        if (conversationAdapter != null && conversationAdapter.getCursor() != null) {
            conversationAdapter.getCursor().close();
        }
        if (conversationReceiver != null) {
            unregisterReceiver(conversationReceiver);
        }
    }

    private int dipToPx(int dp) {
        // Converts with the screen's display metrics and cuts the fraction; e.g. 90dp at density
        // 2.0 gives 180.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp, getResources().getDisplayMetrics());
    }

    /**
     * conversation receiver
     */
    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            ZQXmppLog.getInstance().i("message receiver1");
            // A conversation update refreshes only when the list has no adapter, no cursor or no
            // rows; when rows exist, nothing is done here.
            if (intent.getAction().equals("NOTIFICATION_ON_CONVERSATION_UPDATED")) {
                ZQXmppLog.getInstance().i("message receiver2 ");
                if (conversationAdapter == null || conversationAdapter.getCursor() == null
                        || conversationAdapter.getCursor().getCount() < 1) {

                    // Posted to the handler so refreshConversations runs on the handler's thread,
                    // not in onReceive.
                    getHandler()
                            .post(new Runnable() {
                                public void run() {
                                    refreshConversations();
                                }
                            });
                }
            } else if (intent.getAction().equals("NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED")) {
                // A type update also refreshes while typeUpdatePending is true, even with rows
                // present.
                if (conversationAdapter == null || conversationAdapter.getCursor() == null
                        || conversationAdapter.getCursor().getCount() < 1
                        || typeUpdatePending) {
                    getHandler()
                            .post(new Runnable() {
                                public void run() {
                                    ZQXmppLog.getInstance().i(
                                            "NOTIFICATION_ON_CONVERSATION_TYPE_UPDATED");
                                    // Clearing conversationCursor once makes refreshConversations
                                    // run a new query; the old cursor stays with the adapter until
                                    // a non-empty result replaces it and it is closed there.
                                    if (typeUpdatePending) {
                                        typeUpdatePending = false;
                                        conversationCursor = null;
                                    }
                                    refreshConversations();
                                }
                            });
                }
            }

        }
    };

}
