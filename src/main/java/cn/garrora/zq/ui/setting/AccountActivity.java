/*
 * Shows the account settings: the account name, a switch for whether others may find this user by
 * id, and entries to other account screens. The vcard is loaded through the SDK into a shared
 * VcardBean, whose isFindbyId flag, "1" or "0", drives the switch through MSG_LOAD_VCARD. Toggling
 * the switch updates that flag and pushes it on a background thread; success stores the vcard
 * locally, while failure flips the flag back and reposts the message to reset the switch.
 */
package cn.garrora.zq.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.account.ChangePwdActivity;
import cn.garrora.zq.ui.account.ModifyVcardIdActivity;
import cn.garrora.zq.ui.account.RecommMsgSetting;
import cn.garrora.zq.ui.account.ServiceTimeActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.SettingButton;

public class AccountActivity extends CustomTitleActivity {
	/**
	 * Posted after the vcard loads or a push fails; it redraws the account name and the switch
	 * from vcard.
	 */
	private static final int MSG_LOAD_VCARD = 1;
	private SettingButton accountButton, publicButton;
	private VcardBean vcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_account);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_VCARD:
			accountButton.setTextLeftToArrow(UserInfoProvider.getInstance(this)
					.getAccount());
			// Any value other than "1" shows the switch off.
			if (vcard.getIsFindbyId().equals("1")) {
				publicButton.setCheck(true);
			} else {
				publicButton.setCheck(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag aFlag) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.account);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		accountButton = (SettingButton) findViewById(R.id.accountLayout);
		publicButton = (SettingButton) findViewById(R.id.isPublicButton);
		vcard = new VcardBean();
		loadVcard(false);
	}

	/**
	 * With forceLoad true a failure retries once with forceLoad false; a failure of that call ends
	 * the chain, since it does not retry.
	 */
	private void loadVcard(final boolean forceLoad) {
		ZQXmppSDK.getInstance().loadVcardInfo(
				UserInfoProvider.getInstance(this).getUserId(), forceLoad, vcard, true,
				new VcardBean.ZQVCardListener() {

					@Override
					public void onSuccess() {
						getHandler().sendEmptyMessage(MSG_LOAD_VCARD);
					}

					@Override
					public void onFailed() {
						if (forceLoad) {
							loadVcard(false);
						}
					}
				});

	}

	public void onItemClick(View view) {
		switch (view.getId()) {
		case R.id.updateVcardIdLayout:
			startActivity(new Intent(AccountActivity.this,
					ModifyVcardIdActivity.class));
			break;
		case R.id.updatePwdLayout:
			startActivity(new Intent(AccountActivity.this,
					ChangePwdActivity.class));
			break;
		case R.id.recommMsgSettingLayout:
			startActivity(new Intent(AccountActivity.this, RecommMsgSetting.class));
			break;
		case R.id.serviceTimeLayout:
			startActivity(new Intent(AccountActivity.this, ServiceTimeActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}

	@Override
	protected void initDatas() {
		publicButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Comparing with the stored flag makes setCheck from MSG_LOAD_VCARD a
						// no-op here: the switch then already matches the flag, so neither branch
						// pushes.
						if (isChecked && vcard.getIsFindbyId().equals("0")) {
							if (!NetworkUtils.isNetworkAvailable(AccountActivity.this)) {
								showToast(getString(R.string.no_network));
								return;
							}
							if (!ZQXmppSDK.getInstance().isAuthed()) {
								showToast(getString(R.string.have_connected));
								return;
							}
							// The flag is changed before the push because pushFindableState reads
							// the value to send from vcard.
							vcard.setIsFindbyId("1");
							pushFindableState();
						} else if (!isChecked
								&& vcard.getIsFindbyId().equals("1")) {
							if (!NetworkUtils.isNetworkAvailable(AccountActivity.this)) {
								showToast(getString(R.string.no_network));
								return;
							}
							if (!ZQXmppSDK.getInstance().isAuthed()) {
								showToast(getString(R.string.have_connected));
								return;
							}
							vcard.setIsFindbyId("0");
							pushFindableState();
						}
					}
				});
	}

	private void pushFindableState() {
		ZQXmppSDK.getInstance().getBackgroundService()
				.execute(new Runnable() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showProgressDialog();
							}
						});
						// A return of 0 means success; the new flag is then written to the local
						// card store for this user.
						if (ZQXmppSDK.getInstance().setUserIsFindById(
								vcard.getIsFindbyId()) == 0) {
							CardManager.getInstance().updateVcard(
									AccountActivity.this,
									vcard,
									"a0101",
									UserInfoProvider.getInstance(
											AccountActivity.this).getUserId());
						} else {
							// Restores the previous flag, and the posted message sets the switch
							// back to match it.
							vcard.setIsFindbyId("1".equals(vcard.getIsFindbyId()) ? "0" : "1");
							getHandler().sendEmptyMessage(MSG_LOAD_VCARD);
							showToast(getString(R.string.modify_error));
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								cancelProgressDialog();
							}
						});
					}
				});
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {
		publicButton.release();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
