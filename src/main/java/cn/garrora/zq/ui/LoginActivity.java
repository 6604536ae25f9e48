/*
 * Drives the phone-number login screen: after local checks, a signed GET carries the user name and
 * MD5 password hash to the login endpoint. A success response fills a UserAccount and starts the
 * Easemob chat login with the returned third-party id. The activity is that login's EMCallBack, so
 * onSuccess or onError here finishes the flow. Chat success then starts the XMPP login, saves the
 * account, asks for a LOGIN-tagged location and opens MainActivity. LocationReceiver handles that
 * location broadcast by fetching the customer list into AppConfig, and the keyboard callbacks
 * scroll the form so the login button stays visible.
 */
package cn.garrora.zq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.common.UserAccountList;
import cn.garrora.zq.common.ZqFeature;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.helper.LbsUpdateScheduler;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.BroadcastUtils;
import cn.garrora.util.Md5Utils;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.PhoneUtil;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.SoftKeyBoardSatusView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.db.DemoDBManager;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.util.YiPrefsKeeper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CustomTitleActivity implements SoftKeyBoardSatusView.SoftKeyBoardListener, EMCallBack {

	private EditText userNameEdit;
	private EditText passwordEdit;

	private SoftKeyBoardSatusView softKeyBoardView;
	private LinearLayout loginLayout;
	private Button loginButton;
	/**
	 * Display height in pixels, read once in initViews and used by onKeyboardShown to measure the
	 * space below the login button.
	 */
	private int screenHeight;
	/**
	 * How far the form was scrolled when the keyboard appeared, kept so onKeyboardHidden scrolls
	 * back by exactly the same amount.
	 */
	private int scrollOffset;
	/**
	 * Filled by the login response and only marked logged in, saved and persisted after the chat
	 * login succeeds.
	 */
	private UserAccount userAccount;
	private LocationReceiver locationReceiver;
	/**
	 * city and province are set only by LocationReceiver; until a LOGIN location arrives they stay
	 * null, and the login response's userdata then gets no such keys because JSONObject.put with a
	 * null value removes the key.
	 */
	private String city;
	private String province;

	public static final int REQUEST_REGISTER = 1;

	private ImageView photoImageView;
	private LinearLayout loginPhoneLayout;

	/**
	 * Chat account id from the login response, shared between the HTTP callback that starts the
	 * chat login and onSuccess, which makes it the chat user.
	 */
	private String thirdUid;

	private LocationBean location;

	/**
	 * Set when the screen opened because of a CONFLICT extra, and saved across recreation by
	 * onSaveInstanceState.
	 */
	private boolean conflict = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		// A recreated conflict screen is not shown again; it closes and opens SplashActivity.
		if(savedInstanceState!=null && savedInstanceState.getBoolean("isConflict",false)){
			finish();
			startActivity(new Intent(LoginActivity.this, SplashActivity.class));
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		setTitle(R.string.login);
		setTitleBarRightBtnText(getString(R.string.cancel));
		hideTitleBarLeftBtnImg();

		userNameEdit = (EditText)findViewById(R.id.userNameEdit);
		passwordEdit = (EditText)findViewById(R.id.pwdEdit);
		softKeyBoardView = (SoftKeyBoardSatusView) findViewById(R.id.login_soft_status_view);
		loginLayout=(LinearLayout) findViewById(R.id.loginLayout);
		loginButton=(Button) findViewById(R.id.loginBtn);
		screenHeight=getWindowManager().getDefaultDisplay().getHeight();
		softKeyBoardView.setSoftKeyBoardListener(this);
		// Caps the user name at 11 characters, the same length at which the text watcher starts
		// looking up saved accounts.
		userNameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		photoImageView = (ImageView) findViewById(R.id.photoImageView);
		loginPhoneLayout = (LinearLayout) findViewById(R.id.loginPhoneLayout);
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		super.onTitleBarRightBtnClick(v);
		// When opened for a login conflict, cancelling leads to MainActivity instead of just
		// closing.
		if(getIntent().hasExtra("CONFLICT")){
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}else{
			finish();
		}
		
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back follows the same CONFLICT rule as the cancel button, and the event is still passed
        // to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){    
        	if(getIntent().hasExtra("CONFLICT")){
    			startActivity(new Intent(LoginActivity.this, MainActivity.class));
    			finish();
    		}else{
    			finish();
    		}
        }    
        return super.onKeyDown(keyCode, event);  
    }
	
	@Override
	protected void initDatas() {
		locationReceiver=new LocationReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction("BROAD_LBS_UPDATE");
		registerReceiver(locationReceiver,filter);
		final UserAccount account =UserAccount.getCurrent(this);
		if(account!=null){
			if(!TextUtils.isEmpty(account.getUserName()))
				userNameEdit.setText(account.getUserName());
			
			// The saved JSON must contain a "photo" key; without it getString throws and the
			// default avatar from the layout is kept.
			if(!TextUtils.isEmpty(account.getJsonInfo())){
				try {
					JSONObject jsonObject = new JSONObject(account.getJsonInfo());
					String photeStr = jsonObject.getString("photo");
					if(!TextUtils.isEmpty(photeStr)){
						ImageLoader.getInstance().displayImage(OssStorage.getInstance(this).getAvatarUrl(photeStr), photoImageView, DisplayOptionsFactory.create(R.drawable.icon_team));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// With a remembered user name, focus goes straight to the password field.
			if(!TextUtils.isEmpty(userNameEdit.getText().toString()))
				passwordEdit.requestFocus();
		}else{
			photoImageView.setImageResource(R.drawable.icon_team);
		}
		userNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Below 11 characters no account can match, so the default avatar is shown.
				if(s.length()<11){
					photoImageView.setImageResource(R.drawable.icon_team);
				}else{
					// At 11 characters each saved uid is loaded and the photo of the account whose
					// user name equals the text is shown; an account whose JSON has no "photo"
					// throws and is skipped.
					for (String uid : UserAccountList.getInstance().getUserList()) {
				        UserAccount listedAccount = UserAccount.loadForUid(getApplicationContext(), uid);
				        JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(listedAccount.getJsonInfo());
							String photeStr = jsonObject.getString("photo");
							if (listedAccount != null && listedAccount.getUserName()!=null &&
							        listedAccount.getUserName().equals(s.toString())) {
								if(!TextUtils.isEmpty(photeStr))
									ImageLoader.getInstance().displayImage(OssStorage.getInstance(LoginActivity.this).getAvatarUrl(photeStr), photoImageView, DisplayOptionsFactory.create(R.drawable.icon_team));
				            }
						} catch (JSONException e) {
							e.printStackTrace();
						}
				    }
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		//如果被异地登陆，显示错误
		if(getIntent().hasExtra("CONFLICT")){
			// Mode 1 and mode 2 choose different notices; any other value shows nothing and leaves
			// conflict false.
			int mode = getIntent().getIntExtra("CONFLICT", 0);
			if(mode==1){
				conflict=true;
				showMsgDialog(getResources().getString(R.string.Logoff_notification));
			}else if(mode==2){
				conflict=true;
				showMsgDialog(getResources().getString(R.string.Remove_the_notification));
			}
		}
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
		unregisterReceiver(locationReceiver);
	}

	public void loginClick(View v){
		// Checks run in order (empty phone, empty password, phone format, network), and the first
		// one that fails shows its dialog and stops the login.
		if(TextUtils.isEmpty(userNameEdit.getText().toString())){
			showMsgDialog(getString(R.string.tip), getString(R.string.phone_num_null), getString(R.string.str_ok));
			return;
		}
		if(TextUtils.isEmpty(passwordEdit.getText().toString())){
			showMsgDialog(getString(R.string.tip), getString(R.string.password_null), getString(R.string.str_ok));
			return;
		}
		
		if(!PhoneUtil.isPhoneNumber(userNameEdit.getText().toString())){
			showMsgDialog(getString(R.string.tip), getString(R.string.phone_num_no_right), getString(R.string.str_ok));
			return;
		}
		
		if(!NetworkUtils.isNetworkAvailable(LoginActivity.this)){
			showMsgDialog(getString(R.string.tip), getString(R.string.no_network), getString(R.string.str_ok));
			return;
		}
		YiLog.getInstance().i("loginClick1");
		requestLogin();
		YiLog.getInstance().i("loginClick2");
	}
	
	private void requestLogin(){
		FinalHttp h = new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("uname", userNameEdit.getText().toString());
		// Only the MD5 hex of the password is sent; the same hash is stored on the account and
		// used as the chat password.
		params.put("pwd", Md5Utils.md5Hex(passwordEdit.getText().toString()));
		params.put("version", DeviceInfo.channelId);
		params.put("platfrom", "android");
		params.put("channel", DeviceInfo.unreadCount);
		params.put("network", DeviceInfo.networkStatus);
		params.put("phoneversion", "android");
		params.put("area", "");
		params.put("city", "");
		params.put("pversion", DeviceInfo.loginType);
		
		// The signature is computed from the params collected up to here, so any field added after
		// this line is not part of its input.
		params.put("sign", RequestSigner.sign(this, params, false));
		
		// The loading dialog stays open through the chat login on success and is closed by the
		// chat callbacks or by the error paths below.
		LoadingDialog.getInstance().showLoadingWithText(LoginActivity.this, getResources().getString(R.string.logining));
		h.get("http://api.example/server/user/userlogin.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onLoading(long count, long current) {
				YiLog.getInstance().i(current + "/" + count);
			}
			
			@Override
			public void onSuccess(Object t) {
				YiLog.getInstance().i((t == null ? "null" : t.toString()));
				if(t!=null){
					try {
						JSONObject res=new JSONObject(t.toString());
						int error=res.getInt("error");
						// An error value of 1 means success; any other code is turned into text by
						// ErrorMessages.
						if(error==1){
							JSONObject userdata=res.getJSONObject("userdata");
							String uid = userdata.getString("uid");
							thirdUid = userdata.getString("thirduid");
							userAccount = UserAccount.loadForUid(LoginActivity.this, uid);
							userAccount.setUid(uid);
							userAccount.setUserName(userNameEdit.getText().toString());
							userAccount.setThirdUid(thirdUid);
							userAccount.setPassword(Md5Utils.md5Hex(passwordEdit.getText().toString()));
							userdata.put("province", LoginActivity.this.province);
							userdata.put("city", LoginActivity.this.city);
							userAccount.setJsonInfo(userdata.toString());
							
							// The activity itself is the callback, so the result continues in
							// onSuccess() or onError() below.
							EMChatManager.getInstance().login(thirdUid, Md5Utils.md5Hex(passwordEdit.getText().toString()), LoginActivity.this);
						}else {
							showMsgDialog(getString(R.string.tip), ErrorMessages.getErrorMessage(error), getString(R.string.str_ok));
							cancelProgressDialog();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable body or a missing field is reported with the timeout
						// message.
						showMsgDialog(getString(R.string.tip), getString(R.string.login_time_out), getString(R.string.str_ok));
						cancelProgressDialog();
					}
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				YiLog.getInstance().i("strMsg:" + strMsg);
				showMsgDialog(getString(R.string.tip), getString(R.string.no_network), getString(R.string.str_ok));
				cancelProgressDialog();
			}
		});
		
	}

	public void forgetPwdClick(View v){
		startActivity(new Intent(LoginActivity.this,ForgetPwdActivity.class));
	}

	public void registerClick(View v){
		// The register screen returns the new user name and password, handled in onActivityResult.
		startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), REQUEST_REGISTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode!=RESULT_OK){
			return;
		}

		switch(requestCode){
		case REQUEST_REGISTER:
			// The default avatar is set before the user name, because setText fires the text
			// watcher, which can replace it with a saved account's photo when the name has 11
			// characters and matches.
			photoImageView.setImageResource(R.drawable.icon_team);
			userNameEdit.setText(data.getStringExtra("USERNAME"));
			passwordEdit.setText(data.getStringExtra("PWD"));
			// Focus moves to the surrounding layout so neither filled-in field keeps it.
			loginPhoneLayout.setFocusable(true);
			loginPhoneLayout.setFocusableInTouchMode(true);
			userNameEdit.clearFocus();
			passwordEdit.clearFocus();
			break;
		}
	}

	@Override
	public void onError(int code, String message) {
		YiLog.getInstance().w("Ease login error:" + message);
		showMsgDialog(getString(R.string.tip), getString(R.string.login_time_out), getString(R.string.str_ok));
		cancelProgressDialog();
	}

	@Override
	public void onProgress(int arg0, String arg1) {
		YiLog.getInstance().i("Ease login progress " + arg1 + ":" + arg0);
	}

	@Override
	public void onSuccess() {
		// The chat user is set and the database is closed before initDbDao, so the DAOs are opened
		// again for the new user.
		DemoHelper.getInstance().setCurrentUserName(thirdUid);
		DemoDBManager.getInstance().closeDB();
		DemoHelper.getInstance().initDbDao();
		DemoHelper.getInstance().registerGroupAndContactListener();
		// 加载所有本地群和会话
		EMGroupManager.getInstance().loadAllGroups();
		EMChatManager.getInstance().loadAllConversations();
		userAccount.setLogin(true);
		// XMPP 一侧用同一个帐号登录
		ZQXmppSDK.getInstance().login(userNameEdit.getText().toString(), passwordEdit.getText().toString(), false, null);
		
		userAccount.saveAsCurrent(this);
		userAccount.persist(this);
		// The location asked for here is tagged LOGIN, which is the tag LocationReceiver acts on.
		LbsUpdateScheduler.getInstance().startLbsUpdates((ZQApplication)getApplication());
		((ZQApplication)getApplication()).requestLocation(ZqFeature.LOGIN);
		Intent mainIntent=new Intent(LoginActivity.this,MainActivity.class);
		mainIntent.putExtra("LOGIN", true);
		BroadcastUtils.sendBroadcast(LoginActivity.this,"BROAD_LOGIN", (Map) null);
		sendBroadcast(new Intent("START_ROAM"));
		cancelProgressDialog(); 
		// MainActivity gets LOGIN=true, and this screen closes after the login broadcasts are
		// sent.
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void onSizeChange(int w, int h, int oldw, int oldh) {}

	@Override
	public void onKeyboardShown(int h) {
		int[] location=new int[2];
		loginButton.getLocationOnScreen(location);
		// Space from the button's bottom edge to the screen bottom; for a 1920 screen, button top
		// 1500 and height 120 this is 300, so an 800-pixel keyboard gives an offset of 500, while
		// a keyboard under 300 gives 0.
		int bottom=screenHeight-location[1]-loginButton.getHeight();
		scrollOffset=bottom>h?0:h-bottom;
		loginLayout.scrollBy(0, scrollOffset);
	}


	@Override
	public void onKeyboardHidden(int h) {
		// Undoes the scroll from onKeyboardShown using the stored offset.
		loginLayout.scrollBy(0, -scrollOffset);
	}

	/**
	 * Reacts only to LOGIN-tagged location updates that carry no ERROR extra; it stores city and
	 * province and uses them to load the customer list.
	 */
	private class LocationReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("BROAD_LBS_UPDATE")){
				ZqFeature zqFeature=(ZqFeature)intent.getSerializableExtra("TYPE");
				if(zqFeature==ZqFeature.LOGIN){
					if(!intent.hasExtra("ERROR")){
						location=(LocationBean)intent.getSerializableExtra("LOCATION");
						city=location.getCity();
						province=location.getProvince();
						requestCustomerList(province, city);
					}
				}

			}
		}

	}

	/**
	 * Signed GET for the customer list of the given area; on success (error 1) the "customerlist"
	 * string is stored as the service team in AppConfig and written to preferences, and failures
	 * change nothing.
	 */
	private void requestCustomerList(String province, String city) {
		FinalHttp h = new FinalHttp();
		AjaxParams params=new AjaxParams();

		params.put("area", province);
		params.put("city", city);
		params.put("pversion", DeviceInfo.loginType);

		params.put("sign", RequestSigner.sign(this, params, false));
		h.get("http://api.example/server/customer/getcustomer.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(t!=null){
					try {
						JSONObject res=new JSONObject(t.toString());
						int respCode=res.getInt("error");
						if(respCode==1){
							AppConfig appConfig = AppConfig.getInstance(LoginActivity.this);
							YiLog.getInstance().i("customerlist:" + res.getString("customerlist"));
							appConfig.setServiceTeam(res.getString("customerlist"));
							YiPrefsKeeper.write(LoginActivity.this, appConfig);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so that onCreate can tell a recreated conflict screen apart and go to
		// SplashActivity.
		outState.putBoolean("isConflict", conflict);
		super.onSaveInstanceState(outState);
	}
}
