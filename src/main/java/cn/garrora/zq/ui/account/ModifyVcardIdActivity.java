/*
 * Lets the user change their account card ID. initViews creates an empty VcardBean and asks the
 * SDK to fill it from the local copy; the listener posts MSG_LOAD_VCARD, and processHandlerMessage
 * copies the card ID, name and photo into the views. The save button validates the typed ID, calls
 * modifyCardId, and on success writes the new ID into the same vcard object and passes it to
 * updateVcard before closing.
 */
package cn.garrora.zq.ui.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.OssStorage;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.BanEmojiEditText;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ModifyVcardIdActivity extends CustomTitleActivity {

	/**
	 * Posted once the vcard has been filled, so the views are updated from processHandlerMessage
	 * and not from inside the SDK callback.
	 */
	private static final int MSG_LOAD_VCARD = 1;

	private TextView vNameLabel;
	private TextView cardIdLabel;
	private BanEmojiEditText cardIdEditText;
	private ImageView headImageView;
	/**
	 * Shared by the loader, which fills it, and the save path, which changes its card ID; it is
	 * created in initViews before the first load.
	 */
	private VcardBean vcard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_update_vcard_id);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_VCARD:
			cardIdEditText.setText(vcard.getCardId());
			vNameLabel.setText(vcard.getVname());
			cardIdLabel.setText("(" + getString(R.string.zqiD) + ":"
					+ vcard.getCardId() + ")");
			// The photo is fetched only when a stored path exists; OssStorage turns that path into
			// a full URL before the image loader displays it.
			if (!TextUtils.isEmpty(vcard.getPhotoUrl())) {
				String url = OssStorage.getInstance(this).getUrl(
						vcard.getPhotoUrl());
				ImageLoader.getInstance().displayImage(url, headImageView);
			}
			break;
		}
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	@Override
	protected void initViews() {
		setTitleBarRightBtnText(getString(R.string.save));
		setTitle(R.string.update_vcard_id);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);

		vNameLabel = (TextView) findViewById(R.id.vNameTextView);
		cardIdLabel = (TextView) findViewById(R.id.cardIdTextView);
		cardIdEditText = (BanEmojiEditText) findViewById(R.id.cardIdEditText);
		headImageView = (ImageView) findViewById(R.id.vcardHeadImageView);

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
	}

	/**
	 * With fromServer true, a failed load falls back to a local load; a failed local load does
	 * nothing, so the fields stay empty. initViews only asks for the local copy.
	 */
	private void loadVcard(boolean fromServer) {
		String userId = ZQXmppSDK.getInstance().getUserId();
		ZQXmppSDK.getInstance().loadVcardInfo(userId, fromServer, vcard,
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

	@Override
	public void onTitleBarRightBtnClick(View btn) {
		super.onTitleBarRightBtnClick(btn);
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
		} else {
			String newId = cardIdEditText.getText().toString();
			if (!TextUtils.isEmpty(newId)) {
				// The ID must be 6 to 20 characters: a letter, then 5 to 19 letters, digits or
				// underscores. "a12345" passes; "1abcde" and "abc_d" fail.
				if (newId.matches("^[A-Za-z][A-Za-z0-9_]{5,19}")) {
					int code = ZQXmppSDK.getInstance().modifyCardId(newId);
					// Only the listed result codes give feedback; any other code leaves the screen
					// open with no message.
					switch (code) {
					case 0:
						// The local vcard is changed only after the server accepts the new ID, so
						// the stored card matches the server.
						vcard.setCardId(newId);
						ZQXmppSDK.getInstance().updateVcard(this, vcard,
								ZQXmppSDK.getInstance().getUserId());
						showToast(R.string.modify_id_cussess);
						finish();
						break;
					case 404:
						showToast(R.string.no_find_user);
						break;
					case 1009:
						showToast(R.string.had_update_card_id);
						break;
					case 1010:
						showToast(R.string.card_id_had_exist);
						break;
					case 1016:
						showToast(R.string.card_id_format_error);
						break;
					}
				} else {
					showToast(R.string.modify_card_id_error);
				}
			} else {
				showToast(R.string.input_new_card_id);
			}
		}
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View btn) {
		super.onTitleBarLeftImgBtnClick(btn);
		finish();
	}

}
