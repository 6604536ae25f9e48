/*
 * Account settings screen: it shows the signed-in user's name and links to the screens for
 * changing the account number and the password. The name comes from the JSON info stored on the
 * current UserAccount and is read once, in initDatas.
 */
package cn.garrora.zq.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.setting.account.ModifyNumActivity;
import cn.garrora.zq.ui.mine.setting.account.ModifyPwdActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends CustomTitleActivity implements View.OnClickListener{
	
	private RelativeLayout modifyNumLayout;
	private RelativeLayout modifyPwdLayout;
	private TextView accountText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist for the base class's setup.
		setContentView(R.layout.activity_account);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	protected void initViews() {
		setTitle(R.string.accountNum);
		setTitleBarLeftBtnText(getString(R.string.back));
		modifyNumLayout=(RelativeLayout)findViewById(R.id.modifyNumLayout);
		modifyPwdLayout=(RelativeLayout)findViewById(R.id.modifyPwdLayout);
		accountText=(TextView)findViewById(R.id.showAccount);
		modifyNumLayout.setOnClickListener(this);
		modifyPwdLayout.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		UserAccount userAccount=UserAccount.getCurrent(this);
		try {
			// The stored info is parsed each time the screen is set up. If it is not valid JSON or
			// lacks uname, the exception is only printed and the text view keeps its layout
			// default.
			JSONObject json=new JSONObject(userAccount.getJsonInfo());
			String account=json.getString("uname");
			
				accountText.setText(account);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void installListeners() {
		
	}

	@Override
	protected void uninstallListeners() {
		
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own screen; the account text itself has no click handler.
		switch (v.getId()) {
		case R.id.modifyNumLayout:
			startActivity(new Intent(this,ModifyNumActivity.class));
			break;
		case R.id.modifyPwdLayout:
			startActivity(new Intent(this,ModifyPwdActivity.class));
			break;
		default:
			break;
		}
		
	}

}
