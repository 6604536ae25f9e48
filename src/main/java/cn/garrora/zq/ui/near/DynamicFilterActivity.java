/*
 * Shows a filter screen for the nearby-dynamics list with two option groups, dynamic type and
 * audience, plus a keyword box, all preset from the launching intent's dtype, isfriends and
 * likestr extras. initDatas builds the groups and marks each group's current value. The list
 * adapter gives each group a grid whose taps reach selectListener, which writes the chosen index
 * minus one back into the string fields. Confirming with a network returns those fields and the
 * edited keyword under RESULT_FILTER and closes the screen.
 */
package cn.garrora.zq.ui.near;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.DynamicFilterAdapter;
import cn.garrora.zq.entity.CommentList;
import cn.garrora.zq.entity.CommentList.CommentEntry;
import cn.garrora.zq.entity.UserRef;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: DynamicFilterActivity
 * @Description: 动态条件筛选
 * 
 */
public class DynamicFilterActivity extends CustomTitleActivity {
	/**
	 * Result code handed to setResult when the user confirms, used in place of RESULT_OK.
	 */
	public static final int RESULT_FILTER = 1625;
	private ListView filterListView;
	private String keyword = "";

	private EditText searchEditText;
	private FilterGroupAdapter filterAdapter;
	private List<CommentList> filterGroups;
	
	private String dynamicType;// 动态类型 -1：全部 0：专业技能 1：服务需求 2：成功案例 3：其他类型
	private String friendsScope;// 所看人群 -1：全部 0：只看附近的人 1：只看好友

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each value present in the intent is read from its extra.
		if(getIntent().hasExtra("dtype")){
			dynamicType = getIntent().getStringExtra("dtype");
		}
		
		if(getIntent().hasExtra("isfriends")){
			friendsScope = getIntent().getStringExtra("isfriends");
		}
		
		if(getIntent().hasExtra("likestr")){
			keyword = getIntent().getStringExtra("likestr");
		}

		// The extras are read above, before the base onCreate runs, so the fields already hold the
		// caller's values by then; the layout is also set ahead of super.onCreate.
		setContentView(R.layout.activity_near_dynamic_filter);
		super.onCreate(savedInstanceState);
		
		setTitle(getResources().getString(R.string.filter));
		setTitleBarLeftBtnText(getResources().getString(R.string.back));
		setTitleBarRightBtnText(getResources().getString(R.string.confirm));
		getTitleBarRightBtnText().setTextColor(getResources().getColor(R.color.bg_green1));
	}

	@Override
	public void onTitleBarRightBtnClick(View v) {
		// The keyword is taken from the edit box as typed, not from the keyword field, while the
		// two selections come from the fields that selectListener updates. Without a network the
		// screen stays open and only a toast is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.putExtra("dtype", dynamicType);
			intent.putExtra("isfriends", friendsScope);
			intent.putExtra("likestr", searchEditText.getText().toString());
			setResult(RESULT_FILTER, intent);
			finish();
		} else {
			showToast(R.string.have_connected);
		}
	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	@Override
	protected void initViews() {
		searchEditText = (EditText) findViewById(R.id.filterEditText);
		filterListView = (ListView) findViewById(R.id.filterListView);
	}

	@Override
	protected void initDatas() {
		restoreKeyword();
		buildFilterGroups();
		filterAdapter = new FilterGroupAdapter(this, filterGroups,
				R.layout.item_near_dynamic_filter_list);
		filterListView.setAdapter(filterAdapter);
		filterListView.setDividerHeight(0);
	}

	@Override
	protected void installListeners() {}

	@Override
	protected void uninstallListeners() {}

	/**
	 * Puts the caller's keyword into the box and moves the cursor to its end.
	 */
	private void restoreKeyword() {
		searchEditText.setText(keyword);
		searchEditText.setSelection(searchEditText.getText().toString()
				.length());
	}

	private void buildFilterGroups() {
		filterGroups = new ArrayList<CommentList>();
		CommentList filter = new CommentList();
		filter.setTitle("按动态类型");
		List<CommentEntry> typeEntries = new ArrayList<CommentEntry>();
		typeEntries.add(new CommentEntry(new UserRef(0, "全部"), false));
		typeEntries.add(new CommentEntry(new UserRef(0, "专业技能"), false));
		typeEntries.add(new CommentEntry(new UserRef(0, "服务需求"), false));
		typeEntries.add(new CommentEntry(new UserRef(0, "成功案例"), false));
		typeEntries.add(new CommentEntry(new UserRef(0, "其他类型"), false));
		// The stored value is one less than the list index, so dtype must be a numeric string from
		// -1 to 3; for example "2" flags index 3, 成功案例, and only that entry is flagged.
		typeEntries.get(Integer.valueOf(dynamicType) + 1).setAnonymous(true);
		filter.setEntries(typeEntries);
		filterGroups.add(filter);

		CommentList filter2 = new CommentList();
		filter2.setTitle("按所看人群");
		List<CommentEntry> friendsEntries = new ArrayList<CommentEntry>();
		friendsEntries.add(new CommentEntry(new UserRef(0, "全部"), false));
		friendsEntries
				.add(new CommentEntry(new UserRef(0, "只看附近的人"), false));
		friendsEntries.add(new CommentEntry(new UserRef(0, "只看好友"), false));
		// Same offset as above: isfriends "-1" flags 全部 at index 0, and "1" flags 只看好友 at index 2.
		friendsEntries.get(Integer.valueOf(friendsScope) + 1).setAnonymous(true);
		filter2.setEntries(friendsEntries);
		filterGroups.add(filter2);
	}

	private class FilterGroupAdapter extends com.dalvitec.support.adapter.CommonAdapter<CommentList> {
		public FilterGroupAdapter(Context context, List<CommentList> list,
				int layout) {
			super(context, list, layout);
		}

		@Override
		public void convert(com.dalvitec.support.common.CommonViewHolder helper, CommentList item) {
			helper.setText(R.id.titleTextView, item.getTitle());
			GridView gridView = (GridView) helper.getView(R.id.contentGridView);
			// A transparent selector hides the grid's own press highlight.
			gridView.setSelector(new ColorDrawable(0));
			// The row position goes to the grid adapter so that its taps can report their group as
			// the first onSelect argument.
			gridView.setAdapter(new DynamicFilterAdapter(
					DynamicFilterActivity.this, item.getEntries(),
					R.layout.item_near_filter_onlytextview_grid, helper.getPosition(),
					selectListener));
		}
	}

	private FilterSelectListener selectListener = new FilterSelectListener() {

		@Override
		public void onSelect(int pIndex, int cIndex) {
			// pIndex is the group row (0 type, 1 audience) and cIndex is the tapped position in
			// that group's grid. The stored value is cIndex minus one, so tapping 只看附近的人 at index
			// 1 sets friendsScope to "0". Any other pIndex changes nothing.
			switch (pIndex) {
			case 0://动态类型
				dynamicType = String.valueOf(cIndex - 1);
				break;
			case 1://所看人群
				friendsScope = String.valueOf(cIndex - 1);
				break;
			}
		}
	};

	public interface FilterSelectListener {
		public void onSelect(int parentIndex, int childIndex);
	}
}
