/*
 * Settings "about" screen: it shows the version label, opens the detail, feedback, ifunbox and
 * terms screens, and runs an update check on demand. checkUpdate asks the server for the newest
 * version code. When that code is higher than DeviceInfo.networkType, it sets the application-wide
 * pending flag and offers a dialog; initDatas turns that flag into a red-dot arrow. Confirming the
 * dialog starts and binds ZQDownloadService, and serviceConnection then gives the binder a
 * callback and starts the download.
 */
package cn.garrora.zq.ui.mine.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.callback.Callback;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.service.ZQDownloadService;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mine.setting.about.DetailAboutActivity;
import cn.garrora.zq.ui.mine.setting.about.FeedbackActivity;
import cn.garrora.zq.ui.mine.setting.about.IfunboxActivity;
import cn.garrora.zq.ui.mine.setting.about.TermsServiceActivity;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.ServiceChecker;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends CustomTitleActivity  implements View.OnClickListener{
	
	private RelativeLayout detailAboutLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout updateLayout;
	private TextView ifunboxText;
	private TextView termsServiceText;
	private TextView versionText;
	private ImageView updateArrow;
	/**
	 * Set only once the download service is bound; null before that.
	 */
	private ZQDownloadService.DownloadBinder downloadBinder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	protected void initViews() {
		setTitle(R.string.about);
		setTitleBarLeftBtnText(getString(R.string.back));
		detailAboutLayout = (RelativeLayout) findViewById(R.id.detailAboutLayout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackLayout);
		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		ifunboxText = (TextView) findViewById(R.id.ifunboxTxt);
		termsServiceText = (TextView) findViewById(R.id.termsServiceTxt);
		versionText = (TextView) findViewById(R.id.versionText);
		updateArrow=(ImageView)findViewById(R.id.update_arrow);
		
		detailAboutLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		ifunboxText.setOnClickListener(this);
		termsServiceText.setOnClickListener(this);
	}

	@Override
	protected void initDatas() {
		// Label text is the version string, then a colon, then DeviceInfo.channelId.
		versionText.setText(getString(R.string.version)+getString(R.string.colon)+DeviceInfo.channelId);

		// The flag lives on the application object, so a pending update found earlier still shows
		// the red-dot arrow when this screen is reopened.
		if(((ZQApplication)getApplication()).getLbsPending()){
			updateArrow.setBackgroundResource(R.drawable.group_fold_rednode_arrow);
		}else{
			updateArrow.setBackgroundResource(R.drawable.group_fold_arrow);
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
		switch (v.getId()) {
		case R.id.detailAboutLayout:
			startActivity(new Intent(this,DetailAboutActivity.class));
			break;
		case R.id.updateLayout:
			checkUpdate();
			break;
		case R.id.feedbackLayout:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.ifunboxTxt:
			startActivity(new Intent(this, IfunboxActivity.class));
			break;
		case R.id.termsServiceTxt:
			startActivity(new Intent(this, TermsServiceActivity.class));
			break;
		default:
			break;
		}
		
	}

	
	private void checkUpdate() {
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		// Parameter keys, including the spelling platfrom, are sent as written. The signature
		// below is computed over these three, so they must all be put before it.
		params.put("channel", DeviceInfo.unreadCount);
		params.put("platfrom", "android");
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, false));//参数签名
		
		fh.get("http://api.example/hs_zqserver/checkupdate/checkupdate.jsp", params, new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject json=new JSONObject(t.toString());
					int error=json.getInt("error");
					// Only error == 1 leads to reading checkInfo; any other code becomes a toast
					// from ErrorMessages.
					if(error==1){
						JSONObject checkInfo=json.getJSONObject("checkInfo");
						// read only to require these fields; a missing one is treated as no update
						checkInfo.getString("version");
						checkInfo.getString("ctime");
						checkInfo.getInt("forcedupdate");
						final int versioncode=checkInfo.getInt("versioncode");
						// An empty url leaves the previously stored download address in place.
						if(!TextUtils.isEmpty(checkInfo.getString("url"))){
							DeviceInfo.APK_DOWNLOAD_URL=checkInfo.getString("url");
						}
						
						// Only a strictly higher code counts as an update. For example,
						// versioncode 12 against 11 offers it, while 11 against 11 shows the
						// no-new-version toast.
						if(versioncode>DeviceInfo.networkType){
							((ZQApplication)getApplication()).setLbsPending(true);
							
							showMsgDialog(getString(R.string.has_newversion),
									"",
									getString(R.string.cancel), getString(R.string.str_ok),
									new View.OnClickListener() {

										// Cancel only closes the dialog; the pending flag set
										// above stays on.
										@Override
										public void onClick(View v) {
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The class name string must match ZQDownloadService's
											// full name. Otherwise the check never sees the
											// running service, and each confirm would start and
											// bind it again.
											if (!ServiceChecker
													.isServiceRunning(
															AboutActivity.this,
															"cn.garrora.zq.service.ZQDownloadService")) {
												Intent service = new Intent(
														AboutActivity.this,
														ZQDownloadService.class);
												// The service is both started and bound: starting
												// keeps it alive on its own, and binding delivers
												// the binder to serviceConnection.
												startService(service);
												bindService(service,
														serviceConnection,
														BIND_AUTO_CREATE);
											}
										}
									});
						}else {
							showToast(R.string.has_no_newversion);
						}
					}else {
						showToast(ErrorMessages.getErrorMessage(error));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed or incomplete reply is reported as no new version rather than as
					// an error.
					showToast(R.string.has_no_newversion);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure only shows a toast; the pending flag is left unchanged.
				showToast(getString(R.string.no_network));
			}});
	}
	
	ServiceConnection serviceConnection=new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the binder comes from ZQDownloadService.
			downloadBinder=(ZQDownloadService.DownloadBinder) service;
			// The callback is set before startDownload, so the service already holds it when the
			// download reports back.
			downloadBinder.setCallback(finishCallback);
			downloadBinder.startDownload();
		}
	};	
	
	private Callback finishCallback=new Callback() {
		@Override
		public void onResult(Object object) {
			if(object.equals("finish")){
			}
		}
	};
}
