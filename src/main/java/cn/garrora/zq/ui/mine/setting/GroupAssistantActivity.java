/*
 * Lets the user pick several friends and send each of them the same text through the chat SDK's
 * EMChatManager. The "send who" row opens ChooseFriendActivity with the current selection map.
 * onActivityResult takes the returned map and rebuilds the count and names summary. A connectivity
 * receiver registered in initViews shows or hides the no-network banner. The title bar's right
 * button reads that banner's visibility to decide whether sending may start. onDestroy unregisters
 * the receiver.
 */
package cn.garrora.zq.ui.mine.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 群发助手
 *
 */
public class GroupAssistantActivity extends CustomTitleActivity implements OnClickListener {

	public final static int sendCode = 7;
	private static final int flagNone = 0;
	/**
	 * Request code for the friend chooser; onActivityResult never checks requestCode or
	 * resultCode, so any returned Intent is accepted.
	 */
	private static final int flagDefault = flagNone;
	private RelativeLayout sendWhoLayout;
	private EditText contentEdit;
	private LinearLayout sendLayout;
	/**
	 * Friends chosen so far. The chooser receives it and hands back a replacement under the
	 * "beans" extra.
	 */
	private HashMap<Integer, FriendsBean> selectedFriends;
	private TextView namesText, numText,notNetText;
	private LinearLayout namesFrame;
	private String content;
	private BroadcastReceiver networkReceiver=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupassistant);
		super.onCreate(savedInstanceState);
		// Built here so that a send tap or the chooser sees an empty map rather than null before
		// any friend is picked.
		selectedFriends = new HashMap<Integer, FriendsBean>();
	}

	@Override
	protected void initViews() {
		setTitle(R.string.groupAssistant);
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitleBarRightBtnText(getString(R.string.send_message));
		ColorStateList csl = (ColorStateList) getResources().getColorStateList(
				R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(csl);
		sendWhoLayout = (RelativeLayout) findViewById(R.id.sendWhoLayout);
		sendWhoLayout.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.mGroupAssistantEdit);
		addInputLimit();
		sendLayout = (LinearLayout) findViewById(R.id.mSendLinearLayout);
		namesText = (TextView) findViewById(R.id.mGroupAssistantNames);
		numText = (TextView) findViewById(R.id.mGroupAssistantNum);
		namesFrame = (LinearLayout) findViewById(R.id.mNamesOuterFrame);
		notNetText=(TextView)findViewById(R.id.notNetTxtView);
		// From here on, every connectivity change updates notNetText, which the send button uses
		// as its network check.
		registerNetworkReceiver(); 
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	protected void initDatas() {
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}
	
	private void addInputLimit() {
		contentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the message at 50 characters. For example, pasting 60 keeps the first 50,
				// puts the cursor at the end and shows a toast. The setText call fires this
				// watcher again, but the length is then 50, so it does not loop.
				if (s.toString().length() > 50) {
					contentEdit.setText(s.toString().substring(0,
							50));
					contentEdit.setSelection(50);
					showToast(R.string.comment_limits);
				}
			}
		});
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		// Trimmed, so text made only of spaces counts as empty and is refused.
		content = contentEdit.getText().toString().trim();
		if (content == null || content.equals("")) {
			showToast(R.string.input_content);
		} else if (selectedFriends != null && selectedFriends.size() > 0) {
			// A hidden banner means the last connectivity broadcast reported an available network.
			if(notNetText.getVisibility()==View.GONE){//开始发消息
				LoadingDialog ld = LoadingDialog.getInstance();
				ld.showLoadingWithText(this,"   "+getResources().getString(R.string.send_in)+"   ");
				 // Sends one separate text message to each selected friend, addressed by their
				 // thirduid. A null callback is passed, so no result is checked per message.
				 Iterator iter = selectedFriends.entrySet().iterator(); 
				 while (iter.hasNext()) { 
				     Map.Entry entry = (Map.Entry) iter.next(); 
				     FriendsBean value = (FriendsBean) entry.getValue(); 
				     EMMessage message = EMMessage.createTxtSendMessage(content,value.getThirduid());
						//发送消息
						EMChatManager.getInstance().sendMessage(message,null );
				} 
				 
				// Runs straight after the loop. The success toast and finish follow without
				// waiting on any send outcome.
				ld.dismiss();
				showToast(R.string.senden_success);
				this.finish();
			}else{
				showToast(R.string.the_current_network);
			}
			
		} else {
			showToast(R.string.choose_friends);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sendWhoLayout:
			Intent chooseIntent = new Intent(this, ChooseFriendActivity.class);
			// Uses the same "beans" key that onActivityResult reads back.
			chooseIntent.putExtra("beans", selectedFriends);
			this.startActivityForResult(chooseIntent, flagDefault);
			break;
		}
	}

	@Override  
	protected void onActivityResult(int requestCode,int resultCode,Intent data){  
	    // A null Intent keeps the previous selection. Any non-null one replaces it entirely.
	    if(data != null){
	    	 selectedFriends = (HashMap<Integer, FriendsBean>) data.getSerializableExtra("beans");
	    	 if(selectedFriends.size()>0){
	    		 sendLayout.setVisibility(View.VISIBLE);
	    		 // The count sits between two string resources, e.g. three friends gives head +
	    		 // "3" + end.
	    		 numText.setText(getString(R.string.will_send_head)+selectedFriends.size()+getString(R.string.will_send_end));
	    		 String str="";
	    		 int t=0;
	    		 // Builds a comma-separated list: t counts entries, so every entry but the first
	    		 // gets a leading comma. Each friend shows their note, or their name if the note
	    		 // is empty, or their zqcardid if both are empty. For example, a note "A" followed
	    		 // by a friend with no note and name "B" gives "A,B".
	    		 for(Map.Entry entry : selectedFriends.entrySet()) {
	    			    String thirduid = (String)entry.getKey();
	    			    if(t!=0){
	    			    	str += ",";
	    			    }
	    			    if(selectedFriends.get(thirduid).getNote().length()>0){
	    			    	str += selectedFriends.get(thirduid).getNote();
	    			    }else if(selectedFriends.get(thirduid).getName().length()>0){
	    			    	str += selectedFriends.get(thirduid).getName();
	    			    }else{
	    			    	str += selectedFriends.get(thirduid).getZqcardid();
	    			    }
	    			    t++;
	    			}
	    		 namesText.setText(str);
	    	 }else{
	    		 // An empty returned selection hides the whole summary area.
	    		 sendLayout.setVisibility(View.GONE);
	    	 }
	    }
	   } 
	
	
	
	private void registerNetworkReceiver() {
		networkReceiver = new BroadcastReceiver() {
			private ConnectivityManager mConnectivityManager;
			private NetworkInfo netInfo;
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						ConnectivityManager.CONNECTIVITY_ACTION)) {
					mConnectivityManager = (ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					netInfo = mConnectivityManager.getActiveNetworkInfo();
					// The banner is hidden only when there is an active network and it reports
					// available. A null result counts as offline.
					if (netInfo != null && netInfo.isAvailable()) {
						notNetText.setVisibility(View.GONE);
					} else {
						notNetText.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		IntentFilter mNetworkFilter = new IntentFilter();
		mNetworkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkReceiver, mNetworkFilter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initViews registered, so it does not outlive the activity.
		if (networkReceiver != null)
			this.unregisterReceiver(networkReceiver);
	}
}
