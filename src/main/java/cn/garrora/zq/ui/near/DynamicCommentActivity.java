/*
 * Shows the paged comments for one item named by the "did" intent extra. A logged-in user can post
 * a comment or a reply, and can delete a comment they wrote, or any comment when their uid matches
 * the "uid" extra. Three parameter sets (list, post and delete) are built once in initDatas and
 * then changed in place. Each request removes and re-signs its set, runs on YiTaskPool, and
 * applies its result in update. Pull gestures send handler messages that move "offset" by
 * pageSize, and failed loads move it back. List taps and keyboard callbacks share replying,
 * replyToUid, scrollTargetY and editLayoutTop so that a tapped row scrolls just above the input
 * bar. On leaving, the first three comments, the count and "position" are returned to the caller.
 */
package cn.garrora.zq.ui.near;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.adapter.CommentListAdapter;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.KeyboardListenRelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.util.YiLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicCommentActivity extends CustomTitleActivity {
	/**
	 * Passed to setResult in finishWithResult, so the calling screen can tell this result apart.
	 */
	public static final int resultCode = 5416;
	/**
	 * Shares the handler's message.what switch with modeRefresh (0) and modeLoadMore (1), so its
	 * value must stay different from both.
	 */
	private static final int refreshTimeoutMsg = 3;
	// 分页加载数量
	private int pageSize = 15;
	// 模式
	private final int modeRefresh = 0, modeLoadMore = 1;
	private View editLayout;
	private EditText commentEditText;
	private TextView sendTextView;
	private YiDialogProxy dialogProxy;
	
	// 回复模式标识
	private boolean replying = false;
	// 是否没有更多数据
	private boolean noMoreData = false;
	private InputMethodManager inputMethodManager;
	// 当前登录用户的信息
	private UserAccount accountManager;
	/**
	 * Starts at 0 and is never read from the server; a successful post adds one and a delete
	 * subtracts one, so it holds the net change made on this screen.
	 */
	private int commentCount = 0;
	/**
	 * Screen y of the tapped row's bottom edge, set on item click and read after the keyboard
	 * appears to work out the scroll distance.
	 */
	private int scrollTargetY = 0;
	/**
	 * Global top of the input bar, measured after the keyboard shows. It stays 0 until that first
	 * measurement, so the first tap always takes the rect.top + height branch.
	 */
	private int editLayoutTop = 0;
	/**
	 * Stops double sends: cleared on click, then set true again by submitComment's update or by
	 * its 5 s timer.
	 */
	private boolean canSubmit = true;
	/**
	 * Set by the first successful load; until then finishWithResult returns no result data.
	 */
	private boolean dataLoaded = false;
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private AjaxParams listParams, postParams, deleteParams;
	/**
	 * Replaced by a new list on each load, not changed in place, and then handed to the adapter
	 * through updateComments.
	 */
	private List<AccountInfo> comments;
	private List<AccountInfo> topComments;
	private CommentListAdapter commentAdapter;
	/**
	 * "0" means a plain comment; otherwise it holds the tapped comment's getPhone value and is
	 * sent as "subuid".
	 */
	private String replyToUid;
	@Override
	public void processHandlerMessage(Message message) {
		switch (message.what) {
		case modeRefresh:
			// Network is checked here, before loadComments, so an offline pull only stops the
			// spinner.
			if (NetworkUtils.isNetworkAvailable(this)) {
				// Resetting offset to 0 makes loadComments(false) replace the whole list.
				listParams.put("offset", "0");
				loadComments(false);
			} else {
				pullToRefreshList.onRefreshComplete();
				showToast(R.string.no_network);
			}
			break;
		case modeLoadMore:
			if (NetworkUtils.isNetworkAvailable(this)) {
				// The offset moves forward before the request, for example 0 to 15. loadComments'
				// update moves it back on an empty page or an error, so the next pull asks for the
				// same page again.
				listParams.put("offset", String.valueOf(Integer.valueOf(
						listParams.getUrlParams().get("offset")).intValue()
						+ pageSize));
				loadComments(true);
			} else {
				pullToRefreshList.onRefreshComplete();
				showToast(R.string.no_network);
			}
			break;
		case refreshTimeoutMsg:
			// The message being handled is already dequeued; this drops any other timeouts still
			// queued from earlier loads.
			getHandler().removeMessages(refreshTimeoutMsg);
			pullToRefreshList.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_near_dynamic_comment);
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.comment));
		setTitleBarLeftBtnText(getResources().getString(R.string.back));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishWithResult();
			break;
		}
		return false;
	}

	@Override
	public void onTitleBarLeftBtnClick(View v) {
		finishWithResult();
	}
	
	private void finishWithResult() {
		// Reads the "position" extra, so callers that start this screen are expected to supply
		// extras.
		if (dataLoaded) {
			copyTopComments();
			Intent intent = new Intent();
			intent.putExtra("commentList", (Serializable) topComments);
			intent.putExtra("position", getIntent().getExtras().getInt(
					"position"));
			intent.putExtra("commentcount", commentCount);
			setResult(resultCode, intent);
			// The broadcast is sent only when the starter passed a "type" extra, and it reuses the
			// result intent with the item's did added.
			if(getIntent().hasExtra("type")){
				intent.putExtra("commentdid", getIntent().getStringExtra("did"));
				intent.setAction("BROAD_ACTIVITY");
				this.sendBroadcast(intent);
			
			}
		}
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void initViews() {
		editLayout = findViewById(R.id.editLayout);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.refreshListView);
		listView = pullToRefreshList.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setSelector(R.color.transparent);
		initPullToRefresh();
		dialogProxy = new YiDialogProxy(this);
	}

	/**
	 * initDatas calls this after initAdapter, initCommentInput and initDeleteParams, because these
	 * listeners read comments, commentEditText, postParams and deleteParams.
	 */
	private void bindListeners() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		KeyboardListenRelativeLayout mainLayout = (KeyboardListenRelativeLayout) findViewById(R.id.mainLayout);
		mainLayout
				.setOnKeyboardStateChangedListener(new KeyboardListenRelativeLayout.OnKeyboardStateChangedListener() {

					@Override
					public void onKeyboardStateChanged(int state) {
						switch (state) {
						// keyboard shown
						case -3:
							replying = true;
							// The 50 ms delay lets the layout settle after the keyboard opens
							// before the input bar is measured.
							getHandler().postDelayed(new Runnable() {

								@Override
								public void run() {
									Rect rect = new Rect();
									editLayout.getGlobalVisibleRect(rect);
									editLayoutTop = rect.top;
									// For example, a tapped row bottom at 900 and a bar top at 600
									// give 300, which scrolls the list so the row sits just above
									// the bar.
									int offy = (scrollTargetY - editLayoutTop);
									listView.smoothScrollBy(offy, 200);
									// This runs after the 200 ms scroll and turns pulling back on,
									// since the item click disabled it; an empty list keeps its
									// current mode.
									getHandler().postDelayed(new Runnable() {

										@Override
										public void run() {
											if (comments.size() > 0) {
												pullToRefreshList
														.setMode(Mode.BOTH);
											}
										}
									}, 200);
								}
							}, 50);
							break;
						// keyboard hidden
						case -2:
							// When the keyboard closes, reply mode ends and the next post goes out
							// as a plain comment with subuid "0".
							replying = false;
							commentEditText.setHint(R.string.comment_hint);
							replyToUid = "0";
							postParams.put("subuid", replyToUid);
							break;
						default:
							break;
						}
					}
				});
		listView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Logged-out users get normal list touches.
				if ((accountManager == null)
						|| (!UserAccount.isLoggedIn(DynamicCommentActivity.this))) {
					return false;
				} else {
					// While replying, every touch on the list is consumed so it cannot scroll or
					// click rows. Touch-up toggles the soft input, which leads to the
					// keyboard-hidden state.
					if (replying) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							inputMethodManager.toggleSoftInput(
									InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						return true;
					}
					return false;
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (accountManager == null || !UserAccount.isLoggedIn(DynamicCommentActivity.this)) {
					return;
				}
				// position - 1 maps the list position to an index in comments, one row ahead of
				// the data. Tapping your own comment does nothing.
				if (!replying
						&& !comments.get(position - 1).getPhone()
								.equals(accountManager.getUid())) {
					// getChildAt takes an index among visible children, so the first visible
					// position is subtracted.
					view = listView.getChildAt(position
							- listView.getFirstVisiblePosition());
					Rect rect = new Rect();
					view.getGlobalVisibleRect(rect);
					// The visible rect is clipped. If the row ends above the bar, its bottom is
					// used; otherwise the bottom comes from top + full height, for example 700 +
					// 120 = 820.
					if (rect.bottom < editLayoutTop) {
						scrollTargetY = rect.bottom;
					} else {
						scrollTargetY = rect.top + view.getHeight();
					}
					if (comments.size() > 0) {
						// Pulling is disabled while the keyboard opens and the list scrolls; the
						// keyboard-shown handler sets Mode.BOTH again afterwards.
						pullToRefreshList.setMode(Mode.DISABLED);
					}
					inputMethodManager.toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
					commentEditText.setHint("回复 "
							+ comments.get(position - 1).getNickname()+"："
							);
					replyToUid = comments.get(position - 1).getPhone();
					postParams.put("subuid", replyToUid);
				}
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (accountManager == null || !UserAccount.isLoggedIn(DynamicCommentActivity.this)) {
					return false;
				}
				// Deleting is offered to the owner of the item (the "uid" extra) or to the author
				// of the long-pressed comment.
				if (accountManager.getUid().equals(
						DynamicCommentActivity.this.getIntent().getExtras()
								.getString("uid"))
						|| accountManager.getUid().equals(
								comments.get(position - 1).getPhone())) {
					
					dialogProxy.hideMsgDialogTitle();
					dialogProxy.setMsgDialogDetailMsg(R.string.delete_comment);
					dialogProxy.setMsgDialogBtnLeftText(R.string.cancel);
					dialogProxy.setMsgDialogBtnRightText(R.string.confirm);
					dialogProxy
							.setMsgDilaogBtnRightClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// uid and id are written when the user confirms, using the
									// position captured at long-press.
									deleteParams.put("uid", comments.get(position - 1).getPhone());
									deleteParams.put("id", comments.get(position - 1).getSessionToken());
									deleteComment();
								}
							});
					dialogProxy.showMsgDialog();
					return true;
				}
				return false;
			}

		});
	}

	private void initDeleteParams(){
		// Only pversion is fixed; uid, id and sign are set for each deletion.
		deleteParams = new AjaxParams();
		deleteParams.put("pversion", DeviceInfo.loginType);
	}
	private void deleteComment(){
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {

					@Override
					public Object getObject() {
						return requestDelete();
					}
					
					public Integer requestDelete(){
						// Removing the old sign first keeps it out of the parameters passed to
						// RequestSigner.sign.
						deleteParams.remove("sign");
						deleteParams.put("sign", RequestSigner.sign(
								DynamicCommentActivity.this, deleteParams, true));
						FinalHttp fh = new FinalHttp();
						// -100 stands in for a local parse failure and goes to ErrorMessages like
						// any server code.
						int errorCode = -100;
						try {
							JSONObject jsonObject = new JSONObject(fh.getSync(
									"http://api.example/server/dcomment/deletedcomment.jsp",
									deleteParams).toString());
							
							YiLog.getInstance().v("test","http://api.example/server/dcomment/deletedcomment.jsp"
										+"?"+deleteParams.getParamString());
							errorCode = jsonObject.getInt("error");
						} catch (JSONException e) {
							e.printStackTrace();
							errorCode = -100;
						}
						return errorCode;
					}

					@Override
					public <T> void update(T paramT) {
						int errorCode = Integer.valueOf(paramT.toString());
						// 1 is success. The first comment whose session token equals the sent id
						// is removed, and the count drops by one.
						if(errorCode == 1){
							for(int i=0;i<comments.size();i++){
								if(comments.get(i).getSessionToken().equals(deleteParams.getUrlParams().get("id"))){
									comments.remove(i);
									break;
								}
							}
							commentAdapter.notifyDataSetChanged();
							commentCount--;
						}else{
							YiLog.getInstance().v("test",
									String.valueOf(errorCode));
							showMsgDialog(ErrorMessages
									.getErrorMessage(errorCode));
						}
					}

				}));
	}
	@Override
	protected void initDatas() {
		accountManager = UserAccount.getCurrent(this);
		initAdapter();
		replyToUid = "0";
		initCommentInput();
		initDeleteParams();
		bindListeners();
		topComments = new ArrayList<AccountInfo>();
		initListParams();
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadComments(false);
		} else {
			showToast(R.string.no_network);
		}
		// Passing the "isShowKeyboard" extra as true focuses the input and opens the keyboard 100
		// ms after setup.
		if (getIntent().hasExtra("isShowKeyboard")
				&& getIntent().getExtras().getBoolean("isShowKeyboard")) {
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					commentEditText.setFocusable(true);
					commentEditText.setFocusableInTouchMode(true);
					commentEditText.requestFocus();
					inputMethodManager.toggleSoftInput(
							InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);

				}
			}, 100);
		}
	}

	private void initCommentInput() {
		// For logged-out users a 0x0 layout hides the input bar, and commentEditText, sendTextView
		// and postParams stay unset.
		if (!UserAccount.isLoggedIn(this)) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					0, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			editLayout.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			editLayout.setLayoutParams(layoutParams);
			commentEditText = (EditText) findViewById(R.id.commentEditText);
			commentEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Text over 50 characters is cut to the first 50 with the cursor at the end.
					// The setText call fires this callback again, but the length is then 50, so it
					// stops.
					if(s.toString().length()>50){
						commentEditText.setText(s.toString().substring(0, 50));
						commentEditText.setSelection(50);
						showToast(R.string.comment_limits);
					}
				}
			});
			sendTextView = (TextView) findViewById(R.id.sendTextView);
			initPostParams();
			sendTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Empty or whitespace-only text is rejected before any network check.
					if ((commentEditText.getText().toString().length() <= 0)
							|| TextUtils.isEmpty(commentEditText.getText().toString().trim())) {
						showToast(getResources().getString(R.string.comment_cant_null));
						return;
					}
					if (NetworkUtils.isNetworkAvailable(DynamicCommentActivity.this)) {
						if (canSubmit) {
							canSubmit = false;
							submitComment();
						}
					} else {
						showToast(R.string.no_network);
					}
				}
			});
		}
	}

	private void submitComment() {
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {

					@Override
					public Object getObject() {
						return requestSubmit();
					}

					public Integer requestSubmit() {
						canSubmit = false;
						// The timer frees the send button after 5 s even if no response arrives.
						new Timer().schedule(new TimerTask() {

							@Override
							public void run() {
								canSubmit = true;
								this.cancel();
							}
						}, 5000L);
						postParams.remove("sign");
						try {
							// If encryption throws, content keeps whatever value it had before,
							// and the request still goes out.
							postParams
									.put("content", DesCipher
											.encrypt(commentEditText.getText().toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						postParams.put("sign", RequestSigner.sign(DynamicCommentActivity.this,
								postParams, true));
						FinalHttp fh = new FinalHttp();
						int errorCode = -100;
						try {
							JSONObject jsonObject = new JSONObject(fh.getSync("http://api.example/server/userdynamic/reviewuserdynamic.jsp",
									postParams).toString());
							YiLog.getInstance().v("test","http://api.example/server/userdynamic/reviewuserdynamic.jsp"
									+"?"+postParams.getParamString());
							errorCode = jsonObject.getInt("error");
						} catch (JSONException e) {
							e.printStackTrace();
							errorCode = -100;
						}
						return errorCode;
					}

					@Override
					public <T> void update(T paramT) {
						int errorCode = Integer.valueOf(paramT.toString());
						// On success the list is reloaded from offset 0, the input is cleared and
						// the keyboard is toggled.
						if (errorCode == 1) {
							listParams.put("offset", "0");
							loadComments(false);
							commentEditText.setText("");
							commentCount++;
							inputMethodManager.toggleSoftInput(
									InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
						} else {
							YiLog.getInstance().v("test",
									String.valueOf(errorCode));
							showMsgDialog(ErrorMessages
									.getErrorMessage(errorCode));
						}
						canSubmit = true;
					}

				}));
	}

	private void copyTopComments() {
		// Keeps at most three entries (it breaks after index 2). Only the fields filled from
		// nickname, subnickname and content in loadComments are copied.
		topComments.clear();
		for (int i = 0; i < comments.size(); i++) {
			AccountInfo info = new AccountInfo();
			info.setNickname(comments.get(i).getNickname());
			info.setAvatarUrl(comments.get(i).getAvatarUrl());
			info.setEmail(comments.get(i).getEmail());
			topComments.add(i, info);
			if (i == 2)
				break;
		}
	}

	private void initPostParams() {
		postParams = new AjaxParams();
		// uid is added only when non-empty; sign is added per request in submitComment.
		if (!TextUtils.isEmpty(accountManager.getUid())) {
			postParams.put("uid", accountManager.getUid());
		}
		postParams.put("subuid", replyToUid);
		if (getIntent().hasExtra("did")) {
			postParams.put("did", getIntent().getExtras().getString("did"));
		}
		postParams.put("pversion",DeviceInfo.loginType);
	}

	private void loadComments(final boolean loadMore) {
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {

					@Override
					public Object getObject() {
						return requestComments();
					}

					public Integer requestComments() {
						// The timeout stops the spinner after 5 s if the request hangs;
						// processHandlerMessage handles it.
						getHandler().sendEmptyMessageDelayed(refreshTimeoutMsg,
								5 * 1000);
						FinalHttp fh = new FinalHttp();
						listParams.remove("sign");
						listParams.put("sign",
								RequestSigner.sign(
								DynamicCommentActivity.this, listParams, false));
						int errorCode = -100;
						try {
							JSONObject jsonObject = new JSONObject(fh.getSync(
									"http://api.example/server/userdynamic/getdcomment.jsp", listParams).toString());
							YiLog.getInstance().v("test","http://api.example/server/userdynamic/getdcomment.jsp"
									+"?"+listParams.getParamString());
							errorCode = jsonObject.getInt("error");
							if (errorCode == 1) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("dcommentinfo");
								// A new list is built rather than changing the adapter's list
								// during the background parse; load-more copies the current
								// entries first and then appends.
								if (!loadMore) {
									comments = new ArrayList<AccountInfo>();
								} else {
									comments = new ArrayList<AccountInfo>(comments);
								}
								
								if (loadMore && (jsonArray.length() <= 0)) {
									noMoreData = true;
								}
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = new JSONObject(jsonArray
											.get(i).toString());
									boolean isExist = false;
									// Entries whose id is already in the list are skipped, so
									// overlapping pages add no duplicates.
									for (AccountInfo info : comments) {
										if (info.getSessionToken().equals(
												obj.getString("id"))) {
											isExist = true;
											break;
										}
									}
									if(!isExist){
										AccountInfo info = new AccountInfo();
										info.setPhone(obj.getString("uid"));
										info.setSessionToken(obj.getString("id"));
										info.setUid(obj.getString("photo"));
										info.setAvatarUrl(obj.getString("subnickname"));
										info.setNickname(obj.getString("nickname"));
										info.setEmail(obj.getString("content"));
										SimpleDateFormat formatter = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										// Elapsed seconds from ctime to thistime, for example
										// 12:00:30 minus 12:00:00 gives 30. A parse failure leaves
										// 0.
										long timeSpace = 0;
										try {
											timeSpace = (formatter.parse(obj
													.getString("thistime"))
													.getTime() - formatter
													.parse(obj.getString("ctime"))
													.getTime()) / 1000;
										} catch (ParseException e) {
											YiLog.getInstance().v("test",e.toString());
											e.printStackTrace();
										}
										info.setTimestamp(timeSpace);
										comments.add(info);
									}
								}

							}
						} catch (JSONException e) {
							YiLog.getInstance().v("test",e.toString());
							e.printStackTrace();
							errorCode = -100;
						}
						return errorCode;
					}

					@Override
					public <T> void update(T paramT) {
						int errorCode = Integer.valueOf(paramT.toString());

						// On load-more the adapter gets the list before the error code is checked.
						if (loadMore) {
							commentAdapter.updateComments(comments);
						}
						if (errorCode == 1) {
							if (loadMore) {
								// An empty page undoes the earlier advance, for example 30 back to
								// 15, then clears the flag so later pulls try again.
								if (noMoreData) {
									listParams.put(
											"offset",
											String.valueOf(Integer
													.valueOf(listParams
															.getUrlParams()
															.get("offset"))
													.intValue()
													- pageSize));
									noMoreData = false;
									showToast("没有数据了！");
								} else {
									commentAdapter.notifyDataSetChanged();
								}
							} else {
								commentAdapter.updateComments(comments);
								// Pull-up is enabled only once there is at least one comment.
								if ((comments.size() > 0)
										&& (pullToRefreshList.getMode() != Mode.BOTH)) {
									pullToRefreshList.setMode(Mode.BOTH);
								}
							}
							if (!dataLoaded) {
								dataLoaded = true;
							}
						} else {
							if (loadMore) {
								// A failed load-more moves the offset back so the same page is
								// retried.
								listParams.put("offset", String.valueOf(Integer.valueOf(
										listParams.getUrlParams().get("offset")).intValue()
										- pageSize));
							}
							showMsgDialog(ErrorMessages
									.getErrorMessage(errorCode));
						}
						pullToRefreshList.onRefreshComplete();
					}
				}));
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and D-pad center are consumed before reaching any view, so they never insert a
		// line break in the input.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			return true;

		default:
			return super.dispatchKeyEvent(event);
		}
	}

	private void initAdapter() {
		// listView must already be set by initViews.
		comments = new ArrayList<AccountInfo>();
		commentAdapter = new CommentListAdapter(this, comments);
		listView.setAdapter(commentAdapter);
	}

	private void initListParams() {
		// uid is the logged-in user's, or the tourist uid from AppConfig; limit is pageSize (15).
		listParams = new AjaxParams();
		UserAccount.getCurrent(this);
		if (UserAccount.isLoggedIn(this)) {
			listParams.put("uid", UserAccount.getCurrent(this).getUid());
		} else {
			listParams.put("uid", AppConfig
					.getInstance(DynamicCommentActivity.this).getTouristUid());
		}
		if (getIntent().hasExtra("did")) {
			listParams.put("did", getIntent().getExtras().getString("did"));
		}
		listParams.put("limit", String.valueOf(pageSize));
		listParams.put("offset", "0");
		listParams.put("pversion", DeviceInfo.loginType);
	}

	private void initPullToRefresh() {
		pullToRefreshList.setScrollingWhileRefreshingEnabled(false);
		pullToRefreshList.setMode(Mode.PULL_FROM_START);
		pullToRefreshList.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉刷新...");
		pullToRefreshList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");
		pullToRefreshList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		pullToRefreshList.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉刷新...");
		pullToRefreshList.getLoadingLayoutProxy(true, false).setReleaseLabel(
				"放开刷新...");
		pullToRefreshList.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				"正在加载...");
		// Both pull directions only post handler messages, so processHandlerMessage does the
		// network check and the offset change.
		pullToRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				getHandler().sendEmptyMessage(modeRefresh);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getHandler().sendEmptyMessage(modeLoadMore);
			}
		});
	}
}
