/*
 * Lists stored friend and group-join requests from InviteMessgeDao and lets the user open a
 * sender's profile, delete one entry or clear them all. Deleting first declines any request still
 * pending through the EaseMob chat or group manager and lowers the stored unread count. It then
 * deletes the stored row for that sender and drops the entry from the messages list the adapter
 * was built with. Clearing declines every pending entry in one task, resets the unread count to
 * zero and empties the list.
 */
package cn.garrora.zq.ui.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.FriendRequestAdapter;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.DemoDBManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.exceptions.EaseMobException;
import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.YiTaskQueue;
import com.dalvitec.support.task.listener.YiTaskListener;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsMsgActivity extends CustomTitleActivity {
    private FriendRequestAdapter adapter;
    private SwipeMenuListView listView;
    /**
     * Loaded in initDatas and passed to the adapter; deletions edit this list in place and then
     * notify the adapter.
     */
    private List<InviteMessage> messages;
    /**
     * Declared final with a constant value, so it can serve as a case label in
     * processHandlerMessage.
     */
    final int initialMode = 0;
    private RelativeLayout emptyView;
    private InviteMessgeDao dao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_friends_msg);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // Handler message 0 reloads the requests through a fresh DAO before refreshing the list.
        switch (msg.what) {
            case initialMode:
                dao = new InviteMessgeDao(this);
                messages = dao.getMessagesList();
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        setTitle(R.string.news_new_friend);
        setTitleBarLeftBtnText(getString(R.string.back));
        listView=(SwipeMenuListView)findViewById(R.id.list);
        emptyView = (RelativeLayout)findViewById(R.id.message_empty);
    }

    @Override
    protected void initDatas() {
        dao = new InviteMessgeDao(this);
        messages=dao.getMessagesList();
        adapter=new FriendRequestAdapter(this,1,messages);
        listView.setAdapter(adapter);
        // The clear button label is set only when there is something to clear; otherwise the empty
        // placeholder replaces the list.
        if (messages != null && messages.size() > 0) {
            setTitleBarRightBtnText("清空");
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void installListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the friend record for the request sender. The details screen opens only
                // from the local-bean callback, and a failed lookup does nothing.
                FriendsLoader.getInstance().loadByThirdUid(NewFriendsMsgActivity.this, ((InviteMessage) adapter.getItem(position)).getFrom(),true, new FriendsLoader.FriendsCallback() {

                    @Override
                    public void onFailure(Throwable throwable, int statusCode, String responseString) {

                    }

                    @Override
                    public void onCallLocalFriendBean(FriendsBean bean) {
                        Intent intent=new Intent(NewFriendsMsgActivity.this, PersonalDetailsActivity.class);
                        // The details screen is keyed by the friend record's id, not by the sender
                        // id from the request.
                        intent.putExtra("subuid", bean.getId());
                        startActivity(intent);
                    }
                });
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                YiDialogProxy dialogProxy = new YiDialogProxy(NewFriendsMsgActivity.this);
                dialogProxy.hideMsgDialogTitle();
                dialogProxy.setMsgDialogDetailMsg(R.string.delete_single_conversaction);
                dialogProxy.setMsgDialogBtnLeftText(R.string.cancel);
                dialogProxy.setMsgDialogBtnRightText(R.string.confirm);
                // Runs only after the user confirms the delete prompt.
                dialogProxy.setMsgDilaogBtnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final InviteMessgeDao dao = new InviteMessgeDao(NewFriendsMsgActivity.this);
                        YiTaskQueue queue = new YiTaskQueue();
                        // Captured before the list changes, so the task still acts on this request
                        // after messages.remove shifts positions.
                        final InviteMessage selected = (InviteMessage) adapter.getItem(position);
                        queue.execute(new YiTaskItem(new YiTaskListener() {
                            @Override
                            public void get() {
                                super.get();
                                InviteMessage message = selected;
                                // Only requests still awaiting an answer are declined; other
                                // entries are removed locally without a server call.
                                if (message.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
                                        || message.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) { // 如果是被邀请或者是申请的请求
                                    try {
                                        // No group id means a friend invitation, which is refused;
                                        // otherwise a group join application is declined with a
                                        // fixed reason text.
                                        if (message.getGroupId() == null) {
                                            EMChatManager.getInstance().refuseInvitation(message.getFrom());
                                        } else {
                                            EMGroupManager.getInstance().declineApplication(message.getFrom(), message.getGroupId(), "拒绝加群申请");
                                        }
                                        // Placed after the decline inside the try, so the unread
                                        // count drops by one only when the decline did not throw.
                                        dao.saveUnreadMessageCount(dao.getUnreadMessagesCount() - 1);
                                    } catch (EaseMobException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }));
                        // The stored row is deleted by sender id, then the same position is
                        // removed from the list and the view is refreshed.
                        dao.deleteMessage(((InviteMessage) adapter.getItem(position)).getFrom());
                        messages.remove(position);
                        adapter.notifyDataSetChanged();
                        // When the last entry goes, the clear button is hidden while the list and
                        // empty view stay as they are.
                        if (adapter.getCount() == 0) {
                            getTitleBarRightBtnText().setVisibility(View.GONE);
                        }
                    }
                });
                dialogProxy.showMsgDialog();
                // Returning true consumes the long press, so the item's click handler does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        // The cancel button's listener is empty, so cancelling takes no action here.
        showMsgDialog(getString(R.string.tip), getString(R.string.news_group_notification), getString(R.string.cancel), getString(R.string.str_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InviteMessgeDao dao = new InviteMessgeDao(NewFriendsMsgActivity.this);
                // A copy is taken because messages.clear() follows right away, and the task walks
                // this snapshot, not the emptied list.
                final List<InviteMessage> pending = new ArrayList<InviteMessage>(messages);
                YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
                    @Override
                    public void get() {
                        super.get();
                        // Example: three entries, two pending and one already handled, lead to two
                        // decline calls, and all three leave the list.
                        for (InviteMessage message : pending) {
                            if (message.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
                                    || message.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
                                try {
                                    if (message.getGroupId() == null) {
                                        EMChatManager.getInstance().refuseInvitation(
                                                message.getFrom());
                                    } else {
                                        EMGroupManager.getInstance().declineApplication(
                                                message.getFrom(), message.getGroupId(), "拒绝加群申请");
                                    }

                                } catch (EaseMobException e) {
                                    // A failed decline is printed and the loop moves on to the
                                    // next request.
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }));
                // Unlike single deletion, the unread count is reset to 0 outright instead of being
                // decremented per declined request.
                dao.saveUnreadMessageCount(0);
                // Removes all new-friends rows at once instead of deleting by sender.
                DemoDBManager.getInstance().deleteNewFriendsMessage();
                messages.clear();
                adapter.notifyDataSetChanged();
                // Always true after clear(), so the empty placeholder replaces the list.
                if (messages.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

            }
        });
    }
}
