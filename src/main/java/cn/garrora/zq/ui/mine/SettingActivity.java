/*
 * Builds the settings screen: a list of rows that each open one settings sub-screen, plus a logout
 * action. initViews looks up every row, marks the about arrow when the application reports pending
 * location work, and enables or greys out the account-bound rows depending on whether a user is
 * logged in. onClick routes each row to its activity. Logout asks for confirmation, then runs
 * logout2, whose success callback clears local login state, stops location updates, disconnects
 * XMPP, deletes saved drafts and returns to MainActivity.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.helper.LbsUpdateScheduler;
import cn.garrora.zq.entity.DraftBean;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.map.RoamMapActivity;
import cn.garrora.zq.ui.mine.setting.AboutActivity;
import cn.garrora.zq.ui.mine.setting.AccessibilityActivity;
import cn.garrora.zq.ui.mine.setting.AccountActivity;
import cn.garrora.zq.ui.mine.setting.MessageNoticeActivity;
import cn.garrora.zq.ui.mine.setting.RealNameActivity;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.ui.mine.setting.ShieldingListActivity;
import cn.garrora.zq.ui.mine.setting.SystemCacheActivity;
import cn.garrora.util.BroadcastUtils;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoHelper;

import java.util.Map;

import net.tsz.afinal.FinalDb;

public class SettingActivity extends CustomTitleActivity implements
		View.OnClickListener {
	/**
	 * Row containers; each one is registered with this activity as its click listener, and onClick
	 * tells them apart by view id.
	 */
	private RelativeLayout accessibilityLayout, messageNoticeLayout,
			placeRoamingLayout,accountLayout;
	private RelativeLayout realNameLayout, systemCacheLayout,
			shieldingLisLayout, aboutLayout;
	/**
	 * Labels of the account-bound rows, recoloured in initViews to show whether those rows can be
	 * used.
	 */
	private TextView logoutText, accountNumText, realNameText,
			accessibilityText, messageNoticeText, shieldingLisText;
	private ImageView aboutArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is attached before the superclass's onCreate runs.
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		setTitle(R.string.me_setting);
		setTitleBarLeftBtnText(getString(R.string.back));

		accessibilityLayout = (RelativeLayout) findViewById(R.id.accessibilityLayout);
		realNameLayout = (RelativeLayout) findViewById(R.id.realNameLayout);
		messageNoticeLayout = (RelativeLayout) findViewById(R.id.messageNoticeLayout);
		placeRoamingLayout = (RelativeLayout) findViewById(R.id.placeRoamingLayout);
		accountLayout = (RelativeLayout) findViewById(R.id.accountLayout);
		systemCacheLayout = (RelativeLayout) findViewById(R.id.systemCacheLayout);
		shieldingLisLayout = (RelativeLayout) findViewById(R.id.shieldingLisLayout);
		aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);

		logoutText = (TextView) findViewById(R.id.logoutText);
		accountNumText = (TextView) findViewById(R.id.accountNumText);
		realNameText = (TextView) findViewById(R.id.realNameText);
		accessibilityText = (TextView) findViewById(R.id.accessibilityText);
		messageNoticeText = (TextView) findViewById(R.id.messageNoticeText);
		shieldingLisText = (TextView) findViewById(R.id.shieldingLisText);
		aboutArrow = (ImageView) findViewById(R.id.about_arrow);

		// 待办节点
		ZQApplication application = (ZQApplication) getApplication();
		// The about row's arrow switches to the variant with a red marker while the application
		// reports pending location work.
		if (application.getLbsPending()) {
			aboutArrow.setBackgroundResource(R.drawable.group_fold_rednode_arrow);
		} else {
			aboutArrow.setBackgroundResource(R.drawable.group_fold_arrow);
		}

		accessibilityLayout.setOnClickListener(this);
		realNameLayout.setOnClickListener(this);
		messageNoticeLayout.setOnClickListener(this);
		placeRoamingLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		systemCacheLayout.setOnClickListener(this);
		shieldingLisLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		logoutText.setOnClickListener(this);

		// Only five rows depend on the account: account, accessibility, real name, message notice
		// and shielding list. Place roaming, system cache and about stay enabled either way, and
		// logout is shown only to a logged-in user.
		if (UserAccount.isLoggedIn(this)) {
			accountLayout.setEnabled(true);
			accessibilityLayout.setEnabled(true);
			realNameLayout.setEnabled(true);
			messageNoticeLayout.setEnabled(true);
			shieldingLisLayout.setEnabled(true);

			accountNumText.setTextColor(Color.parseColor("#333333"));
			realNameText.setTextColor(Color.parseColor("#333333"));
			accessibilityText.setTextColor(Color.parseColor("#333333"));
			messageNoticeText.setTextColor(Color.parseColor("#333333"));
			shieldingLisText.setTextColor(Color.parseColor("#333333"));
			logoutText.setVisibility(View.VISIBLE);
		} else {
			// A disabled row ignores clicks, so none of these five can reach onClick while no one
			// is logged in.
			accountLayout.setEnabled(false);
			accessibilityLayout.setEnabled(false);
			realNameLayout.setEnabled(false);
			messageNoticeLayout.setEnabled(false);
			shieldingLisLayout.setEnabled(false);

			accountNumText.setTextColor(Color.parseColor("#B7B7B7"));
			realNameText.setTextColor(Color.parseColor("#B7B7B7"));
			accessibilityText.setTextColor(Color.parseColor("#B7B7B7"));
			messageNoticeText.setTextColor(Color.parseColor("#B7B7B7"));
			shieldingLisText.setTextColor(Color.parseColor("#B7B7B7"));
			logoutText.setVisibility(View.GONE);
		}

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
	public void processHandlerMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		// Every row except logout opens one activity with a plain Intent and no extras; ids with
		// no case here do nothing.
		switch (v.getId()) {
		case R.id.accountLayout:
			startActivity(new Intent(this, AccountActivity.class));
			break;
		case R.id.realNameLayout:
			startActivity(new Intent(this, RealNameActivity.class));
			break;
		case R.id.accessibilityLayout:
			startActivity(new Intent(this, AccessibilityActivity.class));
			break;
		case R.id.messageNoticeLayout:
			startActivity(new Intent(this, MessageNoticeActivity.class));
			break;
		case R.id.systemCacheLayout:
			startActivity(new Intent(this, SystemCacheActivity.class));
		
			break;
		case R.id.shieldingLisLayout:
			startActivity(new Intent(this, ShieldingListActivity.class));
			break;
		case R.id.placeRoamingLayout:
			startActivity(new Intent(this, RoamMapActivity.class));
			break;
		case R.id.aboutLayout:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.logoutText:
			// Cancel does nothing; confirm shows an exit progress dialog and starts logout2, which
			// is the only place that dialog is closed.
			showMsgDialog(getString(R.string.tip),
					getString(R.string.login_out_tip),
					getString(R.string.cancel), getString(R.string.confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgressDialog(getString(R.string.app_exit));
							logout2();
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Logs out through the chat helper, passing true as its first argument. Local cleanup happens
	 * only in onSuccess; onError just closes the progress dialog, leaving the stored account
	 * marked as logged in.
	 */
	private void logout2() {
		DemoHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				// The login flag is stored as false and persisted. The START_ROAM broadcast is
				// sent only when a current account exists.
				UserAccount ua = UserAccount.getCurrent(SettingActivity.this);
				if (ua != null) {
					ua.setLogin(false);
					ua.persist(getApplicationContext());
					sendBroadcast(new Intent("START_ROAM"));
				}
				// Location updates are stopped whether or not an account was found.
				LbsUpdateScheduler.getInstance().stopLbsUpdates();
				// XMPP 一侧也退出，不再自动登录
				UserInfoProvider sdkUser = UserInfoProvider.getInstance(SettingActivity.this);
				// Storing auto-login as false keeps the XMPP side from logging back in on its own
				// before the disconnect.
				sdkUser.setAutoLogin(false);
				sdkUser.save(SettingActivity.this);
				ZQXmppSDK.getInstance().disconect(null);
				cancelProgressDialog();
				// Sends BROAD_LAYOUT through BroadcastUtils with a null map.
				BroadcastUtils.sendBroadcast(SettingActivity.this,
						"BROAD_LAYOUT", (Map) null);
				// Deletes every saved DraftBean; any exception is swallowed so a database problem
				// cannot stop the logout from finishing.
				try {
					 FinalDb fd = FinalDb.create(SettingActivity.this);
					 fd.deleteAll(DraftBean.class);
				} catch (Exception e) {
				}
				// Opens MainActivity and finishes this screen, so back navigation does not return
				// to settings as they were while logged in.
				startActivity(new Intent(SettingActivity.this, MainActivity.class));
				finish();
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// The progress dialog is closed so the user can retry; no error is shown.
				cancelProgressDialog();
			}
		});
	}

}
