/*
 * Shows the logged-in user's friend list in a pull-to-refresh list, with a letter side bar for
 * jumping to sections. The first lazy load inflates the layout, builds the adapter and registers a
 * broadcast receiver. It then either triggers a refresh after 400 ms or shows the logged-out
 * panel. A refresh fetches the list over HTTP, saves or updates each entry in the local FinalDb on
 * a background task, and replaces the in-memory list. A network failure or a 12-second timeout
 * falls back to the rows stored in the database. Each load gives every friend a sort letter from
 * the pinyin of its note or name, sorts the list and rebuilds the side bar letters.
 */
package cn.garrora.zq.fragment.mail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.PeopleListAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.ui.LoginActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.widget.FriendsComparator;
import cn.garrora.zq.widget.PinyinUtils;
import cn.garrora.zq.widget.SideBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录统一列表
 *
 */
public class FriendsFragment extends LazyFragment {

    public static FriendsFragment instance;
    private PeopleListAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * The adapter is built on this instance in initData, so updates clear and refill it in place.
     */
    private List<FriendsBean> friends;
    private FriendsComparator comparator;
    private FriendsReceiver receiver;
    private SideBar sideBar;
    private TextView listDialog;
    
	private RelativeLayout logoutLayout;
	private TextView logoutText;
	
	private LinearLayout parentLayout;
	private RelativeLayout emptyView;

    @Override
    protected void onLazyLoad(Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        // Runs after the lazy placeholder is attached, so the layout goes into it; findView works
        // only after this.
        setContentView(R.layout.fragment_friends);

        // initData must run first: it finds listView and logoutText and creates the adapter, which
        // the side bar listener and initListeners both use.
        initData();
        initViews();
        initListeners();
    }

    /**
     * Public static flags that ask the next onLazyResume to pull-refresh from the server or reload
     * from the database. Each flag is cleared once it is handled.
     */
    public static boolean needRefresh = false;
    public static boolean needReload = false;
    @Override
    protected void onLazyResume() {
    	if (needRefresh) {
    		listView.setRefreshing();
    		needRefresh = false;
    	}

    	if (needReload) {
    		loadFriendsFromDb();
    		needReload = false;
    	}
    }

    public void refreshList() {
    	listView.setRefreshing();
    }

    private void initViews() {
        sideBar = (SideBar) findView(R.id.friends_sidebar);
        listDialog = (TextView) findView(R.id.friends_list_dialog);
        sideBar.setTextView(listDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no friend has that letter, so the list stays where it is.
                if (position != -1) {
                    listView.getRefreshableView().setSelection(position);
                }
            }
        });
    }

    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Only the pull-down gesture refreshes. The empty-list header is removed before
            	// the asynchronous result decides whether to add it again.
            	if (refreshView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_END) {
            		requestFriendList();
            		listView.getRefreshableView().removeHeaderView(emptyView);
            	}
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(getActivity(), PersonalDetailsActivity.class);
                // position - 1 offsets for one row ahead of the friends in the list view.
                it.putExtra("subuid", friends.get(position - 1).getId());
                startActivity(it);
            }
        });

        logoutText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
            }
        });
        
        // A logged-in user gets an automatic refresh 400 ms after setup; otherwise the logout
        // panel is shown, whose text opens the login screen.
        if (UserAccount.isLoggedIn(getContext())) {
        	getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					listView.setRefreshing();
				}
			}, 400);
        }else {
			logoutLayout.setVisibility(View.VISIBLE);
		}
    }

    private void initData() {
        comparator = new FriendsComparator();
        listView = (PullToRefreshListView) findView(R.id.friends_list);
        friends = new ArrayList<>();
        adapter = new PeopleListAdapter(getActivity(), friends);
        listView.getRefreshableView().setAdapter(adapter);
        logoutLayout=(RelativeLayout) findView(R.id.friends_list_logout_layout);
        logoutText= (TextView) findView(R.id.friends_list_logout_layout_text2);
        parentLayout = (LinearLayout) findView(R.id.friends_fragment_parents_layout);
        // Inflated without a parent and kept for use as a non-selectable list header when the
        // server returns no friends.
        emptyView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.emptylayout_friends_list, null);

        receiver = new FriendsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("BROAD_MAIL_BACK_FIRSR");
        filter.addAction("BROAD_LOGIN");
        filter.addAction("BROAD_LAYOUT");
        // Unregistered in onDestroy.
        getContext().registerReceiver(receiver, filter);
    }

    private void loadFriendsFromDb() {
        FinalDb db = FinalDb.create(getContext());
        friends.clear();
        // Selects the friend rows owned by the current uid. sqlEscapeString quotes the uid as an
        // SQL string literal.
        List<FriendsBean> friendlist = db.findAllByWhere(
                FriendsBean.class,
                String.format("owner = %s and isfriend = \"1\"",
                        DatabaseUtils.sqlEscapeString(String.valueOf(UserAccount.getCurrent(getActivity()).getUid()))));
        friends.addAll(friendlist);
        if (friends == null) {
            friends = new ArrayList<>();
        }
        // Sort letters are assigned before buildLetterIndex, which collects them for the side bar.
        markSortLetters(friends);
        buildLetterIndex(friends);
        adapter.notifyDataSetChanged();
    }

    private void markSortLetters(List<FriendsBean> friends) {
        for (int i = 0; i < friends.size(); i++) {
            //先取备注，再取名字
            String sortString = null;
            // For example, a blank note falls through to the name, and if both are blank the
            // friend is grouped under #.
            if (!TextUtils.isEmpty(friends.get(i).getNote().trim())) {
                sortString = friends.get(i).getNote().trim();
            } else if (!TextUtils.isEmpty(friends.get(i).getName().trim())) {
                sortString = friends.get(i).getName().trim();
            } else {
                friends.get(i).setSortLetters("#");
            }

            if (!TextUtils.isEmpty(sortString)) {
                String pinyin = PinyinUtils.toPinyin(sortString);
                // Only the first pinyin character is used. An uppercase A–Z becomes the section
                // letter; anything else, such as a digit or a lowercase letter, goes to #.
                String sortLetter = pinyin.substring(0, 1);
                if (sortLetter.matches("[A-Z]")) {
                    friends.get(i).setSortLetters(sortLetter);
                } else {
                    friends.get(i).setSortLetters("#");
                }
            }
        }
    }

    private List<String> sortLetters;

    private void buildLetterIndex(List<FriendsBean> friends) {
        // Sorts the field; both callers pass that same list. Letters are then collected once each
        // in sorted order, e.g. sorted letters A, A, C, # give side bar letters A, C, #.
        Collections.sort(this.friends, comparator);
        sortLetters = new ArrayList<>();
        for (FriendsBean f : friends) {
            if (!sortLetters.contains(f.getSortLetters())) {
                sortLetters.add(f.getSortLetters());
            }
        }
        String[] letters = new String[sortLetters.size()];
        sideBar.setLetters(sortLetters.toArray(letters));
    }
    
    private void addEmptyHeader() {
    	RelativeLayout content = (RelativeLayout) emptyView.findViewById(R.id.empty_layout_add);
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
    	// The empty view is sized to the whole fragment layout so that it fills the list area;
    	// this takes the size the layout has when the call runs.
    	lp.height = parentLayout.getHeight();
    	lp.width = parentLayout.getWidth();
    	content.setLayoutParams(lp);
    	try {
    		listView.getRefreshableView().addHeaderView(emptyView, null, false);
		} catch (Exception e) {
			// a header that cannot be added is ignored
		}
    	// The side bar stays hidden while the list is empty; the non-empty response branch shows
    	// it again.
    	sideBar.setVisibility(View.GONE);
    }

    private void requestFriendList() {
        FinalHttp fh = new FinalHttp();
        UserAccount account = UserAccount.getCurrent(getContext());
        // No request is sent without a current account uid.
        if (account == null || TextUtils.isEmpty(account.getUid())) {
            return;
        }
        
        AjaxParams params = FriendsBean.setParams(getContext(), account.getUid(), DeviceInfo.loginType);
        
        // This flag and the delayed refreshWhat message form a 12 s timeout. If neither callback
        // has cleared the flag by then, processHandlerMessage ends the refresh and shows database
        // rows.
        waitingResponse = true;
        getHandler().sendEmptyMessageDelayed(refreshWhat, 12 * 1000); // 12s 
        fh.get("http://contacts.example/appserver/friendlist/getfriendlist.jsp", params, new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
            	waitingResponse = false;
                try {
                    JSONObject object = new JSONObject(o.toString());
                    int errorcode = object.getInt("error");
                    // 1 is the success code; any other value is mapped to a message that is shown
                    // as a toast.
                    if (errorcode == 1) {
                    	// The refresh indicator is dismissed after 800 ms rather than at once.
                    	getHandler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 800);
                        
                        JSONArray array = object.getJSONArray("friendlist");
                        final List<FriendsBean> beans = new ArrayList<>();
                        beans.addAll(FriendsBean.jsonArrayToBeanList(array, getContext()));
                        
                        //写进数据库
                        YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener(){

                            @Override
                            public void get() {
                                // Runs on the task pool. For each friend, an existing row with the
                                // same owner and id is updated by copying its local _id onto the
                                // bean; otherwise a new row is saved.
                                FinalDb db = FinalDb.create(getContext());
                                for (FriendsBean f : beans) {
                                    // Marked as a friend so that loadFriendsFromDb's isfriend
                                    // filter finds it later.
                                    f.setIsfriend("1");
                                    List<FriendsBean> friendsBeans = db.findAllByWhere(FriendsBean.class,
                                            String.format("owner = %s and id = %s",
                                                    DatabaseUtils.sqlEscapeString(String.valueOf(f.getOwner())),
                                                    DatabaseUtils.sqlEscapeString(String.valueOf(f.getId()))));
                                    if(friendsBeans == null || friendsBeans.size() == 0){
                                        db.save(f);
                                    }else{
                                        f.set_id(friendsBeans.get(0).get_id());
                                        db.update(f);
                                    }
                                }
                            }
                        }));

                        // The list is replaced from the parsed beans at once, without waiting for
                        // the database write.
                        friends.clear();
                        friends.addAll(beans);
                        // An empty result shows the full-size empty header in place of the side
                        // bar.
                        if (friends.size() == 0) {
                        	addEmptyHeader();
						}else {
							sideBar.setVisibility(View.VISIBLE);
                            markSortLetters(friends);
                            buildLetterIndex(friends);
                            if (adapter != null) {
                            	// Besides the immediate notify below, the adapter is notified
                            	// again 1.5 s later.
                            	new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								}, 1500);
							}
						}
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(ErrorMessages.getErrorMessage(errorcode));
                        listView.onRefreshComplete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	waitingResponse = false;
                // On network failure, the last saved rows for the current user are shown instead.
                listView.onRefreshComplete();
                loadFriendsFromDb();
                showToast(getString(R.string.no_network));
            }
        });
    }

    public void resetSideBar() {
        sideBar.reset();
    }

    /**
     * What code of the 12 s timeout message sent in requestFriendList.
     */
    private final int refreshWhat = 1;
    private boolean waitingResponse = false;
    @Override
    public void processHandlerMessage(Message msg) {
        switch (msg.what) {
            case refreshWhat:
            	// Either callback clears the flag, so a timeout message that fires after a
            	// response does nothing.
            	if (waitingResponse) {
            		listView.onRefreshComplete();
            		loadFriendsFromDb();
				}
                break;
        }
    }

    private class FriendsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scrolls to the top only while the fragment is visible and has friends.
            if (intent.getAction().equals("BROAD_MAIL_BACK_FIRSR") && isVisible()) {
                if (friends != null && friends.size() > 0) {
                    //只取第一个位置
                    listView.getRefreshableView().setSelection(0);
                }
            } else if(intent.getAction().equals("BROAD_LOGIN")){
            	// Login hides the logged-out panel and starts a refresh; BROAD_LAYOUT shows the
            	// panel again.
            	logoutLayout.setVisibility(View.GONE);
				listView.setRefreshing();
			}else if(intent.getAction().equals("BROAD_LAYOUT")){
            	logoutLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // receiver is null only when onLazyLoad never ran, in which case nothing was registered.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }

}
