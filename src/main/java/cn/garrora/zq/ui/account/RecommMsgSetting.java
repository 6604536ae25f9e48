/*
 * Edits two recommendation-message settings kept in the user's vcard: a news on/off switch and a
 * maximum visible distance. The vcard is loaded from the local copy at start and shown through
 * MSG_LOAD_VCARD. The distance row is changed through DistancePickerDialog, which writes a display
 * label rather than a code. On save, toDistanceCode turns that label back into the stored code,
 * the SDK receives both values, and on a zero result the vcard is written locally through
 * CardManager.
 */
package cn.garrora.zq.ui.account;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.DistancePickerDialog;
import cn.garrora.zq.dialog.TimePickerDialog.OnContentPickListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.SettingButton;

public class RecommMsgSetting extends CustomTitleActivity {

	private static final int MSG_LOAD_VCARD = 1;

	private SettingButton distanceButton;
	private SettingButton newsSwitchButton;
	/**
	 * Filled by loadVcard, then overwritten field by field on save; the same object is handed to
	 * CardManager.
	 */
	private VcardBean vcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recomm_msg_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_VCARD:
			// The switch is stored as the strings "1" and "0"; any value other than "1" shows it
			// off.
			if (vcard.getIsOpenNews().equals("1")) {
				newsSwitchButton.setCheck(true);
			} else {
				newsSwitchButton.setCheck(false);
			}
			String maxvisible = vcard.getMaxvisible();
			distanceButton.setTextLeftToArrow(toDistanceLabel(maxvisible));
			break;
		}

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	/**
	 * Maps a stored distance code to its display string. Only the six listed codes have their own
	 * label; anything else, such as "100000" or "750", shows the unlimited label.
	 */
	public String toDistanceLabel(String maxvisible) {
		String label = "";
		if (maxvisible.equals("500")) {
			label = getString(R.string.distance_500);
		} else if (maxvisible.equals("1000")) {
			label = getString(R.string.distance_1000);
		} else if (maxvisible.equals("2000")) {
			label = getString(R.string.distance_2000);
		} else if (maxvisible.equals("3000")) {
			label = getString(R.string.distance_3000);
		} else if (maxvisible.equals("4000")) {
			label = getString(R.string.distance_4000);
		} else if (maxvisible.equals("5000")) {
			label = getString(R.string.distance_5000);
		} else {
			label = getString(R.string.distance_unlimited);
		}
		return label;
	}

	/**
	 * Inverse of toDistanceLabel, matching against the current localized strings. Any label it
	 * does not recognise, the unlimited one included, becomes "100000", so a "750" loaded from the
	 * vcard is saved back as "100000".
	 */
	public String toDistanceCode(String label) {
		String maxvisible = "";
		if (label.equals(getString(R.string.distance_500))) {
			maxvisible = "500";
		} else if (label.equals(getString(R.string.distance_1000))) {
			maxvisible = "1000";
		} else if (label.equals(getString(R.string.distance_2000))) {
			maxvisible = "2000";
		} else if (label.equals(getString(R.string.distance_3000))) {
			maxvisible = "3000";
		} else if (label.equals(getString(R.string.distance_4000))) {
			maxvisible = "4000";
		} else if (label.equals(getString(R.string.distance_5000))) {
			maxvisible = "5000";
		} else {
			maxvisible = "100000";
		}
		return maxvisible;
	}

	@Override
	protected void initViews() {
		setTitle(R.string.recomm_msg_setting);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getString(R.string.done));

		distanceButton = (SettingButton) findViewById(R.id.distanceButton);
		newsSwitchButton = (SettingButton) findViewById(R.id.switchRecommMsgButton);

		vcard = new VcardBean();
		loadVcard(false);
	}

	@Override
	protected void initDatas() {
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {
		// Unlike the other empty hooks, this one changes state: each call flips the news switch.
		newsSwitchButton.toggleCheck();
	}

	@Override
	public void onTitleBarRightBtnClick(View btn) {
		super.onTitleBarRightBtnClick(btn);
		// The vcard is updated from the controls before the network check, so a blocked attempt
		// still changes the in-memory copy while nothing is sent or stored.
		if (newsSwitchButton.isChecked()) {
			vcard.setIsOpenNews("1");
		} else {
			vcard.setIsOpenNews("0");
		}
		String maxvisible = distanceButton.getRightText();
		vcard.setMaxvisible(toDistanceCode(maxvisible));
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
		} else {
			int code = ZQXmppSDK.getInstance().setUserMsgSetting(
					vcard.getIsOpenNews(), vcard.getMaxvisible());
			if (code == 0) {
				// The local card copy is written only when the server returns 0, keeping it in
				// line with the server.
				CardManager
						.getInstance()
						.updateVcard(this, vcard, "a0101",
								UserInfoProvider.getInstance(this).getUserId());
			} else {
				showToast(getString(R.string.modify_error));
			}
			// The screen closes after any server reply, so a failed save shows its toast and still
			// leaves.
			finish();
		}
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View btn) {
		super.onTitleBarLeftImgBtnClick(btn);
		finish();
	}

	/**
	 * A failed server load retries locally, and a failed local load is ignored. The user ID here
	 * comes from UserInfoProvider rather than from the SDK.
	 */
	private void loadVcard(boolean fromServer) {
		ZQXmppSDK.getInstance().loadVcardInfo(
				UserInfoProvider.getInstance(this).getUserId(), fromServer, vcard,
				true, new VcardBean.ZQVCardListener() {
					
					@Override
					public void onSuccess() {
						getHandler().sendEmptyMessage(MSG_LOAD_VCARD);
					}
					
					@Override
					public void onFailed() {
						if (fromServer) {
							loadVcard(false);
						}
					}
				});
	}

	public void onDistanceClick(View view) {
		DistancePickerDialog.getInstance().show(this, new OnContentPickListener() {
			@Override
			public void onContentPicked(String result) {
				// Only the row's label changes here; save reads it back with getRightText, so a
				// picked string that matches none of the distance_ resources is saved as "100000".
				distanceButton.setTextLeftToArrow(result);
			}
		});
	}

}
