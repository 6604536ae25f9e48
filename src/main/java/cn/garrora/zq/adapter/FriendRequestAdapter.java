/*
 * Lists friend invitations and group-join applications held by InviteMessgeDao, one row per
 * InviteMessage, and fills in the sender's name and avatar asynchronously through FriendsLoader.
 * getView picks the row's controls from the message status. Pending requests from the other side
 * get agree and refuse buttons, and settled requests show a status text and are marked read
 * through markAsRead, which also lowers the stored unread count. acceptRequest and refuseRequest
 * show a progress dialog, call the chat SDK inside a YiTaskQueue task, write the new status to the
 * database and then post the view changes through runOnUiThread. Accepting also reports the new
 * friend or group member to the app server with a signed HTTP GET. The context passed in must be
 * an Activity, because those results are posted back through it.
 */
package cn.garrora.zq.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.InviteMessage.InviteMesageStatus;
import com.dalvitec.support.proxy.YiToastProxy;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskQueue;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FriendRequestAdapter extends ArrayAdapter<InviteMessage> {
    private Context context;
    /**
     * Shared by every row and by the accept and refuse tasks; both the read flag and the status
     * column are written through it.
     */
    private InviteMessgeDao messgeDao;

    public FriendRequestAdapter(Context context, int resource, List<InviteMessage> objects) {
        super(context, resource, objects);
        this.context = context;
        messgeDao = new InviteMessgeDao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Standard holder pattern: child views are looked up once per inflated view and cached in
        // its tag for recycled rows.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_new_friends, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.messageView = (TextView) convertView.findViewById(R.id.message);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.clickStateLayout = (LinearLayout) convertView.findViewById(R.id.clickStateLL);
            holder.agreeButton = (Button) convertView.findViewById(R.id.user_agree);
            holder.refuseButton = (Button) convertView.findViewById(R.id.user_refuse);
            holder.stateView = (TextView) convertView.findViewById(R.id.user_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String strAgree = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
        String strAgreed = context.getResources().getString(R.string.agree);
        String strAdded = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
        String strApplyJoinGroup = context.getResources().getString(R.string.Apply_to_the_group_of);
        String strAccept = context.getResources().getString(R.string.Has_agreed_to);
        String strRefuse = context.getResources().getString(R.string.Has_refused_to);
        String strRefuseFriend = context.getResources().getString(R.string.Has_disagreed_to_your_friend_request);
        // If the item is null, no field is rebound and the view is returned as it is.
        final InviteMessage msg = getItem(position);
        if (msg != null) {
            final ViewHolder finalHolder = holder;
            // Name and avatar arrive in the callback; on failure only the avatar is reset to the
            // default head, and the name view keeps its current text.
            FriendsLoader.getInstance().loadByThirdUid(getContext(), msg.getFrom(), true, new FriendsLoader.FriendsCallback() {

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    finalHolder.avatar.setImageResource(R.drawable.ease_defaul_head_male);
                }

                @Override
                public void onCallLocalFriendBean(FriendsBean bean) {
                    finalHolder.nameView.setText(bean.displayName());
                    ImageLoader.getInstance().displayImage(OssStorage.getInstance(getContext()).getAvatarUrl(bean.getFaceurl()), finalHolder.avatar, DisplayOptionsFactory.create(R.drawable.ease_defaul_head_male));
                }
            });
            // The reason is shown by default; the status branches below may overwrite this text.
            holder.messageView.setText(msg.getReason());

            YiLog.getInstance().i("friend notification msg id:" + msg.getId());

            // The other side accepted this user's request: both the buttons and the status text
            // are hidden, and the row counts as read once it has been displayed.
            if (msg.getStatus() == InviteMesageStatus.BEAGREED) {
                holder.clickStateLayout.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.GONE);
                holder.messageView.setText(strAgree);
                markAsRead(messgeDao, msg);
            } else if (msg.getStatus() == InviteMesageStatus.BEREFUSED) {
                holder.clickStateLayout.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.GONE);
                holder.messageView.setText(strRefuseFriend);

                markAsRead(messgeDao, msg);
            } else if ((msg.getStatus() == InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMesageStatus.BEAPPLYED)) {// 对方发来的好友邀请

                // Pending request from the other side. An invitation falls back to the prompt text
                // only when its reason is null, while a group application also falls back when the
                // reason is empty. These rows are not marked read here.
                if (msg.getStatus() == InviteMesageStatus.BEINVITEED) {
                    if (msg.getReason() == null) {
                        // 如果没写理由
                        holder.messageView.setText(strAdded);
                    }
                } else {// 入群申请
                    if (TextUtils.isEmpty(msg.getReason())) {
                        holder.messageView.setText(strApplyJoinGroup + msg.getGroupName());
                    }
                }
                holder.clickStateLayout.setVisibility(View.VISIBLE);
                holder.stateView.setVisibility(View.GONE);

                // Listeners are reassigned on every bind, so the buttons of a recycled row act on
                // the message it currently shows.
                holder.agreeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        acceptRequest(finalHolder.clickStateLayout, finalHolder.stateView, msg);
                    }
                });

                holder.refuseButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        refuseRequest(finalHolder.clickStateLayout, finalHolder.stateView, msg);
                    }
                });
            } else if (msg.getStatus() == InviteMesageStatus.AGREED) {
                // This user already accepted the request: the status text replaces the buttons and
                // the message is marked read.
                holder.clickStateLayout.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(strAccept);
                markAsRead(messgeDao, msg);

            } else if (msg.getStatus() == InviteMesageStatus.REFUSED) {
                // This user already refused the request: the status text replaces the buttons and
                // the message is marked read.
                holder.clickStateLayout.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(strRefuse);

                markAsRead(messgeDao, msg);
            }
        }

        return convertView;
    }

    private void acceptRequest(final LinearLayout layoutButtons, final TextView tvState, final InviteMessage msg) {
        // The dialog cannot be closed by touching outside it; both the success runnable and the
        // failure runnable dismiss it.
        final ProgressDialog pd = new ProgressDialog(context);
        String stramsg = context.getResources().getString(R.string.Are_agree_with);
        final String strAgree = context.getResources().getString(R.string.Has_agreed_to);
        final String strError = context.getResources().getString(R.string.no_network);

        pd.setMessage(stramsg);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        // A new queue is created per click. The SDK calls run in get(), and every view change from
        // there is posted through runOnUiThread.
        YiTaskQueue queue = new YiTaskQueue();
        queue.execute(new YiTaskItem(new YiTaskListener() {

            @Override
            public void get() {
                super.get();
                try {
                    // A null group id means a friend invitation; otherwise msg.getFrom() is the
                    // applicant and is accepted into that group.
                    if (msg.getGroupId() == null) {
                        EMChatManager.getInstance().acceptInvitation(msg.getFrom());

                        // Only the friend path marks the message read here; group applications are
                        // not marked read in this method.
                        markAsRead(messgeDao, msg);

                        // The server is notified only after the SDK accept returns without
                        // throwing; the empty callback means the server's reply is not checked.
                        notifyFriendAdded(msg.getFrom());

                    } else {
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                        notifyGroupAdded(msg.getFrom(), msg.getGroupId());
                    }

                    // The status is stored as the enum ordinal in the "status" column, so the
                    // order of the InviteMesageStatus constants defines what the stored numbers
                    // mean.
                    msg.setStatus(InviteMesageStatus.AGREED);
                    // 更新db
                    ContentValues values = new ContentValues();
                    values.put("status", msg.getStatus().ordinal());
                    messgeDao.updateMessage(msg.getId(), values);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        // The views are the row's button layout and status text captured at click
                        // time. On success the buttons are swapped for the "has agreed" text.
                        public void run() {
                            pd.dismiss();
                            tvState.setVisibility(View.VISIBLE);

                            layoutButtons.setVisibility(View.GONE);
                            tvState.setText(strAgree);

                        }
                    });

                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        // Any exception from the SDK, the server call or the database ends here
                        // and is shown as the no-network toast. If the SDK call throws, the
                        // message status and the database row are left unchanged.
                        public void run() {
                            pd.dismiss();
                            new YiToastProxy(getContext()).showToast(strError);
                        }
                    });

                }
            }
        }));

    }

    /**
     * Same flow as acceptRequest, but it declines the request and sends no server notification.
     */
    private void refuseRequest(final LinearLayout layoutButtons, final TextView tvState, final InviteMessage msg) {
        final ProgressDialog pd = new ProgressDialog(context);
        String stramsg = context.getResources().getString(R.string.Are_agree_with);
        final String strDeny = context.getResources().getString(R.string.Has_refused_to);
        final String strError = context.getResources().getString(R.string.no_network);

        pd.setMessage(stramsg);
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        YiTaskQueue queue = new YiTaskQueue();
        queue.execute(new YiTaskItem(new YiTaskListener() {

            @Override
            public void get() {
                super.get();
                try {
                    // A friend invitation is refused; a group application is declined with a fixed
                    // reason string.
                    if (msg.getGroupId() == null) {
                        EMChatManager.getInstance().refuseInvitation(msg.getFrom());
                    } else {
                        EMGroupManager.getInstance().declineApplication(msg.getFrom(), msg.getGroupId(), "拒绝申请入群");
                    }
                    // Unlike the accept path, both branches mark the message read.
                    markAsRead(messgeDao, msg);

                    msg.setStatus(InviteMesageStatus.REFUSED);
                    // 更新db
                    ContentValues values = new ContentValues();
                    values.put("status", msg.getStatus().ordinal());
                    messgeDao.updateMessage(msg.getId(), values);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            layoutButtons.setVisibility(View.GONE);
                            tvState.setVisibility(View.VISIBLE);
                            tvState.setText(strDeny);

                        }
                    });

                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            new YiToastProxy(getContext()).showToast(strError);
                        }
                    });
                }
            }
        }));
    }

    private void notifyFriendAdded(String subUid) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Sends the current user id, the new friend's id and the login type. The signature is
        // computed over the params as they stand, so it is put last.
        params.put("uid", UserAccount.getCurrent(getContext()).getUid());
        params.put("subuid", subUid);
        params.put("pversion", DeviceInfo.loginType);
        params.put("sign", RequestSigner.sign(getContext(), params, true));

        // Fire-and-forget GET; the empty callback ignores both success and failure.
        http.get("http://api.example/server/friendlist/addfriendlist.jsp", params, new AjaxCallBack<Object>() {

        });
    }

    private void notifyGroupAdded(String subUid, String groupId) {
        FinalHttp http = new FinalHttp();
        AjaxParams params = new AjaxParams();
        // Same request shape as notifyFriendAdded, with the group id added before signing.
        params.put("uid", UserAccount.getCurrent(getContext()).getUid());
        params.put("groupid", groupId);
        params.put("subuid", subUid);
        params.put("pversion", DeviceInfo.loginType);
        params.put("sign", RequestSigner.sign(getContext(), params, true));

        http.get("http://api.example/server/group/addgroupuser.jsp", params, new AjaxCallBack<Object>() {

        });
    }

    private void markAsRead(InviteMessgeDao msgDao, InviteMessage msg) {
        // Acts only on unread messages. The stored unread count is lowered, isRead=1 is written to
        // the database and the object is updated, so later rebinds of the same message skip this
        // block. Example: a count of 3 with one unread settled row shown becomes 2, and it stays 2
        // however often the row is redrawn.
        if (msg.getIsRead() == 0) {
            msgDao.saveUnreadMessageCount(msgDao.getUnreadMessagesCount() - 1);
            ContentValues values = new ContentValues();
            values.put("isRead", 1);
            msgDao.updateMessage(msg.getId(), values);
            msg.setIsRead(1);
        }
    }

    /**
     * Cached child views of one row, stored in the row view's tag.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView messageView;
        LinearLayout clickStateLayout;
        Button agreeButton;
        Button refuseButton;
        TextView stateView;
    }
}
