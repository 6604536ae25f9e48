/*
 * Shows one group's profile screen: face, id, name, brief, a strip of member faces, a
 * message-alert setting and a bottom button that either opens the group chat or applies to join.
 * initViews binds any GroupBean passed in the intent, then loadGroupData fetches fresh data from
 * the server, stores it in the local FinalDb table, decides owner mode, rebinds the views and
 * calls loadGroupMembers to draw the face wall. Action sheets drive blocking, unblocking, alert
 * preferences, leaving and dissolving; these run their network work on YiTaskPool and update
 * groupBean and newsTipText. Edits made in child screens come back through onActivityResult and
 * set groupChanged, which makes leaving refetch the group and hand it back to the caller.
 */
package cn.garrora.zq.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.entity.GroupBean;
import cn.garrora.zq.entity.GroupMember;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.news.ChatActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.TextFormatter;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组资料
 */
public class GroupDetailActivity extends CustomTitleActivity implements View.OnClickListener {

    // 返回群资料或解散结果时使用的结果码
    public static final int RESULT_GROUP_UPDATED = 37;

    /**
     * Set to this activity in initViews; used for HTTP params, image URLs, dialogs and the local
     * database.
     */
    private Context hostContext;
    /**
     * Replaced wholesale by each successful server fetch, so the sheets and click handlers read
     * ids and the block flag from whichever object it holds at that moment.
     */
    private GroupBean groupBean; // 群组
    private UserAccount userSession;
    /**
     * Cleared and refilled by loadGroupMembers; showFaceWall reads at most its first four entries.
     */
    private List<GroupMember> members; // 群成员
    /**
     * First set in initViews from the intent bean's gstate, then set again from the fetched
     * gstate; it chooses which action sheets appear and whether leaving means exit or dissolve.
     */
    private boolean isOwner = false; // 当前登录用户为群主
    private int memberTotal;

    private ImageView groupImage;
    private TextView groupIdText, nameText, briefText;
    private RelativeLayout faceLayout, briefLayout, nameLayout, settingLayout;
    private RelativeLayout memberLayout;
    private Button bottomButton;
    private ImageView briefArrow, nameArrow, messageArrow;
    private LinearLayout faceWallLayout, bottomLayout;
    private TextView newsTipText; // 消息提醒选项
    /**
     * Set by onActivityResult after any child edit; when true, leaving refetches the group and
     * returns it with result 37 instead of simply finishing.
     */
    private boolean groupChanged = false;

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Single-option sheet opened from the title bar's right button. Index 0 leaves the group for a
     * member and dissolves it for the owner. Both actions need the chat-service group id; without
     * one, a toast is shown and nothing is sent.
     */
    ActionSheet.ActionSheetListener quitSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            if (!isOwner) {
                switch (index) {
                    case 0:
                        if (!TextUtils.isEmpty(groupBean.getHxgroupid())) {
                            exitGroup(groupBean.getGroupId(), groupBean.getHxgroupid(), false);
                        } else {
                            showToast(R.string.exit_group_error);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                switch (index) {
                    case 0:
                        if (!TextUtils.isEmpty(groupBean.getHxgroupid())) {
                            exitGroup(groupBean.getGroupId(), groupBean.getHxgroupid(), true);
                        } else {
                            showToast(R.string.delete_group_error);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }
    };

    /**
     * 消息提醒选项
     */
    ActionSheet.ActionSheetListener settingSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // The group id and the block flag come from a server fetch; until one has succeeded
            // they may be missing, so the sheet shows the no-network toast and does nothing.
            if (TextUtils.isEmpty(groupBean.getGroupId()) || groupBean.getIsBlock() == null) {
                showToast(getString(R.string.no_network));
                return;
            }

            // 不是群主
            if (!isOwner) {
                switch (index) {
                    case 0: // 消息提醒
                        // While the group is blocked, either alert option first unblocks it;
                        // unblockGroup then stores the chosen alert state itself on success.
                        // saveNewsTipState is only called directly when the group is not blocked.
                        if (groupBean.getIsBlock() == 1) {
                            unblockGroup(groupBean.getGroupId(), groupBean.getHxgroupid(), true);
                        } else {
                            saveNewsTipState(true);
                        }
                        break;
                    case 1: // 消息不提醒
                        if (groupBean.getIsBlock() == 1) {
                            unblockGroup(groupBean.getGroupId(), groupBean.getHxgroupid(), false);
                        } else {
                            saveNewsTipState(false);
                        }
                        break;
                    case 2: // 屏蔽
                        // Index 2 exists only in the non-owner sheet. If the group is already
                        // blocked, only the label is refreshed and no request is made.
                        if (groupBean.getIsBlock() == 1) {
                            newsTipText.setText(R.string.mail_group_message_block);
                        } else {
                            blockGroup(groupBean.getGroupId(), groupBean.getHxgroupid());
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // The owner's sheet has only two options, so no index 2 arrives in this branch.
                switch (index) {
                    case 0: // 消息提醒
                        if (groupBean.getIsBlock() == 1) {
                            unblockGroup(groupBean.getGroupId(), groupBean.getHxgroupid(), true);
                        } else {
                            saveNewsTipState(true);
                        }
                        break;
                    case 1: // 消息不提醒
                        if (groupBean.getIsBlock() == 1) {
                            unblockGroup(groupBean.getGroupId(), groupBean.getHxgroupid(), false);
                        } else {
                            saveNewsTipState(false);
                        }
                        break;
                }
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views already exist for anything the
        // base class runs during its own onCreate.
        setContentView(R.layout.activity_group_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // what values 1 and 2 are sent through getHandler by the background apply-to-join task in
        // onClick: 1 after the request was sent, 2 after it threw.
        if (msg.what == 1){
            showToast(R.string.mail_add_group_succeed);
        }else if (msg.what == 2){
            showToast(R.string.no_network);
        }
    }

    /**
     * 群成员
     * 
     * @param view
     */
    public void memberLayoutOnclick(View view) {

    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void installListeners() {
    }

    @Override
    protected void uninstallListeners() {

    }

    @Override
    protected void initViews() {
        setTheme(R.style.ActionSheetStyleIOS7);
        members = new ArrayList<GroupMember>();
        setTitle(R.string.mail_group_details_title);
        setTitleBarLeftBtnText(getResources().getString(R.string.back));
        groupImage = (ImageView) findViewById(R.id.group_detail_image);
        groupImage.setOnClickListener(this);
        briefText = (TextView) findViewById(R.id.group_detail_group_brief);
        nameText = (TextView) findViewById(R.id.group_detail_name);
        bottomButton = (Button) findViewById(R.id.group_detail_bottom_btn);
        bottomButton.setOnClickListener(this);
        briefArrow = (ImageView) findViewById(R.id.group_detail_brief_arrow);
        nameArrow = (ImageView) findViewById(R.id.group_detail_name_arrow);
        messageArrow = (ImageView) findViewById(R.id.groupdetail_message_arrow);
        faceLayout = (RelativeLayout) findViewById(R.id.group_detail_face_layout);
        briefLayout = (RelativeLayout) findViewById(R.id.group_detail_brief_layout);
        nameLayout = (RelativeLayout) findViewById(R.id.group_name_layout);
        faceWallLayout = (LinearLayout) findViewById(R.id.group_detail_face_wall);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLinearLayout);
        groupIdText = (TextView) findViewById(R.id.groupIdTxt);
        hostContext = this;
        memberLayout = (RelativeLayout) findViewById(R.id.group_detail_member_layout);
        settingLayout = (RelativeLayout) findViewById(R.id.groupSettingLL);
        newsTipText = (TextView) findViewById(R.id.groupSetTxt);
        userSession = UserAccount.getCurrent(this);

        // When there is no thirdGroupId extra, the code below reads groupBean, so the caller must
        // supply groupbean in that case. A supplied bean is shown immediately, before the server
        // reply arrives.
        if (getIntent().hasExtra("groupbean")) {

            groupBean = (GroupBean) getIntent().getSerializableExtra("groupbean");
            bindGroupInfo(groupBean);
        }
        if (UserAccount.isLoggedIn(this)) {

            // A thirdGroupId extra means the group is looked up by its chat-service id, with group
            // id "-1", and the bottom bar is hidden.
            if (getIntent().hasExtra("thirdGroupId")) {
                // 未加入群
                String thirdGroupId = getIntent().getStringExtra("thirdGroupId");
                bottomLayout.setVisibility(View.GONE);
                loadGroupData(hostContext, userSession.getUid(), "-1", thirdGroupId);
            } else {
                // 已加入群
                if (groupBean.getGstate() == 1) {
                    isOwner = true;
                    loadGroupData(hostContext, userSession.getUid(), groupBean.getGroupId(), "");
                } else {
                    isOwner = false;
                    loadGroupData(hostContext, userSession.getUid(), groupBean.getGroupId(), "");
                }
            }

        } else // 未登录
        {
            if (getIntent().hasExtra("thirdGroupId")) {
                // 未加入群
                String thirdGroupId = getIntent().getStringExtra("thirdGroupId");
                bottomLayout.setVisibility(View.GONE);
                loadGroupData(hostContext, userSession.getUid(), "-1", thirdGroupId);
            } else {
                // Without a login, a known group is fetched with the tourist uid from AppConfig,
                // and both the bottom button and the title bar's right button are hidden.
                loadGroupData(hostContext, AppConfig.getInstance(hostContext).getTouristUid(),
                        groupBean.getGroupId(), "");
                bottomButton.setVisibility(View.GONE);
                hideTitleBarRightBtn();
            }
        }

    }

    /**
     * 绑定群基本资料
     * 
     * @param bean
     */
    private void bindGroupInfo(final GroupBean bean) {
        // Visibility of the settings row and the block label are read from the groupBean field,
        // while the title, face, id, name and brief come from the bean argument. A bean passed in
        // from onActivityResult therefore changes only the displayed fields.
        settingLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);

        // gstate 3, or a lookup by thirdGroupId, hides the More button and the settings row.
        if (groupBean.getGstate() == 3 || getIntent().hasExtra("thirdGroupId")) {
            hideTitleBarRightBtn();
            settingLayout.setVisibility(View.GONE);
        } else {
            showTitleBarRightBtn();
            setTitleBarRightBtnText(getResources().getString(R.string.more));
            settingLayout.setVisibility(View.VISIBLE);
        }

        setTitle(bean.getName());
        if (!TextUtils.isEmpty(bean.getFaceurl())) {
            ImageLoader.getInstance().displayImage(
                    OssStorage.getInstance(hostContext).getChatUrl(bean.getFaceurl()), groupImage,
                    DisplayOptionsFactory.create(R.drawable.group_head_default_2));
        } else {
            groupImage.setImageResource(R.drawable.group_head_default_2);
        }
        groupIdText.setText(bean.getGroupId());
        nameText.setText(bean.getName());
        // getBrief() is trimmed without a null check, so the bean must carry a non-null brief.
        briefText.setText(TextFormatter.format(bean.getBrief().trim()));
        // Waits for one layout pass to learn the line count, and the listener removes itself first
        // so it runs only once. A brief that wraps to two or more lines is left-aligned and its
        // text set again so it lays out afresh; a one-line brief keeps the layout's own gravity.
        briefText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                briefText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (briefText.getLineCount() > 1) {
                    briefText.setGravity(Gravity.LEFT);
                    briefText.setText(TextFormatter.format(bean.getBrief().trim()));
                }
            }
        });
        // Only gstate 1 or 2 switch the bottom button to the chat label; otherwise it keeps the
        // layout's text, which onClick compares against the apply-to-join string.
        if (bean.getGstate() == 1 || bean.getGstate() == 2) {
            bottomButton.setText(R.string.mail_have_a_talk);
        }

        // 本地消息屏蔽
        if (UserAccount.isLoggedIn(hostContext) && groupBean.getIsBlock() != null) {
            if (groupBean.getIsBlock() == 1) {
                newsTipText.setText(R.string.mail_group_message_block);
            } else {
                String temp = UserAccount.getCurrent(this).getGroupNewsSetting();
                try {
                    if (!TextUtils.isEmpty(temp)) {
                        JSONObject jsonObject = new JSONObject(temp);

                        if (jsonObject.has(groupBean.getHxgroupid())) {
                            if (jsonObject.getBoolean(groupBean.getHxgroupid())) {
                                newsTipText.setText(R.string.group_news_tip);
                            } else {
                                newsTipText.setText(R.string.group_news_not_tip);
                            }
                        } else {
                            newsTipText.setText(R.string.group_news_tip);
                        }
                    } else {
                        newsTipText.setText(R.string.group_news_tip);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示群人脸墙
     */
    private void showFaceWall() {

        // Cleared first, so that repeated member loads redraw the strip instead of stacking more
        // faces.
        faceWallLayout.removeAllViews();
        // Capped at four faces: with six members four are drawn, with two members two are drawn,
        // and with none the strip stays empty.
        int i = 4;
        if (members.size() < 4) {
            i = members.size();
        }
        for (int j = 0; j < i; j++) {

            LinearLayout layout = null;
            // The first face is inflated from a different layout than the ones after it.
            if (j == 0) {
                layout = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.widget_group_detail_face_wall, null);
            } else {
                layout = (LinearLayout) LayoutInflater.from(this).inflate(
                        R.layout.widget_group_detail_face_wall2, null);
            }

            ImageView icon = (ImageView) layout.findViewById(R.id.photoView_group_detail);
            // A member without a photo gets the default male head.
            if (!TextUtils.isEmpty(members.get(j).getPhoto())) {
                ImageLoader.getInstance().displayImage(
                        OssStorage.getInstance(hostContext).getChatUrl(members.get(j).getPhoto()),
                        icon, DisplayOptionsFactory.create(R.drawable.defaul_head_male));
            } else {
                icon.setImageResource(R.drawable.defaul_head_male);
            }

            faceWallLayout.addView(layout);
        }
    }

    /**
     * 设置编辑模式
     * 
     * @param isOwner
     */
    private void setEditMode(boolean isOwner) {

        // Owner mode shows the name row and the edit arrows and wires the face, brief and name
        // rows to their edit screens. The other branch hides those parts and disables the face and
        // brief rows.
        if (isOwner) {
            setTitle(R.string.mail_group_data);
            bottomButton.setVisibility(View.VISIBLE);
            briefArrow.setVisibility(View.VISIBLE);
            nameArrow.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
            faceLayout.setEnabled(true);
            briefLayout.setEnabled(true);
            faceLayout.setOnClickListener(this);
            briefLayout.setOnClickListener(this);
            nameLayout.setOnClickListener(this);
        } else {
            setTitle(groupBean.getName());
            bottomButton.setVisibility(View.GONE);
            briefArrow.setVisibility(View.GONE);
            nameArrow.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
            bottomButton.setVisibility(View.VISIBLE);
            faceLayout.setEnabled(false);
            briefLayout.setEnabled(false);
        }
    }

    @Override
    public void onTitleBarLeftBtnClick(View v) {
        // Resets the static text held by the name and description edit screens before leaving.
        GroupNameActivity.cachedGroupName = "";
        GroupDescriptionActivity.pendingDescription = "";
        // After edits, the screen stays open until refetchGroupAndFinish returns the fresh bean to
        // the caller; with no edits it simply closes.
        if (groupChanged) {
            refetchGroupAndFinish(hostContext, userSession.getUid(), groupBean.getGroupId(), "");
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit path as the title bar's back button. Returning true consumes the key, so the
        // activity finishes only after the refetch; when nothing changed, the default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GroupNameActivity.cachedGroupName = "";
            GroupDescriptionActivity.pendingDescription = "";
            if (groupChanged) {
                refetchGroupAndFinish(hostContext, userSession.getUid(), groupBean.getGroupId(), "");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        // Both sheets offer one option at index 0 and share quitSheetListener, which checks
        // isOwner again to pick leaving or dissolving.
        if (!isOwner) {
            ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(new String[] {
                        getString(R.string.mail_group_quit)
                    })
                    .setCancelableOnTouchOutside(true).setListener(quitSheetListener).show();
        } else {
            ActionSheet.createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel)
                    .setOtherButtonTitles(new String[] {
                        getString(R.string.mail_group_dissolved)
                    })
                    .setCancelableOnTouchOutside(true).setListener(quitSheetListener).show();
        }

    }

    /**
     * 获取群成员
     * 
     * @param hostContext
     * @param uid
     * @param groupid
     * @param category
     * @param order
     */
    private void loadGroupMembers(Context hostContext, String uid, String groupid,
            String category, String order) {
        // When error is 1, replaces the member list with the reply's groupuserlist and redraws the
        // face wall. Any other code is shown through ErrorMessages, a network failure shows the
        // no-network toast, and a reply that isn't the expected JSON is only logged.
        new FinalHttp().get(
                "http://api.example/server/group/getgroupuserlist.jsp",
                GroupMember.paramsForMembers(hostContext, uid, groupid, category, order),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t.toString());
                            int error = jsonObject.getInt("error");
                            if (error == 1) {
                                JSONArray array = jsonObject.getJSONArray("groupuserlist");
                                members.clear();
                                members.addAll(GroupMember.listFromJson(array));
                                showFaceWall();
                            } else {
                                showToast(ErrorMessages.getErrorMessage(error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        showToast(getString(R.string.no_network));
                    }
                });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.group_detail_face_layout: // 修改群头像
            // The face, name and brief editors and the member screen are all started with request
            // code 1; onActivityResult tells their results apart by result code.
            startActivityForResult(
                    new Intent(hostContext, GroupFaceActivity.class).putExtra(
                            "groupbean", groupBean), 1);
            break;
        case R.id.group_detail_image: // 查看群头像
            PhotoViewDialog.getInstance().showImageUrlWithDefault(this, groupBean.getFaceurl(),
                    R.drawable.group_head_default_2, false);
            break;
        case R.id.group_name_layout: // 修改群名
            startActivityForResult(
                    new Intent(hostContext, GroupNameActivity.class).putExtra(
                            "groupbean", groupBean), 1);
            break;
        case R.id.group_detail_brief_layout: // 修改群介绍
            startActivityForResult(
                    new Intent(hostContext, GroupDescriptionActivity.class).putExtra(
                            "groupbean", groupBean), 1);
            break;
        case R.id.group_detail_member_layout: // 群成员界面
            Intent i = new Intent(hostContext, GroupMemberActivity.class);
            // The member screen receives the group id, the owner flag and the chat-service id;
            // "hide" is added when this screen was opened by thirdGroupId.
            i.putExtra("groupid", groupBean.getGroupId()).putExtra("ismaster", isOwner)
                    .putExtra("thirdid", groupBean.getHxgroupid());
            if (getIntent().hasExtra("thirdGroupId")) {
                i.putExtra("hide", "title");
            }
            startActivityForResult(i, 1);
            break;
        case R.id.groupSettingLL: // 设置消息屏蔽
            // 不是群主
            if (!isOwner) {
                ActionSheet
                        .createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(getString(R.string.group_news_tip),
                                getString(R.string.group_news_not_tip),
                                getString(R.string.mail_group_message_block)).setCancelableOnTouchOutside(true)
                        .setListener(settingSheetListener).show();
            } else {
                ActionSheet
                        .createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(getString(R.string.group_news_tip),
                                getString(R.string.group_news_not_tip)).setCancelableOnTouchOutside(true)
                        .setListener(settingSheetListener).show();
            }

            break;
        case R.id.group_detail_bottom_btn:
            // The action is chosen by comparing the button's current text with two string
            // resources, so changing those labels changes the behaviour; a label that matches
            // neither does nothing.
            if (bottomButton.getText().toString().equals(getString(R.string.mail_have_a_talk))) {
                // Opens the group chat with the chat-service group id as userId and chatType 2.
                startActivity(new Intent(this, ChatActivity.class)
                        .putExtra("userId", groupBean.getHxgroupid())
                        .putExtra("chatType", 2)
                        .putExtra("NICKNAME", groupBean.displayName()));
            } else if (bottomButton.getText().toString()
                    .equals(getString(R.string.mail_apply_group))) { // 申请加入
                
                YiLog.getInstance().e("www", "hx: "+groupBean.getHxgroupid()+"   name:"+groupBean.getName() );
                // Applying to join is a blocking chat-SDK call, so it runs on YiTaskPool and
                // reports back only through the empty handler messages 1 and 2.
                YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {

                    @Override
                    public void get() {
                        super.get();
                        try {
                            EMGroupManager.getInstance().applyJoinToGroup(
                                            groupBean.getHxgroupid(),
                                            getResources().getString(R.string.apply_join_group,
                                                    groupBean.getName()));
                            getHandler().sendEmptyMessage(1);
                        } catch (EaseMobException e) {
                            getHandler().sendEmptyMessage(2);
                            e.printStackTrace();
                        }

                    }

                }));
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode because every child was started with request code 1. Codes 1, 3
        // and 7 each carry an updated bean under "bean"; each branch copies only the changed field
        // into groupBean and sets groupChanged.
        switch (resultCode) {
        case 1: // 更改群头像
            GroupBean temp = (GroupBean) data.getSerializableExtra("bean");
            // bindGroupInfo redraws every displayed field from temp, while groupBean takes over
            // only the new face URL.
            bindGroupInfo(temp);
            groupBean.setFaceurl(temp.getFaceurl());
            groupChanged = true;
            break;
        case 3: // 更改群介绍
            temp = (GroupBean) data.getSerializableExtra("bean");
            briefText.setText(temp.getBrief());
            groupBean.setBrief(temp.getBrief());
            groupChanged = true;
            break;
        case 7: // 更改群名称
            temp = (GroupBean) data.getSerializableExtra("bean");
            nameText.setText(temp.getName());
            groupBean.setName(temp.getName());
            setTitle(temp.getName());
            groupChanged = true;
            break;
        case 23: // 邀请成员数据加载
            // After members were invited, the face wall is reloaded with the same fixed category
            // and order arguments that loadGroupData uses.
            loadGroupMembers(hostContext, userSession.getUid(), groupBean.getGroupId(), "4", "0");
            groupChanged = true;
            break;
        }
    }

    /**
     * 获取群资料
     * 
     * @param hostContext
     * @param uid
     * @param groupid
     * @param thirdgroupid
     */
    private void loadGroupData(Context hostContext, final String uid, String groupid,
            String thirdgroupid) {
        // On a successful reply, groupBean is replaced by the parsed groupdata, and then, in this
        // order, it is persisted, owner state is set, the screen is rebound and the members are
        // loaded.
        new FinalHttp().get("http://api.example/server/group/getgroupdata.jsp",
                GroupBean.setParamsGD(hostContext, uid, groupid, thirdgroupid),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t.toString());
                            int error = jsonObject.getInt("error");
                            if (error == 1) {
                                JSONObject jsonObject2 = jsonObject.getJSONObject("groupdata");
                                groupBean = GroupBean.jsonItemToGroupBean2(jsonObject2);
                                // An isback of 0 or 1 is copied into isBlock; any other value
                                // leaves isBlock as the parsed bean holds it.
                                if (jsonObject2.getInt("isback") == 0) {
                                    groupBean.setIsBlock(0);
                                } else if (jsonObject2.getInt("isback") == 1) {
                                    groupBean.setIsBlock(1);
                                }
                                if (UserAccount.isLoggedIn(GroupDetailActivity.this)) {
                                    // Edit mode needs both conditions: the reply's owner equals
                                    // the logged-in uid, and the screen was not opened by
                                    // thirdGroupId. When it was opened by thirdGroupId, the
                                    // settings row is hidden regardless of the owner.
                                    if (jsonObject2.getString("owner").equals(
                                            UserAccount.getCurrent(GroupDetailActivity.this)
                                                    .getUid())) {
                                        if (getIntent().hasExtra("thirdGroupId")) {
                                            // 未加入群
                                            setEditMode(false);
                                            settingLayout.setVisibility(View.GONE);
                                        } else {
                                            // 已加入群
                                            setEditMode(true);
                                        }

                                    } else {
                                        if (getIntent().hasExtra("thirdGroupId")) {
                                            // 未加入群
                                            setEditMode(false);
                                            settingLayout.setVisibility(View.GONE);
                                        } else {
                                            // 已加入群
                                            setEditMode(false);
                                        }

                                    }
                                }
                                if (UserAccount.isLoggedIn(hostContext)) {
                                    // Upserts the group into the local database, keyed by owner
                                    // uid and groupId, with both values quoted through
                                    // sqlEscapeString. With no matching row, owner is set to the
                                    // current uid and the bean is saved; with a match, the first
                                    // row's _id is copied so that update overwrites that row.
                                    FinalDb db = FinalDb.create(hostContext);
                                    List<GroupBean> groups = db.findAllByWhere(
                                            GroupBean.class,
                                            String.format("owner = %s and groupId = %s",
                                                    DatabaseUtils.sqlEscapeString(String.valueOf(
                                                            UserAccount.getCurrent(hostContext).getUid())),
                                                    DatabaseUtils.sqlEscapeString(String.valueOf(
                                                            groupBean.getGroupId()))));
                                    if (groups == null || groups.size() == 0) {
                                        groupBean.setOwner(UserAccount.getCurrent(hostContext)
                                                .getUid());
                                        db.save(groupBean);
                                    } else {
                                        groupBean.set_id(groups.get(0).get_id());
                                        db.update(groupBean);
                                    }
                                }
                                // isOwner comes from gstate, while edit mode above came from the
                                // owner field; the action sheets and the exit path use isOwner.
                                if (groupBean.getGstate() == 1) {
                                    isOwner = true;
                                } else {
                                    isOwner = false;
                                }

                                bindGroupInfo(groupBean);
                                // Members are requested with the group id taken from the reply,
                                // which matters when the screen was opened by thirdGroupId with
                                // group id "-1".
                                loadGroupMembers(hostContext, uid, groupBean.getGroupId(), "4", "0");
                            } else {
                                showToast(ErrorMessages.getErrorMessage(error));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        showToast(getString(R.string.no_network));
                    }
                });
    }

    /**
     * 重新获取群资料，带回结果后关闭界面
     */
    private void refetchGroupAndFinish(Context hostContext, final String uid, String groupid,
            String thirdgroupid) {
        // Shows a loading dialog and dismisses it on every path: success, error code, bad JSON and
        // network failure. Only success sets result 37, the same value as RESULT_GROUP_UPDATED,
        // with the fresh bean under "bean", and then finishes; any failure leaves the screen open
        // so back can be pressed again.
        FinalHttp httpClient = new FinalHttp();
        AjaxParams params = GroupBean.setParamsGD(hostContext, uid, groupid, thirdgroupid);
        LoadingDialog.getInstance().showLoadingWithText(hostContext, "");
        httpClient.get("http://api.example/server/group/getgroupdata.jsp", params,
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        try {
                            JSONObject jsonObject = new JSONObject(t.toString());
                            int error = jsonObject.getInt("error");
                            if (error == 1) {
                                LoadingDialog.getInstance().dismiss();
                                JSONObject jsonObject2 = jsonObject.getJSONObject("groupdata");
                                groupBean = GroupBean.jsonItemToGroupBean2(jsonObject2);
                                if (jsonObject2.getInt("isback") == 0) {
                                    groupBean.setIsBlock(0);
                                } else if (jsonObject2.getInt("isback") == 1) {
                                    groupBean.setIsBlock(1);
                                }
                                Intent intent = new Intent();
                                intent.putExtra("bean", groupBean);
                                setResult(37, intent);
                                finish();
                            } else {
                                showToast(ErrorMessages.getErrorMessage(error));
                                LoadingDialog.getInstance().dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadingDialog.getInstance().dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        showToast(getString(R.string.no_network));
                        LoadingDialog.getInstance().dismiss();
                    }
                });
    }

    /**
     * 屏蔽群
     * 
     * @param uid
     * @param hxid
     */
    private void blockGroup(final String uid, final String hxid) {
        // Shows the progress dialog, then on YiTaskPool blocks the group's messages in the chat
        // SDK and records the block on the server with a synchronous request. The uid parameter
        // receives the group id here, and it is sent as subuid with type 1.
        showProgressDialog();
        YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {

            @Override
            public void get() {
                try {
                    super.get();
                    // Without network, nothing is sent: the dialog is closed and the no-network
                    // toast is shown.
                    if (NetworkUtils.isNetworkAvailable(GroupDetailActivity.this)) {
                        EMGroupManager.getInstance().blockGroupMessage(hxid);
                        FinalHttp httpClient = new FinalHttp();
                        AjaxParams params = new AjaxParams();
                        params.put("uid", UserAccount.getCurrent(GroupDetailActivity.this)
                                .getUid());
                        params.put("subuid", uid);
                        params.put("type", "1");
                        params.put("pversion", DeviceInfo.loginType);
                        // The sign is computed from params only after every other field has been
                        // put in.
                        params.put("sign",
                                RequestSigner.sign(GroupDetailActivity.this, params, true));
                        Object t = httpClient.getSync(
                                "http://api.example/server/blacklist/addblack.jsp",
                                params);
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(t.toString());
                            int error = jsonObject.getInt("error");

                            // Error codes 1 and -14 are both handled as success: isBlock becomes 1
                            // and the label change is posted through the handler.
                            if (error == 1 || error == -14) {
                                groupBean.setIsBlock(1);
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        newsTipText.setText(R.string.mail_group_message_block);
                                    }
                                });
                            } else {
                                showMsgDialog(ErrorMessages.getErrorMessage(error));
                            }
                        } catch (JSONException e) {
                            cancelProgressDialog();
                            e.printStackTrace();
                        }

                    } else {
                        cancelProgressDialog();
                        showToast(getString(R.string.no_network));
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    cancelProgressDialog();
                    showToast(getString(R.string.no_network));
                }
            }

        }));

    }

    /**
     * 从屏蔽群中移出
     * 
     * @param uid
     * @param hxid
     */
    private void unblockGroup(final String uid, final String hxid, final boolean showTip) {
        // Same flow as blockGroup, but with the SDK unblock call and the deleteblack endpoint. On
        // success, isBlock becomes 0 and saveNewsTipState stores the alert choice from showTip, so
        // one tap both unblocks the group and sets alerts on or off.
        showProgressDialog();
        YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {

            @Override
            public void get() {
                try {
                    super.get();
                    if (NetworkUtils.isNetworkAvailable(GroupDetailActivity.this)) {
                        EMGroupManager.getInstance().unblockGroupMessage(hxid);
                        FinalHttp httpClient = new FinalHttp();
                        AjaxParams params = new AjaxParams();
                        params.put("uid", UserAccount.getCurrent(GroupDetailActivity.this)
                                .getUid());
                        params.put("subuid", uid);
                        params.put("type", "1");
                        params.put("pversion", DeviceInfo.loginType);
                        params.put("sign",
                                RequestSigner.sign(GroupDetailActivity.this, params, true));
                        Object t = httpClient.getSync(
                                "http://api.example/server/blacklist/deleteblack.jsp",
                                params);
                        try {
                            cancelProgressDialog();
                            JSONObject jsonObject = new JSONObject(t.toString());
                            int error = jsonObject.getInt("error");

                            if (error == 1 || error == -14) {
                                groupBean.setIsBlock(0);
                                saveNewsTipState(showTip);
                            } else {
                                showMsgDialog(ErrorMessages.getErrorMessage(error));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cancelProgressDialog();
                        }

                    } else {
                        cancelProgressDialog();
                        showToast(getString(R.string.no_network));
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    cancelProgressDialog();
                    showToast(getString(R.string.no_network));
                }
            }

        }));
    }

    /**
     * 退出或删除群
     * 
     * @param groupid
     * @param hxid
     */
    private void exitGroup(final String groupid, final String hxid, final boolean isdelete) {

        // Runs on YiTaskPool: leaves the chat-service group, or uses exitAndDeleteGroup when
        // isdelete is set, then calls deleteOrExitGroup, whose synchronous request has to stay off
        // the main thread.
        YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {

            @Override
            public void get() {
                try {
                    super.get();
                    if (NetworkUtils.isNetworkAvailable(GroupDetailActivity.this)) {
                        if (isdelete) {
                            EMGroupManager.getInstance().exitAndDeleteGroup(hxid);
                        } else {
                            EMGroupManager.getInstance().exitFromGroup(hxid);
                        }
                        deleteOrExitGroup(groupid, isdelete);
                    } else {
                        showToast(getString(R.string.no_network));
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    // If the SDK call throws, the server request still runs, and the no-network
                    // toast is shown as well.
                    deleteOrExitGroup(groupid, isdelete);
                    showToast(getString(R.string.no_network));
                }
            }

        }));

    }

    /**
     * 通过服务器删除或退出群
     * 
     * @param groupid
     * @param isDelete 是否删除群
     */
    private void deleteOrExitGroup(String groupid, boolean isDelete) {
        // Dissolving sends the group id as "id" to deletegroup; leaving sends it as "groupid" to
        // delmygroupuser. Both requests add pversion and a sign computed last.
        FinalHttp httpClient = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("uid", UserAccount.getCurrent(GroupDetailActivity.this).getUid());
        String url = null;
        if (isDelete) {
            url = "http://api.example/server/group/deletegroup.jsp";
            params.put("id", groupid);
        } else {
            url = "http://api.example/server/group/delmygroupuser.jsp";
            params.put("groupid", groupid);
        }
        params.put("pversion", DeviceInfo.loginType);
        params.put("sign", RequestSigner.sign(GroupDetailActivity.this, params, true));
        // Blocking request; exitGroup is the only shown caller, and it calls this from a
        // background task.
        Object t = httpClient.getSync(url, params);
        try {

            JSONObject jsonObject = new JSONObject(t.toString());
            int error = jsonObject.getInt("error");
            // On success, a dissolve returns result 37 with the group id,
            // GroupFragment.needRefresh is set, and the screen finishes; any other code only shows
            // the mapped message.
            if (error == 1) {
                if (isDelete) {
                    showToast(getString(R.string.mail_delete_group_succeed));
                    Intent i = new Intent();
                    i.putExtra("groupid", groupBean.getGroupId());
                    setResult(37, i);
                } else {
                    showToast(getString(R.string.mail_exit_group_succeed));
                }
                GroupFragment.needRefresh = true;
                finish();
            } else {
                showToast(ErrorMessages.getErrorMessage(error));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存接受群通知的状态
     * 
     * @param isTip
     */
    private void saveNewsTipState(final boolean isTip) {
        // Merges this group's choice into the account's JSON map from chat-service group id to
        // boolean, keeping other groups' entries, and then persists the account. For example, an
        // empty stored setting with isTip false becomes an object with one key, this group's chat
        // id, set to false. The label change is posted through the handler because unblockGroup
        // calls this from a background task.
        UserAccount account = UserAccount.getCurrent(this);
        String temp = account.getGroupNewsSetting();
        JSONObject jsonObject;
        try {
            if (TextUtils.isEmpty(temp)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(temp);
            }
            jsonObject.put(groupBean.getHxgroupid(), isTip);
            account.setGroupNewsSetting(jsonObject.toString());
            account.persist(this);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (isTip) {
                        newsTipText.setText(R.string.group_news_tip);
                    } else {
                        newsTipText.setText(R.string.group_news_not_tip);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
