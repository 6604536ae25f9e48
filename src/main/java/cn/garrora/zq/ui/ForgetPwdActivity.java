/*
 * Lets a user reset a password by phone: first request an SMS code, then submit that code with a
 * new password. Requesting a code sets countdown to 120. Once the server answers with error 1, a
 * handler loop starts that ticks once a second and keeps the request button disabled until
 * countdown reaches 0. The countdown and a timestamp are written to preferences on pause and on
 * state save, and on resume the countdown is restored minus the elapsed seconds before the loop
 * restarts. A password reset is only sent while countdown is above 0, so a code must have been
 * requested within that window.
 */
package cn.garrora.zq.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.Md5Utils;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.PhoneUtil;

import com.dalvitec.support.util.YiPrefsKeeper;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends CustomTitleActivity implements YiPrefsKeeper.YiPrefsKeepable {

	private EditText phoneEdit, verificationEdit, newPwdEdit, confirmPwdEdit;
	private TextView getVerificationButton;

	/**
	 * Holds the last phone number read from the field; both click handlers refresh it.
	 */
	private String phone = "";

	/**
	 * The what code of the one-second tick message.
	 */
	private static final int timerMessage = 1;

	/**
	 * Seconds left before another code may be requested; a value above 0 is also required before a
	 * reset is submitted.
	 */
	private int countdown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case timerMessage:
			// At 0 the button gets back its normal look and becomes clickable; this also runs on
			// each resume, so a restored 0 just resets the button.
			if (countdown == 0) {
				getVerificationButton.setText(getString(R.string.r_getVerification));
				getVerificationButton.setBackgroundResource(R.drawable.shape_getverification_normal);
				getVerificationButton.setClickable(true);

			} else {
				getVerificationButton.setClickable(false);
				getVerificationButton.setBackgroundResource(R.drawable.shape_getverification_pressed);
				// The value is decremented before it is shown: starting at 120, the first tick
				// shows 119, and the tick after the one that reaches 0 takes the other branch and
				// does not reschedule.
				countdown--;
				getVerificationButton.setText(countdown + getString(R.string.str_second_get));
				getHandler().sendEmptyMessageDelayed(timerMessage, 1000);
			}
			break;
		}
	}

	@Override
	protected void initDatas() {
	}

	@Override
	protected void initViews() {
		setTitle(R.string.forget_password);
		setTitleBarLeftBtnText(getString(R.string.back));
		phoneEdit = (EditText) findViewById(R.id.fphoneEdit);
		verificationEdit = (EditText) findViewById(R.id.fverificationEdit);
		getVerificationButton = (TextView) findViewById(R.id.fgetVerification);
		newPwdEdit = (EditText) findViewById(R.id.fnewpwd);
		confirmPwdEdit = (EditText) findViewById(R.id.fconfirmnewPwd);
		// Caps the phone field at 11 characters.
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	/**
	 * 获取验证码
	 */
	public void onVerifiBtnClick(View view) {
		phone = phoneEdit.getText().toString();
		// Both failing checks leave the button clickable so the user can retry.
		if (TextUtils.isEmpty(phone)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.phone_num_null), getString(R.string.str_ok));
			getVerificationButton.setClickable(true);
		} else if (!PhoneUtil.isMobile(phone)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.phone_num_no_right), getString(R.string.str_ok));
			getVerificationButton.setClickable(true);
		} else {
			getVerificationButton.setBackgroundResource(R.drawable.shape_getverification_pressed);
			// Set before the request, although the tick loop only starts on a server success;
			// every failure path puts it back to 0.
			countdown = 120;
			getVerificationButton.setClickable(false);

			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("mtype", "1");
			params.put("phone", phone);
			params.put("channel", DeviceInfo.unreadCount);
			params.put("version", DeviceInfo.channelId);
			params.put("platfrom", "android");
			params.put("pversion", DeviceInfo.loginType);
			// The signer is given the params added so far, so sign is put last.
			params.put("sign", RequestSigner.sign(this, params, false));

			LoadingDialog.getInstance().showLoadingWithText(this, getResources().getString(R.string.getCode));

			http.get("http://api.example/hs_zqserver/sendmsg.jsp", params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (t != null) {
						try {
							JSONObject object = new JSONObject(t.toString());
							int error = object.getInt("error");
							// Only error 1 starts the countdown loop; any other code shows its
							// mapped message and re-enables the button.
							if (error == 1) {
								getHandler().sendEmptyMessage(timerMessage);
								cancelProgressDialog();
							} else {
								showMsgDialog(getString(R.string.tip), ErrorMessages.getErrorMessage(error),
										getString(R.string.str_ok));
								countdown = 0;
								getVerificationButton.setBackgroundResource(R.drawable.shape_getverification_normal);
								getVerificationButton.setClickable(true);
								cancelProgressDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							countdown = 0;
							getVerificationButton.setBackgroundResource(R.drawable.shape_getverification_normal);
							getVerificationButton.setClickable(true);
							cancelProgressDialog();
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On a network failure, the countdown and the button are reset.
					showMsgDialog(getString(R.string.tip), getString(R.string.no_network), getString(R.string.str_ok));
					countdown = 0;
					getVerificationButton.setBackgroundResource(R.drawable.shape_getverification_normal);
					cancelProgressDialog();
					getVerificationButton.setClickable(true);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the tick loop while paused, then saves the countdown with the current time.
		getHandler().removeMessages(timerMessage);
		YiPrefsKeeper.write(this, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the countdown minus the time spent away, then restarts the tick loop from that
		// value.
		YiPrefsKeeper.read(this, this);
		getHandler().sendEmptyMessage(timerMessage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the countdown here as well, alongside onPause.
		YiPrefsKeeper.write(this, this);
	}

	/**
	 * 完成密码修改
	 */
	public void onCommitfpwd(View view) {
		phone = phoneEdit.getText().toString();
		final String verCode = verificationEdit.getText().toString();
		final String pwd = newPwdEdit.getText().toString();
		String confirmNewPwd = confirmPwdEdit.getText().toString();

		// The checks run in this order and only the first failing one is reported; the 6 to 32
		// length rule is checked only after the two passwords match.
		if (TextUtils.isEmpty(phone)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.phone_num_null), getString(R.string.str_ok));
		} else if (!PhoneUtil.isMobile(phone)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.phone_num_no_right), getString(R.string.str_ok));
		} else if (TextUtils.isEmpty(verCode)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.verification_code_null),
					getString(R.string.str_ok));
		} else if (TextUtils.isEmpty(pwd)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.password_null), getString(R.string.str_ok));
		} else if (!pwd.equals(confirmNewPwd)) {
			showMsgDialog(getString(R.string.tip), getString(R.string.password_do_not_match),
					getString(R.string.str_ok));
		} else if (pwd.length() < 6 || pwd.length() > 32) {
			showMsgDialog(getString(R.string.tip), getString(R.string.password_length_error),
					getString(R.string.str_ok));
		} else {
			FinalHttp http = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("uname", phone);
			params.put("smscode", verCode);
			// Only the MD5 hex of the new password is sent.
			params.put("newpwd", Md5Utils.md5Hex(pwd));
			params.put("pversion", DeviceInfo.loginType);
			params.put("sign", RequestSigner.sign(this, params, false));

			// The loading dialog is shown before the network check, so the offline branch has to
			// cancel it.
			LoadingDialog.getInstance().showLoadingWithText(this, getResources().getString(R.string.forgeting));

			if (!NetworkUtils.isNetworkAvailable(this)) {
				showMsgDialog(getString(R.string.tip), getString(R.string.no_network), getString(R.string.str_ok));
				cancelProgressDialog();
			} else {
				// A countdown of 0 means no code was requested within the window, so the user is
				// asked to request one again instead of sending.
				if (countdown > 0) {
					http.get("http://api.example/hs_zqserver/user/forgetpwd.jsp", params, new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (t != null) {
								try {
									JSONObject object = new JSONObject(t.toString());
									int error = object.getInt("error");
									if (error == 1) {
										showToast(R.string.str_password_sucess);
										finish();
									} else {
										showMsgDialog(getString(R.string.tip), ErrorMessages.getErrorMessage(error),
												getString(R.string.str_ok));
										// For errors -13 and -2 the countdown keeps running so the
										// same code can be retried; other errors set it to 0,
										// forcing a new code request.
										if (error != -13 && error != -2) {
											countdown = 0;
											getVerificationButton
													.setBackgroundResource(R.drawable.shape_getverification_normal);
										}
										cancelProgressDialog();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// Parse errors are routed to onFailure, so they show the
									// no-network message.
									onFailure(e, 0, e.getMessage());
								}
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							showMsgDialog(getString(R.string.tip), getString(R.string.no_network),
									getString(R.string.str_ok));
							cancelProgressDialog();
						}
					});
				} else {
					cancelProgressDialog();
					showMsgDialog(getString(R.string.tip), getString(R.string.again_get), getString(R.string.str_ok));
				}
			}
		}
	}

	@Override
	public void save(final SharedPreferences.Editor editor) {
		editor.putInt("last_timer", countdown);
		// The timestamp lets restore subtract the time that has passed.
		editor.putLong("last_timer_time", System.currentTimeMillis());
	}

	@Override
	public void restore(final SharedPreferences preferences) {
		countdown = preferences.getInt("last_timer", 0);

		long now = System.currentTimeMillis();
		// Without a saved time, prev equals now, so nothing is subtracted.
		long prev = preferences.getLong("last_timer_time", now);
		// Example: a saved 90 read back 30000 ms later gives diff 30 and a countdown of 60;
		// negative results are clamped to 0.
		long diff = (now - prev) / 1000;
		countdown -= diff;
		if (countdown < 0) {
			countdown = 0;
		}
	}

	@Override
	public String getPrefsName() {
		// Name of the preferences file that holds the two timer keys.
		return "forget_timer";
	}
}
