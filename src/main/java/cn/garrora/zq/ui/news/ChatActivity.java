/*
 * Hosts one chat screen by handing the peer or group id and all intent extras to a ChatFragment
 * placed in the container. A static reference lets other code reach the live screen, and a new
 * intent for a different id replaces the screen instead of reusing it.
 */
package cn.garrora.zq.ui.news;

import android.content.Intent;
import android.os.Bundle;

import cn.garrora.zq.R;
import cn.garrora.zq.fragment.news.ChatFragment;

import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseChatRowVoicePlayClickListener;

public class ChatActivity extends EaseBaseActivity {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no chat screen is alive.
	 */
	public static ChatActivity instance = null;
	private EaseChatFragment chatFragment;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		instance = this;
		//user or group id
		userId = getIntent().getExtras().getString("userId");
		chatFragment = new ChatFragment();
		//set arguments
		chatFragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		if (userId.equals(username)) {
			super.onNewIntent(intent);
		} else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		chatFragment.onBackPressed();
		//草稿
		((ChatFragment) chatFragment).saveDraft();
		// Clears the shared voice-playback flag, so the next screen does not treat audio as still
		// playing.
		EaseChatRowVoicePlayClickListener.isPlaying = false;
	}
	
	public String getChatUserId() {
		return userId;
	}

}
