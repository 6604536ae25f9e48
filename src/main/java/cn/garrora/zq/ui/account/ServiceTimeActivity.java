/*
 * Lets the user turn a service-time option on or off, choose weekdays in a seven-cell grid, pick
 * start and end times, and save them to the user's vcard. The vcard comes from the SDK, or from an
 * Intent "bean" extra, which opens a read-only view. Either way, a MSG_LOAD_SERVICE_TIME message
 * makes processHandlerMessage parse the stored "days|start,end" string into the grid and the two
 * buttons. The title-bar right button reverses that parsing: it builds the string, sends it to the
 * server and, if the server accepts it, stores the vcard locally.
 */
package cn.garrora.zq.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.dialog.TimePickerDialog;
import cn.garrora.zq.dialog.TimePickerDialog.OnContentPickListener;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.widget.SettingButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务时间设置
 * 
 */
public class ServiceTimeActivity extends CustomTitleActivity {

	private static final int MSG_LOAD_SERVICE_TIME = 1;
	private VcardBean vcard;
	private SettingButton serviceTimeSwitch, startTimeButton, endTimeButton;
	private LinearLayout serviceTimeLayout;
	private GridView dayGrid;
	/**
	 * One map per weekday, index 0 Sunday to 6 Saturday: "day" is the label, "isClick" is "1" when
	 * selected, and "clickable" is "1" when the user may toggle it; all values are strings.
	 */
	private List<Map<String, String>> dayItems;
	/**
	 * True when a vcard was passed in the Intent; the screen then only displays it and cannot be
	 * edited or saved.
	 */
	private boolean hasBeanExtra;
	private WeekDayAdapter weekAdapter;

	@Override
	protected void initViews() {
		hasBeanExtra = getIntent().hasExtra("bean");
		setTitle(R.string.service_time);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		serviceTimeLayout = (LinearLayout) findViewById(R.id.serverTimeLayout);
		serviceTimeSwitch = (SettingButton) findViewById(R.id.serviceTimeButton);
		startTimeButton = (SettingButton) findViewById(R.id.startTimeButton);
		endTimeButton = (SettingButton) findViewById(R.id.endTimeButton);
		dayGrid = (GridView) findViewById(R.id.dayGridView);
		dayItems = new ArrayList<Map<String, String>>();
		String dayStr = "";
		// Builds the seven weekday rows; only the labels differ, and every row gets the same
		// "clickable" flag, which the adapter reads from row 0 alone.
		for (int i = 0; i < 7; i++) {
			Map<String, String> map = new HashMap<String, String>();
			switch (i) {
			case 0:
				dayStr = getString(R.string.sunday);
				break;
			case 1:
				dayStr = getString(R.string.monday);
				break;
			case 2:
				dayStr = getString(R.string.tuesday);
				break;
			case 3:
				dayStr = getString(R.string.wednesday);
				break;
			case 4:
				dayStr = getString(R.string.thursday);
				break;
			case 5:
				dayStr = getString(R.string.friday);
				break;
			case 6:
				dayStr = getString(R.string.saturday);
				break;
			default:
				dayStr = "";
				break;
			}
			map.put("day", dayStr);
			map.put("isClick", "0");
			if (hasBeanExtra) {
				map.put("clickable", "0");
			} else {
				map.put("clickable", "1");
			}
			dayItems.add(map);
		}
		weekAdapter = new WeekDayAdapter(this, dayItems);
		dayGrid.setAdapter(weekAdapter);

		serviceTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					serviceTimeLayout.setVisibility(View.VISIBLE);
				} else {
					serviceTimeLayout.setVisibility(View.GONE);
				}
			}
		});
		// Replaced by the Intent's vcard in read-only mode; otherwise the SDK fills this instance
		// when loading.
		vcard = new VcardBean();
		if (!hasBeanExtra) {
			setTitleBarRightBtnText(getString(R.string.done));
			// Passing false means the onFailed retry never runs for this call, so a failed load
			// leaves the screen at its defaults.
			loadVcard(false);
		} else {
			vcard = (VcardBean) getIntent().getSerializableExtra("bean");
			// Forcing "1" makes the handler show the time layout, because the switch is hidden in
			// this mode and cannot open it.
			vcard.setIsServiceTime("1");
			this.getHandler().sendEmptyMessage(MSG_LOAD_SERVICE_TIME);
			serviceTimeSwitch.setVisibility(View.GONE);
			startTimeButton.setClickable(false);
			endTimeButton.setClickable(false);
		}
	}

	private void loadVcard(final boolean refresh) {
		String userId = ZQXmppSDK.getInstance().getUserId();
		// The SDK fills vcard in place; on success the handler redraws the screen from it.
		ZQXmppSDK.getInstance().loadVcardInfo(userId, refresh, vcard, true, new VcardBean.ZQVCardListener() {

			@Override
			public void onSuccess() {
				getHandler().sendEmptyMessage(MSG_LOAD_SERVICE_TIME);
			}

			@Override
			public void onFailed() {
				// retry once without refreshing
				if (refresh) {
					loadVcard(false);
				}
			}
		});
	}

	@Override
	public void onTitleBarLeftImgBtnClick(View view) {
		super.onTitleBarLeftImgBtnClick(view);
		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_SERVICE_TIME:
			// Stored format example: "1,3,7|0830,18" means Monday, Wednesday and Sunday, from
			// 08:30 until 18 plus the hour suffix.
			if (vcard.getIsServiceTime().equals("1")) {
				serviceTimeSwitch.setCheck(true);
				serviceTimeLayout.setVisibility(View.VISIBLE);
			} else {
				serviceTimeSwitch.setCheck(false);
				serviceTimeLayout.setVisibility(View.GONE);
			}
			String serviceTime = vcard.getServiceTime();
			if (!TextUtils.isEmpty(serviceTime)) {
				// The day list is everything before "|", and the two times are everything after
				// it.
				int and = serviceTime.indexOf("|");
				String week = serviceTime.substring(0, and);
				String[] times = week.split(",");
				for (int i = 0; i < dayItems.size(); i++) {
					dayItems.get(i).put("isClick", "0");
					for (int j = 0; j < times.length; j++) {
						if (times[j].equals(i + "")) {
							dayItems.get(i).put("isClick", "1");
							break;
						}
					}
				}
				// The save code writes Sunday as "7", while the grid keeps it at index 0, so "7"
				// is mapped back here.
				for (int i = 0; i < times.length; i++) {
					if (times[i].equals("7")) {
						dayItems.get(0).put("isClick", "1");
						break;
					}
				}
				weekAdapter.notifyDataSetChanged();
				String time = serviceTime.substring(and + 1);
				String[] split = time.split(",");
				try {
					// Turns four digits into "H:MM" or "HH:MM": "0830" drops the leading zero and
					// gives "8:30", while "1230" becomes "12:30".
					if (split[0].substring(0, 1).equals("0")) {
						split[0] = split[0].replace(split[0].substring(0, 2), split[0].substring(1, 2) + ":");
					} else {
						split[0] = split[0].replace(split[0].substring(0, 2), split[0].substring(0, 2) + ":");
					}
					// For "0000", replace() changes both "00" pairs, which gives "0:0:", so
					// midnight is set explicitly to "0:00".
					if (split[0].equals("0:0:")) {
						split[0] = "0:00";
					}
					// The end time is stored as a bare hour, so the hour suffix is added back for
					// display, for example "18" plus the suffix.
					split[1] = split[1] + getString(R.string.str_hour);
					startTimeButton.setTextLeftToArrow(split[0]);
					endTimeButton.setTextLeftToArrow(split[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	static class DayViewHolder {
		private TextView dayTextView;

		public DayViewHolder(View view) {
			dayTextView = (TextView) view.findViewById(R.id.dayTextView);
		}
	}

	/**
	 * 周一到周日数据的adapter
	 * 
	 */
	class WeekDayAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater; // 视图容器
		private List<Map<String, String>> items;
		/**
		 * Holds the holder bound most recently, so setItemClickable only affects that one cell.
		 */
		private DayViewHolder holder;

		public WeekDayAdapter(Context context, List<Map<String, String>> items) {
			this.context = context;
			this.items = items;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.day_item_list, parent, false);
				holder = new DayViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DayViewHolder) convertView.getTag();
			}
			holder.dayTextView.setText(items.get(position).get("day"));
			if (items.get(position).get("isClick").equals("1")) {
				holder.dayTextView.setBackgroundResource(R.drawable.service_circle_select);
				holder.dayTextView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				holder.dayTextView.setBackgroundResource(R.drawable.service_circle_normal);
				holder.dayTextView.setTextColor(context.getResources().getColor(R.color.txt_color_1));
			}
			// Only row 0's flag is read; initViews gives every row the same value.
			if (items.get(0).get("clickable").equals("1")) {
				holder.dayTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Toggles the day's selection in the shared dayItems list, which the save
						// code reads; notifyDataSetChanged redraws the circle.
						if (items.get(position).get("isClick").equals("1")) {
							items.get(position).put("isClick", "0");
						} else {
							items.get(position).put("isClick", "1");
						}
						WeekDayAdapter.this.notifyDataSetChanged();
					}
				});
			} else {
				holder.dayTextView.setClickable(false);
			}
			return convertView;
		}

		public void setItemClickable(boolean isClickable) {
			holder.dayTextView.setClickable(isClickable);
		}
	}

	/**
	 * 开始时间
	 * 
	 * @param view
	 */
	public void onStartTimeClick(View view) {
		TimePickerDialog.getInstance().show(ServiceTimeActivity.this, getString(R.string.start_time), 2, new OnContentPickListener() {

			@Override
			public void onContentPicked(String data) {
				// Clears the end time whenever a new start time is picked, so saving is blocked
				// until an end time is chosen again.
				startTimeButton.setTextLeftToArrow(data);
				endTimeButton.setTextLeftToArrow("");
			}
		});

	}

	/**
	 * 结束时间
	 * 
	 * @param view
	 */
	public void onEndTimeClick(View view) {
		TimePickerDialog.getInstance().show(ServiceTimeActivity.this, getString(R.string.end_time), TimePickerDialog.MODE_TIME, new OnContentPickListener() {

			@Override
			public void onContentPicked(String data) {
				// 保存时去掉“小时”，只留整点数
				endTimeButton.setTextLeftToArrow(data.replace(":00", "") + getString(R.string.str_hour));
			}
		});
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {
		serviceTimeSwitch.toggleCheck();
	}

	@Override
	public void onTitleBarRightBtnClick(View view) {
		super.onTitleBarRightBtnClick(view);
		// Checks run in this order: network, then SDK authentication, and only then input
		// validation and the save.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(R.string.no_network));
		} else if (ZQXmppSDK.getInstance().isAuthed()) {
			if (serviceTimeSwitch.isChecked()) {
				vcard.setIsServiceTime("1");
				// Both times must be set before saving when the switch is on.
				if (TextUtils.isEmpty(startTimeButton.getRightText())) {
					showToast(getString(R.string.please_setting_start_time));
					return;
				} else if (TextUtils.isEmpty(endTimeButton.getRightText())) {
					showToast(getString(R.string.please_setting_end_time));
					return;
				}
				// Example: Monday and Sunday selected gives "1,7,"; Sunday at index 0 is written
				// as "7".
				String weekStr = "";
				for (int i = 0; i < dayItems.size(); i++) {
					if (dayItems.get(i).get("isClick").equals("1")) {
						if (i == 0) {
							weekStr += "7,";
						} else {
							weekStr += i + ",";
						}
					}
				}
				if (TextUtils.isEmpty(weekStr)) {
					showToast(getString(R.string.set_week));
					return;
				}
				// Removes the trailing comma, so "1,7," becomes "1,7".
				weekStr = weekStr.substring(0, weekStr.length() - 1);
				String startTime = startTimeButton.getRightText().replace(":", "");
				// Pads the start time to four digits: "8:30" becomes "830" and then "0830", which
				// is what processHandlerMessage expects.
				if (startTime.length() <= 3) {
					startTime = "0" + startTime;
				}

				// Strips the hour suffix so only the hour number is stored, for example "18".
				String endTime = endTimeButton.getRightText().replace(getString(R.string.str_hour), "");
				String serviceTime = weekStr + "|" + startTime + "," + endTime;
				vcard.setServiceTime(serviceTime);
			} else {
				vcard.setIsServiceTime("0");
			}
			ZQXmppLog.getInstance().v("time-->" + vcard.getServiceTime());
			int code = ZQXmppSDK.getInstance().setUserServiceTime(vcard.getIsServiceTime(), vcard.getServiceTime());
			// A code of 0 is treated as success: the local card copy is updated and the screen
			// closes; any other code shows an error and keeps the screen open.
			if (code == 0) {
				CardManager.getInstance().updateVcard(this, vcard, "a0101", UserInfoProvider.getInstance(this).getUserId());
				finish();
			} else {
				showToast(getString(R.string.modify_error));
			}
		} else {
			showToast(getString(R.string.have_connected));
		}
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_time);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {

	}

}
