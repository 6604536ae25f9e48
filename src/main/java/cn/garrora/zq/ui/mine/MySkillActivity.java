/*
 * Lets the signed-in user choose up to five skill tags, add custom ones and save the choice to the
 * server. On start, initDatas prepares request parameters and calls loadSelectedTags. That first
 * shows the tags cached in the account JSON, then replaces them with the server's saved list, then
 * downloads the category tree and marks the chosen entries in a list adapter. selectedTags holds
 * the current choice shown in the top slots and sent on confirm, while allTags holds tags already
 * saved on the server, which deleteTag uses to decide whether a delete request is needed. Network
 * work runs in each task's get or getObject, and screen updates run in update.
 */
package cn.garrora.zq.ui.mine;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.adapter.SkillFilterAdapter;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.CommentList;
import cn.garrora.zq.entity.CommentList.CommentEntry;
import cn.garrora.zq.entity.UserRef;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.near.PeopleFilterActivity;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomEditText;

import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.util.YiLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 我的技能activity
*
* */
public class MySkillActivity extends CustomTitleActivity {

	/**
	 * Six slot layouts share one click listener. The first five show chosen tags and remove one
	 * when tapped; the sixth opens the custom-tag dialog and is left out of tagLayouts.
	 */
	private LinearLayout tagLayout1, tagLayout2, tagLayout3, tagLayout4, tagLayout5, tagLayout6;
	private TextView tagText1, tagText2, tagText3, tagText4, tagText5;
	private CustomEditText searchText;
	private ImageView tagImage1, tagImage2, tagImage3, tagImage4, tagImage5;
	private ListView skillListView;
	private SkillFilterAdapter skillAdapter;
	/**
	 * These parameter sets are built once and changed later. Whenever a key is added, the old
	 * "sign" is removed and a new one is computed over the current keys.
	 */
	private AjaxParams setTagParams, fetchSelectedParams, addTagParams, deleteTagParams;
	/**
	 * selectedTags is the live choice, shown in the slots and submitted on confirm. allTags holds
	 * the tags read from the cache or the server, and the two lists often share the same UserRef
	 * objects.
	 */
	private List<UserRef> selectedTags, allTags;
	/**
	 * Stays null until fetchCategoriesAndLoad runs; the search watcher treats null as "categories
	 * never loaded".
	 */
	private List<CommentList> tagCategories;
	private List<ImageView> tagImageViews;
	private List<TextView> tagTexts;
	private List<LinearLayout> tagLayouts;
	/**
	 * Reset at the start of each category download and set true in its update. The 15-second timer
	 * posted in fetchCategories reads it.
	 */
	private boolean tagsLoaded = false; // 标签数据是否加载成功
	private YiDialogProxy dialogProxy;
	/**
	 * Built only once the categories arrive and handed to every adapter, including filtered ones,
	 * so check and uncheck behave the same in search results.
	 */
	private PeopleFilterActivity.TagCheckListener skillSelectListener;
	private AjaxParams categoryParams;

	/**
	 * Filled by buildSetTagParams and reused after a successful save, so the cache gets exactly
	 * the string that was sent.
	 */
	String selectedTagsText;

	@Override
	public void processHandlerMessage(Message msg) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myskill);
		super.onCreate(savedInstanceState);
		setTitle(R.string.me_skills);
		setTitleBarLeftBtnText(getString(R.string.back));
		setTitleBarRightBtnText(getString(R.string.confirm));
		// A colour state list, so the confirm text changes colour with the button's pressed or
		// enabled state.
		ColorStateList color = getResources().getColorStateList(R.color.bt_title_right_selector);
		getTitleBarRightBtnText().setTextColor(color);
	}

	/*
	 * 右上角confirmButton的点击事件
	 * 
	 */
	@Override
	public void onTitleBarRightBtnClick(View v) {
		// When online, a non-empty choice is signed and sent. An empty choice closes the screen
		// without a request; removals of saved tags have already gone to the server one by one
		// through deleteTag.
		if (NetworkUtils.isConnected(this)) {
			if (selectedTags.size() > 0) {
				buildSetTagParams();
				submitTagChanges();
			} else {
				finish();
			}
		} else {
			showToast(R.string.have_connected);
		}
	}

	/*
	 * 构建设置用户标签的请求参数（uid、taglist、pversion、sign）
	 * 
	 */
	private void buildSetTagParams() {
		// A fresh object on each confirm, so the sign covers only uid, taglist and pversion.
		setTagParams = new AjaxParams();
		UserAccount acc = UserAccount.getCurrent(this);
		// Falls back to uid "0" when there is no account or its uid is empty.
		if (acc != null && !TextUtils.isEmpty(acc.getUid())) {
			setTagParams.put("uid", acc.getUid());
		} else {
			setTagParams.put("uid", "0");
		}
		// 按 id|name 格式拼接，逗号分隔
		selectedTagsText = "";
		// Example: tags (12,"Java") and (7,"Draw") give "12|Java,7|Draw,", and the trailing comma
		// is then cut to "12|Java,7|Draw". An empty list stays "", and the length check keeps
		// substring from getting -1.
		for (UserRef ref : selectedTags) {
			selectedTagsText += ref.getUserId() + "|" + ref.getUserName() + ",";
		}
		if (selectedTagsText.length() > 0) {
			selectedTagsText = selectedTagsText.substring(0, selectedTagsText.length() - 1);
		}
		setTagParams.put("taglist", selectedTagsText);
		setTagParams.put("pversion", DeviceInfo.loginType);
		// The sign is computed over the keys already put, so it has to be the last key added.
		setTagParams.put("sign", RequestSigner.sign(this, setTagParams, true));
	}

	/*
	 * 请求服务器，更新用户标签
	 * 
	 */
	private void submitTagChanges() {
		// Only get is overridden, so everything after the reply, including finish and the toasts,
		// happens inside it.
		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
			@Override
			public void get() {
				FinalHttp fh = new FinalHttp();
				JSONObject json = null;
				try {
					// getSync blocks until the reply arrives. An "error" value of 1 means success,
					// and any other value shows the retry toast.
					json = new JSONObject(fh.getSync("http://api.example/server/usertag/setusertag.jsp", setTagParams).toString());
					YiLog.getInstance().v("test", "http://api.example/server/usertag/setusertag.jsp" + "?" + setTagParams.getParamString());
					int err = json.getInt("error");
					if (err == 1) {
						// 保存到本地数据
						UserAccount acc = UserAccount.getCurrent(MySkillActivity.this);
						// Writes the sent string into the cached account JSON under "taglist", the
						// same key fetchSelectedTags parses on the next visit, then persists it
						// before closing.
						String info = acc.getJsonInfo();
						try {
							JSONObject obj = new JSONObject(info);
							obj.put("taglist", selectedTagsText);
							acc.setJsonInfo(obj.toString());
							acc.persist(MySkillActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						finish();
					} else {
						showToast("修改失败，请重试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("修改失败，请重试！");
				}
			}
		}));
	}

	/*
	 * 初始化控件
	 * 
	 */
	@Override
	protected void initViews() {
		// One dialog proxy, reused each time the custom-tag dialog opens.
		dialogProxy = new YiDialogProxy(this);
		skillListView = (ListView) findViewById(R.id.listView);
		bindTagViews();
	}

	/*
	 * 判断当前网络是否连接，加载标签列表、已选择标签列表
	 * 
	 */
	@Override
	protected void initDatas() {
		// Created before any loading so the confirm button and the tag listeners find a list even
		// before data arrives.
		selectedTags = new ArrayList<UserRef>();
		if (!NetworkUtils.isConnected(this)) {
			// When offline, the stub is inflated into a refresh panel. Pressing refresh while
			// online runs the same three steps as the online branch and then hides the panel.
			ViewStub viewStub = (ViewStub) findViewById(R.id.viewStub);
			View stubView = viewStub.inflate();
			stubView.setVisibility(View.VISIBLE);
			Button refrshBtn = (Button) stubView.findViewById(R.id.refreshButton);
			final View temp = stubView;
			refrshBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (NetworkUtils.isConnected(MySkillActivity.this)) {
						buildDeleteParams();
						buildAddTagParams();
						loadSelectedTags(); // 加载已选择的标签
						temp.setVisibility(View.GONE);
					} else {
						showToast(getResources().getString(R.string.have_connected));
					}
				}
			});
		} else {
			// Both parameter sets must exist before the lists load, because deleteTag and
			// submitCustomTag only add tid, tname and sign to them.
			buildDeleteParams();
			buildAddTagParams();
			loadSelectedTags();
		}
	}

	/*
	 * 构建删除标签的请求参数
	 * 
	 */
	private void buildDeleteParams() {
		// Carries only uid and pversion here; deleteTag adds "tid" and a new "sign" for each
		// request.
		deleteTagParams = new AjaxParams();
		UserAccount acc = UserAccount.getCurrent(this);
		if (acc != null && !TextUtils.isEmpty(acc.getUid())) {
			deleteTagParams.put("uid", acc.getUid());
		} else {
			deleteTagParams.put("uid", "0");
		}
		deleteTagParams.put("pversion", DeviceInfo.loginType);
	}

	/*
	 * 加载已选择的标签列表，提交到后台进行异步任务
	 * 
	 */
	private void loadSelectedTags() {
		// The loading dialog is closed by the category download's update, or by the 15-second
		// timer in fetchCategories.
		LoadingDialog.getInstance().showLoading(this);
		// allTags is recreated on each load, while selectedTags keeps the list made in initDatas.
		allTags = new ArrayList<UserRef>();
		fetchSelectedTags();
	}

	/*
	 * 从本地用户信息解析已选择的标签列表
	 * 
	 */
	private void fetchSelectedTags() {
		// Reads the cached account JSON in the background; err becomes -100 if that JSON or its
		// "taglist" key cannot be read.
		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {
			@Override
			public Object getObject() {
				Integer err = 1;
				UserAccount acc = UserAccount.getCurrent(MySkillActivity.this);
				try {
					JSONObject json = new JSONObject(acc.getJsonInfo());
					YiLog.getInstance().v("test", json.toString());
					// Example: "12|Java,7|Draw" splits on commas into "12|Java" and "7|Draw". The
					// first piece of each becomes the integer id and any later piece becomes the
					// name, so "12|Java" gives id 12 and name "Java". The same object goes into
					// both lists.
					if(!TextUtils.isEmpty(json.getString("taglist"))) {
						String[] ids = json.getString("taglist").split("\\,");
						
						for (String str_id : ids) {
							UserRef user = new UserRef();
							String[] attr = str_id.split("\\|");
							int i = 0;
							for (String str : attr) {
								if (i == 0) {
									user.setUserId(Integer.valueOf(str));
									i++;
								} else {
									user.setUserName(str);
								}
							}
							selectedTags.add(user);
							allTags.add(user);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					err = -100;
				}
				return err;
			}

			// 展示本地已选标签后，再向服务器获取用户标签
			@Override
			public <T> void update(T object) {
				Integer.valueOf(object.toString());
				/*
				 * 展示选择的标签列表
				 */
				refreshTagViews();
				
				// The fetch parameters must be built here, before fetchCategories, because its get
				// reads fetchSelectedParams.
				parseSelectedTags();
				// 从服务器获取已选择的标签
				fetchCategories();
				
			}
		}));
	}

	/*
	 * 构建获取用户标签的请求参数
	 * 
	 */
	private void parseSelectedTags() {
		// Builds the uid, pversion and sign parameters for reading the user's saved tags, using
		// the same uid fallback as the other builders.
		fetchSelectedParams = new AjaxParams();
		UserAccount acc = UserAccount.getCurrent(this);
		if (acc != null && !TextUtils.isEmpty(acc.getUid())) {
			fetchSelectedParams.put("uid", acc.getUid());
		} else {
			fetchSelectedParams.put("uid", "0");
		}
		fetchSelectedParams.put("pversion", DeviceInfo.loginType);
		fetchSelectedParams.put("sign", RequestSigner.sign(this, fetchSelectedParams, true));
	}

	/*
	 * 从服务器获取用户已选择的标签（提交到后台进行异步任务）
	 * 
	 */
	private void fetchCategories() {

		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
			@Override
			public void get() {
				FinalHttp fh = new FinalHttp();
				JSONObject json = null;
				try {
					// The timer is posted before the request. Because tagsLoaded turns true only
					// after the category download, the 15 seconds cover both this request and that
					// one.
					getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!tagsLoaded) { // 15秒后标签数据仍未加载完成，则关闭加载框并提示
								LoadingDialog.getInstance().dismiss();
								showToast("获取数据失败，请退出重试。");
							}
						}
					}, 15000);
					// A successful reply carries "taglist" as an array of objects with "tid" and
					// "tname".
					json = new JSONObject(fh.getSync("http://api.example/server/usertag/getusertag.jsp", fetchSelectedParams).toString());
					YiLog.getInstance().v("test", "http://api.example/server/usertag/getusertag.jsp" + "?" + fetchSelectedParams.getParamString());
					int err = json.getInt("error");

					// Both lists are cleared only when the reply succeeds. A reply other than 1
					// keeps the locally cached tags shown a moment earlier.
					if (err == 1) {
						selectedTags.clear();
						allTags.clear();
						JSONArray jsonArray = json.getJSONArray("taglist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tagObj = new JSONObject(jsonArray.get(i).toString());
							UserRef ref = new UserRef();
							ref.setUserId(tagObj.getInt("tid"));
							ref.setUserName(tagObj.getString("tname"));

							// Each server tag goes into both lists, so deleteTag later finds it in
							// allTags and sends a delete request for it.
							selectedTags.add(ref);
							allTags.add(ref);
						}
					} else {
						YiLog.getInstance().v("test", err+"");
						showToast("tag数据获取失败," + ErrorMessages.getErrorMessage(err));
					}
				} catch (JSONException e) {
					YiLog.getInstance().v("test", e.toString());
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				// Redraws the slots with the server's list and only then starts the category
				// download, so the checked marks follow the server's choice.
				refreshTagViews();
				fetchCategoriesAndLoad();
			}
		}));
	}

	private void buildCategoryParams() {
		// Carries no uid, and its sign is made with the flag false, unlike the user-specific
		// requests.
		categoryParams = new AjaxParams();
		categoryParams.put("pversion", DeviceInfo.loginType);
		categoryParams.put("sign", RequestSigner.sign(this, categoryParams, false));
	}

	/*
	 * 获取标签列表（提交到后台进行异步任务）
	 * 
	 */
	private void fetchCategoriesHelper() {

		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskListener() {
			@Override
			public void get() {
				tagsLoaded = false; // 标签数据是否加载成功
				FinalHttp fh = new FinalHttp();
				JSONObject json = null;
				try {
					json = new JSONObject(fh.getSync("http://api.example/server/tag/gettag.jsp", categoryParams).toString());
					YiLog.getInstance().v("test", "http://api.example/server/tag/gettag.jsp" + "?" + categoryParams.getParamString());
					int err = json.getInt("error");
					if (err == 1) {
						// "jsnode" is an array of categories, each with "id", "tname" and a
						// "childlist" of tags that also have "id" and "tname". The category id is
						// stored through setTotal and its name through setTitle.
						JSONArray jsonArray = json.getJSONArray("jsnode");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = new JSONObject(jsonArray.get(i).toString());
							CommentList com = new CommentList();
							com.setTotal(obj.getInt("id"));
							com.setTitle(obj.getString("tname"));
							List<CommentEntry> entries = new ArrayList<CommentList.CommentEntry>();
							JSONArray tagNodes = obj.getJSONArray("childlist");
							for (int j = 0; j < tagNodes.length(); j++) {
								JSONObject user = new JSONObject(tagNodes.get(j).toString());
								int id = user.getInt("id");
								String name = user.getString("tname");
								// A tag is marked checked when its id equals any selected id. For
								// example, with selected ids {12, 7}, tag 7 is checked in
								// whichever category lists it.
								boolean ok = false; // 标签selected标志位
								for (UserRef ref : selectedTags) {
									if (id == ref.getUserId()) {
										ok = true;
										break;
									}
								}
								UserRef userRef = new UserRef(id, name);
								entries.add(new CommentEntry(userRef, ok));
							}
							com.setEntries(entries);
							// More than 12 tags sets hasMore: 13 entries set it, while 12 leave
							// the default.
							if (com.getEntries().size() > 12) {
								com.setHasMore(true);
							}
							tagCategories.add(com);
						}
					} else {
						YiLog.getInstance().v("test", err+"");
						showToast("列表数据获取失败，" + ErrorMessages.getErrorMessage(err));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void update() {
				// Setting the flag here makes the pending 15-second timer do nothing once it
				// fires.
				tagsLoaded = true;
				LoadingDialog.getInstance().dismiss();
				// The return value tells the adapter whether to accept the change. Checking a
				// sixth tag while five are chosen is refused with a toast. Unchecking goes through
				// deleteTag, which may send a server request.
				skillSelectListener = new PeopleFilterActivity.TagCheckListener() {
					@Override
		           	public boolean onTagChecked(boolean checked, UserRef user) {
						boolean ok=true;
		           		if (checked) {
							if (selectedTags.size() >= 5) {
								showToast(getResources().getString(R.string.cant_exceed_five_skill));
								ok=false;
		           			} else {
		           				// A newly checked tag is added only to selectedTags, not allTags,
		           				// so removing it later is a local step until confirm saves it.
		           				selectedTags.add(user);
								refreshTagViews();
		           			}
		           		} else {
		           			deleteTag(user.getUserId());
		           		}
		           		return ok;
		           	}
		           };

				skillAdapter = new SkillFilterAdapter(MySkillActivity.this, tagCategories,
						R.layout.item_near_people_filter_list, skillSelectListener);
				skillListView.setAdapter(skillAdapter);
			}
		}));
	}

	/*
	 * 加载标签列表
	 * 
	 */
	private void fetchCategoriesAndLoad() {
		tagCategories = new ArrayList<CommentList>();
		buildCategoryParams();
		fetchCategoriesHelper();
	}

	/*
	 * 安装监听器
	 * 
	 */
	@Override
	protected void installListeners() {
		// 搜索编辑框
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Null means the categories never loaded, so a no-network toast is shown instead
				// of filtering.
				if (tagCategories != null) {
					String filterString = s.toString();	
					if (!filterString.equals("")) {
						// Pattern.quote makes the typed text match literally, so "C++" is not read
						// as a regex. find matches a case-sensitive substring.
						Pattern p = Pattern.compile(Pattern.quote(filterString));
						List<CommentList> tempAllTags = new ArrayList<CommentList>();
						for (int i = 0; i < tagCategories.size(); i++) {
							CommentList commentList = tagCategories.get(i);
							Matcher tagNameMatcher = p.matcher(commentList.getTitle());
							// A category whose title matches is kept whole. Otherwise a copy with
							// only the matching tags is made, or dropped if none match. Example:
							// "Ja" on category "Code" with tags "Java" and "Go" yields a "Code"
							// copy holding only "Java". The copy shares its CommentEntry objects
							// with the full list.
							if (tagNameMatcher.find()) {
								tempAllTags.add(commentList);
							} else {
								List<CommentEntry> tempCommentEntries = new ArrayList<CommentList.CommentEntry>();
								for (int order = 0;order < commentList.getEntries().size();order++) {
									CommentEntry commentEntry = commentList.getEntries().get(order);
									Matcher m = p.matcher(commentEntry.getUser().getUserName());
									if (m.find()) {
										tempCommentEntries.add(commentEntry);
									}
								}
								if (tempCommentEntries.size() != 0) {
									CommentList newCommentList = new CommentList();
									newCommentList.setTotal(commentList.getTotal());
									newCommentList.setTitle(commentList.getTitle());
									newCommentList.setEntries(tempCommentEntries);
									// hasMore is worked out again from the filtered count, using
									// the same limit of 12.
									if (tempCommentEntries.size() > 12) {
										newCommentList.setHasMore(true);
									} else {
										newCommentList.setHasMore(false);
									}
									tempAllTags.add(newCommentList);
								}
							}
						}
						// A new adapter is bound on every keystroke; an empty result also shows a
						// toast.
						skillAdapter = new SkillFilterAdapter(MySkillActivity.this, tempAllTags,
								R.layout.item_near_people_filter_list, skillSelectListener);
						skillListView.setAdapter(skillAdapter);
						if (tempAllTags.size() == 0) {
							showToast(getString(R.string.mine_serach));
						}
					} else {
						// Clearing the text restores the full category list.
						skillAdapter = new SkillFilterAdapter(MySkillActivity.this, tagCategories,
								R.layout.item_near_people_filter_list, skillSelectListener);
						skillListView.setAdapter(skillAdapter);
					}
				} else {
					showToast(getString(R.string.no_network));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/*
	 * 取消安装监听器
	 * 
	 */
	@Override
	protected void uninstallListeners() {

	}

	/*
	 * 绑定标签控件
	 * 
	 */
	private void bindTagViews() {
		// All six layouts are looked up and get the same click listener, which tells them apart by
		// view id.
		tagLayouts = new ArrayList<LinearLayout>();
		tagLayout1 = (LinearLayout) findViewById(R.id.tagView1);
		tagLayout2 = (LinearLayout) findViewById(R.id.tagView2);
		tagLayout3 = (LinearLayout) findViewById(R.id.tagView3);
		tagLayout4 = (LinearLayout) findViewById(R.id.tagView4);
		tagLayout5 = (LinearLayout) findViewById(R.id.tagView5);
		tagLayout6 = (LinearLayout) findViewById(R.id.tagView6);
		tagLayout1.setOnClickListener(tagClickListener);
		tagLayout2.setOnClickListener(tagClickListener);
		tagLayout3.setOnClickListener(tagClickListener);
		tagLayout4.setOnClickListener(tagClickListener);
		tagLayout5.setOnClickListener(tagClickListener);
		tagLayout6.setOnClickListener(tagClickListener);
		// 把添加标签的控件放入tagLayouts中
		tagLayouts.add(tagLayout1);
		tagLayouts.add(tagLayout2);
		tagLayouts.add(tagLayout3);
		tagLayouts.add(tagLayout4);
		tagLayouts.add(tagLayout5);

		// tagTexts and tagImageViews line up by index with selectedTags in refreshTagViews, so
		// slot i shows selectedTags.get(i).
		tagTexts = new ArrayList<TextView>();
		tagText1 = (TextView) findViewById(R.id.tagText1);
		tagText2 = (TextView) findViewById(R.id.tagText2);
		tagText3 = (TextView) findViewById(R.id.tagText3);
		tagText4 = (TextView) findViewById(R.id.tagText4);
		tagText5 = (TextView) findViewById(R.id.tagText5);
		// 把添加标签的控件放入tagTexts中
		tagTexts.add(tagText1);
		tagTexts.add(tagText2);
		tagTexts.add(tagText3);
		tagTexts.add(tagText4);
		tagTexts.add(tagText5);

		tagImageViews = new ArrayList<ImageView>();
		tagImage1 = (ImageView) findViewById(R.id.tagImage1);
		tagImage2 = (ImageView) findViewById(R.id.tagImage2);
		tagImage3 = (ImageView) findViewById(R.id.tagImage3);
		tagImage4 = (ImageView) findViewById(R.id.tagImage4);
		tagImage5 = (ImageView) findViewById(R.id.tagImage5);
		// 把标签叉叉图片放入tagImageViews中
		tagImageViews.add(tagImage1);
		tagImageViews.add(tagImage2);
		tagImageViews.add(tagImage3);
		tagImageViews.add(tagImage4);
		tagImageViews.add(tagImage5);
		searchText = (CustomEditText) findViewById(R.id.search_text);
	}

	/*
	 * 构建添加自定义标签的请求参数
	 * 
	 */
	private void buildAddTagParams() {
		// "tname" and "sign" are added later, each time a custom tag is submitted.
		addTagParams = new AjaxParams();
		UserAccount acc = UserAccount.getCurrent(this);
		addTagParams.put("uid", acc.getUid());
		addTagParams.put("pversion", DeviceInfo.loginType);
	}

	/*
	 * 提交自定义标签（提交到后台进行异步任务）
	 * 
	 */
	private void submitCustomTag() {
		YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {
			@Override
			public Object getObject() {
				FinalHttp fh = new FinalHttp();
				JSONObject json1 = null;
				int err = 1;
				// The old sign is removed first so it is not part of the values signed. "tname"
				// was already put by the dialog's confirm listener.
				addTagParams.remove("sign");
				addTagParams.put("sign", RequestSigner.sign(MySkillActivity.this, addTagParams, true));
				try {
					json1 = new JSONObject(fh.getSync("http://api.example/server/usertag/addcustomtag.jsp", addTagParams).toString());
					YiLog.getInstance().v("test", "http://api.example/server/usertag/addcustomtag.jsp" + "?" + addTagParams.getParamString());
					err = json1.getInt("error");
				} catch (JSONException e) {
					e.printStackTrace();
					err = -100;
				}
				return err;
			}

			@Override
			public <T> void update(T object) {
				// On success a centred toast is shown. Any other code, including -100 for an
				// unparsable reply, shows the matching error message in a dialog. The new tag is
				// not added to either list here.
				int err = Integer.valueOf(object.toString());
				if (err == 1) {// 返回1是成功状态
					Toast toast = Toast.makeText(MySkillActivity.this, 
							MySkillActivity.this.getResources().getString(R.string.custom_skill_tip), 
							Toast.LENGTH_SHORT);
		        	toast.setGravity(Gravity.CENTER, 0, 0);
		        	toast.show();
         		} else {
         			YiLog.getInstance().v("test", err+"");
         			showMsgDialog(ErrorMessages.getErrorMessage(err));
         		}
			}
		}));
	}

	/*
	 * 标签的点击事件
	 * 
	 */
	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Slots 1 to 5 remove the tag shown at that position, but only if that many tags are
			// chosen. For example, tapping slot 3 with two tags does nothing.
			switch (v.getId()) {
			case R.id.tagView1:
				if (selectedTags.size() > 0) {
					removeTagAt(0);
				}
				break;
			case R.id.tagView2:
				if (selectedTags.size() > 1) {
					removeTagAt(1);
				}
				break;
			case R.id.tagView3:
				if (selectedTags.size() > 2) {
					removeTagAt(2);
				}
				break;
			case R.id.tagView4:
				if (selectedTags.size() > 3) {
					removeTagAt(3);
				}
				break;
			case R.id.tagView5:
				if (selectedTags.size() > 4) {
					removeTagAt(4);
				}
				break;
			// Slot 6 builds the custom-tag input inside the reused dialog proxy, but only when
			// online.
			case R.id.tagView6:
				if (NetworkUtils.isConnected(MySkillActivity.this)) {
					dialogProxy.hideMsgDialogTitle();
					dialogProxy.ShowMsgDialogContentLayout();
					RelativeLayout content = dialogProxy.getMsgDialogContentLayout();
					content.setPadding((int) getResources().getDimension(R.dimen.space15), 
							0, (int) getResources().getDimension(R.dimen.space15), 
							(int) getResources().getDimension(R.dimen.space));
					final EditText editText = new EditText(MySkillActivity.this);
					editText.setBackgroundResource(R.drawable.bg_edittext_custom_skill);
					editText.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.WRAP_CONTENT));
					editText.setPadding((int) getResources().getDimension(R.dimen.space), 
							(int) getResources().getDimension(R.dimen.space), 
							(int) getResources().getDimension(R.dimen.space), 
							(int) getResources().getDimension(R.dimen.space));
					editText.setTextSize(10);
					editText.setGravity(Gravity.CENTER_VERTICAL);
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							// Limits input to five characters. A sixth character truncates the
							// text back to the first five and moves the cursor to the end; setText
							// fires this watcher again, but at length 5 it stops.
							if (s.toString().length() > 5) {
								String useSting = s.toString().substring(0, 5);
								editText.setText(useSting);
								editText.setSelection(5);
							}
						}
					});
					// The content layout is reused between openings, so any EditText left from an
					// earlier opening is removed first. The loop walks backward so the indexes
					// stay valid after each removal.
					for (int i = content.getChildCount() - 1; i >= 0; i--) {
						if (content.getChildAt(i) instanceof EditText) {
							content.removeViewAt(i);
						}
					}
					content.addView(editText);
					dialogProxy.setMsgDialogDetailMsg(R.string.custom_skill);
					dialogProxy.setMsgDialogBtnLeftText(R.string.cancel);
					dialogProxy.setMsgDialogBtnRightText(R.string.confirm);
					dialogProxy.setMsgDilaogBtnRightClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Trimmed text is sent as "tname"; empty or whitespace-only input only
							// shows a toast.
							if (editText.getText().toString().trim().length() > 0) {
								addTagParams.put("tname", editText.getText().toString().trim());
								submitCustomTag();
							} else {
								Toast.makeText(MySkillActivity.this, "不能为空！", Toast.LENGTH_SHORT).show();
							}
						}
					});
					dialogProxy.showMsgDialog();
					// Focus and the soft keyboard are requested 100 ms after showMsgDialog.
					getHandler().postDelayed(new Runnable() {

						@Override
						public void run() {
							editText.setFocusable(true);
		        			editText.setFocusableInTouchMode(true);
		        			editText.requestFocus();
		        			InputMethodManager inputManager = (InputMethodManager) MySkillActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		        			inputManager.toggleSoftInput(1, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}, 100);
				} else {
					showToast(R.string.no_network);
				}
				break;
			}
		}
	};

	/*
	 * 移除标签
	 * 
	 */
	private void removeTagAt(int i) {
		// The callers' size checks keep i within selectedTags.
		UserRef user = selectedTags.get(i);
		deleteTag(user.getUserId());
	}

	/*
	 * 删除标签：已保存的标签请求服务器删除，否则只在本地移除
	 * 
	 */
	private void deleteTag(final int tid) {
		// Removes a tag by id. An id found in allTags is deleted on the server first, and an id
		// found only in selectedTags is removed locally.
		if (NetworkUtils.isConnected(this)) {
			YiTaskPool.getInstance().execute(new YiTaskItem(new YiTaskObjectListener() {
				@Override
				public Object getObject() {
					// On a successful server delete, the tag leaves both lists, the cached taglist
					// is rewritten from allTags, and the first category entry with that id gets
					// setAnonymous(false).
					for (int i = 0; i < allTags.size(); i++) {
						if (allTags.get(i).getUserId() == tid) { // 服务器上已保存的标签
							deleteTagParams.put("tid", String.valueOf(tid));
							// 参数变化后重新生成sign
							deleteTagParams.remove("sign");
							deleteTagParams.put("sign", RequestSigner.sign(MySkillActivity.this, deleteTagParams, true));

							// 是否成功标志位，由数据请求返回
							int err = 1;

							FinalHttp fh = new FinalHttp();
							JSONObject json = null;
							try {
								json = new JSONObject(fh.getSync("http://api.example/server/usertag/delteusertag.jsp", deleteTagParams).toString());
								YiLog.getInstance().v("test",
										"http://api.example/server/usertag/delteusertag.jsp" + "?" + deleteTagParams.getParamString());
								err = json.getInt("error");
								if (err == 1) { // 服务器返回成功删除
									allTags.remove(i);

									for (int j = 0; j < selectedTags.size(); j++) {
										if (tid == selectedTags.get(j).getUserId()) {
											selectedTags.remove(j);
											break;
										}
									}
									
									// The rewritten cache keeps a trailing comma, as in
									// "12|Java,". String.split drops trailing empty strings, so
									// fetchSelectedTags reads it the same way, and an empty string
									// skips parsing.
									String taglist = "";
									for (UserRef ref : allTags) {
										taglist += ref.getUserId() + "|" + ref.getUserName() + ",";
									}
									// 保存到本地数据
									UserAccount acc = UserAccount.getCurrent(MySkillActivity.this);
									String info = acc.getJsonInfo();
									try {
										JSONObject obj = new JSONObject(info);
										obj.put("taglist", taglist);
										acc.setJsonInfo(obj.toString());
										acc.persist(MySkillActivity.this);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Stops at the first category entry with this id and returns
									// at once, so an id listed in several categories updates only
									// the first.
									for (int j = 0; j < tagCategories.size(); j++) {
										CommentList com = tagCategories.get(j);
										for (CommentEntry entry : com.getEntries()) {
											if (tid == entry.getUser().getUserId()) {
												entry.setAnonymous(false);
												return err;
											}
										}
									}
								}
								// Returns here on success with no matching entry, and for any
								// server error code; an error leaves both lists untouched.
								return err;
							} catch (JSONException e) {
								YiLog.getInstance().v("test", e.toString());
								e.printStackTrace();
								err = -100;
							}
							// If the reply cannot be parsed, the error is returned and the tag
							// stays in both lists.
							if (err != 1) {
								return err;
							}
							break;
						}
					}
					// 新添加的tag没有保存到后台，只需要在本地移除
					// 遍历selectedTags，找出与tid相同的userId，移除selectedTag
					for (int k = 0; k < selectedTags.size(); k++) {
						if (tid == selectedTags.get(k).getUserId()) {
							selectedTags.remove(k);
							break;
						}
					}
					for (int j = 0; j < tagCategories.size(); j++) {
						CommentList com = tagCategories.get(j);
						for (CommentEntry entry : com.getEntries()) {
							if (tid == entry.getUser().getUserId()) {
								entry.setAnonymous(false);
								return 1;
							}
						}
					}
					return 1;
				}

				@Override
				public <T> void update(T object) {
					// A code of 1 redraws both the list and the slots; any other code shows its
					// error message in a dialog.
					int err = Integer.valueOf(object.toString());
					if (err == 1) {
						skillAdapter.notifyDataSetChanged();
						refreshTagViews();
					} else {
						showMsgDialog(ErrorMessages.getErrorMessage(err));
					}
				}
			}));
		} else {
			showToast(R.string.no_network);
		}
	}

	// 刷新标签列表
	private void refreshTagViews() {
		// All five slots are hidden first, then the first n are shown with their names, where n is
		// the size of selectedTags.
		for (int i = 0; i < tagTexts.size(); i++) {
			tagTexts.get(i).setVisibility(View.GONE);
			tagImageViews.get(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < selectedTags.size(); i++) {
			tagTexts.get(i).setVisibility(View.VISIBLE);
			tagImageViews.get(i).setVisibility(View.VISIBLE);
			tagTexts.get(i).setText(selectedTags.get(i).getUserName());
		}
	}
}
