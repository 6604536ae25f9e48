/*
 * Shows an outcome screen chosen by the integer result extra in the intent. Code 1 is success and
 * code -31 is a repeat. Codes -30, -3, -29 and -32 get fixed messages, and any other code gets a
 * text looked up in ErrorMessages. Without the extra, the screen keeps its layout defaults.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.ui.base.CustomTitleActivity;

public class MakeMoneyQRActivity extends CustomTitleActivity {

	private ImageView resultImage;
	private TextView mainText;
	private TextView subText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_make_money_qr);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void initViews() {
		setTitle("");
		setTitleBarLeftBtnText(getString(R.string.cancel));
		hideTitleBarLeftBtnImg();

		resultImage = (ImageView) findViewById(R.id.imageView);
		mainText = (TextView) findViewById(R.id.textView1);
		subText = (TextView) findViewById(R.id.textView2);
	}

	@Override
	protected void initDatas() {
		Intent it = getIntent();
		if (it.hasExtra("result")) {
			// The default of 0 is never used, because the extra was checked for first.
			int result = it.getIntExtra("result", 0);
			if (result == 1) {
				String gift = it.getStringExtra("gift");
				resultImage.setImageResource(R.drawable.make_money_success);
				// The gift text is inserted into the success message.
				mainText.setText(getString(R.string.make_money_success, gift));
			} else if (result == -31) {
				String gift = it.getStringExtra("gift");
				resultImage.setImageResource(R.drawable.make_money_again);
				mainText.setText(R.string.make_money_again);
				// Here the gift text goes into the secondary line instead of the main message.
				subText.setText(gift);
			} else {
				// Every code other than 1 and -31 shares this image; only the text differs below.
				resultImage.setImageResource(R.drawable.make_money_publish_card);
				if (result == -30) {
					mainText.setText(R.string.make_money_public_card);
					// Only this code sets the secondary line, drawn in the text_black2 color.
					ColorStateList redColor = getResources().getColorStateList(R.color.text_black2);
					subText.setTextColor(redColor);
					subText.setText(R.string.make_money_public_card2);
				} else if (result == -3) {
					mainText.setText(R.string.make_money_error1);
				} else if (result == -29) {
					mainText.setText(R.string.make_money_error2);
				} else if (result == -32) {
					mainText.setText(R.string.make_money_error3);
				} else {
					// Any other code falls back to the shared error text lookup.
					mainText.setText(ErrorMessages.getErrorMessage(result));
				}
			}
		}
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

}
