/*
 * Lets the user choose tags, showing the current picks in five header slots above a list of tag
 * groups, with a sixth slot that opens a dialog for typing a custom tag. Tag groups come from the
 * SDK's getTag call at start and from getMoreTag when the list footer is expanded. Both HTTP
 * callbacks post the raw response to the handler, and processHandlerMessage parses it, appends
 * groups that have subtags to topTags and re-checks subtags whose names match selectedTags.
 * selectedTags is shared with TagAdapter, so adapter clicks and slot taps both end in
 * refreshSelectedTags redrawing the header. The Done button checks network, login and a non-empty
 * selection before submitTags sends the picks through addMyTag.
 */
package cn.garrora.zq.ui.tag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.TagAdapter;
import cn.garrora.zq.dialog.InputDialogManager;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.user.UserInfoProvider;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.util.JsonUtil;
import cn.garrora.util.NetworkUtils;

import com.dalvitec.support.listener.YiHttpResponseListener;
import com.dalvitec.support.net.YiHttpResponse;

import java.util.ArrayList;
import java.util.List;

public class TagSelectionActivity extends CustomTitleActivity implements
		View.OnClickListener, YiHttpResponseListener {
	/**
	 * Sent as the type, page-size and page arguments of both getTag and getMoreTag.
	 */
	private final static String TAG_TYPE_ALL = "0";
	private final static String TAG_PAGE_SIZE = "6";
	private final static String TAG_DEFAULT_PAGE = "0";
	/**
	 * Slots 1 to 5 show selected tag names and remove that tag when tapped; slot 6 is turned into
	 * the custom-tag add button in bindViews.
	 */
	private View tagLayout1, tagLayout2, tagLayout3, tagLayout4, tagLayout5,
			tagLayout6;
	private TextView tagTextView1, tagTextView2, tagTextView3, tagTextView4,
			tagTextView5, tagTextView6;
	private View deleteView1, deleteView2, deleteView3, deleteView4,
			deleteView5, deleteView6;
	private View contentView;
	private ListView tagListView;
	private View footView;
	private View footerBottomLayout;
	private ImageView arrowImageView;
	/**
	 * True once the footer has been opened; it also makes processHandlerMessage drop getMoreTag
	 * responses that arrive after collapsing.
	 */
	private boolean expanded = false;
	private TagAdapter tagAdapter;
	/**
	 * The group list TagAdapter draws; it holds groups from both getTag and getMoreTag responses,
	 * and only groups with at least one subtag are added.
	 */
	private List<TagBean> topTags;
	/**
	 * Holds the groups from the most recently parsed response, so collapsing the footer removes
	 * exactly those from topTags; expanding resets it to empty before the request.
	 */
	private List<TagBean> moreTags;
	/**
	 * Shared with TagAdapter and never reassigned; its order fixes which header slot shows which
	 * tag, and outside type 1 its first entry is marked main on submit.
	 */
	private List<TagBean> selectedTags;
	private int selectionType;// 0: back key disabled, 1: edit existing tags, 2: selected tags hidden
	
	/**
	 * Runs after super.onCreate, so selectionType is already read from the intent when the type-2
	 * check below uses it.
	 */
	public void bindViews() {
		tagTextView1 = (TextView) findViewById(cn.garrora.zq.R.id.tagTxt1);
		tagTextView2 = (TextView) findViewById(cn.garrora.zq.R.id.tagTxt2);
		tagTextView3 = (TextView) findViewById(cn.garrora.zq.R.id.tagTxt3);
		tagTextView4 = (TextView) findViewById(cn.garrora.zq.R.id.tagTxt4);
		tagTextView5 = (TextView) findViewById(cn.garrora.zq.R.id.tagTxt5);
		tagTextView6 = (TextView) findViewById(cn.garrora.zq.R.id.tagTxt6);
		tagLayout1 = findViewById(cn.garrora.zq.R.id.tagView1);
		tagLayout2 = findViewById(cn.garrora.zq.R.id.tagView2);
		tagLayout3 = findViewById(cn.garrora.zq.R.id.tagView3);
		tagLayout4 = findViewById(cn.garrora.zq.R.id.tagView4);
		tagLayout5 = findViewById(cn.garrora.zq.R.id.tagView5);
		tagLayout6 = findViewById(cn.garrora.zq.R.id.tagView6);
		tagLayout1.setOnClickListener(this);
		tagLayout2.setOnClickListener(this);
		tagLayout3.setOnClickListener(this);
		tagLayout4.setOnClickListener(this);
		tagLayout5.setOnClickListener(this);
		tagLayout6.setOnClickListener(this);
		deleteView1 = findViewById(cn.garrora.zq.R.id.delete1);
		deleteView2 = findViewById(cn.garrora.zq.R.id.delete2);
		deleteView3 = findViewById(cn.garrora.zq.R.id.delete3);
		deleteView4 = findViewById(cn.garrora.zq.R.id.delete4);
		deleteView5 = findViewById(cn.garrora.zq.R.id.delete5);
		deleteView6 = findViewById(cn.garrora.zq.R.id.delete6);
		contentView = findViewById(cn.garrora.zq.R.id.contentVIew);
		if(selectionType == 2){
			contentView.setVisibility(View.GONE);
		}
		((ImageView) deleteView6).setImageResource(R.drawable.icon_add_selector);
		tagTextView6.setText(getString(cn.garrora.zq.R.string.tag_custom));
		deleteView6.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout and selectionType are set before super.onCreate, so anything the base class
		// runs during its onCreate already finds both.
		setContentView(R.layout.activity_tag_selection_1);
		selectionType = getIntent().getIntExtra("TYPE", 1);
		super.onCreate(savedInstanceState);
		setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
		setTitle(cn.garrora.zq.R.string.tag_selection);
		if(selectionType != 2){
			setTitleBarRightBtnText(getString(R.string.done));
		}
		bindViews();
	}

	@Override
	public void processHandlerMessage(Message msg) {
		super.processHandlerMessage(msg);
		// what 0 carries the getTag response and what 1 the getMoreTag response.
		switch (msg.what) {
		// A getMoreTag response that arrives after collapsing is ignored.
		case 1:
			if (!expanded) {
				break;
			}
		// While expanded, case 1 falls through to here, so both responses share the parsing below.
		case 0:
			// If parsing yields null, moreTags keeps its earlier value: the empty list from
			// initViews for getTag, or the empty list made on expand for getMoreTag.
			TagBean moreTagBean = JsonUtil.fromJson(msg.obj.toString(), TagBean.class);
			if (moreTagBean != null) {
				moreTags = moreTagBean.getTags();
			}
			// Groups with no subtags are skipped; for example a response of three groups where one
			// has zero subtags adds two groups to topTags.
			for (int j = 0; j < moreTags.size(); j++) {
				if (moreTags.get(j).getSubtags().size() > 0) {
					topTags.add(moreTags.get(j));
				}

			}
			tagAdapter.notifyDataSetChanged();
			// Parsed groups are new objects with no clicked state, so subtags are re-checked by
			// name against the current selection, e.g. a preloaded tag named "Music" checks every
			// listed subtag named "Music".
			markSelectedTags(selectedTags);
			break;
		default:
			break;
		}
	}

	@Override
	@SuppressLint("InflateParams")
	protected void initViews() {
		super.initViews();
		tagListView = (ListView) findViewById(R.id.tagListView);
		// Inflated with a null parent, which is what the InflateParams suppression covers.
		footView = getLayoutInflater().inflate(R.layout.tag_foot_view, null);
		footerBottomLayout = footView.findViewById(R.id.bottomLayout);
		arrowImageView = (ImageView) footView
				.findViewById(R.id.arrowImageView);
		footerBottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Collapsing removes the last response's groups and redraws; expanding flips the
				// arrow, empties moreTags and asks the SDK for more groups.
				if (expanded) {
					expanded = false;
					topTags.removeAll(moreTags);
					tagAdapter.notifyDataSetChanged();
					arrowImageView.setImageResource(R.drawable.icon_expand);
				} else {
					expanded = true;
					arrowImageView.setImageResource(R.drawable.icon_unexpand);
					moreTags = new ArrayList<TagBean>();
					// The result is posted to the activity handler as what 1 instead of being
					// handled inside the callback.
					ZQXmppSDK.getInstance().getMoreTag(TAG_TYPE_ALL,
							TAG_PAGE_SIZE, TAG_DEFAULT_PAGE, new YiHttpResponseListener() {
								@Override
								public void onHttpResponse(YiHttpResponse response) {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = response.getResponse();
									getHandler().sendMessage(msg);
								}
							});
				}
			}
		});
		// Added here, before initDatas calls setAdapter. The three lists are created here too,
		// because initDatas builds the adapter on these same list objects.
		tagListView.addFooterView(footView);
		this.moreTags = new ArrayList<TagBean>();
		this.topTags = new ArrayList<TagBean>();
		this.selectedTags = new ArrayList<TagBean>();
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		// This activity is the listener, so the reply goes through onHttpResponse and reaches the
		// handler as what 0.
		ZQXmppSDK.getInstance().getTag(TAG_TYPE_ALL, TAG_PAGE_SIZE,
				TAG_DEFAULT_PAGE, this);
		tagAdapter = new TagAdapter(TagSelectionActivity.this, topTags,
				selectedTags, selectionType);
		tagListView.setAdapter(tagAdapter);
		tagAdapter.setOnTagClickListener(new TagAdapter.TagClickListener() {

			@Override
			public void onTagClick(int position1, int position2) {
				refreshSelectedTags();
			}
		});
		// Edit mode preloads the existing tags as clicked; they are matched to listed subtags by
		// name once the getTag response is handled.
		if (selectionType == 1) {
			Intent intent = getIntent();
			Bundle bundle = intent.getBundleExtra("LIST");
			// TYPE defaults to 1, so any launch without TYPE must also supply the LIST bundle with
			// a VcardBean under TAGS, or this line fails.
			VcardBean vcardBean = (VcardBean) bundle.getSerializable("TAGS");
			List<TagBean> tagList = vcardBean.getTagList();
			for (TagBean tagBean : tagList) {
				System.out.println("tid-->" + tagBean.getTid());
				tagBean.setClicked(true);
				selectedTags.add(tagBean);
			}
		}
	}
	@Override
	public void onTitleBarLeftImgBtnClick(View v) {
		super.onTitleBarLeftImgBtnClick(v);
		finish();
	}
	@Override
	public void onTitleBarRightBtnClick(View v) {
		// Submission needs, in this order, a network, an authenticated SDK session and at least
		// one selected tag; each failure only shows a toast.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast(getString(cn.garrora.zq.R.string.no_network));
		} else if (!ZQXmppSDK.getInstance().isAuthed()) {
			showToast(getString(cn.garrora.zq.R.string.have_connected));
		} else {
			if (selectedTags.size() <= 0) {
				showToast(getString(cn.garrora.zq.R.string.must_select_tag));
			} else {
				submitTags();
			}
		}
	}

	/**
	 * addMyTag returns an int flag: 0 counts as success and closes the screen, and type 1 shows a
	 * separate message for 1025.
	 */
	public void submitTags() {
		if (selectionType == 1) {
			int flag = ZQXmppSDK.getInstance().addMyTag(this.selectedTags);
			if (flag == 0) {
				LoadingDialog.getInstance().dismiss();
				finish();
			} else if (flag == 1025) {
				LoadingDialog.getInstance().dismiss();
				showToast(getString(R.string.tag_setting_fail_1025));
			} else {
				LoadingDialog.getInstance().dismiss();
				showToast(getString(R.string.tag_setting_fail));
			}
		} else {
			if (selectedTags != null && selectedTags.size() > 0) {
				// Outside type 1, the first selected tag, the one in slot 1, is flagged as main
				// before sending.
				selectedTags.get(0).setIsMain(1);
			}
			int flag = ZQXmppSDK.getInstance().addMyTag(this.selectedTags);
			if (flag == 0) {
				LoadingDialog.getInstance().dismiss();
				finish();
			} else {
				LoadingDialog.getInstance().dismiss();
				showToast(getString(R.string.tag_setting_fail));
			}
			// Outside type 1, MainActivity is started and auto-login is saved whatever flag
			// addMyTag returned.
			startActivity(new Intent(this, MainActivity.class));
			UserInfoProvider mUserinfo = UserInfoProvider
					.getInstance(TagSelectionActivity.this);
			mUserinfo.setAutoLogin(true);
			mUserinfo.save(TagSelectionActivity.this);
			overridePendingTransition(0, R.anim.splash_activity_anim);
			finish();
		}

	}

	@Override
	protected void onXmppFlag(ZQXmppFlag flag) {
	}

	@Override
	public void onHttpResponse(YiHttpResponse response) {
		// The raw response is handed to the handler as what 0, the case processHandlerMessage
		// uses for getTag.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = response.getResponse();
		getHandler().sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case cn.garrora.zq.R.id.tagView1:
			if (selectedTags.size() > 0) {
				removeSelectedTag(0);
			}
			break;

		case cn.garrora.zq.R.id.tagView2:
			if (selectedTags.size() > 1) {
				removeSelectedTag(1);
			}
			break;

		case cn.garrora.zq.R.id.tagView3:
			if (selectedTags.size() > 2) {
				removeSelectedTag(2);
			}
			break;

		case cn.garrora.zq.R.id.tagView4:
			if (selectedTags.size() > 3) {
				removeSelectedTag(3);
			}
			break;

		case cn.garrora.zq.R.id.tagView5:
			if (selectedTags.size() > 4) {
				removeSelectedTag(4);
			}
			break;

		case cn.garrora.zq.R.id.tagView6:
			// The input dialog opens only while fewer than five tags are selected; otherwise a tip
			// toast is shown.
			if (selectedTags.size() < 5) {
				InputDialogManager.getInstance().show(
						TagSelectionActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InputDialogManager.getInstance().dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								InputDialogManager.getInstance().dismiss();
								// The count is checked again on confirm. Empty input just closes
								// the dialog, an exact name already selected shows a repeat toast,
								// and otherwise a name-only TagBean is appended.
								if (!TextUtils.isEmpty(InputDialogManager
										.getInstance().getInputText())
										&& selectedTags.size() < 5) {
									for (int i = 0; i < selectedTags.size(); i++) {
										if (InputDialogManager.getInstance()
												.getInputText()
												.equals(selectedTags.get(i)
														.getName())) {
											showToast(getString(cn.garrora.zq.R.string.tag_repeat));
											return;
										}
									}
									TagBean tagInfo = new TagBean();
									tagInfo.setName(InputDialogManager
											.getInstance().getInputText());
									selectedTags.add(tagInfo);
									refreshSelectedTags();
								} else {
									return;
								}
							}
						});
			} else {
				showToast(getString(cn.garrora.zq.R.string.tag_selection_tip));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Names are the link between header and list: every listed subtag with the removed tag's name
	 * is unchecked before the entry leaves selectedTags and the header is redrawn.
	 */
	public void removeSelectedTag(int position) {
		for (int i = 0; i < topTags.size(); i++) {
			for (int j = 0; j < topTags.get(i).getSubtags().size(); j++) {
				if (topTags.get(i).getSubtags().get(j).getName()
						.equals(selectedTags.get(position).getName())) {
					topTags.get(i).getSubtags().get(j).setClicked(false);
				}
			}
		}
		tagAdapter.notifyDataSetChanged();
		selectedTags.remove(position);
		refreshSelectedTags();
	}

	/**
	 * Loops h over tags.size() but compares against selectedTags.get(h); its only caller passes
	 * selectedTags, so both refer to the same list.
	 */
	public void markSelectedTags(List<TagBean> tags) {
		for (int h = 0; h < tags.size(); h++) {
			for (int i = 0; i < topTags.size(); i++) {
				for (int j = 0; j < topTags.get(i).getSubtags().size(); j++) {
					if (topTags.get(i).getSubtags().get(j).getName()
							.equals(selectedTags.get(h).getName())) {
						topTags.get(i).getSubtags().get(j).setClicked(true);
					}
				}
			}
		}
		tagAdapter.notifyDataSetChanged();
		refreshSelectedTags();
	}

	/**
	 * Each block k runs when at least k tags exist and tag k has a name; it fills slots 1 to k and
	 * clears slot k+1, so the last block that runs decides the header. With two tags, block 1 runs
	 * and then block 2 fills slots 1 and 2 and clears slot 3; slots 4 and 5 are left as they are.
	 */
	public void refreshSelectedTags() {
		if (selectedTags.size() == 0) {
			tagTextView1.setText("");
			deleteView1.setVisibility(View.GONE);
		}
		if (selectedTags.size() >= 1
				&& !TextUtils.isEmpty(selectedTags.get(0).getName())) {
			tagTextView1.setText(selectedTags.get(0).getName());
			tagTextView2.setText("");
			deleteView1.setVisibility(View.VISIBLE);
			deleteView2.setVisibility(View.GONE);
		}
		if (selectedTags.size() >= 2
				&& !TextUtils.isEmpty(selectedTags.get(1).getName())) {
			tagTextView1.setText(selectedTags.get(0).getName());
			tagTextView2.setText(selectedTags.get(1).getName());
			tagTextView3.setText("");
			deleteView1.setVisibility(View.VISIBLE);
			deleteView2.setVisibility(View.VISIBLE);
			deleteView3.setVisibility(View.GONE);
		}
		if (selectedTags.size() >= 3
				&& !TextUtils.isEmpty(selectedTags.get(2).getName())) {
			tagTextView1.setText(selectedTags.get(0).getName());
			tagTextView2.setText(selectedTags.get(1).getName());
			tagTextView3.setText(selectedTags.get(2).getName());
			tagTextView4.setText("");
			deleteView1.setVisibility(View.VISIBLE);
			deleteView2.setVisibility(View.VISIBLE);
			deleteView3.setVisibility(View.VISIBLE);
			deleteView4.setVisibility(View.GONE);
		}
		if (selectedTags.size() >= 4
				&& !TextUtils.isEmpty(selectedTags.get(3).getName())) {
			tagTextView1.setText(selectedTags.get(0).getName());
			tagTextView2.setText(selectedTags.get(1).getName());
			tagTextView3.setText(selectedTags.get(2).getName());
			tagTextView4.setText(selectedTags.get(3).getName());
			tagTextView5.setText("");
			deleteView1.setVisibility(View.VISIBLE);
			deleteView2.setVisibility(View.VISIBLE);
			deleteView3.setVisibility(View.VISIBLE);
			deleteView4.setVisibility(View.VISIBLE);
			deleteView5.setVisibility(View.GONE);
		}
		if (selectedTags.size() >= 5
				&& !TextUtils.isEmpty(selectedTags.get(4).getName())) {
			tagTextView1.setText(selectedTags.get(0).getName());
			tagTextView2.setText(selectedTags.get(1).getName());
			tagTextView3.setText(selectedTags.get(2).getName());
			tagTextView4.setText(selectedTags.get(3).getName());
			tagTextView5.setText(selectedTags.get(4).getName());
			deleteView1.setVisibility(View.VISIBLE);
			deleteView2.setVisibility(View.VISIBLE);
			deleteView3.setVisibility(View.VISIBLE);
			deleteView4.setVisibility(View.VISIBLE);
			deleteView5.setVisibility(View.VISIBLE);
		}
		// With six or more tags only the first five are shown; slot 6 keeps its add-button role.
		if (selectedTags.size() >= 6
				&& !TextUtils.isEmpty(selectedTags.get(5).getName())) {
			tagTextView1.setText(selectedTags.get(0).getName());
			tagTextView2.setText(selectedTags.get(1).getName());
			tagTextView3.setText(selectedTags.get(2).getName());
			tagTextView4.setText(selectedTags.get(3).getName());
			tagTextView5.setText(selectedTags.get(4).getName());
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In type 0 the back key is consumed, so the screen can only be left through submitting or
		// the title-bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && selectionType == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
