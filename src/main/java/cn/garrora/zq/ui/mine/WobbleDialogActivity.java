/*
 * Runs a shake sign-in request as soon as the screen's data is set up, then shows the outcome in a
 * dialog-styled screen. initDatas keeps the launching intent and calls requestAddMoney. Its
 * callback parses the reply, fills the shared result and addedMoney fields, and then calls
 * showResult or shows a message dialog. It finally hands result back to the caller through the
 * intent. The single button only closes the screen.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.ui.base.BaseActivity;
import cn.garrora.util.RequestSigner;

import com.dalvitec.support.util.YiLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇签到
 * 
 */
public class WobbleDialogActivity extends BaseActivity implements View.OnClickListener{

	ImageView resultIcon;

	TextView messageText;

	TextView pointsText;

	Button actionButton;

	AjaxParams params;

	/**
	 * Amount text from the reply's addzqmoney field; only the success branch of showResult
	 * displays it.
	 */
	String addedMoney;

	/**
	 * Result code from the reply. It stays 0 until a reply with error == 1 sets it, and it is the
	 * value the caller receives as the result extra.
	 */
	int result;

	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist for any setup the base class
		// does there.
		setContentView(R.layout.activity_wobble_dialog);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		resultIcon = (ImageView) findViewById(R.id.imageView1);
		messageText = (TextView) findViewById(R.id.textView1);
		pointsText = (TextView) findViewById(R.id.textView3);
		actionButton = (Button) findViewById(R.id.button1);
		actionButton.setOnClickListener(this);

	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	@Override
	protected void initDatas() {
		intent = getIntent();
		requestAddMoney();
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	/**
	 * Any code other than 1 counts as failure: for example, 0 shows the sad icon and a points
	 * value of "0".
	 */
	void showResult(int result) {
		if (result == 1) {
			resultIcon
					.setImageResource(R.drawable.icon_happy);
			messageText.setText(R.string.me_wobblesignin_success);
			pointsText.setText(addedMoney);
			actionButton.setText(R.string.me_wobblesignin_success_button);
		} else {

			resultIcon
					.setImageResource(R.drawable.icon_sad);
			messageText.setText(R.string.me_wobblesignin_fail);
			pointsText.setText("0");
			actionButton.setText(R.string.me_wobblesignin_fail_button);
		}
	}

	void requestAddMoney() {

		LoadingDialog.getInstance().showLoadingWithText(this,
				getResources().getString(R.string.searchNow));

		params = new AjaxParams();
		UserAccount account = UserAccount.getCurrent(this);
		System.out.println(account.getUid());
		params.put("uid", account.getUid());
		params.put("type", "1");
		params.put("pversion", DeviceInfo.loginType);
		// The signature is computed from params as they stand, so uid, type and pversion must be
		// put first; anything added after this line cannot affect it.
		params.put("sign", RequestSigner.sign(this, params, true));

		FinalHttp fh = new FinalHttp();
		fh.get("http://api.example/hs_zqserver/user/addzqmoney.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					JSONObject json = new JSONObject(t.toString());
					int error = json.getInt("error");
					// The reply has two levels of status. error == 1 means the request went
					// through, and jsnode.result == 1 then means sign-in succeeded; any other
					// value at either level is turned into text by ErrorMessages.
					if (error == 1) {
						JSONObject jsnode = json.getJSONObject("jsnode");
						result = jsnode.getInt("result");

						if (result == 1) {
							addedMoney = jsnode.getString("addzqmoney");
							showResult(result);
						} else {
							YiLog.getInstance().v("test", result + "");
							showMsgDialog(ErrorMessages
									.getErrorMessage(result));
						}
					} else {
						YiLog.getInstance().v("test", error + "");
						showMsgDialog(ErrorMessages.getErrorMessage(error));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply falls back to the failure view; the dismiss below still
					// runs afterwards.
					LoadingDialog.getInstance().dismiss();
					showResult(0);
				}

				LoadingDialog.getInstance().dismiss();
				// This runs after every reply that reaches onSuccess, whether it parsed or not, so
				// the caller always gets result, returned with RESULT_CANCELED.
				intent.putExtra("result", result);
				setResult(RESULT_CANCELED, intent);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LoadingDialog.getInstance().dismiss();
				// A network failure leaves the views unfilled and sets no result for the caller.
				showToast(getString(R.string.no_network));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The button serves as the acknowledgement for both success and failure and only closes
		// the screen.
		finish();
	}

	
}
