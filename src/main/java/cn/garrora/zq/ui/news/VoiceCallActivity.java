/*
 * Call screen for the peer named by the "username" extra. initViews wires the views and the
 * hang-up button, and initDatas shows the name and looks up the friend to replace it with the
 * display name and avatar. It then starts the default ringtone. Any click finishes the screen, and
 * onDestroy stops the ringtone.
 */
package cn.garrora.zq.ui.news;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.ui.base.BaseActivity;
import cn.garrora.util.OssStorage;

/**
 * 语音通话：显示对方（extra username 为环信账号），呼叫时响铃，挂断结束
 */
public class VoiceCallActivity extends BaseActivity implements View.OnClickListener {

	private Ringtone ringtone;
	private ImageView avatarImage;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, following the base activity pattern.
		setContentView(R.layout.activity_voice_call);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		avatarImage = (ImageView) findViewById(R.id.headImageView);
		nameText = (TextView) findViewById(R.id.nameTextView);
		((TextView) findViewById(R.id.user_state)).setText(getCallingText());
		findViewById(R.id.hangupButton).setOnClickListener(this);
	}

	/** 呼叫中的提示文字 */
	protected int getCallingText() {
		return R.string.voice_calling;
	}

	@Override
	protected void initDatas() {
		String username = getIntent().getStringExtra("username");
		// The raw account is shown at first and stays there if the lookup fails, since onFailure
		// does nothing.
		nameText.setText(username);
		FriendsLoader.getInstance().loadByThirdUid(this, username, true, new FriendsLoader.FriendsCallback() {
			@Override
			public void onFailure(Throwable error, int errorNo, String strMsg) {
			}

			@Override
			public void onCallLocalFriendBean(FriendsBean friend) {
				nameText.setText(friend.displayName());
				ImageLoader.getInstance().displayImage(
						OssStorage.getInstance(VoiceCallActivity.this).getAvatarUrl(friend.getFaceurl()),
						avatarImage, DisplayOptionsFactory.create(R.drawable.defaul_head_male));
			}
		});
		// getRingtone can return null, for example when there is no default ringtone, so play runs
		// only on a real instance.
		ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the hang-up button has this listener, so any click ends the call screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the ring when the screen closes, so it does not keep sounding.
		if (ringtone != null) {
			ringtone.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}
}
