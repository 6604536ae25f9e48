/*
 * Shows one user's profile card and the actions a viewer can take on it. On each onStart the user
 * id is read from the UID intent extra. A VcardBean passed in the intent is shown at once, then
 * the SDK is asked to fill the same bean. A successful load posts MSG_REFRESH_VIEWS to the
 * activity handler, which redraws every field, clears the tag and photo rows, and starts the tag
 * and gallery loads. Their results come back as further handler messages. The title-bar popup, the
 * collect button, the block switch and the five phone rows all act through ZQXmppSDK, mostly on
 * its background service, and share the vcard, userId, collectionState and phoneIndex fields.
 */
package cn.garrora.zq.ui.vcard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.ApiUrls;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.dialog.PhotoViewDialog;
import cn.garrora.zq.dialog.QRCodeCardDialog;
import cn.garrora.zq.sdk.api.ZQXmppFlag;
import cn.garrora.zq.sdk.api.ZQXmppLog;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.GalleryWall;
import cn.garrora.zq.sdk.bean.TagBean;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.util.DesCipher;
import cn.garrora.zq.ui.ChatActivity;
import cn.garrora.zq.ui.account.BDLocationActivity;
import cn.garrora.zq.ui.account.ServiceTimeActivity;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.photowall.PhotoWallActivity;
import cn.garrora.util.DateUtils2;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.util.ContactsUtils;
import cn.garrora.util.NetworkUtils;
import cn.garrora.zq.util.PhoneUtil;
import cn.garrora.util.ShareHelper;
import cn.garrora.zq.widget.SettingButton;
import cn.garrora.zq.widget.UserInfoPopupMenu;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvitec.support.util.YiLog;
import com.dalvitec.support.widget.ActionSheet;

import java.util.List;

/**
 * 用户详细信息页
 */
public class UserInfoDataActivity extends CustomTitleActivity implements
        CompoundButton.OnCheckedChangeListener, ActionSheet.ActionSheetListener {
  /**
   * Request code for ModifyTagActivity. onActivityResult acts on a result only when this code and
   * RESULT_TAGS_MODIFIED both match.
   */
  private static final int REQUEST_MODIFY_TAG = 1;

  /**
   * Result code the tag editor must return. Only when it matches are the memo and tag names copied
   * from the result extras into vcard.
   */
  private static final int RESULT_TAGS_MODIFIED = 2;

  /**
   * Handler message codes. MSG_REFRESH_VIEWS carries no payload; the tag and gallery messages each
   * carry their list in msg.obj.
   */
  private static final int MSG_REFRESH_VIEWS = 1;

  private static final int MSG_TAGS_LOADED = 2;

  private static final int MSG_GALLERY_LOADED = 3;

  private SettingButton webUrlSetBt;

  private SettingButton emailSetBt;

  private SettingButton addressSetBt;

  private SettingButton positionSetBt;

  private SettingButton serviceTimeSetBt;

  private SettingButton nickNameSetBt;

  private SettingButton genderSetBt;

  private SettingButton ageSetBt;

  private SettingButton collectionNumSetBt;

  private SettingButton isOpenSetBt;

  private LinearLayout tabLayout;

  private ImageView qrCodeImageView;

  private UserInfoPopupMenu popupMenu;

  private ImageView headImageView;

  private ImageView logoImageView;

  private SettingButton menuChangeSb;

  /**
   * Set from vcard in refreshUi and flipped by rssUser. It decides whether the collect button
   * removes the card (1) or adds it (any other value).
   */
  private int collectionState;// 收藏状态，0-没收藏，1-收藏

  private LinearLayout photoLayout;

  private SettingButton isPublicButton;

  private ScrollView userInfoScrollView;

  private SettingButton userNameLayout;

  private TextView companyTV;

  private SettingButton postSetBt;

  private SettingButton phoneSetBt;

  private SettingButton phoneSetBt2;

  private SettingButton phoneSetBt3;

  private SettingButton phoneSetBt4;

  private SettingButton phoneSetBt5;

  private TextView subscribeTV;

  private TextView introductionTxt;

  private LinearLayout collectLayout;// 收藏按钮

  private LinearLayout sendSubscribeMsgLayout;// 发消息和订阅按钮

  private LinearLayout bottomLayout;

  /**
   * Replaced by a new empty bean on every onStart, and then by the intent's serialized bean if one
   * is present. loadVcardInfo fills this same instance, so the callbacks and refreshUi read the
   * loaded data from it.
   */
  private VcardBean vcard;

  /**
   * Assigned only when the UID extra is non-empty. refreshUi calls userId.equals, so it relies on
   * a load having started with a UID.
   */
  private String userId;

  /**
   * Handles the title-bar popup items. Every branch falls through to the dismiss call at the end,
   * even when the action is refused or throws.
   */
  private View.OnClickListener popupClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.collectPopTxt:// 订阅
        // Subscription is toggled from the SDK's current state for this user. The menu text and
        // toast change only when the SDK call returns 0. When the SDK reports no auth, only a
        // toast is shown.
        if (ZQXmppSDK.getInstance().isAuthed()) {
          if (!TextUtils.isEmpty(getIntent().getStringExtra("UID"))) {
            if (ZQXmppSDK.getInstance().isSubscribedUser(userId)) {
              if (ZQXmppSDK.getInstance().unsubscribeUser(userId) == 0) {
                popupMenu.setSubscribeText(R.string.subscribe);
                showToast(R.string.subscribe_error);
              }
            } else {
              if (ZQXmppSDK.getInstance().subscribeUser(userId) == 0) {
                popupMenu.setSubscribeText(R.string.unSubscribe);
                showToast(R.string.subscribe_success);// 订阅成功
              }
            }
          }
        } else {
          showToast(R.string.have_connected);
        }
        break;
      case R.id.sharePopTxt:// 分享
        // The uid is shared only in the form returned by DesCipher.encrypt, not as plain text.
        try {
          String url = ApiUrls.SWEEP_PAGE_URL + "?uid=" + DesCipher.encrypt(vcard.getUid());
          ShareHelper.getInstance(UserInfoDataActivity.this).share(url,
              getString(R.string.zq_share_content), vcard.getLogo(),
              ShareType.SHARE_TOP_ACTIVITY, url);
        } catch (Exception e) {
          // Any exception from encrypting the uid or from sharing is only printed. Nothing is
          // shared, and the popup is still dismissed below.
          e.printStackTrace();
        }
        break;
      case R.id.savePopTxt:// 保存到手机
        // Writing to the phone's contacts runs on the SDK background service, off the UI thread.
        // The task reads vcard when it runs, not when it is queued.
        ZQXmppSDK.getInstance().getBackgroundService().execute(
            new Runnable() {
              @Override
              public void run() {
                ContactsUtils.saveToContacts(UserInfoDataActivity.this, vcard);
              }
            });
        break;
      case R.id.reportPopTxt:// 举报
              // The report screen opens only for an authed session and receives the viewed user's
              // id as the UID extra.
              if (ZQXmppSDK.getInstance().isAuthed()) {
              Intent _Intent = new Intent(UserInfoDataActivity.this,
                  ReportActivity.class);
              _Intent.putExtra("UID", userId);
              startActivity(_Intent);
              }else{
                  showToast(R.string.have_connected);
              }
        break;
      default:
        break;
      }
      popupMenu.dismiss();
    }
  };

  /**
   * Index of the tapped phone row, from 0 to 4. It is set before the action sheet is shown and
   * read later in onOtherButtonClick to pick the number.
   */
  private int phoneIndex = 0;

  /**
   * Maps each phone row's view id to its index. For example, tapping phoneSetBt3 sets phoneIndex
   * to 2 and then opens the call/SMS sheet.
   */
  private View.OnClickListener phoneClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.phoneSetBt:
        phoneIndex = 0;
        showPhoneActionSheet();
        break;
      case R.id.phoneSetBt2:
        phoneIndex = 1;
        showPhoneActionSheet();
        break;
      case R.id.phoneSetBt3:
        phoneIndex = 2;
        showPhoneActionSheet();
        break;
      case R.id.phoneSetBt4:
        phoneIndex = 3;
        showPhoneActionSheet();
        break;
      case R.id.phoneSetBt5:
        phoneIndex = 4;
        showPhoneActionSheet();
        break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_userinfo_data);
    super.onCreate(savedInstanceState);
  }

  @SuppressLint("InflateParams")
  @Override
  public void processHandlerMessage(Message msg) {
    // Runs on the activity handler. Each case here is reached only through messages posted by the
    // SDK callbacks below.
    switch (msg.what) {
    case MSG_REFRESH_VIEWS:
      refreshUi();
      // 每次 onStart 都重新加载：先去掉上次加的标签和照片
      tabLayout.removeAllViews();
      photoLayout.removeAllViews();
      // The tag and gallery loads start only after refreshUi. loadTags reads vcard.getUid(), which
      // the vcard load has just filled.
      loadTags(true);
      loadGallery(true);
      break;
    case MSG_TAGS_LOADED:
      // The message payload is the list from onTagBeans. It is stored on vcard, so
      // ModifyTagActivity later receives it, and then drawn.
      List<TagBean> _List = (List<TagBean>) msg.obj;
      vcard.setTagList(_List);
      showTags(_List);
      break;
    case MSG_GALLERY_LOADED:
      List<GalleryWall> tempList = (List<GalleryWall>) msg.obj;
      // Each gallery entry inflates one widget_photo_view and loads its image through the OSS URL.
      // The local variable shadows the field, which is why the add below uses this.photoLayout.
      for (int i = 0; i < tempList.size(); i++) {
        LinearLayout photoLayout = (LinearLayout) LayoutInflater.from(this)
            .inflate(R.layout.widget_photo_view, null);
        ImageView photoIV = (ImageView) photoLayout
            .findViewById(R.id.photoView);
        ImageLoader.getInstance().displayImage(
            OssStorage.getInstance(this)
                .getUrl(tempList.get(i).getUrl()), photoIV);
        this.photoLayout.addView(photoLayout);
      }
      break;
    default:
      break;
    }
  }

  /**
   * XMPP flags cause no change on this screen.
   */
  @Override
  protected void onXmppFlag(ZQXmppFlag flag) {

  }

  @Override
  protected void initViews() {
    // Applies the iOS7-style theme that the ActionSheet used for phone actions draws with.
    setTheme(R.style.ActionSheetStyleIOS7);
    setTitle(R.string.user_info);
    setTitleBarLeftImageBtnSrc(R.drawable.btn_title_back);
    setTitleBarRightImageBtnSrc(R.drawable.nav_menu_selector);

    introductionTxt = (TextView) findViewById(R.id.introductionTxt);
    photoLayout = (LinearLayout) findViewById(R.id.photoLayout);
    logoImageView = (ImageView) findViewById(R.id.logoImageView);
    subscribeTV = (TextView) findViewById(R.id.subscribeTV);
    bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
    userNameLayout = (SettingButton) findViewById(R.id.userNameLayout);
    companyTV = (TextView) findViewById(R.id.companyTV);
    postSetBt = (SettingButton) findViewById(R.id.postSetBt);
    phoneSetBt = (SettingButton) findViewById(R.id.phoneSetBt);
    phoneSetBt2 = (SettingButton) findViewById(R.id.phoneSetBt2);
    phoneSetBt3 = (SettingButton) findViewById(R.id.phoneSetBt3);
    phoneSetBt4 = (SettingButton) findViewById(R.id.phoneSetBt4);
    phoneSetBt5 = (SettingButton) findViewById(R.id.phoneSetBt5);
    webUrlSetBt = (SettingButton) findViewById(R.id.webUrlSetBt);
    emailSetBt = (SettingButton) findViewById(R.id.emailSetBt);
    addressSetBt = (SettingButton) findViewById(R.id.addressSetBt);
    positionSetBt = (SettingButton) findViewById(R.id.positionSetBt);
    serviceTimeSetBt = (SettingButton) findViewById(R.id.serviceTimeSetBt);
    nickNameSetBt = (SettingButton) findViewById(R.id.nickNameSetBt);
    genderSetBt = (SettingButton) findViewById(R.id.genderSetBt);
    ageSetBt = (SettingButton) findViewById(R.id.ageSetBt);
    collectionNumSetBt = (SettingButton) findViewById(R.id.colectionNumSetBt);
    isOpenSetBt = (SettingButton) findViewById(R.id.isOpenSetBt);
    // The activity itself listens for the switch. onCheckedChanged blocks or unblocks messages
    // from this user.
    isOpenSetBt.setOnCheckedChangeListener(this);
    tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
    qrCodeImageView = (ImageView) findViewById(R.id.qrCodeImageView);
    popupMenu = new UserInfoPopupMenu(this, popupClickListener);
    headImageView = (ImageView) findViewById(R.id.headImageView);
    menuChangeSb = (SettingButton) findViewById(R.id.menuChangeSb);
    collectLayout = (LinearLayout) findViewById(R.id.collectLL);
    isPublicButton = (SettingButton) findViewById(R.id.isPublicButton);
    sendSubscribeMsgLayout = (LinearLayout) findViewById(R.id.sendSubscribeMsgLL);
    // Always hidden on this screen, yet still released in onDestroy.
    isPublicButton.setVisibility(View.GONE);
    userInfoScrollView = (ScrollView) findViewById(R.id.userInfoScrollView);
    // The dimensions are cut to int pixels. The address row gets space2 as top padding and space
    // on its other three sides.
    int _Padding = (int) getResources().getDimension(R.dimen.space);
    int _Padding2 = (int) getResources().getDimension(R.dimen.space2);
    addressSetBt.setPadding(_Padding, _Padding2, _Padding, _Padding);
  }

  @Override
  public void onTitleBarLeftImgBtnClick(View v) {
    super.onTitleBarLeftImgBtnClick(v);
    finish();
  }

  @Override
  public void onTitleBarRightImgBtnClick(View v) {
    super.onTitleBarRightImgBtnClick(v);
    // The popup menu is anchored below the right title button that was tapped.
    popupMenu.showAsDropDown(v);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every onStart, so coming back from another screen resets vcard and reloads the whole
    // card.
    loadIntentData();
  }

  protected void loadIntentData() {
    vcard = new VcardBean();
    Intent intent = getIntent();
    if (!TextUtils.isEmpty(intent.getStringExtra("UID"))) {
      userId = intent.getStringExtra("UID");
      // Any CHAT extra, whatever its value, hides the send-message and subscribe buttons.
      if (intent.hasExtra("CHAT")) {
        sendSubscribeMsgLayout.setVisibility(View.GONE);
      }
      // When viewing your own id, the change menu, the block switch and all four popup items are
      // hidden. Otherwise the switch and items are shown again.
      if (userId.equals(ZQXmppSDK.getInstance().getUserId())) {
        menuChangeSb.setVisibility(View.GONE);
        isOpenSetBt.setVisibility(View.GONE);
        popupMenu.setSubscribeItemVisibility(View.GONE);
        popupMenu.setShareItemVisibility(View.GONE);
        popupMenu.setSaveItemVisibility(View.GONE);
        popupMenu.setReportItemVisibility(View.GONE);
      } else {
        isOpenSetBt.setVisibility(View.VISIBLE);
        popupMenu.setSubscribeItemVisibility(View.VISIBLE);
        popupMenu.setShareItemVisibility(View.VISIBLE);
        popupMenu.setSaveItemVisibility(View.VISIBLE);
        popupMenu.setReportItemVisibility(View.VISIBLE);
      }
      // The bean passed in replaces the empty one and is drawn at once. The network load below
      // then fills this same object.
      if (getIntent().hasExtra("VCARDBEAN")) {
        vcard = (VcardBean) getIntent().getSerializableExtra(
            "VCARDBEAN");
        bindVcardInfo();
      }
      // Offline, only a toast is shown. Without a VCARDBEAN extra, the page keeps its layout
      // defaults and no tags or photos load.
      if (NetworkUtils.isNetworkAvailable(this)) {
        loadVcardInfo3(true, userId);
      } else {
        showToast(R.string.no_network);
      }
    } else {
      // 参数空
      YiLog.getInstance().i("no uid");
    }
  }

  /**
   * This shows the bean handed in through the intent before the network load finishes. Scrolling
   * is locked only when a refresh can actually arrive (network up and authed), because refreshUi
   * or a failed load unlocks it. When offline, the page stays scrollable.
   */
  private void bindVcardInfo() {
    if (NetworkUtils.isNetworkAvailable(this)
        && ZQXmppSDK.getInstance().isAuthed()) {
      setScrollTouchLocked(true);
    } else {
      setScrollTouchLocked(false);
    }
    setTitle(vcard.getNickName());
    userNameLayout.setTitle(vcard.getVname());
    userNameLayout.setTextLeftToArrow(getString(R.string.zqiD) + ":"
        + vcard.getCardId());
    companyTV.setText(vcard.getCompany());
    // A gender of 1 picks the male default head image. Any other value, including unset, picks the
    // female one.
    if (vcard.getGender() == 1) {// 男
      headImageView.setImageResource(R.drawable.defaul_head_male);
    } else {// 女
      headImageView.setImageResource(R.drawable.defaul_head_female);
    }
    // splitPhones may return null, in which case no phone row is touched. Row 1 is filled when
    // entry 0 is non-empty. Rows 2 to 5 are made visible when their index exists and is non-null
    // and entry 0 is non-empty. For example, two numbers fill rows 1 and 2 and leave rows 3 to 5
    // as they were.
    String[] _PhoneStrings = PhoneUtil.splitPhones(vcard
        .getPhone());
    if (_PhoneStrings != null) {
      if (_PhoneStrings.length > 0 && _PhoneStrings[0] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt.setTextColorLeftToArrow(R.color.blue);
        // The first row shows getFirstPhone applied to the raw phone string, not the split entry.
        phoneSetBt.setTextLeftToArrow(PhoneUtil.getFirstPhone(
            vcard.getPhone()));
      }
      if (_PhoneStrings.length > 1 && _PhoneStrings[1] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt2.setVisibility(View.VISIBLE);
        phoneSetBt2.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt2.setTextLeftToArrow(_PhoneStrings[1]);
      }
      if (_PhoneStrings.length > 2 && _PhoneStrings[2] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt3.setVisibility(View.VISIBLE);
        phoneSetBt3.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt3.setTextLeftToArrow(_PhoneStrings[2]);
      }
      if (_PhoneStrings.length > 3 && _PhoneStrings[3] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt4.setVisibility(View.VISIBLE);
        phoneSetBt4.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt4.setTextLeftToArrow(_PhoneStrings[3]);
      }
      if (_PhoneStrings.length > 4 && _PhoneStrings[4] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt5.setVisibility(View.VISIBLE);
        phoneSetBt5.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt5.setTextLeftToArrow(_PhoneStrings[4]);
      }
    }
    postSetBt.setTextLeftToArrow(vcard.getFax());
    webUrlSetBt.setTextLeftToArrow(vcard.getWebUrl());
    addressSetBt.setTextLeftToArrow(vcard.getAddress());
    emailSetBt.setTextLeftToArrow(vcard.getEmail());

    // The position row appears only when the intent has a service extra, and its text comes from
    // the lbsAddress extra, not from vcard.
    if (getIntent().hasExtra("service")) {
      ZQXmppLog.getInstance().i("userinfo service");
      positionSetBt.setTextLeftToArrow(getIntent().getStringExtra(
          "lbsAddress"));
    } else {
      positionSetBt.setVisibility(View.GONE);
    }
    if (TextUtils.isEmpty(vcard.getServiceTime())) {
      serviceTimeSetBt.setVisibility(View.GONE);
    }
    nickNameSetBt.setTextLeftToArrow(vcard.getNickName());
    genderSetBt.setTextLeftToArrow(vcard.displayGender(this));
    // The age is stored as a string and parsed with Long.valueOf. A non-numeric value throws
    // NumberFormatException here.
    if (!TextUtils.isEmpty(vcard.getAge())) {
      ageSetBt.setTextLeftToArrow(DateUtils2.formatAge(this,
          Long.valueOf(vcard.getAge())));
    }
    collectionNumSetBt.setTextLeftToArrow(vcard.getSubscribe());

  }

  /**
   * Passes vcard as the object to fill. onSuccess moves to the UI side by posting to the handler,
   * and onFailed uses runOnUiThread, so neither callback touches views directly.
   */
  private void loadVcardInfo3(boolean isAysnc, String id) {
    ZQXmppSDK.getInstance().loadVcardInfo(id, isAysnc, vcard, true,
        new VcardBean.ZQVCardListener() {

          @Override
          public void onSuccess() {
            ZQXmppLog
                .getInstance()
                .i(
                    "-->IsColection loadVcard:"
                        + vcard.getIsColection());
            getHandler().sendEmptyMessage(MSG_REFRESH_VIEWS);
          }

          @Override
          public void onFailed() {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // A failed load unlocks scrolling so the user can read whatever bindVcardInfo
                // already drew.
                setScrollTouchLocked(false);
              }
            });
          }
        });
  }

  /**
   * Queries tags for vcard.getUid(), not userId, so it must run after the vcard is loaded. The
   * result is handed to the handler for drawing.
   */
  public void loadTags(boolean aync) {
    ZQXmppLog.getInstance().i(
        "-->tagBeans mVcardBean.getUid() :" + vcard.getUid());
    ZQXmppSDK.getInstance().getUserTag(vcard.getUid(), aync, false,
        new TagBean.ZQTagListener() {

          @Override
          public void onTagBeans(List<TagBean> tagBeans) {
            ZQXmppLog.getInstance().i(
                "-->tagBeans size :" + tagBeans.size());
            // Message.obtain takes a pooled message. The tag list travels as its obj.
            Message _Message = Message.obtain();
            _Message.what = MSG_TAGS_LOADED;
            _Message.obj = tagBeans;
            getHandler().sendMessage(_Message);
          }

          // Failures are ignored, leaving the tag row empty after MSG_REFRESH_VIEWS cleared it.
          @Override
          public void onFailed() {

          }
        });
  }

  public void loadGallery(boolean aync) {
    // Requests gallery entries for userId. On success the list is posted to the handler as
    // MSG_GALLERY_LOADED; a failure leaves the photo row empty.
    ZQXmppSDK.getInstance().getGarrery(aync, userId, 5, 0,
        new GalleryWall.ZQGallerWallListener() {
          @Override
          public void onSuccess(List<GalleryWall> gallerys) {
            Message msg = new Message();
            msg.obj = gallerys;
            msg.what = MSG_GALLERY_LOADED;
            getHandler().sendMessage(msg);
          }

          @Override
          public void onFailed() {
          }
        });

  }

  /**
   * Redraws the card from the freshly loaded bean. It also applies the SDK's current subscription
   * and block state and the bean's collection flag.
   */
  private void refreshUi() {
    // Unlocks scrolling that bindVcardInfo may have locked while waiting for this refresh.
    setScrollTouchLocked(false);
    // The bottom action bar is hidden when the card is your own.
    if (userId.equals(ZQXmppSDK.getInstance().getUserId())) {
      bottomLayout.setVisibility(View.GONE);
    } else {
      bottomLayout.setVisibility(View.VISIBLE);
    }
    if (ZQXmppSDK.getInstance().isSubscribedUser(userId)) {// 订阅
      popupMenu.setSubscribeText(R.string.unSubscribe);
    } else {// 未订阅
      popupMenu.setSubscribeText(R.string.subscribe);
    }
    if (ZQXmppSDK.getInstance().isBlockedMessage(userId)) {// 屏蔽
      isOpenSetBt.setCheck(true);
    } else {// 未屏蔽
      isOpenSetBt.setCheck(false);
    }
    // The logo is loaded only when its key is non-empty; otherwise the view keeps its current
    // image.
    if (!TextUtils.isEmpty(vcard.getLogo())) {
      ImageLoader.getInstance().displayImage(
          OssStorage.getInstance(this)
              .getUrl(vcard.getLogo()), logoImageView);
    }
    // With a photo key the head image loads from OSS. Without one it falls back to the gender
    // default, as in bindVcardInfo.
    if (!TextUtils.isEmpty(vcard.getPhotoUrl())) {
      ImageLoader.getInstance().displayImage(
          OssStorage.getInstance(this)
              .getUrl(vcard.getPhotoUrl()), headImageView);
    } else {
      if (vcard.getGender() == 1) {// 男
        headImageView.setImageResource(R.drawable.defaul_head_male);
      } else {// 女
        headImageView.setImageResource(R.drawable.defaul_head_female);
      }
    }
    setTitle(vcard.getNickName());

    // 用户名部分
    userNameLayout.setTitle(vcard.getVname());
    userNameLayout.setTextLeftToArrow(getString(R.string.zqiD) + ":"
        + vcard.getCardId());
    companyTV.setText(vcard.getCompany());

    // 电话拆分
    ZQXmppLog.getInstance().i(
        "-->mVcardBean.getPhone():" + vcard.getPhone());
    String[] _PhoneStrings = PhoneUtil.splitPhones(vcard
        .getPhone());
    if (_PhoneStrings != null) {
      if (_PhoneStrings.length > 0 && _PhoneStrings[0] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt.setTextLeftToArrow(PhoneUtil.getFirstPhone(
            vcard.getPhone()));
      }
      if (_PhoneStrings.length > 1 && _PhoneStrings[1] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt2.setVisibility(View.VISIBLE);
        phoneSetBt2.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt2.setTextLeftToArrow(_PhoneStrings[1]);
      }
      if (_PhoneStrings.length > 2 && _PhoneStrings[2] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt3.setVisibility(View.VISIBLE);
        phoneSetBt3.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt3.setTextLeftToArrow(_PhoneStrings[2]);
      }
      if (_PhoneStrings.length > 3 && _PhoneStrings[3] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt4.setVisibility(View.VISIBLE);
        phoneSetBt4.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt4.setTextLeftToArrow(_PhoneStrings[3]);
      }
      if (_PhoneStrings.length > 4 && _PhoneStrings[4] != null
          && !TextUtils.isEmpty(_PhoneStrings[0])) {
        phoneSetBt5.setVisibility(View.VISIBLE);
        phoneSetBt5.setTextColorLeftToArrow(R.color.blue);
        phoneSetBt5.setTextLeftToArrow(_PhoneStrings[4]);
      }
    }

    postSetBt.setTextLeftToArrow(vcard.getFax());
    webUrlSetBt.setTextLeftToArrow(vcard.getWebUrl());
    addressSetBt.setTextLeftToArrow(vcard.getAddress());
    emailSetBt.setTextLeftToArrow(vcard.getEmail());
    if (getIntent().hasExtra("service")) {
      ZQXmppLog.getInstance().i("userinfo service");
      positionSetBt.setTextLeftToArrow(getIntent().getStringExtra(
          "lbsAddress"));
    } else {
      positionSetBt.setVisibility(View.GONE);
    }
    if (TextUtils.isEmpty(vcard.getServiceTime())) {
      serviceTimeSetBt.setVisibility(View.GONE);
    }
    nickNameSetBt.setTextLeftToArrow(vcard.getNickName());
    genderSetBt.setTextLeftToArrow(vcard.displayGender(this));
    if (!TextUtils.isEmpty(vcard.getAge())) {
      ageSetBt.setTextLeftToArrow(DateUtils2.formatAge(this,
          Long.valueOf(vcard.getAge())));
    }

    collectionNumSetBt.setTextLeftToArrow(vcard.getSubscribe());
    // A flag of 1 marks the card as collected. This shows menuChangeSb and sets the button text to
    // cancel-collect; any other value hides menuChangeSb and offers collect.
    collectionState = vcard.getIsColection();
    ZQXmppLog.getInstance().i("mIsCollection:" + collectionState);
    if (collectionState == 1) {// 为1则收藏
      menuChangeSb.setVisibility(View.VISIBLE);
      subscribeTV.setText(R.string.canncel_collect);
    } else {// 否则未收藏
      menuChangeSb.setVisibility(View.GONE);
      subscribeTV.setText(R.string.collect);
    }
    if (TextUtils.isEmpty(vcard.getServiceTime())) {
      serviceTimeSetBt.setVisibility(View.GONE);
    }
  }

  /**
   * Appends one tag view per name without clearing first, because MSG_REFRESH_VIEWS clears
   * tabLayout. Every name but the last gets a " | " suffix: [A, B, C] shows "A | ", "B | ", "C".
   * An empty list adds nothing.
   */
  public void showTags(List<TagBean> tagBeans) {
    if (tagBeans.size() > 0) {
      for (int i = 0; i < tagBeans.size(); i++) {
        ZQXmppLog.getInstance().i(
            "-->tagBeans name :" + tagBeans.get(i).getName());
        View convertView = createTagView();
        TextView tagTxt = (TextView) convertView
            .findViewById(R.id.tagTxt);
        if (i == tagBeans.size() - 1) {
          tagTxt.setText(tagBeans.get(i).getName());
        } else {
          tagTxt.setText(tagBeans.get(i).getName() + " | ");
        }
        tabLayout.addView(convertView);
      }
    }
  }

  @Override
  protected void installListeners() {
    // The QR dialog is built from whatever vcard holds at click time.
    qrCodeImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        QRCodeCardDialog.getInstance().show(
            UserInfoDataActivity.this, vcard);
      }
    });

    logoImageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the current logo key in the photo viewer, read from vcard at click time.
        PhotoViewDialog.getInstance().showImageUrl(UserInfoDataActivity.this,
            vcard.getLogo(), false);
      }
    });

    headImageView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        PhotoViewDialog.getInstance().showImageUrl(UserInfoDataActivity.this,
            vcard.getPhotoUrl(), false);
      }
    });

    // All five rows share one listener, which tells them apart by view id.
    phoneSetBt.setOnClickListener(phoneClickListener);
    phoneSetBt2.setOnClickListener(phoneClickListener);
    phoneSetBt3.setOnClickListener(phoneClickListener);
    phoneSetBt4.setOnClickListener(phoneClickListener);
    phoneSetBt5.setOnClickListener(phoneClickListener);
  }

  @Override
  protected void uninstallListeners() {

  }

  /**
   * Toggles whether this card is collected, on the SDK background service. A return of 0 from
   * removeCard or addCard counts as success, and UI changes are posted to the handler. After an
   * add, the bean is marked collected and saved with updateVcard. If a RECOMMENDVCARD extra is
   * present, removeContact is called with its value. Without auth only a toast is shown.
   */
  public void rssUser(View view) {
    if (ZQXmppSDK.getInstance().isAuthed()) {
      ZQXmppSDK.getInstance().getBackgroundService().execute(
          new Runnable() {
            @Override
            public void run() {
              // On removal, collectionState is reset inside the posted runnable. On add, it is set
              // directly on the background thread.
              if (collectionState == 1) {// 收藏状态，取消收藏
                if (ZQXmppSDK.getInstance().removeCard(
                    vcard.getUid()) == 0) {
                  getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                      menuChangeSb
                          .setVisibility(View.GONE);
                      subscribeTV.setText(R.string.collect);
                      collectionState = 0;// 未收藏
                    }
                  });
                }
              } else {
                if (ZQXmppSDK.getInstance().addCard(
                    vcard.getUid()) == 0) {
                  getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                      menuChangeSb
                          .setVisibility(View.VISIBLE);
                      subscribeTV
                          .setText(R.string.canncel_collect);
                    }
                  });
                  collectionState = 1;// 已收藏
                  vcard.setIsColection(1);
                  ZQXmppSDK.getInstance().updateVcard(
                      UserInfoDataActivity.this, vcard,
                      vcard.getUid());
                  // 在推荐联系人中则删除添加数据
                  if (getIntent().hasExtra("RECOMMENDVCARD")) {
                    // 添加为联系人，删除推荐表数据
                    ZQXmppSDK.getInstance().removeContact(
                        getIntent().getStringExtra("RECOMMENDVCARD"));
                  }
                }
              }
            }
          });
    } else {
      showToast(R.string.have_connected);
    }

  }

  /**
   * Opens ChatActivity with userId as the userto extra, but only when the intent carried a UID.
   */
  public void sendMsg(View view) {
    if (!TextUtils.isEmpty(getIntent().getStringExtra(
        "UID"))) {
      Intent intent = new Intent(this, ChatActivity.class);
      intent.putExtra("userto", userId);
      startActivity(intent);
    }
  }

  /**
   * Sends the current vcard to ModifyTagActivity and waits for a result under REQUEST_MODIFY_TAG.
   */
  public void onItemClick(View view) {
    if (!TextUtils.isEmpty(getIntent().getStringExtra(
        "UID"))) {
      Intent intent = new Intent(this, ModifyTagActivity.class);
      Bundle bundle = new Bundle();
      bundle.putSerializable("VCARD", vcard);
      intent.putExtras(bundle);
      startActivityForResult(intent, REQUEST_MODIFY_TAG);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // data is read only when both codes match, and the memo comes from the MENO extra.
    if (resultCode == RESULT_TAGS_MODIFIED && requestCode == REQUEST_MODIFY_TAG) {
      vcard.setMemo(data.getStringExtra("MENO"));
      vcard.setTagNames(data.getStringExtra("TAGNAMES"));
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView,
      final boolean isChecked) {
    // isChecked is captured as final for the background task, which blocks or unblocks messages
    // only when the intent carried a UID.
    ZQXmppSDK.getInstance().getBackgroundService().execute(new Runnable() {
      @Override
      public void run() {
        if (!TextUtils.isEmpty(getIntent().getStringExtra(
            "UID"))) {
          if (isChecked) {// 屏蔽消息
            ZQXmppSDK.getInstance().blockMessage(userId);
          } else {// 取消屏蔽消息
            ZQXmppSDK.getInstance().cancelBlockMessage(userId);
          }
        }
      }
    });
  }

  public void introductionOnclick(View view) {
    Intent intent = new Intent(this, UserIntroductionActivity.class);
    // Passes the introduction text to UserIntroductionActivity as the INTRODUCTION extra.
    intent.putExtra("INTRODUCTION", vcard.getIntroduction());
    System.out.println("introduction2-->" + vcard.getIntroduction());
    startActivity(intent);
  }

  public void positionOnclick(View view) {
    Intent intent = new Intent(this, BDLocationActivity.class);
    // Only cards opened with a service extra open the map. Otherwise the click does nothing. The
    // coordinates and address are copied from this activity's intent.
    if (getIntent().hasExtra("service")) {// 服务列表跳转
      intent.putExtra("location_type", 1);
      intent.putExtra("latitude", getIntent().getStringExtra("latitude"));
      intent.putExtra("longitude", getIntent().getStringExtra("longitude"));
      intent.putExtra("address", getIntent().getStringExtra("lbsAddress"));
      startActivity(intent);
    }
  }

  @SuppressLint("InflateParams")
  private View createTagView() {
    // Inflated with no parent, so the layout's root params are dropped, which is why the lint
    // warning is suppressed.
    return LayoutInflater.from(this).inflate(
        R.layout.include_tag_textview, null);
  }

  private void showPhoneActionSheet() {
    // The sheet opens only when the vcard has a phone string. Its two buttons are index 0 to dial
    // and index 1 to text, and both results come back to this activity.
    if (!TextUtils.isEmpty(vcard.getPhone())) {
      ActionSheet
          .createBuilder(this, getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.cancle))
          .setOtherButtonTitles(getString(R.string.call_telephone),
              getString(R.string.call_message)).setCancelableOnTouchOutside(true).setListener(this).show();
    }
  }

  public void photoOnClick(View v) {
    if (!TextUtils.isEmpty(getIntent().getStringExtra(
        "UID"))) {
      // Opens the photo wall with PHOTO_TYPE 1 and the intent's own UID.
      Intent _Intent = new Intent(this, PhotoWallActivity.class);
      _Intent.putExtra("PHOTO_TYPE", 1);// 照片墙相册
      _Intent.putExtra("UID",
          getIntent().getStringExtra("UID"));
      startActivity(_Intent);
    }
  }

  public void serviceTimeClick(View v) {
    // The vcard is handed to ServiceTimeActivity as the serializable bean extra.
    if (vcard != null) {
      Intent intent = new Intent(this, ServiceTimeActivity.class);
      intent.putExtra("bean", vcard);
      startActivity(intent);
    }
  }

  @Override
  public void onDismiss(ActionSheet actionSheet,
      boolean isCancel) {
    // ActionSheet消失后回调
  }

  /**
   * Splits the raw phone string on commas and picks the entry at phoneIndex. For example,
   * "111,222" with index 1 gives "tel:222". Button 0 opens the dialer with that number without
   * placing a call, and button 1 opens an SMS view addressed to it.
   */
  @Override
  public void onOtherButtonClick(ActionSheet actionSheet,
      int otherButtonIndex) {
    Intent intent = new Intent();
    String[] phones = vcard.getPhone().split(",");
    switch (otherButtonIndex) {
    case 0:
      intent.setAction(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + phones[phoneIndex]));
      startActivity(intent);
      break;
    case 1:
      intent.setData(Uri.parse("smsto:" + phones[phoneIndex]));
      intent.setAction(Intent.ACTION_VIEW);
      startActivity(intent);
      break;
    default:
      break;
    }
  }

  /**
   * On a first, non-repeated back press, an open action sheet tagged "actionSheet" is dismissed.
   * Otherwise the activity finishes. Either way the key is consumed. Other keys go to the
   * superclass.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean _bool = false;
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("actionSheet");
      if (fragment != null) {
        ActionSheet as = (ActionSheet) fragment;
        as.dismiss();
        _bool = true;
      } else {
        finish();
        _bool = true;
      }
    } else {
      _bool = super.onKeyDown(keyCode, event);
    }
    return _bool;
  }

  /**
   * Each call installs a new listener that replaces the last. Returning true consumes every touch,
   * so the ScrollView cannot scroll while locked.
   */
  private void setScrollTouchLocked(final boolean isLocked) {
    userInfoScrollView.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        return isLocked;
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the hidden isPublicButton after the superclass teardown.
    isPublicButton.release();
  }
}
