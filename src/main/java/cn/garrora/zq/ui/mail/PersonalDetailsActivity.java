/*
 * Shows another user's profile page, with an info tab and an activity tab in a swipeable pager,
 * plus a popup menu for deleting, blocking or reporting that user. Friend deletion and blacklist
 * changes are sent as signed GET requests, and their results update the shared isBanned flag and
 * the popup's labels. The info fragment reports ban state, friend state and binding back through
 * the ProfileCallback methods. When closing, the activity fragment's id lists are sent out in a
 * broadcast before finish.
 */
package cn.garrora.zq.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.fragment.mail.FriendsFragment;
import cn.garrora.zq.fragment.mail.MyActivityFragment;
import cn.garrora.zq.fragment.mail.MyInfoFragment;
import cn.garrora.zq.ui.base.BaseActivity;
import cn.garrora.util.RequestSigner;
import cn.garrora.zq.widget.CustomViewPager;
import cn.garrora.zq.widget.ViewPagerTab;
import cn.garrora.zq.widget.VCardPopupWindow;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详情
 * 
 */
public class PersonalDetailsActivity extends BaseActivity implements
		View.OnClickListener, MyInfoFragment.ProfileCallback {

	private Context context;

	private CustomViewPager viewPager;

	private PersonalPagerAdapter pagerAdapter;

	private MyInfoFragment infoFragment;

	private MyActivityFragment activityFragment;

	private TextView infoTab;

	private TextView activityTab;

	private ViewPagerTab tabBar;

	private Button moreButton, finishButton;

	private List<Fragment> fragments;

	private VCardPopupWindow popupMenu;

	private View.OnClickListener popupClickListener;

	/**
	 * True while the shown user is on the current user's blacklist. The ban menu item reads it to
	 * pick between adding and removing, and each successful request or onBackImageChanged updates
	 * it.
	 */
	private boolean isBanned;

	private UserAccount userManager;

	/**
	 * The layout is set before super.onCreate, so any view lookups made during that call can
	 * already find the inflated views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_persondetail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDatas() {

	}

	@Override
	protected void initViews() {
		setTheme(R.style.ActionSheetStyleIOS7);
		context = this;
		userManager = UserAccount.getCurrent(this);
		moreButton = (Button) findViewById(R.id.pd_more);
		finishButton = (Button) findViewById(R.id.pd_finish);
		moreButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		infoTab = (TextView) findViewById(R.id.personal_info);
		activityTab = (TextView) findViewById(R.id.personal_activity);
		infoTab.setTextColor(getResources().getColor(R.color.text_black2));
		activityTab.setTextColor(getResources().getColor(R.color.text_black3));
		infoTab.setOnClickListener(this);
		activityTab.setOnClickListener(this);
		// The order of this list fixes the page indices: 0 is the info page and 1 is the activity
		// page, which onClick, onRestart and refreshInfo rely on.
		fragments = new ArrayList<Fragment>();
		infoFragment = new MyInfoFragment();
		activityFragment = new MyActivityFragment();
		fragments.add(infoFragment);
		fragments.add(activityFragment);
		pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		// With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
		// recreate either one.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pagerAdapter);
		tabBar = (ViewPagerTab) findViewById(R.id.pd_viewpager_tab);
		tabBar.setViewPager(viewPager);

		// This zero-width view with weight 1 takes up the rest of the tab bar's width, filling it
		// with the tab colour.
		ImageView space = new ImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		space.setBackgroundColor(getResources().getColor(R.color.mail_tab_blue));
		space.setLayoutParams(lp);
		tabBar.addView(space);

		popupClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every menu action needs the other user's thirdUid from MyInfoFragment. While it
				// is empty, for example before the profile has loaded, each item only shows the
				// no-network toast.
				if (!TextUtils.isEmpty(MyInfoFragment.thirdUid)) {
					switch (v.getId()) {
					// 删除好友
					case R.id.delete_layout:
						// Deletion waits for confirmation. The first listener (cancel) does
						// nothing, and only the second (OK) sends the request and closes the
						// popup.
						showMsgDialog(
								getString(R.string.mail_delete_friends_sure),
								"", getString(R.string.cancel),
								getString(R.string.str_ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteFriend(MyInfoFragment.thirdUid);
										if (popupMenu != null
												&& popupMenu.isShowing()) {
											popupMenu.dismiss();
										}
									}
								});
						break;
					// 屏蔽好友
					case R.id.ban_layout:
						// isBanned picks the direction. Blocking and unblocking both use
						// MyInfoFragment.userId rather than thirdUid, and both fail with a toast
						// when it is empty.
						if (isBanned) {
							if (!TextUtils.isEmpty(MyInfoFragment.userId)) {
								removeFromBlacklist(MyInfoFragment.userId);
							} else {
								showToast(R.string.mail_df_unsucceed);
							}
							if (popupMenu != null && popupMenu.isShowing()) {
								popupMenu.dismiss();
							}
						} else {
							if (!TextUtils.isEmpty(MyInfoFragment.userId)) {
								addToBlacklist(MyInfoFragment.userId);
							} else {
								showToast(R.string.mail_df_unsucceed);
							}
							if (popupMenu != null && popupMenu.isShowing()) {
								popupMenu.dismiss();
							}
						}
						break;
					// 举报
					case R.id.report_layout:
						// The report screen gets the target user's id through the "report" extra.
						startActivity(new Intent(context,
								GroupDescriptionActivity.class).putExtra(
								"report", MyInfoFragment.userId));
						if (popupMenu != null && popupMenu.isShowing()) {
							popupMenu.dismiss();
						}
						break;
					}
				} else {
					showToast(R.string.no_network);
				}
			}
		};
		popupMenu = new VCardPopupWindow(this, popupClickListener);
		// Guests get no menu button, because the requests need a logged-in uid.
		if (!UserAccount.isLoggedIn(this)) {
			moreButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void installListeners() {

	}

	@Override
	protected void uninstallListeners() {

	}

	@Override
	public void processHandlerMessage(Message msg) {
	}

	class PersonalPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments;

		public PersonalPagerAdapter(FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	/**
	 * Static flag read in onRestart. When set, the add-friend button on the info page is refreshed
	 * once on return, and then the flag is cleared.
	 */
	public static boolean needRefresh = false;

	public static final int ACTIVITY_REQUEST_CODE = 1380376;

	@Override
	protected void onRestart() {
		if (needRefresh) {
			((MyInfoFragment) pagerAdapter.getItem(0)).refreshAddFriendButton();
			needRefresh = false;
		}
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (infoFragment != null) {
			// setIntent comes first, so getIntent() already returns the new intent while the
			// profile reloads.
			setIntent(intent);
			infoFragment.loadUserInfo();
		}
		super.onNewIntent(intent);
	}

	/**
	 * Runs after a successful delete. It hides the delete entries in the popup and resets the
	 * friend state on page 0.
	 */
	private void refreshInfo() {
		popupMenu.hideDeleteItems();
		((MyInfoFragment) pagerAdapter.getItem(0)).resetFriendState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info:
			viewPager.setCurrentItem(0);
			infoTab.setTextColor(getResources().getColor(R.color.text_black2));
			activityTab.setTextColor(getResources()
					.getColor(R.color.text_black3));
			break;
		case R.id.personal_activity:
			viewPager.setCurrentItem(1);
			infoTab.setTextColor(getResources().getColor(R.color.text_black3));
			activityTab.setTextColor(getResources().getColor(
					R.color.text_black2));
			break;
		case R.id.pd_more:
			popupMenu.showAsDropDown(v);
			break;
		case R.id.pd_finish:
			sendResultAndFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendResultAndFinish();
		}

		return false;
	}

	private void sendResultAndFinish() {
		// The broadcast goes out only when isVisibleOnce() is true, so "hasInit" always carries
		// true. The three id lists are cast to Serializable so they can travel as extras.
		if (activityFragment.isVisibleOnce()) {
			Intent data = new Intent();
			data.putExtra("hasInit", activityFragment.isVisibleOnce());
			data.putExtra("codid", (Serializable) activityFragment.getSavedIds());
			data.putExtra("hasPraiseList",
					(Serializable) activityFragment.getNewIds());
			data.putExtra("did",
					(Serializable) activityFragment.getHiddenIds());
			data.setAction("BROAD_ACTIVITY");
			sendBroadcast(data);
		}
		// finish() runs whether or not a broadcast was sent.
		finish();
	}

	private void deleteFriend(final String id) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", userManager.getUid());
		params.put("subuid", id);
		params.put("pversion", DeviceInfo.loginType);
		// The signature is computed over the parameters put so far, so it must be added last. Any
		// parameter added after it would not be covered.
		params.put("sign", RequestSigner.sign(this, params, true));

		http.get("http://service.example/server/friendlist/delfriendlist.jsp",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							int error = json.getInt("error");
							// An error value of 1 means success. Any other code is turned into a
							// message by ErrorMessages and shown in a dialog.
							if (error == 1) {
								// The local chat contact is removed only after the server
								// confirms. If that removal throws, the friend list is still
								// marked for refresh and the page is still reset, because the
								// server side has already changed.
								try {
									EMContactManager.getInstance()
											.deleteContact(id);
									showToast(getString(R.string.mail_delete_friends_succeed));
								} catch (EaseMobException e) {
									e.printStackTrace();
									showToast(R.string.mail_df_unsucceed);
								}
								FriendsFragment.needRefresh = true;
								refreshInfo();
							} else {
								showMsgDialog(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast(getString(R.string.no_network));
					}
				});
	}

	/**
	 * 将好友加入黑名单
	 */
	private void addToBlacklist(String id) {

		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", UserAccount.getCurrent(this).getUid());
		params.put("subuid", id);
		params.put("type", "0");
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));

		http.get("http://service.example/server/blacklist/addblack.jsp",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							int error = json.getInt("error");
							// On success the menu label switches to "unban" and isBanned becomes
							// true, so the next tap on that item unblocks.
							if (error == 1) {
								popupMenu.setBanText(R.string.mail_unban_friends);
								isBanned = true;
								showToast(getString(R.string.mail_ban_friends_succeed));
							} else {
								showMsgDialog(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast(getString(R.string.no_network));
					}
				});
	}

	/**
	 * 将好友从黑名单中移除
	 */
	private void removeFromBlacklist(String id) {

		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", UserAccount.getCurrent(this).getUid());
		params.put("subuid", id);
		params.put("type", "0");
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));

		http.get("http://service.example/server/blacklist/deleteblack.jsp",
				params, new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							int error = json.getInt("error");
							// This mirrors addToBlacklist: on success the label goes back to "ban"
							// and isBanned becomes false.
							if (error == 1) {
								showToast(getString(R.string.mail_unban_friends_succeed));
								popupMenu.setBanText(R.string.mail_ban_friends);
								isBanned = false;
							} else {
								showMsgDialog(ErrorMessages.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						showToast(getString(R.string.no_network));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by resultCode alone, and requestCode plays no part. A code of 1 goes
		// to the info fragment and also reloads the activity list, while any other code goes only
		// to the activity fragment.
		if (resultCode == 1) {
			infoFragment.onActivityResult(requestCode, resultCode, data);
			if (activityFragment != null) {
				activityFragment.refreshList();
			}
		} else {
			activityFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackImageChanged(String url) {
		// The callback's string carries the ban state, where "1" means blocked. It sets both the
		// menu label and isBanned, so the menu starts in the right mode.
		if (url.equals("1")) {
			popupMenu.setBanText(R.string.mail_unban_friends);
			isBanned = true;
		} else {
			popupMenu.setBanText(R.string.mail_ban_friends);
			isBanned = false;
		}
	}

	@Override
	public void onFriendStatusChanged(String status) {
		// Any status other than "1" means the shown user is not a friend, so the delete entries
		// are hidden.
		if (!status.equals("1")) {
			popupMenu.hideDeleteItems();
		}
	}

	@Override
	public void onUserBound() {
		// Once the info fragment reports that the user is bound, the menu button is hidden.
		moreButton.setVisibility(View.GONE);
	}

}
