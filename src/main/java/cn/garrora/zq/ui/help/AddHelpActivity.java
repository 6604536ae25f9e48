/*
 * Collects the fields for a new help post: title, start and end time, visible distance, location,
 * tag and intro. The location and tag come back from BDLocationActivity and TagSelectionActivity
 * through onActivityResult. The right title button runs the network, login and count checks, then
 * submitHelp. submitHelp validates the fields on the SDK background executor, maps the distance
 * label to meters and calls addHelp. A successful reply travels as handler message 0 to
 * processHandlerMessage, which opens RecommServiceActivity with the returned list and closes this
 * screen.
 */
package cn.garrora.zq.ui.help;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.DistancePickerDialog;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.dialog.TimePickerDialog;
import cn.garrora.zq.entity.LocationBean;
import cn.garrora.zq.dialog.TimePickerDialog.OnContentPickListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearServerBean;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.nearby.RecommServiceActivity;
import cn.garrora.zq.ui.tag.TagSelectionActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.BanEmojiEditText;
import cn.garrora.zq.widget.SettingButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AddHelpActivity
 * @Description: 帮帮发布界面
 */
public class AddHelpActivity extends CustomTitleActivity {

	// 标题
	private SettingButton contentButton;
	// 开始时间
	private SettingButton startTimeButton;
	// 结束时间
	private SettingButton endTimeButton;

	// 可见距离
	private SettingButton distanceButton;
	// 地址
	private SettingButton locationButton;
	// 标签
	private SettingButton tagButton;
	// 详情
	private BanEmojiEditText introEditText;
	// 自定义位置
	private LocationBean location;
	// 标签ID
	private String tagId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_help_add);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag zqFlag) {

	}

	/**
	 * 处理消息
	 */
	@Override
	public void processHandlerMessage(Message msg) {

		// Message 0 is sent only by the success callback of addHelp in submitHelp. Its obj holds
		// the list that the server returned.
		switch (msg.what) {
		case 0:
			@SuppressWarnings("unchecked")
			ArrayList<NearServerBean> recommendHelpBeans = (ArrayList<NearServerBean>) msg.obj;
			LoadingDialog.getInstance().dismiss();
			Intent intentAdd = new Intent();
			// The list travels under the "RECOMMENDHELP" key. Calling finish afterwards removes
			// the form from the back stack.
			intentAdd.putExtra("RECOMMENDHELP", recommendHelpBeans);
			intentAdd.setClass(AddHelpActivity.this, RecommServiceActivity.class);
			startActivity(intentAdd);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		setTitle(R.string.public_help);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitleBarRightBtnText(getResources().getString(R.string.public_help_finish));
		contentButton = (SettingButton) findViewById(R.id.contentSettingBtn);
		distanceButton = (SettingButton) findViewById(R.id.distanceButton);
		startTimeButton = (SettingButton) findViewById(R.id.startTimeButton);
		endTimeButton = (SettingButton) findViewById(R.id.endTimeButton);
		locationButton = (SettingButton) findViewById(R.id.locationButton);
		tagButton = (SettingButton) findViewById(R.id.tagButton);
		introEditText = (BanEmojiEditText) findViewById(R.id.helpIntroductionEditView);
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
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

	@Override
    public void onTitleBarRightBtnClick(View v) {
        super.onTitleBarRightBtnClick(v);
        checkCanAddHelp();
    }
	
	/**
	 * 检测是否可以发布帮帮
	 */
	private void checkCanAddHelp(){
    	// Stops early, with a toast, when there is no network or the SDK is not logged in.
    	if (!NetworkUtils.isNetworkAvailable(AddHelpActivity.this)) {
			showToast(getString(R.string.no_network));
			return;
		}

		if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(R.string.have_connected));
			return;
		}
		// Only a value of at most 5 from getCanIAddHelp lets submission go ahead. Any higher value
		// shows the add_help_more toast.
		if (ZQXmppSDK.getInstance().getCanIAddHelp() <= 5) {
			submitHelp();
		} else {
			showToast(R.string.add_help_more);
		}
		
    }

	/**
	 * @Title: submitHelp
	 * @Description: 发布帮帮;
	 */
	@SuppressLint("SimpleDateFormat")
	public void submitHelp() {
		// The loading dialog opens here, and each validation exit below dismisses it before
		// showing its toast.
		LoadingDialog.getInstance().showLoading(this);
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {

			@Override
			public void run() {
				long beginTime = 0, endTime = 0;

				// Must match the text that the time pickers put on the buttons. The parsed results
				// are epoch milliseconds.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
				String startTimeStr = startTimeButton.getRightText();
				String endTimeStr = endTimeButton.getRightText();
				String titleStr = contentButton.getRightEditText();
				if (TextUtils.isEmpty(titleStr)) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.title_hint);
					return;
				}
				if (TextUtils.isEmpty(startTimeStr)) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.start_time_hint);
					return;
				}
				if (TextUtils.isEmpty(endTimeStr)) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.end_time_hint);
					return;
				}
				try {
					beginTime = sdf.parse(startTimeStr).getTime();
					endTime = sdf.parse(endTimeStr).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// An end time earlier than the start time is rejected. Equal times pass, because
				// the pickers only warn about them.
				if (beginTime > endTime) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.time_tip);
					return;
				}
				// The server timestamp is scaled by 1000 to compare with the millisecond value
				// from Date.getTime(). An end time already in the past is rejected.
				if (endTime < ZQXmppSDK.getInstance().getServerTimeStamp() * 1000L) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.end_time_tip);
					return;
				}
				if (TextUtils.isEmpty(locationButton.getRightText())) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.location_tip);
					return;
				}
				if (TextUtils.isEmpty(locationButton.getRightText())) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.location_tip);
					return;
				}
				if (TextUtils.isEmpty(tagButton.getRightText())) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.tag_tip);
					return;
				}
				String distanceStr = distanceButton.getRightText();
				if (TextUtils.isEmpty(distanceStr)) {
					LoadingDialog.getInstance().dismiss();
					showToast(R.string.distance_tip);
				} else {
					// Maps the picked label to meters. For example, "2 km内" gives 2000 and "5 km内"
					// gives 5000. The first three labels need an exact match, while the rest match
					// by suffix. Any label that matches none keeps 100000, the same value as "不限".
					int distance = 100000;
					if (distanceStr.equals("500 m内")) {
						distance = 500;
					} else if (distanceStr.equals("1 km内")) {
						distance = 1000;
					} else if (distanceStr.equals("2 km内")) {
						distance = 2000;
					} else if (distanceStr.endsWith("3 km内")) {
						distance = 3000;
					} else if (distanceStr.endsWith("4 km内")) {
						distance = 4000;
					} else if (distanceStr.endsWith("5 km内")) {
						distance = 5000;
					} else if (distanceStr.endsWith("不限")) {
						distance = 100000;
					}
					// Both times are sent as millisecond strings. The coordinates and address come
					// from the LocationBean that onActivityResult stored.
					ZQXmppSDK.getInstance().addHelp(false, titleStr, String.valueOf(beginTime),
							String.valueOf(endTime), location.getLongitude(), location.getLatitude(),
							location.getAddress(), tagId, distance, 1, introEditText.getText().toString(),
							new NearServerBean.ZQNearServerListener() {

								@Override
								public void onNearServer(List<NearServerBean> properties) {
									// The callback hands the result to the activity handler as
									// message 0, so the dialog and navigation work runs in
									// processHandlerMessage.
									Message msg = new Message();
									msg.obj = properties;
									msg.what = 0;
									getHandler().sendMessage(msg);
								}

								@Override
								public void onFailed() {

									// On failure the loading dialog is only closed, on the
									// handler, and the form stays open.
									getHandler().post(new Runnable() {

										@Override
										public void run() {
											LoadingDialog.getInstance().dismiss();
										}
									});
								}
							});
				}
			}

		});
	}

	/*
	 * 用户选择地点
	 */
	public void onLocationClick(View view) {
		Intent it = new Intent();
		/*
		 * 标识是哪个界面
		 */
		it.putExtra("location_type", 3);

		it.setClass(AddHelpActivity.this, BDLocationActivity.class);
		// The location and tag pickers both use request code 0. onActivityResult tells their
		// replies apart by the extras they contain.
		startActivityForResult(it, 0);
	}

	/*
	 * 选择标签
	 */
	public void onTagClick(View view) {
		Intent it = new Intent();
		/*
		 * 标识是哪个界面
		 */
		it.putExtra("TYPE", 2);

		it.setClass(AddHelpActivity.this, TagSelectionActivity.class);
		startActivityForResult(it, 0);
	}

	/*
	 * 用户选择可见距离
	 */
	public void onDistanceClick(View view) {
		// The picked label is written to the button. submitHelp later reads it back and maps it to
		// meters.
		DistancePickerDialog.getInstance().show(this, new OnContentPickListener() {

			@Override
			public void onContentPicked(String time) {
				distanceButton.setTextLeftToArrow(time);
			}
		});
	}

	/*
	 * 用户选择开始时间
	 */
	public void onStartTimeClick(final View view) {
		TimePickerDialog.getInstance().show(this, getString(R.string.start_time), new OnContentPickListener() {

			@Override
			public void onContentPicked(String time) {
				((SettingButton) view).setTextLeftToArrow(time);
				// Equal start and end texts only raise a warning toast. They do not block
				// submission.
				if (startTimeButton.getRightText().equals(endTimeButton.getRightText())) {
					showToast(R.string.start_equals_end);
				}
			}
		});
	}

	/*
	 * 用户选择结束时间
	 */
	public void onEndTimeClick(final View view) {
		TimePickerDialog.getInstance().show(this, getString(R.string.end_time), new OnContentPickListener() {

			@Override
			public void onContentPicked(String time) {
				((SettingButton) view).setTextLeftToArrow(time);
				if (startTimeButton.getRightText().equals(endTimeButton.getRightText())) {
					showToast(R.string.start_equals_end);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. Any RESULT_OK reply is scanned for the location, tag
		// name and tag id extras.
		switch (resultCode) {
		case RESULT_OK:
			Intent intent = data;
			// The LocationBean is kept for addHelp, and its address is shown on the button.
			if (intent.hasExtra("location")) {
				location = (LocationBean) intent.getSerializableExtra("location");
				locationButton.setTextLeftToArrow(location.getAddress());
			}
			if (intent.hasExtra("tagName")) {
				tagButton.setTextLeftToArrow(intent.getStringExtra("tagName"));
			}
			ZQXmppLog.getInstance().i("onActivityResult tagName" + intent.getStringExtra("tagName"));
			// The tag id is kept apart from the displayed name, because addHelp needs the id.
			if (intent.hasExtra("tagId")) {
				tagId = intent.getStringExtra("tagId");
			}
			ZQXmppLog.getInstance().i("onActivityResult mTagId" + intent.getStringExtra("tagId"));

			break;
		default:
			break;
		}
	}
}
