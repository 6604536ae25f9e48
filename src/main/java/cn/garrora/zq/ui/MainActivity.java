/*
 * The main tabbed screen: a radio group switches among four lazily created fragments (near, mail,
 * news, mine), and a publish button opens a blurred overlay that leads to the broadcast or dynamic
 * publishing screens. When the user is not logged in, the chosen publish target is stored in
 * currentTabId, and onNewIntent resumes that flow once an intent with LOGIN set to true arrives.
 * While in the foreground the activity listens for chat events, and it always listens for local
 * contact and group broadcasts; both refresh the news tab's unread icon and the visible news
 * fragment. Conflict and account-removed intents log the user out, mark the stored account as
 * logged out and send them to the login screen, and flags saved in the instance state make a
 * recreated activity restart from the splash screen.
 */
package cn.garrora.zq.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.fragment.MailFragment;
import cn.garrora.zq.fragment.MineFragment;
import cn.garrora.zq.fragment.NearFragment;
import cn.garrora.zq.fragment.NewsFragment;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.helper.LoginChecker;
import cn.garrora.zq.ui.base.BaseActivity;
import cn.garrora.zq.ui.publish.CommonwealBroadcastActivity;
import cn.garrora.zq.ui.publish.SendDynamicActivity;
import cn.garrora.zq.ui.publish.WhatBroadcast;
import cn.garrora.zq.ui.publish.WhatDynamicActivity;
import cn.garrora.util.BitmapUtils;
import cn.garrora.util.BroadcastUtils;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, EMEventListener {
	public static final String NEAR_TAG = "FRAGMENT_NEAR";
	public static final String MAIL_TAG = "FRAGMENT_MAIL";
	public static final String NEWS_TAG = "FRAGMENT_NEWS";
	public static final String MINE_TAG = "FRAGMENT_MINE";

	/**
	 * The fragment now shown. switchFragment hides it before showing or adding the next one, and
	 * skips all work when the same fragment is chosen again.
	 */
	private Fragment currentFragment = null;
	/**
	 * Holds either a bottom tab id or, after a publish attempt while logged out,
	 * R.id.publish_broadcast or R.id.publish_dynamic, so that onNewIntent knows which publish flow
	 * to resume.
	 */
	private int currentTabId = R.id.nearByTab;

	/**
	 * Each fragment is created on the first selection of its tab in showTab and reused afterwards,
	 * so each stays null until then.
	 */
	private NearFragment nearFragment;
	private MailFragment mailFragment;
	private NewsFragment newsFragment;
	private MineFragment mineFragment;
	private FragmentManager fragmentManager;
	private RadioGroup mainTabGroup;
	/**
	 * publishRoot and publishRootLayout are looked up from the same id, R.id.publish_root, so both
	 * refer to the same publish overlay.
	 */
	private View publishRoot;
	private LinearLayout publishRootLayout;
	private View publishBroadcastView;
	private View publishDynamicView;
	private RadioButton newsTabButton;
	private RadioButton mineTabButton;

	// 账号在别处登录
	/** 旧版界面读取的主题与网络提示标志 */
	public static boolean isBlueTheme, networkNotifyFlag;
	/**
	 * Set by handleConflictLogout and written to the saved state. When it comes back as true,
	 * onCreate restarts at the splash screen, and while it is true onResume skips the badge
	 * update.
	 */
	public boolean isConflict = false;

	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);

		// Restoring after recreation: a removed account is logged out again and the app restarts
		// from the splash screen. A conflict only restarts, because handleConflictLogout already
		// called logout.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			DemoHelper.getInstance().logout(true, null);
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			return;
		} else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(this, SplashActivity.class));
			return;
		}

		YiLog.getInstance().i("onCreate");
		// Each check is guarded by its handled flag, so the same conflict or removal is processed
		// only once per instance.
		if (getIntent().getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			handleConflictLogout();
		} else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			handleAccountRemoved();
		}

		// The DAO must exist before onResume calls updateNewsTabIcon, because
		// getUnreadMessageCount reads from it.
		inviteMessgeDao = new InviteMessgeDao(this);
		// 监听联系人和群组的变化
		DemoHelper.getInstance().registerGroupAndContactListener();
		RegisterContactGroupBroadReceiver();
		mainFrameLayout = (FrameLayout) findViewById(R.id.main_frame_layout);

	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {

		// fragmentManager is assigned before check(R.id.nearByTab), because checking fires
		// onCheckedChanged, which calls showTab and adds the near fragment at once.
		fragmentManager = getSupportFragmentManager();
		mainTabGroup = (RadioGroup) findViewById(R.id.mainTab);
		mainTabGroup.setOnCheckedChangeListener(this);
		mainTabGroup.check(R.id.nearByTab);
		newsTabButton = (RadioButton) findViewById(R.id.newsTab);
		mineTabButton = (RadioButton) findViewById(R.id.mineTab);
		publishRoot = findViewById(R.id.publish_root);
		publishBroadcastView = findViewById(R.id.publish_broadcast);
		publishDynamicView = findViewById(R.id.publish_dynamic);
		publishRootLayout = (LinearLayout) findViewById(R.id.publish_root);

		// The application's LBS-pending flag picks the red variant of the mine tab icon.
		if (((ZQApplication) getApplication()).getLbsPending()) {
			mineTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_red_mine, 0, 0);
		} else {
			mineTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_mine, 0, 0);
		}

	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void installListeners() {

		// Consuming every touch keeps taps on the overlay from reaching the tabs and content
		// underneath it.
		publishRoot.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	@Override
	protected void uninstallListeners() {
		// Removes the receiver that RegisterContactGroupBroadReceiver registered in onCreate.
		localBroadcastManager.unregisterReceiver(contactGroupReceiver);
		YiLog.getInstance().i("broadcastManager");

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(checkedId);

	}

	/**
	 * Creates the selected fragment if needed, records the tab and hands it to switchFragment,
	 * which commits its own transactions. Ids that match none of the four tabs change nothing.
	 */
	public void showTab(int checkedId) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		switch (checkedId) {
		case R.id.nearByTab:
			if (nearFragment == null)
				nearFragment = new NearFragment();
			currentTabId = R.id.nearByTab;
			switchFragment(fragmentTransaction, nearFragment, NEAR_TAG);
			break;
		case R.id.mailTab:
			if (mailFragment == null)
				mailFragment = new MailFragment(getSupportFragmentManager());
			currentTabId = R.id.mailTab;
			switchFragment(fragmentTransaction, mailFragment, MAIL_TAG);
			break;
		case R.id.newsTab:
			if (newsFragment == null) {
				newsFragment = new NewsFragment();
				Bundle bundle = new Bundle();
				// The service team value from AppConfig is passed as an argument only when the
				// fragment is created, so later changes do not reach an existing instance.
				bundle.putString("zqServiceTeam", AppConfig.getInstance(MainActivity.this).getServiceTeam());
				newsFragment.setArguments(bundle);
			}
			currentTabId = R.id.newsTab;
			switchFragment(fragmentTransaction, newsFragment, NEWS_TAG);
			break;
		case R.id.mineTab:
			if (mineFragment == null)
				mineFragment = new MineFragment();
			currentTabId = R.id.mineTab;
			switchFragment(fragmentTransaction, mineFragment, MINE_TAG);
			break;
		default:
			break;

		}

	}

	/**
	 * A fragment that has not yet been added is placed into R.id.mainContent under its tag; one
	 * that was added before is only shown again. commitAllowingStateLoss lets this run after the
	 * state has been saved, for example from onNewIntent, without throwing.
	 */
	private void switchFragment(FragmentTransaction fragmentTransaction, Fragment fragment, String tag) {
		if (currentFragment != fragment) {
			if (!fragment.isAdded() && !fragment.isVisible() && !fragment.isRemoving()) {
				// 隐藏当前的fragment，add下一个到Activity中
				if (currentFragment != null) {
					fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
				}
				fragmentManager.beginTransaction().add(R.id.mainContent, fragment, tag).commitAllowingStateLoss();
			} else {

				// 隐藏当前的fragment，显示下一个
				if (currentFragment != null) {
					fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
				}
				fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
			}
			currentFragment = fragment;
		}
	}

	/**
	 * Tapping a tab whose fragment is already visible sends that tab's BROAD_*_BACK_FIRSR
	 * broadcast with no extras. The publish ids open, or act on, the publish overlay.
	 */
	public void mainBtnClick(View view) {
		switch (view.getId()) {
		case R.id.nearByTab:
			if (nearFragment != null && nearFragment.isVisible()) {
				BroadcastUtils.sendBroadcast((Context) this, "BROAD_NEAR_BACK_FIRSR", (Map) null);
			}

			break;
		case R.id.mailTab:
			if (mailFragment != null && mailFragment.isVisible()) {
				BroadcastUtils.sendBroadcast((Context) this, "BROAD_MAIL_BACK_FIRSR", (Map) null);
			}

			break;
		// 发布
		case R.id.publicTab:
			// The screenshot is shrunk to 1/16 of its size and then stack-blurred with radius 8
			// for the overlay background. For example, a 1080x1920 capture becomes a 67x120
			// bitmap, because 1080/16 = 67.5 is truncated.
			Bitmap screenshotMap = BitmapUtils.captureScreenWithoutStatusBar(this);
			int width = (int) (screenshotMap.getWidth() / 16f);
			int height = (int) (screenshotMap.getHeight() / 16f);
			Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(outBitmap);
			float scaleFactor = 1 / 16f;
			canvas.scale(scaleFactor, scaleFactor);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(screenshotMap, 0, 0, paint);

			screenshotMap = BitmapUtils.stackBlur(this, outBitmap, 8);

			// The bottom strip of the overlay is given the tab bar's height, so the publish
			// buttons line up over the tabs.
			View publishBottomRoot = findViewById(R.id.publish_bottom_root);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) publishBottomRoot.getLayoutParams();
			layoutParams.height = mainTabGroup.getHeight();
			publishBottomRoot.setLayoutParams(layoutParams);

			BitmapDrawable drawable = new BitmapDrawable(getResources(), screenshotMap);
			publishRoot.setBackgroundDrawable(drawable);
			publishRoot.setVisibility(View.VISIBLE);
			Animation alpha = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			alpha.setDuration(100);
			publishRoot.startAnimation(alpha);
			// The same animation instance runs on both buttons, so they slide in together with a
			// slight overshoot.
			Animation mPushDownInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
			mPushDownInAnimation.setInterpolator(new OvershootInterpolator(1.f));
			publishDynamicView.startAnimation(mPushDownInAnimation);
			publishBroadcastView.startAnimation(mPushDownInAnimation);
			break;
		case R.id.publish_broadcast:
			// When the user is not logged in, only the target is remembered; onNewIntent runs the
			// same branches after login. A first-time user sees the WhatBroadcast intro, and the
			// flag is persisted first so the intro appears once. After that, "ischeck" equal to
			// "1" opens the editor, and any other value opens WhatBroadcast. A missing key or bad
			// JSON is only logged and opens nothing.
			LoginChecker.checkLogin(this, new LoginChecker.LoginCallback() {

				@Override
				public void onNotLoggedIn() {
					currentTabId = R.id.publish_broadcast;
				}

				@Override
				public void onLoggedIn() {
					UserAccount account = UserAccount.getCurrent(MainActivity.this);
					if (account.isFirstCommonwealBroadcast()) {
						account.setFirstCommonwealBroadcast(false);
						account.persist(MainActivity.this);
						startActivity(new Intent(MainActivity.this, WhatBroadcast.class)
								.putExtra("CHECK", true).putExtra("CANCEL", true)
								.putExtra("CONTINUNE", true));

					} else {
						try {
							JSONObject object = new JSONObject(account.getJsonInfo());
							if (object.getString("ischeck").equals("1")) {
								startActivity(new Intent(MainActivity.this, CommonwealBroadcastActivity.class));
							} else {
								startActivity(new Intent(MainActivity.this, WhatBroadcast.class).putExtra("CHECK", true)
										.putExtra("CANCEL", true));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});
			// The overlay closes whatever the login check does.
			onCloseClick(null);
			break;
		case R.id.publish_dynamic:
			LoginChecker.checkLogin(this, new LoginChecker.LoginCallback() {

				@Override
				public void onNotLoggedIn() {
					currentTabId = R.id.publish_dynamic;
					
				}

				@Override
				public void onLoggedIn() {
					UserAccount account = UserAccount.getCurrent(MainActivity.this);
					// Same pattern as the broadcast case: the first time shows the
					// WhatDynamicActivity intro once, and later attempts go straight to
					// SendDynamicActivity.
					if (account.isFirstPublishDynamic()) {
						account.setFirstPublishDynamic(false);
						account.persist(MainActivity.this);
						startActivity(new Intent(MainActivity.this, WhatDynamicActivity.class).putExtra("NEXT", true).putExtra
								("CANCEL", true));

					} else {
						startActivity(new Intent(MainActivity.this, SendDynamicActivity.class));
					}
				}
			});
			onCloseClick(null);
			break;
		default:
			break;
		}
	}

	/**
	 * onKeyDown returns false for back while the overlay is visible, so the key-up closes the
	 * overlay here. In every other case the back key falls through to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (publishRoot.getVisibility() == View.VISIBLE) {
				onCloseClick(null);
				return true;
			}
		default:
			return super.onKeyUp(keyCode, event);
		}

	}

	/**
	 * Hides the overlay at once and then plays the slide-out and fade-out animations over it. The
	 * view parameter is unused, so callers pass null.
	 */
	public void onCloseClick(View view) {
		publishRoot.setVisibility(View.GONE);
		Animation mPushDownOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		publishDynamicView.startAnimation(mPushDownOutAnimation);
		publishBroadcastView.startAnimation(mPushDownOutAnimation);
		Animation alpha_disappear = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		publishRoot.startAnimation(alpha_disappear);
	}

	/**
	 * Request codes 1 to 3 go to mineFragment. Four exact request and result pairs go to
	 * nearFragment. Result 35 from any request is passed on as the pair 5128/1380376, and result
	 * 37 is passed on unchanged. Any other combination is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
		case 2:
		case 3:
			mineFragment.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
		if ((requestCode == 5128 && resultCode == 1625)
				|| (requestCode == 5137 && resultCode == 5684)
				|| (requestCode == 5128 && resultCode == 5416)
				|| (requestCode == 5128 && resultCode == 1380376)) {
			nearFragment.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode == 35) {
			nearFragment.onActivityResult(5128, 1380376, data);
		}
		if (resultCode == 37) {
			nearFragment.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		YiLog.getInstance().i("onNewIntent");
		// Conflict and removal are checked first. After that, exactly one of three branches runs:
		// resuming a login, opening group creation, or resetting to the near tab.
		if (intent.getBooleanExtra("conflict", false) && !isConflictDialogShow) {
			handleConflictLogout();
		} else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			handleAccountRemoved();
		}
		if (intent.hasExtra("LOGIN")) {
			if (intent.getBooleanExtra("LOGIN", false)) {

				UserAccount account = UserAccount.getCurrent(this);

				// Runs only when a publish attempt left its id in currentTabId; if it holds a
				// plain tab id, nothing starts.
				switch (currentTabId) {
				case R.id.publish_broadcast:
					if (account.isFirstCommonwealBroadcast()) {
						account.setFirstCommonwealBroadcast(false);
						account.persist(this);
						startActivity(new Intent(this, WhatBroadcast.class).putExtra("CHECK", true)
								.putExtra("CANCEL", true).putExtra("CONTINUNE", true));

					} else {
						try {
							JSONObject object = new JSONObject(account.getJsonInfo());
							if (object.getString("ischeck").equals("1")) {
								startActivity(new Intent(this, CommonwealBroadcastActivity.class));
							} else {
								startActivity(new Intent(this, WhatBroadcast.class).putExtra("CHECK", true).putExtra(
										"CANCEL", true));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case R.id.publish_dynamic:
					if (account.isFirstPublishDynamic()) {
						account.setFirstPublishDynamic(false);
						account.persist(this);
						startActivity(new Intent(this, WhatDynamicActivity.class).putExtra("NEXT", true).putExtra
								("CANCEL", true));

					} else {
						startActivity(new Intent(this, SendDynamicActivity.class));
					}
					break;
				}
			}
		} else if (intent.hasExtra("GROUP_CREATE")) {
			// check() fires the listener only when the selection changes, so showTab is called
			// directly to make sure mailFragment exists before selectTab(1) switches it to its
			// second inner tab.
			mainTabGroup.check(R.id.mailTab);
			showTab(R.id.mailTab);
			mailFragment.selectTab(1);
		} else {
			// The default path resets to the near tab and restores the plain news icon, without
			// counting unread messages.
			mainTabGroup.check(R.id.nearByTab);
			newsTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_news, 0, 0);
			showTab(R.id.nearByTab);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is not refreshed once the account has conflicted or been removed, because the
		// activity is already finishing toward login.
		if (!isConflict && !isCurrentAccountRemoved) {
			updateNewsTabIcon();
		}
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.pushActivity(this);

		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage, EMNotifierEvent.Event.EventConversationListChanged });

	}

	@Override
	protected void onStop() {
		// Unregisters the listener and pops the helper's activity, matching what onResume set up.
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.popActivity(this);

		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys are the ones onCreate reads to decide whether to restart from the splash
		// screen.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 帐号在别处登录时是否已处理
	 */
	private boolean isConflictDialogShow;

	/**
	 * Logs out with false, whereas handleAccountRemoved passes true. It marks the stored account
	 * as logged out and opens LoginActivity with CONFLICT 1. An activity that is already finishing
	 * is not redirected.
	 */
	private void handleConflictLogout() {
		isConflictDialogShow = true;
		DemoHelper.getInstance().logout(false, null);
		UserAccount account = UserAccount.getCurrent(this);
		if (account != null) {
			account.setLogin(false);
			account.persist(this);
		}
		String st = getResources().getString(R.string.Logoff_notification);
		if (!isFinishing()) {
			try {
				isConflict = true;
				// 跳转到登录页
				startActivity(new Intent(this, LoginActivity.class).putExtra("CONFLICT", 1));
				finish();
			} catch (Exception e) {
				YiLog.getInstance().e("---------color conflictBuilder error" + e.getMessage());
			}
		}

	}

	/**
	 * 帐号被移除时是否已处理
	 */
	private boolean isAccountRemovedDialogShow;

	/**
	 * Same sequence as handleConflictLogout, but logout gets true and LoginActivity receives
	 * CONFLICT 2.
	 */
	private void handleAccountRemoved() {
		isAccountRemovedDialogShow = true;
		DemoHelper.getInstance().logout(true, null);

		UserAccount account = UserAccount.getCurrent(this);
		if (account != null) {
			account.setLogin(false);
			account.persist(this);
		}

		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!isFinishing()) {
			try {
				isCurrentAccountRemoved = true;
				// 跳转到登录页
				startActivity(new Intent(this, LoginActivity.class).putExtra("CONFLICT", 2));
				finish();
			} catch (Exception e) {
				YiLog.getInstance().e("---------color userRemovedBuilder error" + e.getMessage());
			}
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: {
			final EMMessage message = (EMMessage) event.getData();
			boolean notify = true;
			if (message.getChatType().equals(EMMessage.ChatType.GroupChat) && UserAccount.isLoggedIn(this)) {
				String gs = UserAccount.getCurrent(this).getGroupNewsSetting();
				try {
					if (!TextUtils.isEmpty(gs)) {
						JSONObject object = new JSONObject(gs);

						if (object.has(message.getTo())) {
							notify = object.getBoolean(message.getTo());
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			if (notify) {
				// The notifier is called only after the sender's friend record is found and only
				// if the user is still logged in, with NAME set to the friend's display name. On
				// failure there is no notification.
				FriendsLoader.getInstance().loadByThirdUid(MainActivity.this, message.getFrom(), true,
						new FriendsLoader.FriendsCallback() {

							@Override
							public void onFailure(Throwable error, int code, String errorMsg) {

							}

							@Override
							public void onCallLocalFriendBean(FriendsBean friend) {
								if (UserAccount.isLoggedIn(MainActivity.this)) {
									message.setAttribute("NAME", friend.displayName());
									DemoHelper.getInstance().getNotifier().onNewMsg(message);
								}
							}
						});
			}
			// The badge and the news list refresh for every new message, whether or not a
			// notification was shown.
			refreshTabsOnUi();
			break;
		}
		case EventOfflineMessage:
			refreshTabsOnUi();
			break;
		case EventConversationListChanged:
			refreshTabsOnUi();
			break;
		default:
			break;
		}
	}

	private void refreshTabsOnUi() {
		// Posts to the main thread because the chat events and broadcasts can reach this method
		// off that thread. The news fragment is refreshed only while it is visible.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateNewsTabIcon();
				if (newsFragment != null && newsFragment.isVisible()) {
					newsFragment.refresh();
					newsFragment.updateUnreadCount();
				}

			}
		});
	}

	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver contactGroupReceiver;

	private void RegisterContactGroupBroadReceiver() {
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_contact_changed");
		filter.addAction("action_group_changed");
		contactGroupReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The lists reload only when IS_UPDATE_DATA is present; the badge refresh below
				// runs for every contact or group broadcast.
				if (intent.hasExtra("IS_UPDATE_DATA")) {
					if (intent.getAction().equals("action_contact_changed")) {
						if (mailFragment != null) {
							mailFragment.refreshLists();
						}
					}
					if (intent.getAction().equals("action_group_changed")) {
						if (mailFragment != null) {
							mailFragment.refreshGroupList();
						}
					}
				}

				refreshTabsOnUi();

			}
		};
		localBroadcastManager.registerReceiver(contactGroupReceiver, filter);
	}

	/**
	 * Sums unread invitations and non-chat-room chat messages. When the user is logged out, the
	 * icon is left as it is.
	 */
	private void updateNewsTabIcon() {
		if (UserAccount.isLoggedIn(MainActivity.this)) {
			int count = getUnreadMessageCount() + getUnreadNonChatRoomCount();
			YiLog.getInstance().i("count:" + count);
			if (count > 0) {
				newsTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_new_news, 0, 0);
			} else {
				newsTabButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tab_news, 0, 0);
			}
		}
	}

	private InviteMessgeDao inviteMessgeDao;
	private FrameLayout mainFrameLayout;

	/**
	 * 获取未读申请与通知消息
	 */
	public int getUnreadMessageCount() {
		return inviteMessgeDao.getUnreadMessagesCount();
	}

	/**
	 * Chat-room unread messages are subtracted from the total. For example, a total of 7 with 3
	 * unread in a chat room gives 4.
	 */
	public int getUnreadNonChatRoomCount() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		Map<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
				count -= conversation.getUnreadMsgCount();
			}
		}

		return count;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not auto-repeats. It closes an open "actionSheet"
		// fragment first. Returning false while the overlay is visible leaves the key-up to
		// onKeyUp, which closes the overlay.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Fragment prev = getSupportFragmentManager().findFragmentByTag("actionSheet");
			if (prev != null) {
				ActionSheet actionSheet = (ActionSheet) prev;
				actionSheet.dismiss();
				return true;
			} else if (publishRootLayout.getVisibility() == View.VISIBLE) {
				return false;
			} else {
				handleBackPress();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts at 0, so the first back press always shows the exit toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Exits only if back is pressed again within 2000 ms. For example, a press at t=0 shows the
	 * toast, a press at 1500 ms exits, and a press at 2500 ms would show the toast again and
	 * restart the window.
	 */
	public void handleBackPress() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			showToast(R.string.exit_app);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
}
