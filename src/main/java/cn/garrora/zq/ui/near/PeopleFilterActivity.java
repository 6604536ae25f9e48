/*
 * Lets the user filter nearby people by gender, keyword and one skill tag, then returns the choice
 * to the caller. The gender radio group sits in a list header above tag groups fetched from the
 * server on the task pool, and the tag list's check callback keeps selectedTags to at most one
 * entry. When no network is available at start, a refresh stub is shown and setupFilterState runs
 * only after a retry finds a connection. Confirming with a network returns the gender as a string,
 * the first selected tag's name and the typed keyword under RESULT_TAG_FILTER.
 */
package cn.garrora.zq.ui.near;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.SkillFilterAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.entity.CommentList;
import cn.garrora.zq.entity.CommentList.CommentEntry;
import cn.garrora.zq.entity.UserRef;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;

import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiLog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleFilterActivity extends CustomTitleActivity {
	public static final int RESULT_TAG_FILTER = 5684;
	private String checkCenter = "";
	private String userTag = "";
	private int gender = -1;//1：男 0：女 -1：不限

	private View headerView;
	private ListView tagListView;
	private EditText searchEditText;
	private RadioGroup genderGroup;

	private SkillFilterAdapter tagAdapter;
	private List<CommentList> tagGroups;
	
	private AjaxParams requestParams;
	/**
	 * Tags currently picked in the list. Parsing adds any tag whose name equals userTag, and the
	 * check callback changes the list after that.
	 */
	private List<UserRef> selectedTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_near_people_filter);
		super.onCreate(savedInstanceState);

		setTitle(R.string.filter);
		setTitleBarLeftBtnText(getResources().getString(R.string.back));
		setTitleBarRightBtnText(getResources().getString(R.string.confirm));
		getTitleBarRightBtnText().setTextColor(
				getResources().getColor(R.color.bg_green1));
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		if (NetworkUtils.isNetworkAvailable(this)) {
			// Only the first selected tag's name is returned, or an empty string when none is
			// picked; gender goes out as text, such as "-1" for no restriction.
			if(selectedTags.size() != 0 ){
				userTag = selectedTags.get(0).getUserName();
			} else{
				userTag = "";
			}
			checkCenter = searchEditText.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("gender", String.valueOf(gender));
			intent.putExtra("usertag", userTag);
			intent.putExtra("checkcenter",checkCenter);
			
			setResult(RESULT_TAG_FILTER, intent);
			finish();
		} else {
			showToast(getResources().getString(R.string.have_connected));
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void initViews() {
		// The header is inflated without a parent, so the radio group has to be found through
		// headerView rather than through the activity.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.item_filter_group_sex, null);
		searchEditText = (EditText) findViewById(R.id.filterEditText);
		genderGroup = (RadioGroup) headerView.findViewById(R.id.genderRadioGroup);
		tagListView = (ListView) findViewById(R.id.listView);
	}
	
	private void initGenderRadio(){
		// The radio button for the current gender is checked before the listener is attached, so
		// this initial check does not run the listener.
		switch (gender) {
		case -1:
			genderGroup.check(R.id.noRestRadioButton);
			break;
		case 0:
			genderGroup.check(R.id.girlRadioButton);
			break;
		case 1:
			genderGroup.check(R.id.boyRadioButton);
			break;
		}
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.noRestRadioButton:
					gender = -1;
					break;
				case R.id.boyRadioButton:
					gender = 1;
					break;
				case R.id.girlRadioButton:
					gender = 0;
					break;
				}
			}
		});
	}

	@Override
	protected void initDatas() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			final View stubView = ((ViewStub) findViewById(R.id.viewStub))
					.inflate();
			stubView.setVisibility(View.VISIBLE);
			Button refreshBtn = (Button) stubView
					.findViewById(R.id.refreshButton);
			refreshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(PeopleFilterActivity.this)) {
						showToast(getResources().getString(
								R.string.have_connected));
					} else {
						setupFilterState();
						stubView.setVisibility(View.GONE);
					}
				}
			});
		} else {
			setupFilterState();
		}
	}
	
	private void setupFilterState(){
		// Each extra that is present resets its field to the default (gender -1, empty tag and
		// keyword) before the screen is filled.
		if(getIntent().hasExtra("gender")){
			gender = -1;
		}		
		if(getIntent().hasExtra("usertag")){
			userTag = "";
		}
		
		if(getIntent().hasExtra("checkcenter")){			
			checkCenter = ""; 
			searchEditText.setText(checkCenter);
			//光标移到文本框最后面
			searchEditText.setSelection(checkCenter.length());
		}
		initGenderRadio();
		
		// Fresh lists are created here, before loadTags adds to them from the background task.
		tagGroups = new ArrayList<CommentList>();
		selectedTags = new ArrayList<UserRef>();
		
		buildRequestParams();
		loadTags();
	}
	
	private void buildRequestParams(){
		requestParams = new AjaxParams();
		requestParams.put("pversion", DeviceInfo.loginType);
		// sign is put last, after the pversion parameter it is computed from.
		requestParams.put("sign", RequestSigner.sign(this, requestParams, false));
	}
	
	private void loadTags() {
		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
			@Override
			public void get() {
				FinalHttp finalHttp = new FinalHttp();
				try {
					String dataServer = "http://app.example/server/tag/gettag.jsp";
					JSONObject obj= new JSONObject(finalHttp.getSync(dataServer, requestParams).toString());
					YiLog.getInstance().v("test", dataServer + "?" + requestParams.getParamString());
					// An error value of 1 means success. jsnode is then an array of top-level
					// tags, each with an id, a tname and a childlist of second-level tags that
					// each have an id and a tname.
					int error = obj.getInt("error");
					if(error == 1){
						JSONArray re = obj.getJSONArray("jsnode");
						//一级标签
						for (int i = 0; i < re.length(); i++) {
							JSONObject parent = new JSONObject(re.get(i).toString());
							CommentList tag = new CommentList();
							// The top-level tag's id is kept through setTotal.
							tag.setTotal(parent.getInt("id"));
							tag.setTitle(parent.getString("tname"));
							List<CommentEntry> entries = new ArrayList<CommentEntry>();
							JSONArray childs = parent.getJSONArray("childlist");
							//二级标签
							for (int j = 0; j < childs.length(); j++) {
								JSONObject child = new JSONObject(childs.get(j).toString());
								int childId = child.getInt("id");
								String tname = child.getString("tname");
								boolean checked = false;
								// A child whose name equals userTag starts checked and is also
								// added to selectedTags.
								if(tname.equals(userTag)){
									checked = true;
									selectedTags.add(new UserRef(childId, tname));
								}
								
								entries.add(new CommentEntry(new UserRef(childId, tname), checked));
							}
							tag.setEntries(entries);
							// More than 12 children sets the has-more flag: 13 children set it, 12
							// do not.
							if (tag.getEntries().size() > 12) {
								tag.setHasMore(true);
							}
							tagGroups.add(tag);
						}
					} else {
						YiLog.getInstance().v("test", String.valueOf(error) );
						showToast("列表数据获取失败，"
								+ ErrorMessages
										.getErrorMessage(error));
					}
				} catch (JSONException e) {
					// A malformed response is only logged; any groups parsed before the error stay
					// in tagGroups and are still shown by update.
					YiLog.getInstance().v( e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				TagCheckListener selectListener = new TagCheckListener() {
					@Override
					public boolean onTagChecked(boolean isChecked, UserRef ref) {
						// Unchecking removes the first entry with the same user id. Checking
						// clears the list first, so choosing A and then B leaves only B, and
						// unchecking B then leaves the list empty. Every path returns false.
						if (!isChecked) {
							for (int i = 0; i < selectedTags.size(); i++) {
								if (selectedTags.get(i).getUserId() == ref.getUserId()) {
									selectedTags.remove(i);
									return false;
								}
							}
						} else {
							//单选
							selectedTags.clear();
							selectedTags.add(ref);
						}
						return false;
					}
				};

				tagAdapter = new SkillFilterAdapter(PeopleFilterActivity.this, tagGroups, R.layout.item_near_people_filter_list, selectListener);
				// The header is added before setAdapter, as older ListView versions require.
				tagListView.addHeaderView(headerView);
				tagListView.setAdapter(tagAdapter);
			}
		}));
	}

	public interface TagCheckListener {
		public boolean onTagChecked(boolean isChecked, UserRef ref);
	}

	public interface ItemCheckListener {
		public boolean onItemChecked(int parentIndex, boolean isChecked,
				boolean isToggle);
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}
}
