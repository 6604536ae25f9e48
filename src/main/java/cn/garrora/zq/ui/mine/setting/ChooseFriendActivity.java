/*
 * Lets the user pick friends from their friend list, either to return the choice to the caller, to
 * invite the chosen friends into a group, or to share an item with a single tapped friend. The
 * friend list is fetched over HTTP into allFriends, and a filtered, pinyin-sorted copy in
 * displayedFriends drives the list adapter and the letter side bar. Checked state is kept per
 * friend id in the adapter's static map, and friendMap turns those ids back into beans. In invite
 * mode the group's current members are loaded too, so they can be pre-checked and left out of the
 * invitation.
 */
package cn.garrora.zq.ui.mine.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.FriendListAdapter;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.helper.ShareHelper;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.GroupMember;
import cn.garrora.zq.entity.Post;
import cn.garrora.zq.entity.Feed;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.fragment.mail.GroupFragment;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CharacterParser;
import cn.garrora.zq.widget.CustomEditText;
import cn.garrora.zq.widget.SideBar;
import cn.garrora.zq.widget.FriendsComparator;

import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFriendActivity extends CustomTitleActivity implements
		View.OnClickListener, AbsListView.OnScrollListener {

	private ListView friendListView;

	private FriendListAdapter adapter;

	private Button chooseFriendBtn;// 确定
	
	private CustomEditText searchEdit;// 搜索框
	
	private Intent resultIntent;

	/** 好友列表数据 **/
	private List<FriendsBean> allFriends;

	/**
	 * Friend id to bean, filled once when the friend list arrives; used to turn checked ids back
	 * into beans.
	 */
	private HashMap<String, FriendsBean> friendMap;
	
	/**
	 * The subset of allFriends matching the current search; the adapter holds this same list, so
	 * it is refilled in place rather than replaced.
	 */
	private List<FriendsBean> displayedFriends;
	
	private SideBar sideBar;
	
	private CharacterParser characterParser;

	private FriendsComparator pinyinComparator;

	private String[] sortLetters;
	
	private Context context;
	
	/**
	 * 1 returns the selection to the caller, 2 invites the selection into a group; read from the
	 * TYPE extra with 1 as the default.
	 */
	public int type;
	
	/**
	 * Created only when type is 2, so the methods that read it are reached only on that path.
	 */
	private List<GroupMember> groupMembers;
	
	String[] fieldNames = new String[] { "Message", "extends", "Bundle" };

	/**
	 * Reused by loadFriendList, which adds uid, pversion and the signature computed over them.
	 */
	private AjaxParams params = new AjaxParams();
	
	/**
	 * Counts friends whose server-side add succeeded during one invite run; when it reaches the
	 * number of friends, the run is finished.
	 */
	private int pendingInvites = 0;
	
	/**
	 * True while an invite run is in progress; onKeyDown uses it to block the back key.
	 */
	private boolean inviting = false;
	
	private boolean loadingGroupMembers = false;// 正在加载群成员数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_choosefriend);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	  /**
     * 筛选好友
     * @param name
     */
    private void filterFriends(String name) {
    	// A friend matches when its converted name, note or card id contains the query, so an
    	// empty query keeps every friend with at least one non-empty field.
    	displayedFriends.clear();
    	int size = allFriends.size();
	    for(int i = 0; i < size; ++i){
	    	if(allFriends.get(i).getName().length() > 0 && characterParser.convert(allFriends.get(i).getName()).toLowerCase().contains(name)
	    			|| allFriends.get(i).getNote().length() > 0 && characterParser.convert(allFriends.get(i).getNote()).toLowerCase().contains(name)
	    			|| allFriends.get(i).getZqcardid().length() > 0 && characterParser.convert(allFriends.get(i).getZqcardid()).toLowerCase().contains(name)){
	    		displayedFriends.add(allFriends.get(i));
	    	}
	    }
	    refreshList();
    }
    
    /**
     * init SearchEdit
     */
    private void initSearchEdit(){
    	searchEdit = (CustomEditText) findViewById(R.id.mSearchCustomEdit);
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				// The typed text goes through the same converter and lower-casing as the friend
				// fields, so a typed pinyin spelling can match a name written in characters.
				String temp = characterParser.convert(text.toString()).toLowerCase();
				filterFriends(temp);
			}
		});
    }
	
	private void initSideBar() {
		characterParser = CharacterParser.getInstance();
		
		pinyinComparator = new FriendsComparator();
		
		sideBar = (SideBar) findViewById(R.id.group_add_friends_sidebar);
		
		sideBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
				// Returning false lets the side bar still handle the touch after the keyboard is
				// hidden.
				return false;
			}
		});
		
		chooseFriendBtn = (Button) findViewById(R.id.mChooseFriendBtn);
		// In share mode a row tap shares right away, so the confirm button is hidden.
		if(getIntent().hasExtra("SHARE_TYPE")){
			chooseFriendBtn.setVisibility(View.GONE);
		}else{
			chooseFriendBtn.setVisibility(View.VISIBLE);
			chooseFriendBtn.setOnClickListener(this);
		}
		
		//设置右侧触摸监听
        sideBar.setTextView((TextView) findViewById(R.id.chooseFriend_list_dialog));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no displayed friend starts with that letter;
				// the list then stays where it is.
				if(position != -1){
					friendListView.setSelection(position);
				}
				
			}
		});
	}
	
	/**
	 * 更新SortLetters
	 * @param data
	 */
	private void updateSortLetters(List<FriendsBean> data){
		for (int i = 0; i < data.size(); i++) {
			// The display label prefers the note, then the name, then the card id.
			String remarks = (data.get(i).getNote().trim().length() > 0) ? data.get(i).getNote()
					.trim() : (!TextUtils.isEmpty(data.get(i).getName().trim())) ? data.get(i)
					.getName().trim() : data.get(i).getZqcardid().trim();
			String pinyin = characterParser.convert(remarks);
			// Only the first converted character is used, e.g. a converted label of "zhang" gives
			// "Z", while one starting with a digit fails the A-Z test and goes to "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				data.get(i).setSortLetters(sortString);
			} else {
				data.get(i).setSortLetters("#");
			}
		}
	}

	@Override
	protected void initViews() {
		context = this;
		type = getIntent().getIntExtra("TYPE", 1);
		if(type == 1){
			this.setTitle(R.string.choose_friend);
		}else if(type == 2){
			setTitle(R.string.mail_group_invite);
			groupMembers = new ArrayList<GroupMember>();
			// Existing members are loaded only for an existing group: no "create" extra and a
			// "groupid" present. A page size of 9999 at index 0 fetches them in one request.
			if(!getIntent().hasExtra("create") && getIntent().hasExtra("groupid")){
				loadGroupMembers(context, UserAccount.getCurrent(context).getUid(),
						getIntent().getStringExtra("groupid"), String.valueOf(9999), String.valueOf(0));
			}
		}
		
		setTitleBarLeftBtnText(getString(R.string.back));
		
		// In share mode the right title button, which works as the select-all toggle, is hidden.
		if(!getIntent().hasExtra("SHARE_TYPE")){
			ColorStateList csl = getResources().getColorStateList(R.color.bt_title_right_selector);
			getTitleBarRightBtnText().setTextColor(csl);
		}else{
			getTitleBarRightBtnText().setVisibility(View.INVISIBLE);
		}
		
		friendListView = (ListView) findViewById(R.id.chooseFriendList);
		friendListView.setOnScrollListener(this);
		
		initSideBar();
		
		initSearchEdit();
	}
	
	/**
	 * 标记已在群组好友
	 */
	private void markSelectedGroupMembers(){
		// Re-applies the checked mark for every displayed friend who is already a group member, so
		// those rows stay checked after a clear or a refresh.
		int length = groupMembers.size();
		for(int i = 0; i < displayedFriends.size(); ++i){
			String id = displayedFriends.get(i).getId();
			for (int j = 0; j < length; j++) {
				if (groupMembers.get(j).getUid().equals(id) ) {
					FriendListAdapter.getCheckedStates().put(id,true);
				}
			}
		}
	}
	
	/**
	 * 标记已在群组好友，全部已在群组时提示
	 */
	private void markExistingMembers(){
		int length = groupMembers.size();
		int hasExtingSize = 0;
		// Counts displayed friends found among the members, e.g. 3 displayed friends who are all
		// members give 3 == 3, and the "none to add" toast is shown.
		for(int i = 0; i < displayedFriends.size(); ++i){
			String id = displayedFriends.get(i).getId();
			for (int j = 0; j < length; j++) {
                if (groupMembers.get(j).getUid().equals(id)) {
                    hasExtingSize++;
                    FriendListAdapter.getCheckedStates().put(id, true);
                }
            }
        }
        //如果全部已在群组中
        if (displayedFriends.size() > 0 && hasExtingSize == displayedFriends.size()) {
            showToast(R.string.mail_add_friends_to_group_none);
		}
	}

	/**
	 * titlebar left button on click
	 */
	@Override
	public void onTitleBarLeftBtnClick(View v) {
		super.onTitleBarLeftBtnClick(v);
	}

	/**
	 * titlebar right button on click
	 */
	@Override
	public void onTitleBarRightBtnClick(View v) {
		// The button's current text is the toggle state: "cancel selected" clears the marks,
		// "select all" sets them.
		if (getTitleBarRightBtnText().getText().equals(getString(R.string.mail_group_cancel_selected))) {
			setTitleBarRightBtnText(getString(R.string.selectAll));

			// Only displayed friends are touched, so a search-filtered view selects or clears just
			// the visible rows.
			int size = displayedFriends.size();
			for (int i = 0; i < size; ++i) {
				if ((Boolean) FriendListAdapter.getCheckedStates()
						.get(displayedFriends.get(i).getId()) == true) {
					FriendListAdapter.getCheckedStates().put(displayedFriends.get(i).getId(), false);
				}
			}
			//re-mark existing group members when inviting
			if(type == 2){
				markSelectedGroupMembers();
			}
		} else if (getTitleBarRightBtnText().getText().equals(getString(R.string.selectAll))) {
			setTitleBarRightBtnText(getString(R.string.mail_group_cancel_selected));
			int size = displayedFriends.size();
			for (int i = 0; i < size; i++) {
				FriendListAdapter.getCheckedStates().put(
						displayedFriends.get(i).getId(), true);
			}
		}
		// With nothing displayed, the button text is blanked whichever branch ran.
		if(displayedFriends.size() == 0){
			setTitleBarRightBtnText("");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * initialize data
	 */
	@Override
	protected void initDatas() {
		// The lists must exist before loadFriendList, because its callback appends to them.
		friendMap = new HashMap<String, FriendsBean>();
		displayedFriends = new ArrayList<FriendsBean>();		
		allFriends = new ArrayList<FriendsBean>();
		loadFriendList();
		// The adapter is bound to displayedFriends itself, so later in-place changes show after
		// notifyDataSetChanged.
		adapter = new FriendListAdapter(this, fieldNames, displayedFriends);
		if(getIntent().hasExtra("SHARE_TYPE")){
			adapter.setEditMode(false);
		}else{
			adapter.setEditMode(true);
		}
		// Friends chosen on an earlier visit come back in the "beans" map, and their ids are
		// pre-checked.
		if(getIntent().hasExtra("beans")){
			HashMap<String, FriendsBean> friendMap = (HashMap<String, FriendsBean>) getIntent().getSerializableExtra("beans");
			Iterator<Entry<String, FriendsBean>> iter = friendMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, FriendsBean> entry = (Map.Entry<String, FriendsBean>) iter.next();
				String key = entry.getKey();
				FriendListAdapter.getCheckedStates().put(key, true);
			}
		}
		updateSortLetters(displayedFriends);
		// 根据a-z进行排序源数据
		Collections.sort(displayedFriends, pinyinComparator);
		friendListView.setAdapter(adapter);
	}
	
	@SuppressLint("WrongCall")
	protected void refreshList(){
		// Sort letters must be set before sorting, since the comparator orders by them.
		updateSortLetters(displayedFriends);
		// 根据a-z进行排序源数据
		int size = displayedFriends.size();
		Collections.sort(displayedFriends, pinyinComparator);
		// Sorting and a refilled list do not keep the group-member marks, so they are applied
		// again in invite mode.
		if(type == 2){
			markSelectedGroupMembers();
		}
		List<String> sortLettersList = new ArrayList<String>();
		
        // Collects each distinct letter in the order it appears in the sorted list, e.g. letters
        // A, A, C, # give A, C, #, so the side bar shows only letters that have friends.
        for (FriendsBean friendsBean : displayedFriends) {
            if (!sortLettersList.contains(friendsBean.getSortLetters())) {
                sortLettersList.add(friendsBean.getSortLetters());
            }
        }
		sortLetters = sortLettersList.toArray(new String[sortLettersList.size()]);
		adapter.notifyDataSetChanged();
        sideBar.setLetters(sortLetters); //设置字母导航
		// The select-all text is kept only when the right button is in use, which is not the case
		// in share mode.
		if(!getIntent().hasExtra("SHARE_TYPE")){
			updateSelectAllButton();
		}
	}
	
	protected int updateSelectAllButton() {
		int size = displayedFriends.size();
		for (int i = 0; i < size; ++i) {
			// A missing entry counts as unchecked, so one unchecked displayed friend is enough to
			// offer "select all".
			if (FriendListAdapter.getCheckedStates().get(
					displayedFriends.get(i).getId()) == null
					|| (Boolean) FriendListAdapter.getCheckedStates().get(
							displayedFriends.get(i).getId()) == false) {
				setTitleBarRightBtnText(getString(R.string.selectAll));
				return 0;
			}
		}
		// Reached only when every displayed friend is checked.
		setTitleBarRightBtnText(getString(R.string.mail_group_cancel_selected));
		if(displayedFriends.size() == 0){
			setTitleBarRightBtnText("");
		}
		return 0;
	}

	protected void loadFriendList() {
		UserAccount ua = UserAccount.getCurrent(this);
		params.put("uid", ua.getUid());
		params.put("pversion", DeviceInfo.loginType);
		// The signature is computed over the uid and pversion already added, then appended as
		// "sign".
		String sign = RequestSigner.sign(this, params, true);
		params.put("sign", sign);
		FinalHttp fh = new FinalHttp();
		fh.get("http://api.example/server/friendlist/getfriendlist.jsp", params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject jsonObj = new JSONObject(t.toString());
							int error = jsonObj.getInt("error");
							// An error value of 1 means success for this service; any other value
							// is shown as a message and the screen closes.
							if (error == 1) {
								JSONArray jFriendList = jsonObj.getJSONArray("friendlist");
								// The array is converted twice so allFriends and displayedFriends
								// are each filled from their own call; filterFriends later refills
								// displayedFriends from allFriends.
								List<FriendsBean> beans1 = FriendsBean.jsonArrayToBeanList(jFriendList, context);
								List<FriendsBean> beans2 = FriendsBean.jsonArrayToBeanList(jFriendList, context);
								allFriends.addAll(beans1);
								displayedFriends.addAll(beans2);
								int size = allFriends.size();
								for(int i = 0; i < size; ++i){
									friendMap.put(allFriends.get(i).getId(), allFriends.get(i));
								}								
								refreshList();
							} else {
								showToast(ErrorMessages.getErrorMessage(error));
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast(getString(R.string.no_network));
						finish();
					}
				});
	}

	/**
	 * install listeners
	 */
	@Override
	protected void installListeners() {
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// In share mode a tap shares to that one friend and closes the screen; otherwise
				// it toggles the row's checkbox through the view holder and stores the new state
				// under the friend's id.
				if(getIntent().hasExtra("SHARE_TYPE")){
					shareToFriend(displayedFriends.get(arg2));
					finish();
				}else{
					FriendListAdapter.FriendViewHolder holder = (FriendListAdapter.FriendViewHolder) arg1.getTag();
					holder.checkBox.toggle();
					FriendListAdapter.getCheckedStates().put(
							displayedFriends.get(arg2).getId(),
							holder.checkBox.isChecked());
					updateSelectAllButton();
				}
			}
		});
	}

	/**
	 * uninstall listeners
	 */
	@Override
	protected void uninstallListeners() {
	}


	private void putSelectedResult() {
		// Builds a map from id to bean for every checked entry in the adapter's checked-state map.
		HashMap<String, FriendsBean> map = new HashMap<String, FriendsBean>();
		Iterator<Entry<String, Boolean>> iter = FriendListAdapter
				.getCheckedStates().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Boolean> entry = (Map.Entry<String, Boolean>) iter
					.next();
			String key = entry.getKey();
			if (entry.getValue()) {
				map.put(key, friendMap.get(key));
			}
		}
		// The launching intent is reused as the result, carrying the selection back under the same
		// "beans" key that initDatas reads.
		resultIntent = getIntent();
		resultIntent.putExtra("beans", map);
		setResult(0, resultIntent);
	}
	
	/**
	 * Turns checked ids into beans through friendMap, then drops friends already in the group, so
	 * only new invitees remain.
	 */
	private List<FriendsBean> collectSelectedFriends(){
		List<FriendsBean> result = new ArrayList<FriendsBean>();
		String key;
		//获取已选择的好友
		Iterator<Entry<String, Boolean>> iter = FriendListAdapter.getCheckedStates().entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, Boolean> entry = 
					(Map.Entry<String, Boolean> ) iter.next();
			key = entry.getKey();
			if(entry.getValue()){
				result.add(friendMap.get(key));
			}
		}
		//过滤掉已经在群里的好友
		removeExistingMembers(result);
		return result;
	}
	
	/**
	 * 过滤掉已经是群成员的人
	 * @param collectedFriends
	 */
	private void removeExistingMembers(List<FriendsBean> collectedFriends){
		// Matches are gathered first and removed afterwards, so the index loop never walks a list
		// that is shrinking under it.
		List<FriendsBean> temp = new ArrayList<FriendsBean>();
		int length = groupMembers.size();
		for(int i = 0; i < collectedFriends.size(); ++i){
			String id = collectedFriends.get(i).getId();
			for (int j = 0; j < length; j++) {
					if (groupMembers.get(j).getUid().equals(id)) {
						temp.add(collectedFriends.get(i));
					}
            }
        }
        collectedFriends.removeAll(temp);
    }
    

	/**
	 * widget click listener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mChooseFriendBtn:
			if(type == 2){				
				// If filtering leaves nobody to invite, the user is told and the screen closes
				// without any request.
				if(collectSelectedFriends().size() <= 0){
					showToast(R.string.mail_add_friends_to_group_none);
					finish();
				}else{
					// While the member list is still loading, the existing members cannot yet be
					// filtered out, so the invite is refused.
					if(!loadingGroupMembers){
						// Group members are loaded with the "groupid" extra, but invitations use
						// the "hxgroupid" extra.
						inviteFriendsToGroup(getIntent().getStringExtra("hxgroupid"), collectSelectedFriends());
					}else{
						showToast(R.string.mail_cannot_getdata);
					}
				}

			}else{
				putSelectedResult();
				finish();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed while an invite run is in progress, and a wait message is shown
		// instead.
		if(keyCode == KeyEvent.KEYCODE_BACK && inviting){
			showToast(R.string.mail_please_wait);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void inviteFriendsToGroup(final String groupId, final List<FriendsBean> members){
		inviting = true;
		// Shows a loading dialog, then hands the invite loop to the task pool.
		LoadingDialog.getInstance().showCancelableLoading(context, getString(R.string.invite) + "...");
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskListener() {
					
					@Override
					public void get() {
						pendingInvites = 0;
					    // Each friend is added to the chat group by third-party uid, then to the
					    // server group through a synchronous request.
					    for (FriendsBean friend : members) {
							String[] s = new String[] {friend.getThirduid()};
							try {
								EMGroupManager.getInstance().addUsersToGroup(groupId, s);
								//server interface for adding group users
								FinalHttp fh = new FinalHttp();
								AjaxParams params = new AjaxParams();
								params.put("uid", UserAccount.getCurrent(context).getUid());
								params.put("groupid", groupId);
								params.put("subuid", friend.getThirduid());
								params.put("pversion", DeviceInfo.loginType);
								String sign = RequestSigner.sign(context, params, true);
								params.put("sign", sign);
								Object result = fh.getSync("http://api.example/server/zqgroup/addgroupuser.jsp", params);
								try {
									JSONObject jsonObj = new JSONObject(result.toString());
									int error = jsonObj.getInt("error");
									if(error == 1){
										//result succeed, refresh groupFragment
										GroupFragment.needRefresh = true;
										// The screen closes only after every friend has succeeded;
										// e.g. with 3 friends the count must reach 3.
										pendingInvites ++;
										if(pendingInvites == members.size()){
											showToast(getString(R.string.mail_group_invite_succeed));
											pendingInvites = 0;
											// A new group goes to the main screen flagged
											// GROUP_CREATE; otherwise result code 2 is returned to
											// the caller.
											if(getIntent().hasExtra("GROUP_CREATE")){
												Intent i = new Intent(ChooseFriendActivity.this,MainActivity.class);
												i.putExtra("GROUP_CREATE", true);
												startActivity(i);
												inviting = false;
												LoadingDialog.getInstance().dismiss();
												finish();
											}else{
												setResult(2);
												inviting = false;
												LoadingDialog.getInstance().dismiss();
												finish();
											}										
											
										}
									}else{
										// The first error ends the whole run: friends already
										// added stay added and later ones are not tried. For
										// example, if the second of three fails, the third is
										// never sent. An error value of -14 gets its own message.
										if(error == -14){
											showMsgDialog("成员已存在");
										}else{
											showMsgDialog(ErrorMessages.getErrorMessage(error));
										}
										inviting = false;
										LoadingDialog.getInstance().dismiss();
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									inviting = false;
									LoadingDialog.getInstance().dismiss();
									return;
								}
							} catch (EaseMobException e) {
								e.printStackTrace();
								LoadingDialog.getInstance().dismiss();
								inviting = false;
								showToast(getString(R.string.mail_group_add_member_failed));
								return;
							}
						}
					}
				}));
	}
	
	/**
	 * 分享到好友
	 * 
	 * @param bean
	 */
	private <T> void shareToFriend(FriendsBean bean) {
		ShareType shareType = (ShareType) getIntent().getSerializableExtra("SHARE_TYPE");
		Serializable object = getIntent().getSerializableExtra("BEAN");
		// The shared message is labelled with the first non-empty of note, name and card id, the
		// same order used for sort letters.
		String nickByPriority = ShareHelper.firstNonEmpty(bean.getNote(), bean.getName(), bean.getZqcardid());
        // The SHARE_TYPE extra decides how the BEAN extra is cast: a Post, a PostStats or a Feed
        // for the three dynamic types. The last two cases send the bean's string form as plain
        // message text.
        switch (shareType) {
            case SHARE_NEAR_DYNAMIC:
                ShareHelper.shareNearDynamic(this, (Post) object, bean.getThirduid(), nickByPriority);
                break;
            case SHARE_NEWS_DYNAMIC:
                ShareHelper.shareNewsDynamic(this, (PostStats) object, bean.getThirduid(), nickByPriority);
                break;
            case SHARE_MINE_DYNAMIC:
                ShareHelper.shareMineDynamic(this, (Feed) object, bean.getThirduid(), nickByPriority);
                break;
            case SHARE_TOP_ACTIVITY:
            	ShareHelper.sendShareMessage(this, bean.getThirduid(), object.toString(), nickByPriority);
                break;
            case SHARE_MAKE_MONEY:
            	ShareHelper.sendShareMessage(this, bean.getThirduid(), object.toString(), nickByPriority);
                break;
        }
	}

	/**
	 * OnScroll Listener
	 */
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * Any change in scroll state hides the soft keyboard.
	 */
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
	
	private void loadGroupMembers(Context context, String uid, String groupId, String pageSize, String pageIndex){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = GroupMember.paramsForMembers(context, uid, groupId, pageSize, pageIndex);
		LoadingDialog.getInstance().showLoading(this.context);
		// Stays true until a successful response, and onClick checks it before inviting.
		loadingGroupMembers = true;
		fh.get("http://api.example/server/zqgroup/getgroupuserlist.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(t.toString());
						int error = jsonObj.getInt("error");
						if (error == 1) {
							JSONArray jGroupMembers = jsonObj.getJSONArray("groupuserlist");
							List<GroupMember> gms = GroupMember.listFromJson(jGroupMembers);
							groupMembers.addAll(gms);
							loadingGroupMembers = false;
                            // If the friend list has not arrived yet, nothing is displayed and no
                            // toast appears; refreshList marks the members later, once the friends
                            // load.
                            markExistingMembers();
							LoadingDialog.getInstance().dismiss();
                        } else {
							LoadingDialog.getInstance().dismiss();
                            showToast(ErrorMessages.getErrorMessage(error));
                        }

                    } catch (JSONException e) {
						LoadingDialog.getInstance().dismiss();
                        e.printStackTrace();
                    }
                }

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LoadingDialog.getInstance().dismiss();
				showToast(getString(R.string.no_network));
            }
        });
    }
	
}
