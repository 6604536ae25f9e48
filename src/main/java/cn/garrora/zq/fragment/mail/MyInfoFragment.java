/*
 * Loads and shows one user's profile page. onLazyLoad inflates the layout, binds the views and
 * calls loadUserInfo, which reads the launching intent's subuid and thirdUid extras and requests
 * the profile as either the logged-in uid or a tourist uid. A successful reply is parsed into
 * friendInfo and bound to the views by bindUserInfo; for a logged-in viewer it is also saved or
 * updated in the local FinalDb table. A network failure falls back to loadFriendFromDb.
 * bindUserInfo decides which fields and bottom button bars are visible from ownership, friendship
 * and the profile's open-address and open-phone flags, and reports to the host activity through
 * ProfileCallback, which onAttach captures. Click handlers, the memo editor result and the phone
 * action sheet all read the shared friendInfo, so they act on whatever profile was bound last.
 */
package cn.garrora.zq.fragment.mail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Contacts;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.fragment.base.LazyFragment;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.mail.MemoChangeActivity;
import cn.garrora.zq.ui.map.LookMapActivity;
import cn.garrora.zq.ui.mine.setting.account.QRCardActivity;
import cn.garrora.zq.ui.news.ChatActivity;
import cn.garrora.zq.ui.photo.PhotoWallActivity;
import cn.garrora.util.BitmapUtils;
import cn.garrora.util.DateUtils2;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.TextFormatter;
import cn.garrora.zq.widget.CircleImageView;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskListener;
import com.dalvitec.support.util.YiDeviceUtils;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页
 */
public class MyInfoFragment extends LazyFragment implements OnClickListener {

	public static final int STATE_CODE_3 = 3;
	public static final int STATE_CODE_5 = 5;
	public static final int STATE_CODE_7 = 7;

	private String noNetworkText;
	private Context context;
	private Intent launchIntent;
	/**
	 * Starts as "0" and is replaced by the intent's subuid extra in loadUserInfo. It is sent as
	 * the subject of the profile request and used as the id when the cached row is looked up.
	 */
	private String subUid = "0";
	private FriendsBean friendInfo;
	/**
	 * Static, so every instance of this class shares it and other classes can read it. It is set
	 * from the intent's thirdUid extra and overwritten with the fetched profile's thirduid after
	 * each successful request. It is also passed to the memo editor as subuid.
	 */
	public static String thirdUid;
	private UserAccount loginInfo;
	/**
	 * Static like thirdUid; holds the id of the most recently fetched profile.
	 */
	public static String userId;

	private ImageView backgroundBlurImage;
	private View coverBlurView;
	private CircleImageView faceView;
	private TextView nameText;
	private ImageView genderImage;
	private TextView ageText;
	private RelativeLayout qrLayout;

	private TextView zqNumText;
	private RelativeLayout addressLayout;
	private TextView addressText;
	private RelativeLayout photoLayout;
	private TextView photoLabel;
	private RelativeLayout memoLayout;
	private TextView memoText;
	private TextView skillsText;
	private RelativeLayout serviceAddressLayout;
	private TextView serviceAddressText;
	private TextView briefText;

	private LinearLayout photoWallLayout;
	/**
	 * Edge length in pixels of each square photo-wall thumbnail, computed in loadUserInfo.
	 */
	private int photoSize;
	private LinearLayout friendBottomLayout;
	private LinearLayout notFriendBottomLayout;
	private LinearLayout ageLayout;
	private Button addFriendButton;
	private Button chatButton;
	private LinearLayout addFriendBottomLayout;
	private Button addToFriendsButton;
	private Button chatFriendsButton;
	private LinearLayout profileLayout;

	private ProfileCallback profileCallback;
	/**
	 * Turned on by a thirdUid intent extra, by bindUserInfo in that mode, and by
	 * refreshAddFriendButton. No code here turns it back off. resetFriendState reads it to pick
	 * which bottom bar to show.
	 */
	private boolean isThirdPartyLogin = false;

	/**
	 * initViews must run before loadUserInfo, because loadUserInfo reads the context and
	 * launchIntent fields that initViews assigns.
	 */
	@Override
	protected void onLazyLoad(Bundle savedInstanceState) {
		super.onLazyLoad(savedInstanceState);

		setContentView(R.layout.fragment_myinfo);
		initViews();

		loadUserInfo();
	}

	/**
	 * Reads the intent extras and starts the network request. When the request finishes, its
	 * callback binds the result or falls back to the local cache.
	 */
	public void loadUserInfo() {
		// Fits four thumbnails across the screen after taking off four 5dp gaps. For example, at
		// 1080px wide and density 3: 5dp is 15px, so (1080 - 60) / 4 = 255px.
		photoSize = (YiDeviceUtils.getWidthPixels(getActivity()) - YiDeviceUtils.dip2px(getActivity(), 5.0f) * 4) / 4;

		if (launchIntent.hasExtra("subuid")) {
			subUid = launchIntent.getStringExtra("subuid");
		}

		String thirduid = "0";
		// A thirdUid extra switches the page into third-party mode. The same value selects the
		// cache lookup column in loadFriendFromDb.
		if (launchIntent.hasExtra("thirdUid")) {
			thirduid = launchIntent.getStringExtra("thirdUid");
			thirdUid = thirduid;
			isThirdPartyLogin = true;
		}
		loginInfo = UserAccount.getCurrent(context);
		// A viewer who is not logged in requests the profile with the tourist uid from AppConfig
		// instead of an account uid.
		if (UserAccount.isLoggedIn(context)) {
			fetchUserInfo(getActivity(), loginInfo.getUid(), subUid, thirduid);
		} else {
			fetchUserInfo(getActivity(), AppConfig.getInstance(context).getTouristUid(), subUid, thirduid);
		}
	}
	
	/**
	 * Offline fallback, reached from fetchUserInfo's failure path. It reads the cached row owned
	 * by the current account, matched by id = subUid, or by thirduid = thirdUid when the intent
	 * had thirdUid. With no match, friendInfo becomes a fresh bean, nothing is bound and the
	 * loading dialog is closed. With more than one match, the first row is used.
	 */
	private void loadFriendFromDb() {
		FinalDb db = FinalDb.create(context);
		List<FriendsBean> l = new ArrayList<FriendsBean>();
		
		if (!launchIntent.hasExtra("thirdUid")) {
			l = db.findAllByWhere(FriendsBean.class,
					String.format("owner = %s and id = %s",
							sqlLiteral(UserAccount.getCurrent(context).getUid()),
							sqlLiteral(subUid)));
		} else {
			l = db.findAllByWhere(
					FriendsBean.class,
					String.format("owner = %s and thirduid = %s",
							sqlLiteral(UserAccount.getCurrent(context).getUid()),
							sqlLiteral(thirdUid)));
		}

		if (l == null || l.size() == 0) {
		    friendInfo = new FriendsBean();
		    LoadingDialog.getInstance().dismiss();
			return;
		}
		friendInfo = l.get(0);
		bindUserInfo();
	}

	/**
	 * String.valueOf turns a null into the text "null" before escaping. sqlEscapeString quotes the
	 * value and doubles any embedded quote, so O'Neil becomes 'O''Neil' and stays a literal inside
	 * the WHERE clause.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void initViews() {

		context = getActivity();
		launchIntent = getActivity().getIntent();
		// context is the host activity, so this changes the whole activity's theme, not just this
		// fragment's.
		context.setTheme(R.style.ActionSheetStyleIOS7);
		noNetworkText = getString(R.string.no_network);

		photoWallLayout = (LinearLayout) findView(R.id.mail_photowall);
		qrLayout = (RelativeLayout) findView(R.id.personal_qr_layout);
		qrLayout.setOnClickListener(this);

		zqNumText = (TextView) findView(R.id.personnal_detail_zqnum);
		addressText = (TextView) findView(R.id.personnal_detail_address);
		skillsText = (TextView) findView(R.id.personnal_detail_skills);
		briefText = (TextView) findView(R.id.personnal_detail_brief);

		faceView = (CircleImageView) findView(R.id.person_detail_face);
		faceView.setOnClickListener(this);

		nameText = (TextView) findView(R.id.pd_name);
		serviceAddressText = (TextView) findView(R.id.personnal_detail_service_address);

		genderImage = (ImageView) findView(R.id.pd_gender_img);
		ageText = (TextView) findView(R.id.pd_age);

		addFriendButton = (Button) findView(R.id.personnal_detail_add_friends);
		addFriendButton.setOnClickListener(this);

		chatButton = (Button) findView(R.id.personnal_detail_hava_a_talk);
		chatButton.setOnClickListener(this);

		chatFriendsButton = (Button) findView(R.id.personnal_detail_hava_a_talk_friends);
		chatFriendsButton.setOnClickListener(this);

		friendBottomLayout = (LinearLayout) findView(R.id.personal_detail_bottom_layout_friends);
		notFriendBottomLayout = (LinearLayout) findView(R.id.personal_detail_bottom_layout_notfriends);

		memoLayout = (RelativeLayout) findView(R.id.pd_memo_layout);
		memoLayout.setOnClickListener(this);

		serviceAddressLayout = (RelativeLayout) findView(R.id.service_address_layout);
		serviceAddressLayout.setOnClickListener(this);

		ageLayout = (LinearLayout) findView(R.id.age_layout);
		addressLayout = (RelativeLayout) findView(R.id.addressRelative);
		addFriendBottomLayout = (LinearLayout) findView(R.id.personal_detail_bottom_layout_add_f);

		addToFriendsButton = (Button) findView(R.id.personnal_detail_add_to_friends);
		addToFriendsButton.setOnClickListener(this);

		photoLayout = (RelativeLayout) findView(R.id.photoRelative);
		photoLayout.setOnClickListener(this);

		photoLabel = (TextView) findView(R.id.personnal_detail_photo);

		memoText = (TextView) findView(R.id.pa_memo_name_text);

		profileLayout = (LinearLayout) findView(R.id.myProfileLayout);

		backgroundBlurImage = (ImageView) findView(R.id.test_picture_blur);

		// Tapping the blurred cover opens the background image in PhotoViewDialog (see onClick).
		coverBlurView = findView(R.id.my_info_cover_blur);
		coverBlurView.setOnClickListener(this);
	}

	/**
	 * Copies friendInfo into the views and chooses which rows and button bars are visible. It ends
	 * by closing the loading dialog opened in fetchUserInfo. It expects friendInfo's gender,
	 * isfriend, id and note to be non-null, because it calls methods on them directly.
	 */
	private void bindUserInfo() {

		// Loads the background image with a listener that does nothing on any event.
		if (!TextUtils.isEmpty(friendInfo.getBackimg())) {
			ImageLoader.getInstance().displayImage(
					OssStorage.getInstance(getActivity()).getUrl(
							friendInfo.getBackimg()), backgroundBlurImage,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
		}

		// A face URL goes through the chat-size URL; an empty one falls back to the default male
		// head.
		if (!TextUtils.isEmpty(friendInfo.getFaceurl())) {
			ImageLoader.getInstance().displayImage(
					OssStorage.getInstance(getActivity()).getChatUrl(
							friendInfo.getFaceurl()),
					faceView,
					DisplayOptionsFactory
							.create(R.drawable.defaul_head_male));
		} else {
			faceView.setImageResource(R.drawable.defaul_head_male);
		}
		nameText.setText(friendInfo.getName());
		// Gender "0" is female and "1" is male. If gender is neither and age is empty, the else
		// branch shows a male icon with age "0". If gender is, say, "2" but age is set, neither
		// inner branch matches, so the icon keeps its layout default while the age is still shown.
		if (friendInfo.getGender().equals("0")
				|| friendInfo.getGender().equals("1")
				|| !TextUtils.isEmpty(friendInfo.getAge())) {
			if (!TextUtils.isEmpty(friendInfo.getGender())) {
				if (friendInfo.getGender().equals("0")) {
					genderImage.setImageResource(R.drawable.icon_female);
					ageLayout.setBackgroundResource(R.drawable.shape_female_layout);
				} else if (friendInfo.getGender().equals("1")) {
					genderImage.setImageResource(R.drawable.icon_male);
					ageLayout.setBackgroundResource(R.drawable.shape_male_layout);
				}
			} else {
				genderImage.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(friendInfo.getAge())) {
				// The stored age is a date string. It is converted to seconds and then formatted
				// as an age.
				ageText.setText(DateUtils2.formatAge(context, DateUtils2.parseDateToSeconds(friendInfo.getAge())));
			} else {
				ageText.setVisibility(View.GONE);
			}
		} else {
			genderImage.setImageResource(R.drawable.icon_male);
			ageText.setText("0");
			ageLayout.setBackgroundResource(R.drawable.shape_male_layout);
		}
		
		zqNumText.setText(friendInfo.getZqcardid());
		if (!TextUtils.isEmpty(friendInfo.getAddress())) {
			// The address row appears when the viewer owns this profile, is a friend (isfriend
			// "1"), or the profile opens its address (isopenaddress "1"). Otherwise it is hidden.
			if ((UserAccount.isLoggedIn(context) && friendInfo.getId().equals(
					UserAccount.getCurrent(getAppContext()).getUid()))
					|| friendInfo.getIsfriend().equals("1")
					|| friendInfo.getIsopenaddress().equals("1")) {
				addressLayout.setVisibility(View.VISIBLE);
				addressText.setText(friendInfo.getAddress());
				// Waits for layout so the line count is known. If the address wraps past one line,
				// it is left-aligned and reformatted through TextFormatter. The listener removes
				// itself, so it runs once per bind, but each bind adds a new listener.
				addressText.getViewTreeObserver().addOnGlobalLayoutListener(
						new OnGlobalLayoutListener() {
							
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								addressText.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
								if (addressText.getLineCount() > 1) {
									addressText
											.setGravity(Gravity.LEFT);
									addressText
											.setText(TextFormatter
													.formatAddress(friendInfo
															.getAddress()));
								}
							}
						});
			} else {
				addressLayout.setVisibility(View.GONE);
			}
		} else {
			addressLayout.setVisibility(View.GONE);
		}
		// photoLayout and photoLabel hold the phone number row. It follows the same owner, friend
		// or open rule as the address, using isopenphone.
		if (!TextUtils.isEmpty(friendInfo.getPhone())) {
			if ((UserAccount.isLoggedIn(context) && friendInfo.getId().equals(
					UserAccount.getCurrent(getAppContext()).getUid()))
					|| friendInfo.getIsfriend().equals("1")
					|| friendInfo.getIsopenphone().equals("1")) {
				photoLayout.setVisibility(View.VISIBLE);
				photoLabel.setText(friendInfo.getPhone());
			} else {
				photoLayout.setVisibility(View.GONE);
			}
		} else {
			photoLayout.setVisibility(View.GONE);
		}
		// A blank note leaves memoText as it was, so an earlier value stays visible.
		if (!TextUtils.isEmpty(friendInfo.getNote().trim())) {
			memoText.setText(friendInfo.getNote());
		}

		// The service address is shown only when it is non-empty and isFixAddress is true.
		if (!TextUtils.isEmpty(friendInfo.getServiceaddress())) {
			if (friendInfo.isFixAddress()) {
				serviceAddressText.setText(friendInfo.getServiceaddress());
				serviceAddressLayout.setVisibility(View.VISIBLE);
			} else {
				serviceAddressLayout.setVisibility(View.GONE);
			}
		} else {
			serviceAddressLayout.setVisibility(View.GONE);
		}

		// Each comma-separated tag loses any "digits|" prefix and gets " | " appended, then the
		// last separator is cut off. For example, "3|Cook,12|Drive" becomes "Cook | Drive | " and
		// then "Cook | Drive". An empty tag string ends as "".
		String skills = "";
		if (friendInfo.getTag() != null) {
			String[] s = friendInfo.getTag().split("\\,");
			for (String st : s) {
				// strip the numeric "id|" prefix from each tag
				skills += st.replaceAll("\\d+\\|", "") + " | ";
			}
			skills = skills.substring(0, skills.length() - 3);
		}

		skillsText.setText(skills);
		briefText.setText(friendInfo.getBrief());

		// A null photo list hides both the wall and profileLayout. A non-null list shows at most
		// four thumbnails.
		int photoSum = 0;
		if (friendInfo.getPhotoList() != null) {
			photoSum = friendInfo.getPhotoList().size();
			photoWallLayout.setVisibility(View.VISIBLE);
		} else {
			photoWallLayout.setVisibility(View.GONE);
			profileLayout.setVisibility(View.GONE);
		}

		if (photoSum >= 4) {
			photoSum = 4;
		}
		if (photoSum > 0) {
			// Clears the thumbnails from any earlier bind so they are not added twice.
			photoWallLayout.removeAllViews();
			for (int i = 0; i < photoSum; i++) {
				LinearLayout item = (LinearLayout) LayoutInflater.from(context)
						.inflate(R.layout.widget_photo_view_myinfo, null);
				ImageView photoView = (ImageView) item
						.findViewById(R.id.photoView_my_info);

				// The cast to LinearLayout.LayoutParams needs photoView's parent in
				// widget_photo_view_myinfo to be a LinearLayout.
				LayoutParams lp = (LayoutParams) photoView.getLayoutParams();
				lp.height = photoSize;
				lp.width = photoSize;
				photoView.setLayoutParams(lp);
				if (!TextUtils.isEmpty(friendInfo.getPhotoList().get(i)
						.getFaceurl())) {
					ImageLoader.getInstance().displayImage(
							OssStorage.getInstance(getActivity()).getGalleryUrl(
									friendInfo.getPhotoList().get(i)
											.getFaceurl()), photoView);
				} else {
					// A single photo with an empty URL hides the whole wall, even though the loop
					// goes on adding items.
					photoWallLayout.setVisibility(View.GONE);
					photoView
							.setImageResource(R.drawable.bg_pd_default);
				}
				// Every thumbnail opens the same PhotoWallActivity for this user with PHOTO_TYPE
				// 1. The index stored in the tag is not read by the click handler.
				photoView.setTag(i);
				photoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PhotoWallActivity.class);
						intent.putExtra("PHOTO_TYPE", 1);
						intent.putExtra("UID", friendInfo.getId());
						context.startActivity(intent);
					}
				});

				photoWallLayout.addView(item);
			}
		}
		// The host is told the friend status before the bars below are set up.
		profileCallback.onFriendStatusChanged(friendInfo.getIsfriend());

		// The bar checks run in order, so a later check overrides an earlier one. For example, a
		// logged-in owner first gets the not-friend bar, which the last check then hides before
		// onUserBound is called.
		if (friendInfo.getIsfriend().equals("1")) {
			memoLayout.setVisibility(View.VISIBLE);
			friendBottomLayout.setVisibility(View.VISIBLE);
			notFriendBottomLayout.setVisibility(View.GONE);
		} else {
			memoLayout.setVisibility(View.GONE);
			friendBottomLayout.setVisibility(View.GONE);
			notFriendBottomLayout.setVisibility(View.VISIBLE);
		}
		// A viewer who is not logged in, or a page opened with thirdUid, never sees the friend or
		// not-friend bar.
		if (!UserAccount.isLoggedIn(context) || launchIntent.hasExtra("thirdUid") ) {
			notFriendBottomLayout.setVisibility(View.GONE);
			friendBottomLayout.setVisibility(View.GONE);
		}
		// In third-party mode, a stranger gets the add-friend bar. A friend or the viewer's own
		// profile gets no bar at all.
		if (launchIntent.hasExtra("thirdUid") || isThirdPartyLogin) {
			isThirdPartyLogin = true;
			if (friendInfo.getIsfriend().equals("1")
					|| friendInfo.getId().equals(loginInfo.getUid())) {
				notFriendBottomLayout.setVisibility(View.GONE);
				friendBottomLayout.setVisibility(View.GONE);
			} else {
				addFriendBottomLayout.setVisibility(View.VISIBLE);
			}
		}
		if (UserAccount.isLoggedIn(context)
				&& friendInfo.getId().equals(
						UserAccount.getCurrent(getAppContext()).getUid())) {
			notFriendBottomLayout.setVisibility(View.GONE);
			friendBottomLayout.setVisibility(View.GONE);
			profileCallback.onUserBound();
		}
		// Closes the loading dialog shown by fetchUserInfo, whether the data came from the server
		// or from the cache.
		LoadingDialog.getInstance().dismiss();
	}

	/**
	 * Blurs the part of backgroundBlurImage that lies under coverBlurView and sets it as the
	 * cover's background.
	 */
	private void applyCoverBlur() {
		blurBackground(coverBlurView, backgroundBlurImage);
	}

	/**
	 * Handler messages are ignored; the handler is used only for the delayed post in onClick.
	 */
	@Override
	public void processHandlerMessage(Message msg) {
	}

	/**
	 * Loads the profile from the server; on success it is shown and, when
	 * logged in, cached locally. On failure the cached copy is used.
	 */
	private void fetchUserInfo(Context context, String uid, String subuid,
			String thirduid) {
		// The loading dialog opened here is closed on every path: by bindUserInfo, on a server
		// error code, on a JSON error, or on failure by loadFriendFromDb or a direct dismiss.
		FinalHttp http = new FinalHttp();
		AjaxParams params = FriendsBean.setParams(context, uid, subuid,
				thirduid, "");
		LoadingDialog.getInstance().showLoadingWithText(MyInfoFragment.this.context,
				getString(R.string.loading_tip));
		http.get("http://api.example/server/user/getuserinfo.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject json = new JSONObject(t.toString());
					int error = json.getInt("error");
					// An error value of 1 means success; any other code is turned into a toast
					// through ErrorMessages.
					if (error == 1) {
						JSONObject value = json.getJSONObject("jsnode");
						friendInfo = FriendsBean
								.jsonItemToPersonalDetailBean(value);

						// Updates the static fields so the memo editor and other readers see the
						// fetched ids.
						thirdUid = friendInfo.getThirduid();
						userId = friendInfo.getId();

						profileCallback.onBackImageChanged(friendInfo
								.getIsback());
						bindUserInfo();
						
						// Upsert into the viewer's cache. An existing row's _id is copied onto the
						// new bean so that update overwrites that row; a new row is stamped with
						// the viewer as owner before it is saved.
						if (UserAccount.isLoggedIn(MyInfoFragment.this.context)) {
							FinalDb db = FinalDb.create(MyInfoFragment.this.context);
							List<FriendsBean> l = db.findAllByWhere(FriendsBean.class, 
									String.format("owner = %s and id = %s", sqlLiteral(UserAccount.getCurrent(MyInfoFragment.this.context).getUid()), sqlLiteral(friendInfo.getId())));
							if (l != null && l.size() != 0) {
								friendInfo.set_id(l.get(0).get_id());
								db.update(friendInfo);
							} else {
								friendInfo.setOwner(UserAccount.getCurrent(MyInfoFragment.this.context).getUid());
								db.save(friendInfo);
							}
						}
					} else {
						showToast(ErrorMessages.getErrorMessage(error));
						LoadingDialog.getInstance().dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.getInstance().dismiss();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(noNetworkText);
				// The cache is tried only when a current account with a uid exists. It is looked
				// up with the intent's subUid or thirdUid, not with a fetched id.
				if (UserAccount.getCurrent(MyInfoFragment.this.context) != null
						&& UserAccount.getCurrent(MyInfoFragment.this.context).getUid() != null) {
					loadFriendFromDb();
				} else {
					LoadingDialog.getInstance().dismiss();
				}
			}
		});
	}

	/**
	 * Runs once, just before the next draw of backgroundView. It scales the view's drawing cache
	 * down by 8 into a bitmap the size of the cover divided by 8, offset by the cover's position,
	 * then stack-blurs it with radius 2. For example, a 1080x480 cover at top 300 gives a 135x60
	 * bitmap translated up by 37.5. Stretching that small blurred bitmap back to the cover's size
	 * spreads the blur further.
	 */
	private void blurBackground(final View coverView, final ImageView backgroundView) {
		backgroundView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {

					@SuppressLint("NewApi")
					@Override
					public boolean onPreDraw() {
						// Remove ViewTreeObserver
						backgroundView.getViewTreeObserver()
								.removeOnPreDrawListener(this);

						// The drawing cache must be built before getDrawingCache can return the
						// rendered bitmap.
						backgroundView.buildDrawingCache();

						Bitmap bmp = backgroundView.getDrawingCache();

						long startMs = System.currentTimeMillis();

						float radius = 2f;
						float scaleFactor = 8f;

						// init bitmap
						Bitmap overlay = Bitmap.createBitmap(
								(int) (coverView.getMeasuredWidth() / scaleFactor),
								(int) (coverView.getMeasuredHeight() / scaleFactor),
								Config.ARGB_8888);

						Canvas canvas = new Canvas(overlay);

						canvas.translate(
								-coverView.getLeft() / scaleFactor,
								-coverView.getTop() / scaleFactor);
						canvas.scale(1 / (float) scaleFactor, 1 / (float) scaleFactor);
						Paint paint = new Paint();
						paint.setFlags(Paint.FILTER_BITMAP_FLAG);
						canvas.drawBitmap(bmp, 0, 0, paint);

						overlay = BitmapUtils.stackBlurInPlace(overlay,
								(int) radius, true);

						Drawable drawable = new BitmapDrawable(getResources(), overlay);

						// setBackground exists from API 16; older devices use the deprecated
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= 16) {
							coverView.setBackground(drawable);
						} else {
							coverView.setBackgroundDrawable(drawable);
						}

						// Returning true lets the current frame draw.
						return true;
					}
				});
	}

	@Override
	public void onClick(final View v) {
		// Every action needs a loaded profile with a card id. Before that, or after an empty cache
		// fallback, any tap shows the no-network message.
		if (friendInfo != null && !TextUtils.isEmpty(friendInfo.getZqcardid())) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.my_info_cover_blur:
				PhotoViewDialog.getInstance().showImageUrlWithDefault(
						getActivity(),
						friendInfo.getBackimg(),
						R.drawable.bg_pd_default, false);
				break;
			case R.id.person_detail_face:
				PhotoViewDialog.getInstance().showImageUrlWithDefault(
						getActivity(),
						friendInfo.getFaceurl(),
						R.drawable.defaul_head_male, false);
				break;
			case R.id.personal_qr_layout:
				intent = new Intent(context, QRCardActivity.class);
				// The QR card includes the address only when the address row is visible, so it
				// follows the same privacy rule.
				if (addressLayout.getVisibility() == View.VISIBLE) {
					intent.putExtra("QR_ADDRESS", friendInfo.getAddress());
				}
				intent.putExtra("QR_CARD_ID", friendInfo.getZqcardid());
				intent.putExtra("QR_HEAD_URL", friendInfo.getFaceurl());
				intent.putExtra("QR_NAME", friendInfo.getName());
				intent.putExtra("QR_AGE", friendInfo.getAge());
				intent.putExtra("QR_SEX", friendInfo.getGender());
				intent.putExtra("QR_UID", friendInfo.getId());
				startActivity(intent);
				break;
			case R.id.personnal_detail_add_friends:
			case R.id.personnal_detail_add_to_friends:
				// Both add buttons send a contact request for the profile's thirduid through
				// YiTaskPool. An EaseMobException is reported with the no-network message.
				YiTaskPool.getInstance().execute(
						new YiTaskItem(new YiTaskListener() {

							@Override
							public void get() {
								super.get();
								try {
									EMContactManager.getInstance()
											.addContact(friendInfo.getThirduid(), "申请添加您为好友");
									showToast(R.string.mail_add_friendss_succeed);
								} catch (EaseMobException e) {
									showToast(R.string.no_network);
									e.printStackTrace();
								}
							}
						}));
				break;
			case R.id.photoRelative:
				if (!TextUtils.isEmpty(friendInfo.getPhone())) {
					// The action sheet for the phone row is shown after a 100 ms delay.
					getHandler().postDelayed(new Runnable() {
						public void run() {
							ActionSheet
									.createBuilder(getActivity(),
											getActivity()
													.getSupportFragmentManager())
									.setCancelButtonTitle(R.string.cancel)
									.setOtherButtonTitles(getString(R.string.mail_call_the_number),
											getString(R.string.mail_save_the_number))
									.setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
						}
					}, 100);
				}
				break;
			case R.id.pd_memo_layout:
				// Only friends can edit the memo. The result comes back in onActivityResult with
				// request code 1.
				if (friendInfo.getIsfriend().equals("1")) {
					intent = new Intent(getActivity(), MemoChangeActivity.class);
					intent.putExtra("memo", friendInfo.getNote());
					intent.putExtra("subuid", thirdUid);
					intent.putExtra("id", friendInfo.getId());
					startActivityForResult(intent, 1);
				} else {
					showToast(R.string.mail_memo_unuser);
				}
				break;
			case R.id.personnal_detail_hava_a_talk:
			case R.id.personnal_detail_hava_a_talk_friends:
				// Chat uses the thirduid as the peer id. Without a thirduid, the no-network
				// message is shown instead.
				if (!TextUtils.isEmpty(friendInfo.getThirduid())) {
					startActivity(new Intent(getActivity(), ChatActivity.class)
							.putExtra("userId",
									friendInfo.getThirduid())
							.putExtra("chatType", 1)
							.putExtra("NICKNAME",
									friendInfo.displayName()));
				} else {
					showToast(R.string.no_network);
				}
				break;
			case R.id.service_address_layout:
				intent = new Intent(context, LookMapActivity.class);
				intent.putExtra("ADDRESS", friendInfo.getServiceaddress());
				// The latitude and longitude strings are parsed to doubles before they are passed
				// to the map screen.
				intent.putExtra("LATITUDE",
						Double.parseDouble(friendInfo.getLat()));
				intent.putExtra("LONGTITUDE",
						Double.parseDouble(friendInfo.getLng()));
				startActivity(intent);
				break;
			default:
				break;
			}
		} else {
			showToast(getString(R.string.no_network));
		}
	}

	/**
	 * Sends a signed friend-list request. A server error code shows a dialog; a transport failure
	 * only closes the loading dialog.
	 */
	private void addToFriendList(String uid, String subUid, String pversion) {
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", uid);
		params.put("subuid", subUid);
		params.put("pversion", pversion);
		// The signature is added last because it is computed from the parameters already in
		// params.
		params.put("sign",
				RequestSigner.sign(getActivity(), params, true));

		http.get("http://api.example/server/friendlist/addfriendlist.jsp", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject json = new JSONObject(t.toString());
							int error = json.getInt("error");
							if (error == 1) {
								LoadingDialog.getInstance().dismiss();
								showToast(getString(R.string.publish_succeed));
							} else {
								showMsgDialog(ErrorMessages
										.getErrorMessage(error));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LoadingDialog.getInstance().dismiss();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						LoadingDialog.getInstance().dismiss();
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result code 1 from the memo editor, not RESULT_OK, marks a saved memo; the request code
		// is not checked. The new note updates friendInfo, the cached row and memoText, and
		// FriendsFragment is flagged to reload.
		if (resultCode == 1) {
			friendInfo.setNote(intent.getStringExtra("memo"));
			FinalDb.create(context).update(friendInfo);
			FriendsFragment.needReload = true;
			memoText.setText(intent.getStringExtra("memo"));
		}
	}

	/**
	 * Index 0 opens the dialer with the phone number. Index 1 opens a contact insert through the
	 * legacy People URI, with the name if set, the address if its row is visible, and the phone.
	 * Both paths start an activity only if one resolves the intent.
	 */
	ActionSheet.ActionSheetListener actionSheetListener = new ActionSheet.ActionSheetListener() {

		@Override
		public void onOtherButtonClick(ActionSheet actionSheet, int index) {
			switch (index) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + friendInfo.getPhone()));
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					startActivity(intent);
				}
				break;
			case 1:
				intent = new Intent(Intent.ACTION_INSERT,
						Contacts.People.CONTENT_URI);
				if (!TextUtils.isEmpty(friendInfo.getName())) {
					intent.putExtra("name", friendInfo.getName());
				}

				if (addressLayout.getVisibility() == View.VISIBLE) {
					intent.putExtra("postal",
							friendInfo.getAddress());
				}
				intent.putExtra("phone",
						friendInfo.getPhone());
				if (intent.resolveActivity(context.getPackageManager()) != null) {
					startActivity(intent);
				}
				break;
			}
		}

		@Override
		public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

		}
	};

	/**
	 * Implemented by the activity hosting this fragment to be notified of
	 * changes to the shown profile.
	 */
	public interface ProfileCallback {
		void onBackImageChanged(String isback);

		void onFriendStatusChanged(String isFriend);

		void onUserBound();
	}

	/**
	 * The host activity must implement ProfileCallback. If it does not, attaching throws a
	 * ClassCastException.
	 */
	@Deprecated
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			profileCallback = (ProfileCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement onCallIsBanPeopleListener");
		}
	}

	/**
	 * Puts the page into the not-friend state: it picks the add-friend or not-friend bar from
	 * isThirdPartyLogin, hides and clears the memo, and writes isfriend "0" with an empty note
	 * back to the cached row. friendInfo and the views must already exist.
	 */
	public void resetFriendState() {
		YiLog.getInstance().e("www", "is:" + isThirdPartyLogin);
		if (isThirdPartyLogin) {
			addFriendBottomLayout.setVisibility(View.VISIBLE);
			friendBottomLayout.setVisibility(View.GONE);
			notFriendBottomLayout.setVisibility(View.GONE);
		} else {
			friendBottomLayout.setVisibility(View.GONE);
			notFriendBottomLayout.setVisibility(View.VISIBLE);
			addFriendBottomLayout.setVisibility(View.GONE);
		}
		memoText.setText("");
		memoLayout.setVisibility(View.GONE);
		FinalDb db = FinalDb.create(context);
		friendInfo.setIsfriend("0");
		friendInfo.setNote("");
		db.update(friendInfo);
	}

	/**
	 * Repeats the third-party bar logic from bindUserInfo and then switches the page into
	 * third-party mode.
	 */
	public void refreshAddFriendButton() {
		if (friendInfo.getIsfriend().equals("1")
				|| friendInfo.getId().equals(loginInfo.getUid())) {
			notFriendBottomLayout.setVisibility(View.GONE);
			friendBottomLayout.setVisibility(View.GONE);
		} else {

			addFriendBottomLayout.setVisibility(View.VISIBLE);
		}
		isThirdPartyLogin = true;
	}
}
