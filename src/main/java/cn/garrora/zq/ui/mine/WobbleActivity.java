/*
 * Implements the daily sign-in (reward) screen: a seven-day row of icons, a day count, and a sign
 * button. initDatas asks the server for the user's sign info and stores it in a Statistics object,
 * then refreshSignView(0) draws the current state. Clicking the button opens WobbleDialogActivity
 * with the pending reward. When that activity returns result 1, refreshSignView(1) redraws as if
 * one more day had been signed. errorCode from the last server reply decides whether the button
 * can act at all.
 */
package cn.garrora.zq.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.Statistics;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.RequestSigner;

import com.dalvitec.support.util.YiLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇摇赚钱
 */
public class WobbleActivity extends CustomTitleActivity implements View.OnClickListener{
	TextView dayCountText;//已签到文字内容
	TextView thisTimeText;//本次签到可获得自强币
	TextView signTipText;//签到提示
	TextView signDescText;//说明文字
	RelativeLayout signLayout;//签到button
	ImageView signDoneIcon;//已经签到
	TextView signButtonText;//button文字
	/**
	 * Parallel seven-element arrays for the same days: pendingDayIcons holds the pulsing marker
	 * for the next day to sign, and dayIcons holds the filled icon of each day already signed.
	 */
	ImageView[] pendingDayIcons;
	ImageView[] dayIcons;
	
	/**
	 * Request and server state shared between loadSignInfo, onClick and refreshSignView; errorCode
	 * stays 0 until a reply is parsed.
	 */
	AjaxParams params;
	Statistics statistics;
	int errorCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wobble);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initViews() {
		setTitle(R.string.me_wobble);
		setTitleBarLeftBtnText(getString(R.string.back));
		
		// Array order sets the day order: index 0 is the first day, using ids imageView8 and
		// imageView1.
		pendingDayIcons = new ImageView[]{(ImageView)findViewById(R.id.imageView8),(ImageView)findViewById(R.id.imageView9),(ImageView)findViewById(R.id.imageView10),
				(ImageView)findViewById(R.id.imageView11),(ImageView)findViewById(R.id.imageView12),(ImageView)findViewById(R.id.imageView13),
				(ImageView)findViewById(R.id.imageView14)};
		dayIcons = new ImageView[]{(ImageView)findViewById(R.id.imageView1),(ImageView)findViewById(R.id.imageView2),(ImageView)findViewById(R.id.imageView3),
				(ImageView)findViewById(R.id.imageView4),(ImageView)findViewById(R.id.imageView5),(ImageView)findViewById(R.id.imageView6),
				(ImageView)findViewById(R.id.imageView7)};

		dayCountText = (TextView)findViewById(R.id.textView1);
		thisTimeText = (TextView)findViewById(R.id.textView3);
		signLayout = (RelativeLayout)findViewById(R.id.relativeLayout3);
		signDoneIcon = (ImageView)findViewById(R.id.imageView15);
		signButtonText = (TextView)findViewById(R.id.textView11);

	}

	@Override
	protected void initDatas() {
		// The sign info is requested once, when the screen's data is first set up.
		loadSignInfo();
	}

	@Override
	protected void installListeners() {
		signLayout.setOnClickListener(this);
	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void processHandlerMessage(Message msg) {
	
	}
	
	@Override
	public void onClick(View v) {
		// 先禁用按钮，返回结果不是签到成功时再启用
		signLayout.setClickable(false);
		switch (v.getId()) {
		case R.id.relativeLayout3:
			// Only after a reply with error 1 is the dialog opened. Otherwise, including before
			// any reply has arrived, a no-network toast shows and the button is re-enabled.
			if(errorCode == 1){
				Intent intent = new Intent(WobbleActivity.this, WobbleDialogActivity.class);
				intent.putExtra("zqmoney", statistics.getPending());
				// Request code 0; the outcome comes back through onActivityResult.
				startActivityForResult(intent, 0);//要onActivityResult接收返回
			}else{
				Toast.makeText(WobbleActivity.this, getString(R.string.no_network), 1000).show();
				signLayout.setClickable(true);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result extra of 1 means signing succeeded, and the view is redrawn with one local day
		// added. Any other value, or no data at all (such as backing out), re-enables the button.
		if(data != null){
			Bundle bundle = data.getExtras();
			int result = bundle.getInt("result");
			Log.i("nima", "result:"+result);
			if(result == 1){
				refreshSignView(1);
			}else{
				signLayout.setClickable(true);
			}
		}else{
			signLayout.setClickable(true);
		}
	}
	
	void loadSignInfo(){
		
		// The loading dialog is dismissed in both the success and the failure callback.
		LoadingDialog.getInstance().showLoadingWithText(WobbleActivity.this, getResources().getString(R.string.searchNow));

		statistics = new Statistics();
		params = new AjaxParams();
		UserAccount ua = UserAccount.getCurrent(this);
		// Assumes a current account; a null UserAccount would throw here.
		params.put("uid", ua.getUid());
		params.put("pversion", DeviceInfo.loginType);
		// The signature is added last, after the uid and pversion parameters it is computed over.
		params.put("sign", RequestSigner.sign(this, params, true));
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://server.example/hs_zqserver/user/getusersigninfo.jsp", params, new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t.toString());
							// Only error 1 carries signinfo; any other code is looked up in
							// ErrorMessages and shown in a dialog.
							errorCode = json.getInt("error");
							if( errorCode== 1){
								JSONObject data = json.getJSONObject("signinfo");
								statistics.setTotal(data.getInt("signcount"));
								statistics.setLabel(data.getString("thistime"));
								statistics.setDone(data.getInt("signstate"));
								statistics.setPending(data.getInt("zqmoney"));
								Log.i("nima", "signcount:"+data.getInt("signcount")+"signstate:"+data.getInt("signstate"));
								// 0 means no local day has been added; the server's signcount and
								// signstate are drawn as they are.
								refreshSignView(0);
							}else {
								YiLog.getInstance().v("test", new StringBuilder(String.valueOf(errorCode)).toString());
								showMsgDialog(ErrorMessages
										.getErrorMessage(errorCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.getInstance().dismiss();
						}
						LoadingDialog.getInstance().dismiss();
					}
					
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A network failure leaves errorCode unchanged, so a later click shows the
						// no-network toast.
						LoadingDialog.getInstance().dismiss();
						showToast(getString(R.string.no_network));
					}
				});
	}
	
	private int mSignDays = 0;
	/**
	 * local is 0 for the server state and 1 right after a successful sign. count is the number of
	 * filled days, capped at the array length. Example: total 3, local 0 gives count 3, icons 0–2
	 * filled and the pulsing marker on index 3; after signing, local 1 gives count 4, markers 0–3
	 * hidden and icon 3 animated in.
	 */
	void refreshSignView(int local){
		int count = 0;
		// With total 9 and local 1, count caps at 7, while the text below still shows 10.
		if(statistics.getTotal()+local > dayIcons.length){
			count = dayIcons.length;
		}else{
			count = statistics.getTotal()+local;
		}
		YiLog.getInstance().i("count:"+count);
		// The label shows the uncapped total followed by 天.
		dayCountText.setText((statistics.getTotal()+local)+"天");
		thisTimeText.setText(statistics.getLabel());
		// The animated path runs only after a local sign while the server total is below seven.
		// Markers up to count are made INVISIBLE, not GONE, so they keep their place in the row.
		if(local != 0 && statistics.getTotal()<dayIcons.length){
			for(int i=0;i<count;i++){
				pendingDayIcons[i].clearAnimation();
				pendingDayIcons[i].setVisibility(View.INVISIBLE);//当天过去也会占位置
			}
			// Grows the newly earned icon in width from zero, pinned at its top-left corner, over
			// 1200 ms. setFillAfter keeps the final frame.
			ScaleAnimation sa = new ScaleAnimation(0, 1, 1, 1
					,Animation.RELATIVE_TO_SELF ,0 ,Animation.RELATIVE_TO_SELF ,0);
			sa.setDuration(1200);
			sa.setFillAfter(true);
			
			dayIcons[count-1].setAnimation(sa);
			
			if(count==1){
				dayIcons[count-1].setImageResource(R.drawable.icon_orange);
			}else{
				dayIcons[count-1].setImageResource(R.drawable.icon_orangeadd);
			}
		}else{
			// The pulsing marker appears only when today is unsigned and fewer than seven days are
			// signed; count equals total here, so index count is the next day and stays within
			// 0–6.
			if(statistics.getTotal()<dayIcons.length && statistics.getDone()==0){
				ScaleAnimation sa = new ScaleAnimation(1, 0.5f, 1, 0.5f
						,Animation.RELATIVE_TO_SELF ,0.5f ,Animation.RELATIVE_TO_SELF ,0.5f);
				sa.setDuration(1000);
				sa.setRepeatCount(-1);//循环次数
				sa.setRepeatMode(Animation.REVERSE);// 往返缩放
				pendingDayIcons[count].setVisibility(View.VISIBLE);
				pendingDayIcons[count].setAnimation(sa);
			}

			// The first day gets icon_orange and later days icon_orangeadd; the new-day path above
			// uses the same rule.
			for(int i=0;i<count;i++){
				if(i==0){
					dayIcons[i].setImageResource(R.drawable.icon_orange);
				}else{
					dayIcons[i].setImageResource(R.drawable.icon_orangeadd);
				}
			}
		}
		//按钮化
		if(statistics.getDone()==0 && local == 0){
			signButtonText.setText(R.string.me_wobbleNot_signin);
			Drawable sDrawable = getResources().getDrawable(R.drawable.shape_wobble);
			this.signLayout.setBackground(sDrawable);
			signDoneIcon.setVisibility(View.GONE);
		}else{
			// Every signed state, from the server or local, shows the done background and icon and
			// turns clicks off. Only the unsigned server state leaves the button as it is.
			if(local==1){
				signButtonText.setText(R.string.me_wobblesignin);
			}else{
				signButtonText.setText(R.string.me_wobblesignin_today_success);
			}
			Drawable sDrawable = getResources().getDrawable(R.drawable.share_wobble_two);
			this.signLayout.setBackground(sDrawable);
			signLayout.setClickable(false);
			signDoneIcon.setVisibility(View.VISIBLE);
		}
		
	}
	

	/**
	 * Not wired in this class; its View parameter fits a click handler named in the layout.
	 */
	public void ruleClick(View v){
		startActivity(new Intent(WobbleActivity.this, RuleActivity.class));
	}
}
