/*
 * Shows one existing help item, taken from the "bean" extra, in one of two modes. When the
 * "NearHelp" extra is present the screen is read-only. Its right button, shown only to users other
 * than the owner, opens a chat with the owner. Without that extra the screen edits the item: the
 * user may change the times, and saveModifiedHelp checks them and sends them with modifyHelp,
 * closing the screen on success.
 */
package cn.garrora.zq.ui.help;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.TimePickerDialog;
import cn.garrora.zq.dialog.TimePickerDialog.OnContentPickListener;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.NearHelpBean;
import cn.garrora.zq.ui.ChatActivity;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.BanEmojiEditText;
import cn.garrora.zq.widget.SettingButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * @ClassName: EditHelpActivity
 * @Description: 帮帮详情页面
 */
public class EditHelpActivity extends CustomTitleActivity {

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
    
    /**
     * Read from the intent in initViews. Every later method reads its uid, hid, times and
     * location.
     */
    private NearHelpBean helpBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_edit);
        super.onCreate(savedInstanceState);
    }

    /**
     * 处理消息
     */
    @Override
    public void processHandlerMessage(Message msg) {
    }

    @Override
    protected void onXmppFlag(ZQXmppFlag zqFlag) {

    }

    @Override
    protected void initViews() {
        setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
        contentButton = (SettingButton) findViewById(R.id.contentSettingBtn);
        distanceButton = (SettingButton) findViewById(R.id.distanceButton);
        startTimeButton = (SettingButton) findViewById(R.id.startTimeButton);
        endTimeButton = (SettingButton) findViewById(R.id.endTimeButton);
        locationButton = (SettingButton) findViewById(R.id.locationButton);
        tagButton = (SettingButton) findViewById(R.id.tagButton);
        introEditText = (BanEmojiEditText) findViewById(R.id.helpIntroductionEditView);
        /*
         * 获取帮帮详情
         */
        helpBean = (NearHelpBean) getIntent().getSerializableExtra("bean");
        
        // The presence of the "NearHelp" extra selects view mode, and its value is never read. In
        // view mode the time buttons are static and disabled. In edit mode only the tag and
        // distance buttons are static.
        if(getIntent().hasExtra("NearHelp")) {
        	setTitle(R.string.public_introduction);
            startTimeButton.showAsStatic();
            endTimeButton.showAsStatic();
            tagButton.showAsStatic();
            distanceButton.showAsStatic();
        	startTimeButton.setEnabled(false);
        	endTimeButton.setEnabled(false);
        	// The contact button text is set only when the logged-in user id differs from the
        	// item's uid. The owner sees no right button text.
        	if (!ZQXmppSDK.getInstance().getUserId().equals(helpBean.getUid())) {
        		setTitleBarRightBtnText(getResources().getString(R.string.str_contact_me));
        	}
        } else {
        	setTitle(R.string.public_edit);
        	setTitleBarRightBtnText(getResources().getString(R.string.public_help_finish));
            tagButton.showAsStatic();
            distanceButton.showAsStatic();
        }
        contentButton.setTextLeftToArrow(helpBean.getTitle());
        // The stored times are millisecond values in string form. They are shown in the same
        // layout that saveModifiedHelp parses back.
        startTimeButton.setTextLeftToArrow(DateFormat.format("yyyy年MM月dd日kk:mm", Long.valueOf(helpBean.getBeginTime()).longValue()).toString());
        endTimeButton.setTextLeftToArrow(DateFormat.format("yyyy年MM月dd日kk:mm", Long.valueOf(helpBean.getEndtTime()).longValue()).toString());
        locationButton.setTextLeftToArrow(helpBean.getAddress());
        tagButton.setTextLeftToArrow(helpBean.getTname());
        
        // An empty content shows the help_introduction_empty placeholder text instead.
        if (TextUtils.isEmpty(helpBean.getContent())) {
			introEditText.setText(R.string.help_introduction_empty);
		} else {
			introEditText.setText(helpBean.getContent());
		}
        // Reverses the label-to-meters mapping in AddHelpActivity. For example, 3000 becomes "3
        // km内". Any value not listed, including 100000, shows "不限".
        String distanceStr = (helpBean.getMaxVisible() == 500) ? "500 m内" :
        	(helpBean.getMaxVisible() == 1000) ? "1 km内" :
        	(helpBean.getMaxVisible() == 2000) ? "2 km内" :
        	(helpBean.getMaxVisible() == 3000) ? "3 km内" :
        	(helpBean.getMaxVisible() == 4000) ? "4 km内" :
        	(helpBean.getMaxVisible() == 5000) ? "5 km内" :
        	(helpBean.getMaxVisible() == 100000) ? "不限" :"不限";
        distanceButton.setTextLeftToArrow(distanceStr);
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
        // The same button either opens ChatActivity with the owner's uid under "userto", in view
        // mode, or saves edits, in edit mode.
        if(getIntent().hasExtra("NearHelp")) {
        	Intent intent = new Intent(this,ChatActivity.class);
        	intent.putExtra("userto", helpBean.getUid());
        	startActivity(intent);
        } else {
        	if (!NetworkUtils.isNetworkAvailable(EditHelpActivity.this)) {
    			showToast(getString(R.string.no_network));
    			return;
    		}

    		if (!ZQXmppSDK.getInstance().isAuthed()) {
    			showToast(getString(R.string.have_connected));
    			return;
    		}
    		saveModifiedHelp();
        }
    }
    
    /**
	 * @Title: saveModifiedHelp
	 * @Description: 保存修改到服务器;
	 */
	@SuppressLint("SimpleDateFormat")
	public void saveModifiedHelp() {
		ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {

			@Override
			public void run() {
				long beginTime = 0, endTime = 0;

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
				String startTimeStr = startTimeButton.getRightText();
				String endTimeStr = endTimeButton.getRightText();
				// Parses the button texts back to epoch milliseconds with the pattern that the
				// pickers use.
				try {
					beginTime = sdf.parse(startTimeStr).getTime();
					endTime = sdf.parse(endTimeStr).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}

				// Same time checks as AddHelpActivity: the start must not be after the end, and
				// the end must not be before the server time scaled to milliseconds.
				if (beginTime > endTime) {
					showToast(R.string.time_tip);
					return;
				}
				if (endTime < ZQXmppSDK.getInstance().getServerTimeStamp() * 1000L) {
					showToast(R.string.end_time_tip);
					return;
				}
				// Only the hid and the two times are sent. A return value of 0 closes the screen,
				// and any other value shows the modify_error toast.
				if (ZQXmppSDK.getInstance()
						.modifyHelp(helpBean.getHid(), String.valueOf(beginTime), String.valueOf(endTime)) == 0) {
					finish();
				} else {
					showToast(getString(R.string.modify_error));
				}
			}

		});
	}
	
    /*
     * 用户选择开始时间
     */
    public void onStartTimeClick(final View view) {
        TimePickerDialog.getInstance().show(this, getString(R.string.start_time),new OnContentPickListener() {
            
            @Override
            public void onContentPicked(String time) {
                ((SettingButton) view).setTextLeftToArrow(time);
            }
        });
    }
    
    /*
     * 用户选择结束时间
     */
    public void onEndTimeClick(final View view) {
        TimePickerDialog.getInstance().show(this, getString(R.string.end_time),new OnContentPickListener() {
            
            @Override
            public void onContentPicked(String time) {
                ((SettingButton) view).setTextLeftToArrow(time);
            }
        });
    }
    /*
     * 跳转到地点显示界面
     */
    public void onLocationClick(View view) {
        // Value 1 marks this caller, and the item's coordinates are passed as strings so the map
        // opens at its place. startActivity is used with no result, so the location is not changed
        // from here.
        Intent it = new Intent(this, BDLocationActivity.class);
        /*
         * 标识是哪个界面
         */
        it.putExtra("location_type", 1);
        /*
         * 提供默认地点
         */
        it.putExtra("longitude", String.valueOf(helpBean.getLongitude()));
        it.putExtra("latitude", String.valueOf(helpBean.getLatitude()));
        it.putExtra("address", helpBean.getAddress());
        startActivity(it);
    }
   
}
