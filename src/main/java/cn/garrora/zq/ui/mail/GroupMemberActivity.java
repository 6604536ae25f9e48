/*
 * Shows a group's members in a pull-to-refresh list, paged 20 at a time, and lets the group master
 * invite friends or toggle the adapter's mode (offered under the delete-member title). Pulling
 * from the start reloads the first page through loadMembers; pulling from the end appends the next
 * page through loadMoreMembers. pageIndex counts the loaded pages, so the next offset is pageIndex
 * times pageSize. The right title button's label, "more" or "complete", records whether the
 * adapter mode is toggled. Invitations go to ChooseFriendActivity, and its result 2 triggers a
 * reload; changes are reported upward through result 23 and GroupFragment.needRefresh.
 */
package cn.garrora.zq.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.GroupMemberAdapter;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.GroupMember;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.setting.ChooseFriendActivity;
import cn.garrora.util.NetworkUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.widget.ActionSheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员界面
 */
public class GroupMemberActivity extends CustomTitleActivity implements ActionSheet.ActionSheetListener {

    private Context context;
    /**
     * 群成员列表
     */
    private PullToRefreshListView listView;

    private GroupMemberAdapter memberAdapter;
    /**
     * Backing list shared with memberAdapter. loadMembers clears and refills it, loadMoreMembers
     * appends to it, and it is passed whole to ChooseFriendActivity.
     */
    private List<GroupMember> members;
    /**
     * 群组ID
     */
    private String groupId;
    /**
     * 当前用户ID
     */
    private String currentUserId;

    /**
     * Number of pages loaded. It is set to 1 after a fresh load and incremented after each
     * appended page, so with pageSize 20 successive pulls from the end request offsets 20, 40, 60.
     */
    private int pageIndex = 0;

    /**
     * Page size sent as the size param. loadMembers compares the first page against the literal
     * 20, which equals this value.
     */
    private final int pageSize = 20;

    /**
     * 判断是否第一次加载
     */
    private boolean firstLoad = true;

    private View noNetworkView;

    private static final int VALUE_THREE = 3;

    private static final int VALUE_FIVE = 5;

    private static final int VALUE_SEVEN = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_group_member);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        this.setTheme(R.style.ActionSheetStyleIOS7);
        this.setTitle(R.string.mail_group_member);
        setTitleBarLeftBtnText(getResources().getString(R.string.back));
        setTitleBarRightBtnText(getResources().getString(R.string.more));
        members = new ArrayList<GroupMember>();
        context = this;
        groupId = getIntent().getStringExtra("groupid");
        listView = (PullToRefreshListView) findViewById(R.id.group_member_list);
        // BOTH enables reload from the top and paging from the bottom. loadMembers narrows this to
        // start-only when the first page comes back short.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        // The adapter holds the same members list, so changes to it appear after
        // notifyDataSetChanged. The "thirdid" extra is passed through unchanged.
        memberAdapter = new GroupMemberAdapter(this, members,
                getIntent().getStringExtra("thirdid"));
        listView.getRefreshableView().setAdapter(memberAdapter);
        // Tourists request with the tourist uid from AppConfig and do not get the right button.
        if (!UserAccount.isLoggedIn(this)) {
            hideTitleBarRightBtn();
            currentUserId = AppConfig.getInstance(context).getTouristUid();
        } else {
            currentUserId = UserAccount.getCurrent(context).getUid();
        }
        // Only a master sees the right button. The "hide" extra hides it regardless of the other
        // checks.
        if (!getIntent().getBooleanExtra("ismaster", false)) {
            hideTitleBarRightBtn();
        }
        if (getIntent().hasExtra("hide")) {
            hideTitleBarRightBtn();
        }
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void installListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the pull came from the end the next page is appended. Otherwise paging restarts from
                // offset 0.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadMoreMembers(context, currentUserId, groupId,
                            String.valueOf(pageSize), String.valueOf(pageIndex
                                    * pageSize));
                } else {
                    loadMembers(context, currentUserId, groupId,
                            String.valueOf(pageSize), String.valueOf(0));
                }

            }

        });

        listView.setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {

                    }
                });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PersonalDetailsActivity.class);
                // Positions count the list's header row, so the tapped member is at position - 1.
                // For example, the first member is position 1 and index 0.
                intent.putExtra("subuid", members.get(position - 1).getUid());
                startActivity(intent);
            }

        });

        // Starting a refresh here invokes onRefresh above, which performs the first load.
        listView.setRefreshing(true);
    }

    @Override
    protected void uninstallListeners() {

    }

    // Override Methods

    @Override
    public void onTitleBarLeftBtnClick(View v) {
        super.onTitleBarLeftBtnClick(v);
        finish();
    }

    @Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        // With "more" showing, the sheet offers only invite when the list holds at most one
        // member, and offers delete plus invite otherwise. The meaning of the index in
        // onOtherButtonClick depends on which sheet was shown.
        if (getTitleBarRightBtnText().getText().toString().equals(getString(R.string.more))) {
            if(members.size()<=1){
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(
                                new String[]{
                                        getString(R.string.mail_group_invite)
                                })
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
            }else {
                ActionSheet.createBuilder(this, getSupportFragmentManager())
                        .setCancelButtonTitle(R.string.cancel)
                        .setOtherButtonTitles(getString(R.string.mail_group_idelete_member),
                                getString(R.string.mail_group_invite))
                        .setCancelableOnTouchOutside(true)
                        .setListener(this).show();
            }
        } else if (getTitleBarRightBtnText().getText().toString().equals(getString(R.string.complete))) {
            // With "complete" showing, the adapter mode is toggled back, both pull directions are
            // re-enabled and the label returns to "more".
            memberAdapter.toggleMode();
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            setTitleBarRightBtnText(getString(R.string.more));
        }
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                // Index 0 means invite in the one-button sheet but the delete entry in the
                // two-button sheet, so the members size is checked again to tell them apart.
                if(members.size()<=1){
                    startActivityForResult(new Intent(this, ChooseFriendActivity.class).putExtra("TYPE",2)
                            .putExtra("hxgroupid", getIntent().getStringExtra("thirdid")).
                            putExtra("groupmembers",(Serializable)members).putExtra("groupid", groupId), 1);
                }else {
                    memberAdapter.toggleMode();
                    // While the adapter mode is toggled, only pulling from the end stays enabled.
                    // The "complete" label lets onTitleBarRightBtnClick undo both.
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    setTitleBarRightBtnText(getString(R.string.complete));
                }
                break;
            case 1:
                // Both invite paths send TYPE 2, the "thirdid" value as hxgroupid, the current
                // members and the group id, with request code 1. The outcome returns to
                // onActivityResult.
                startActivityForResult(new Intent(this, ChooseFriendActivity.class).putExtra("TYPE",2)
                        .putExtra("hxgroupid", getIntent().getStringExtra("thirdid")).putExtra("groupmembers",
                                (Serializable)members).putExtra("groupid", groupId), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void processHandlerMessage(Message msg) {
        // what 1 is handled as a finished member deletion: the list redraws, the group list is
        // flagged for reload and result 23 is set for the caller.
        if (msg.what == 1) {
            memberAdapter.notifyDataSetChanged();
            GroupFragment.needRefresh = true;
            showToast(getString(R.string.mail_group_idelete_member_succeed));
            setResult(23);
        }
    }

    /**
     * 显示无网络连接视图
     */
    private void showNoNetworkView() {
        // Acts only when no network is available. The first time it inflates the stub and wires
        // the retry button; later times it only re-shows the view and hides the list.
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
        if (!hasNetwork) {
            if (firstLoad) {
                firstLoad = false;
                noNetworkView = ((ViewStub) findViewById(R.id.viewStub_no_network2)).inflate();
                noNetworkView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                Button refreshButton = (Button) noNetworkView.findViewById(R.id.refreshButton);
                refreshButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Retry reruns the refresh only once the network is available again;
                        // otherwise a toast is shown.
                        if (!NetworkUtils.isNetworkAvailable(GroupMemberActivity.this)) {
                            showToast(getResources().getString(R.string.no_network));
                        } else {
                            noNetworkView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            listView.setRefreshing();
                        }
                    }
                });
            } else {
                noNetworkView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载群成员
     */
    private void loadMembers(Context context, String uid, String groupId, String size, String offset) {
        // The right button is disabled for the duration of the request. Every outcome re-enables
        // it, in the delayed runnable on success.
        setTitleBarRightEnable(false);
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.example/groupserver/group/getgroupuserlist.jsp",
                GroupMember.paramsForMembers(context, uid, groupId, size, offset),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    obj.toString());
                            int error = jsonObject.getInt("error");
                            if (error == 1) {
                                listView.onRefreshComplete();
                                JSONArray jsonArray = jsonObject.getJSONArray("groupuserlist");
                                // A fresh load replaces the whole list rather than appending to
                                // it.
                                members.clear();
                                members.addAll(GroupMember.listFromJson(jsonArray));
                                memberAdapter.notifyDataSetChanged();
                                // A first page shorter than 20 means there is nothing more to
                                // fetch, so pulling from the end is turned off. For example, 12
                                // members gives start-only mode, while 20 keeps both directions.
                                if(members.size()<20){
                                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else{
                                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                // One page is now loaded, so the next pull from the end asks for
                                // offset 20.
                                pageIndex = 1;
                                // Members are already updated and the adapter notified here. The
                                // adapter is notified again and the button re-enabled after 100 ms.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        memberAdapter.notifyDataSetChanged();
                                        setTitleBarRightEnable(true);
                                    }
                                }, 100);
                            } else {
                                setTitleBarRightEnable(true);
                                listView.onRefreshComplete();
                                showToast(ErrorMessages.getErrorMessage(error));

                            }
                        } catch (JSONException e) {
                            setTitleBarRightEnable(true);
                            listView.onRefreshComplete();
                            showToast(getString(R.string.no_network));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int strMsg, String desc) {
                        listView.onRefreshComplete();
                        setTitleBarRightEnable(true);
                        showToast(getString(R.string.no_network));
                        // The no-network view appears only when the list is empty. With members
                        // already shown, the toast alone reports the failure.
                        if (members.size() <= 0) {
                            showNoNetworkView();
                        }
                    }
                });
    }

    /**
     * Same request as loadMembers but with the caller's offset. Results are appended, and the pull
     * mode is not changed here.
     */
    private void loadMoreMembers(Context context, String uid, String groupId, String size, String offset) {
        setTitleBarRightEnable(false);
        FinalHttp fh = new FinalHttp();
        fh.get("http://app.example/groupserver/group/getgroupuserlist.jsp",
                GroupMember.paramsForMembers(context, uid, groupId, size, offset),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object obj) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    obj.toString());
                            int error = jsonObject.getInt("error");
                            if (error == 1) {
                                listView.onRefreshComplete();
                                JSONArray jsonArray = jsonObject.getJSONArray("groupuserlist");
                                List<GroupMember> temp = new ArrayList<>();
                                temp.addAll(GroupMember.listFromJson(jsonArray));
                                // An empty page only adds a toast. The steps below still run, so
                                // pageIndex advances even then.
                                if (temp.size() < 1) {
                                    showToast(R.string.no_more_data);
                                }
                                members.addAll(GroupMember.listFromJson(jsonArray));
                                memberAdapter.notifyDataSetChanged();
                                // For example, after a reload and one append pageIndex is 2, so
                                // the next pull requests offset 40.
                                pageIndex++;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        memberAdapter.notifyDataSetChanged();
                                        setTitleBarRightEnable(true);
                                    }
                                }, 100);
                            } else {
                                setTitleBarRightEnable(true);
                                listView.onRefreshComplete();
                                showToast(ErrorMessages.getErrorMessage(error));

                            }
                        } catch (JSONException e) {
                            setTitleBarRightEnable(true);
                            listView.onRefreshComplete();
                            showToast(getString(R.string.no_network));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int strMsg, String desc) {
                        // A failed append never shows the no-network view; it only ends the
                        // refresh and shows a toast.
                        listView.onRefreshComplete();
                        setTitleBarRightEnable(true);
                        showToast(getString(R.string.no_network));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ChooseFriendActivity reports 2 after inviting. This triggers a reload and passes result
        // 23 on to this activity's caller.
        if(resultCode== 2){
            listView.setRefreshing(true);
            setResult(23);
        }
    }
}
