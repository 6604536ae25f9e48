/*
 * Starts group creation by letting the user pick a private or public group. It then asks the
 * server whether the user may create one, and on approval opens GroupNameActivity with the chosen
 * type. A loading dialog is shown during the check. The reply closes it, or a delayed handler
 * message does after 5 seconds. The back button also closes the later creation screens through
 * their static instances and clears the name, description and face path they cache, so the next
 * creation starts empty.
 */
package cn.garrora.zq.ui.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupTypeActivity extends CustomTitleActivity{

	/**
	 * Stored in initViews for the click listeners and callback, which need a Context.
	 */
	private Context context = null;
    public static GroupTypeActivity activeInstance = null;
    private LinearLayout privateLayout = null;
    private LinearLayout publicLayout = null;
    private int privateSelected = 0;
    private int publicSelected = 0;
    /**
     * The what-code of the handler message that closes the loading dialog; processHandlerMessage
     * acts only on this code.
     */
    private final int dismissMessage = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_grouptype);
    	super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		if(activeInstance == this)activeInstance = null;
		super.onDestroy();
	}
    @Override
    public void processHandlerMessage(Message msg) {
    	switch (msg.what) {
		case dismissMessage:
			LoadingDialog.getInstance().dismiss();
			break;

		default:
			break;
		}
    }
	@Override
	protected void initViews() {

		context = this;
		activeInstance = this;
		setTitle(R.string.mail_grouptype);
    	setTitleBarLeftBtnText(getResources().getString(R.string.back));
		privateLayout = (LinearLayout) findViewById(R.id.private_group_layout);
		publicLayout = (LinearLayout) findViewById(R.id.public_group_layout);
	}
	
	@Override
	public void onTitleBarLeftBtnClick(View v) {
		super.onTitleBarLeftBtnClick(v);
		// Each later screen is finished only if its static instance is still set.
		if(GroupDescriptionActivity.instance != null)GroupDescriptionActivity.instance.finish();
		if(GroupNameActivity.activeInstance != null)GroupNameActivity.activeInstance.finish();
		if(GroupFaceActivity.instance != null)GroupFaceActivity.instance.finish();
		//清除创建群组时缓存的数据
		GroupDescriptionActivity.pendingDescription = null;
		GroupNameActivity.cachedGroupName = null;
		GroupFaceActivity.tempFacePath = null;
		finish();
	}
	
	@Override
	protected void initDatas() {}

	@Override
	protected void installListeners() {
		privateLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The private layout sends type "0" and the public layout below sends "1"; without
				// a network a toast is shown and no request is made.
				if(NetworkUtils.isNetworkAvailable(context))
					checkGroupCount("0");
				else
					showToast(GroupTypeActivity.this.getString(R.string.no_network));
			}
		});
		
		publicLayout.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(NetworkUtils.isNetworkAvailable(context))
					checkGroupCount("1");
				else
					showToast(GroupTypeActivity.this.getString(R.string.no_network));
			}
		});

	}

	@Override
	protected void uninstallListeners() {

	}
	
	/**
	 * 检查用户是否可以创建群组
	 * @param type 群组类型，0为私有，1为公开
	 */
	private void checkGroupCount(final String type)
	{
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid",UserAccount.getCurrent(this).getUid());
		params.put("public",type);
		params.put("pversion",DeviceInfo.loginType);
		String sign = RequestSigner.sign(this, params, true);
		params.put("sign",sign);
		LoadingDialog.getInstance().showLoadingWithText(this,"检查中...");
		// Removing any pending dismiss first keeps a single timer, so a message left from an
		// earlier check cannot close this check's dialog early.
		getHandler().removeMessages(dismissMessage);
		getHandler().sendEmptyMessageDelayed(dismissMessage, 5000);//5秒后自动关闭加载框
		fh.get("http://api.example/server/group/checkgroupcount.jsp", params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				try
				{
					// Cancelling the timer as soon as any reply arrives stops it firing after the
					// dialog has already been closed.
					getHandler().removeMessages(dismissMessage);
					LoadingDialog.getInstance().dismiss();
					JSONObject json = new JSONObject(t.toString());
					int error = json.getInt("error");
					// Only error 1 lets creation go on; the type is passed so GroupNameActivity
					// can forward it to GroupFaceActivity.
					if(error == 1)
					{
						
							Intent intent = new Intent(context, GroupNameActivity.class);
							intent.putExtra("grouptype", type);
							startActivity(intent);
						
					}else
					{
						// Any other code is shown as the message ErrorMessages maps it to, and the
						// user stays on this screen.
						showToast(ErrorMessages.getErrorMessage(error));
					}
				}catch(JSONException e)
				{
					e.printStackTrace();
					LoadingDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				getHandler().removeMessages(dismissMessage);
				LoadingDialog.getInstance().dismiss();
				showToast(GroupTypeActivity.this.getString(R.string.no_network));
			}
		});
	}
}
