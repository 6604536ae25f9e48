/*
 * Dialog whose views are looked up once in the constructor; each show(card, listener) fills them
 * from the card and rewires the collect button. A collect click checks the SDK is authed, computes
 * the target state and runs addCard or removeCard on the background service. On code 0 it posts to
 * the main thread to tell the listener and update the label.
 */
package cn.garrora.zq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.listener.CollectionListener;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 聊天里的名片：头像、名字、公司、ZQ号，可以收藏或取消收藏。收藏状态改了之后告诉 listener
 * （1 收藏，0 未收藏），名片上的标志由它来改。
 */
public class VcardDialog extends Dialog {

	/**
	 * Main-looper handler so the listener and label update run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageView headImage;
	private final TextView nameText;
	private final TextView companyText;
	private final TextView cardIdText;
	private final TextView collectText;

	public VcardDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_vcard);
		setCanceledOnTouchOutside(true);
		headImage = (ImageView) findViewById(R.id.headImgView);
		nameText = (TextView) findViewById(R.id.vNameTxt);
		companyText = (TextView) findViewById(R.id.companyTV);
		cardIdText = (TextView) findViewById(R.id.cardIdTxt);
		collectText = (TextView) findViewById(R.id.collectTxt);
	}

	public void show(final VcardBean card, final CollectionListener listener) {
		nameText.setText(card.displayName());
		companyText.setText(card.getCompany());
		// Shown as the zqiD label, a colon and the card id.
		cardIdText.setText(getContext().getString(R.string.zqiD) + ":" + card.getCardId());
		if (!TextUtils.isEmpty(card.getPhotoUrl())) {
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(getContext()).getAvatarUrl(card.getPhotoUrl()),
					headImage);
		} else {
			// Only without a photo: gender 1 gets the male head, and null or any other value the
			// female head.
			headImage.setImageResource(card.getGender() != null && card.getGender() == 1 ? R.drawable.defaul_head_male
					: R.drawable.defaul_head_female);
		}
		showCollection(card.getIsColection());
		collectText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When not authed, a toast is shown and no SDK call is made.
				if (!ZQXmppSDK.getInstance().isAuthed()) {
					Toast.makeText(getContext(), R.string.have_connected, Toast.LENGTH_SHORT).show();
					return;
				}
				// Target state from the card's flag: 1 becomes 0 (remove), anything else becomes 1
				// (add). Only the label changes here, so the next click toggles back only if the
				// listener updated the card.
				final int state = card.getIsColection() == 1 ? 0 : 1;
				ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
					@Override
					public void run() {
						int ret = state == 1 ? ZQXmppSDK.getInstance().addCard(card.getUid())
								: ZQXmppSDK.getInstance().removeCard(card.getUid());
						// Nonzero codes leave the label and listener untouched.
						if (ret == 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Receives the new state, 1 or 0, not a row position.
									listener.onCollectionChanged(state);
									showCollection(state);
								}
							});
						}
					}
				});
			}
		});
		show();
	}

	private void showCollection(int state) {
		collectText.setText(state == 1 ? R.string.canncel_collect : R.string.collect);
	}
}
