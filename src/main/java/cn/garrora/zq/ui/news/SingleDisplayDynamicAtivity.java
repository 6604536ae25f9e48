/*
 * Shows one post in full, with its author, images, counts and action buttons in a list header, and
 * its comments in a pull-to-refresh list below. initDatas reads the post bean from the launching
 * intent, asks the server whether the user has praised it, and fills the header; it uses listView
 * and viewHolder, which initViews creates. Pulling down calls loadDynamic, which refreshes the
 * post's fields and then calls loadComments, and parseComments either replaces or extends the
 * comments list that the adapter displays. Collect, uncollect and praise results are recorded in
 * three id lists, which finishWithResult broadcasts under ACTION_BROAD_ACTIVITY.
 * PersonalActivityReceiver listens for that same action and applies matching ids to the button
 * states.
 */
package cn.garrora.zq.ui.news;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.adapter.NearAdViewPagerAdapter;
import cn.garrora.zq.adapter.CommentListAdapter2;
import cn.garrora.zq.helper.FriendsLoader;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.entity.FriendsBean;
import cn.garrora.zq.entity.PostStats;
import cn.garrora.zq.ui.base.CustomTitleActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.near.DynamicPhotoWallActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.ShareHelper;
import cn.garrora.zq.widget.CustomViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.widget.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 点开附近的动态
 */
public class SingleDisplayDynamicAtivity extends CustomTitleActivity implements View.OnClickListener {

	/**
	 * Inflated header layout holding the post itself; it is handed both to DynamicViewHolder for
	 * view lookups and to CommentListAdapter2, which shows it above the comments.
	 */
	private View headerView;
	/**
	 * The click and long-click handlers subtract 2 from an item position to get its index in
	 * comments, so the first two list positions are not comment rows.
	 */
	private PullToRefreshListView listView;
	/**
	 * Comment rows shared with commentAdapter: a pull-down reload clears and refills it, and a
	 * pull-up load appends to it.
	 */
	private List<AccountInfo> comments;
	private CommentListAdapter2 commentAdapter;
	/**
	 * Request parameters reused by every request method; each method builds a new instance and
	 * adds "sign" last, so the signature covers all fields already put.
	 */
	private AjaxParams params;
	private String currentUid;
	/**
	 * Target user of a reply, sent as "subuid" to the reply screen; "0" means a reply to the post
	 * itself rather than to a comment.
	 */
	private String replyToUid;
	private String replyToName;
	/**
	 * 1 lets the comment button open the reply screen and -1 blocks it while one is open;
	 * onActivityResult sets it back to 1. Because it is static, every instance of this activity
	 * shares it.
	 */
	private static int replyLocked = 1;

	/**
	 * Number of comments requested by a full reload. onActivityResult raises it to comments.size()
	 * + 1 after a new comment, and loadDynamic resets it to PAGE_SIZE once that reload is under
	 * way.
	 */
	private int commentLimit = PAGE_SIZE;
	/**
	 * The post shown, from the intent extra "bean"; server responses and friend lookups update it
	 * in place.
	 */
	private PostStats dynamicBean;
	private ActionSheet.ActionSheetListener actionSheetListener;
	private static final int PAGE_SIZE = 15;
	private PersonalActivityReceiver receiver;
	private DynamicViewHolder viewHolder;
	private YiDialogProxy dialogProxy;

	private final int EXIT_ANIM = 0;
	private final int EMPTY = 5;
	/**
	 * Request code for the reply screen. onActivityResult checks only the result code, against the
	 * literal 2, which equals COMMENT_RESULT.
	 */
	private final int COMMENT_CODE = 1;
	private final int COMMENT_RESULT = 2;
	private final int MSG_REFRESH = 3;
	private final int MSG_LOAD_MORE = 4;

	//后台数据是否点过赞:0（没有赞过);1（赞过）;-1（加载出现错误）
	private int praiseState;
	//是否收藏该条说说 ： 0（没有收藏）；1（收藏）；-1（网络访问出错）
	private int collectionState;
	
	/**
	 * Time of the last accepted share in whole seconds; 1 marks that nothing has been shared yet.
	 */
	private long lastShareTime;
	
	/**
	 * One action carries collect, uncollect and praise id lists in both directions: this screen
	 * sends on it when closing and receives on it while open.
	 */
	private static final String ACTION_BROAD_ACTIVITY = "BROAD_ACTIVITY";

	// 存放点过赞List
	private List<String> praisedIds;
	// 存放收藏idList
	private List<String> collectedIds;
	// 存放取消收藏的idList
	private List<String> uncollectedIds;

	// 加载模式 0新加载 1加载评论
	private int loadMode;

	/**
	 * Praise and collection states start at -1 (unknown). onClick ignores both buttons in that
	 * state until checkPraiseStatus or fillHeader sets 0 or 1.
	 */
	public SingleDisplayDynamicAtivity() {
		praiseState = -1;
		collectionState = -1;
		lastShareTime = 1;
		loadMode = 0;
		praisedIds = new ArrayList<String>();
		collectedIds = new ArrayList<String>();
		uncollectedIds = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_single_display_dynamic_ativity);
		super.onCreate(savedInstanceState);

		setTheme(R.style.ActionSheetStyleIOS7);

	}

	@Override
	public void onTitleBarLeftBtnClick(View view) {
		finishWithResult();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes through finishWithResult so the id lists are broadcast first. The method
		// returns false for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finishWithResult();
			return false;
		}
		return false;
	}

	/**
	 * The extra keys "codid", "hasPraiseList" and "did" are the keys PersonalActivityReceiver
	 * reads, so any registered receiver for this action learns what was collected, praised or
	 * uncollected on this screen.
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("codid", (Serializable) getCollectedIds());
		intent.putExtra("hasPraiseList", (Serializable) getPraisedIds());
		intent.putExtra("did", (Serializable) getUncollectedIds());
		intent.setAction(ACTION_BROAD_ACTIVITY);
		sendBroadcast(intent);

		finish();
	}

	@Override
	public void processHandlerMessage(Message msg) {

	}

	@Override
	protected void initViews() {
		setTitleBarLeftBtnText(getString(R.string.back));
		listView = (PullToRefreshListView) findViewById(R.id.singleDisplayDynamic_List);

		headerView = LayoutInflater.from(this).inflate(R.layout.activity_sub_single_display_dynamic_ativity, null);
		viewHolder = new DynamicViewHolder(headerView);

		initPullToRefresh();
		initActionSheet();
		initCommentClick();
		initCommentLongClick();
	}
	/**
	 * Copies the bean into the header views. It also resets replyToUid to "0", so a later reply
	 * targets the post unless a comment is chosen, and it sets collectionState from the bean.
	 */
	protected void fillHeader(){
		String username = "";
		if (dynamicBean.getRemarkName()!= null && dynamicBean.getRemarkName().length()>0) {
			username = dynamicBean.getRemarkName();
		}else if (dynamicBean.getNickname()!= null && dynamicBean.getNickname().length()>0) {
			username = dynamicBean.getNickname();
		}else if (dynamicBean.getZqCardId() != null) {
			username = dynamicBean.getZqCardId();
		}

		
		// Name priority is remark name, then nickname, then card id, with empty strings skipped;
		// if all are missing the name is empty. onResume repeats the same rule.
		viewHolder.nicknameText.setText(username);
				
		ImageLoader.getInstance().displayImage(OssStorage.getInstance(this).getAvatarUrl(dynamicBean.getPhoto()), viewHolder.avatarView);
		viewHolder.commentCountText.setText(getString(R.string.alle)+dynamicBean.getCommentCount()+getString(R.string.how_many_comment));
		viewHolder.contentText.setText(dynamicBean.getContent());// 动态内容
		// A createTime of 0 leaves the text unchanged; otherwise only the date part is shown, for
		// example 2015-03-08.
		if (dynamicBean.getCreateTime() != 0) {
			viewHolder.distanceText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date((long) dynamicBean.getCreateTime())));
		}
		
		// 回复对象ID赋值
		replyToUid = "0";
		viewHolder.praiseText.setText(dynamicBean.getPraiseCount() + getString(R.string.how_many_praise));

		if (dynamicBean.isChecked()) {
			viewHolder.realNameText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.realNameText.setVisibility(View.GONE);
		}

		if (dynamicBean.isVip()) {
			viewHolder.vipText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.vipText.setVisibility(View.GONE);
		}

		if (dynamicBean.isSigned()) {
			viewHolder.signText.setVisibility(View.VISIBLE);
		} else {
			viewHolder.signText.setVisibility(View.GONE);
		}

		// Recommend wins over welfare. Either badge hides the view count, and when neither applies
		// the view count is shown and the badge hidden.
		if (dynamicBean.getRecommend() == 1) {
			viewHolder.logoText.setVisibility(View.VISIBLE);
			viewHolder.logoText.setText(getResources().getString(R.string.recommend));
			viewHolder.logoText.setBackgroundResource(R.drawable.bg_dynamic_recommend_logo);
			viewHolder.seenText.setVisibility(View.GONE);
		} else if (dynamicBean.getWelfare() == 1) {
			viewHolder.logoText.setVisibility(View.VISIBLE);
			viewHolder.logoText.setText(getResources().getString(R.string.welfare));
			viewHolder.logoText.setBackgroundResource(R.drawable.bg_dynamic_welfare_logo);
			viewHolder.seenText.setVisibility(View.GONE);
		} else {
			// 浏览量超过1W就以X.X万显示
			if (dynamicBean.getViewCount() >= 10000) {
				// Counts of 10000 or more are shown in units of ten thousand with one decimal:
				// 12345 / 10000 = 1.2345, rounded half-up to 1.2.
				double viewCount = Double.valueOf(dynamicBean.getViewCount()) / 10000;
				BigDecimal b = new BigDecimal(viewCount);
				double backViewCount = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				viewHolder.seenText.setText(backViewCount + "万" + getResources().getString(R.string.have_seen));
			} else {
				viewHolder.seenText.setText(dynamicBean.getViewCount() + getResources().getString(R.string.have_seen));
			}

			viewHolder.seenText.setVisibility(View.VISIBLE);
			viewHolder.logoText.setVisibility(View.GONE);
		}
		// The collect button is only made visible here for other users' posts; the user's own
		// posts keep whatever visibility the layout gives it.
		if (!currentUid.equals(dynamicBean.getUid())) {// 非本人显示收藏按钮
			viewHolder.collectionButton.setVisibility(View.VISIBLE);
		} 
		
		// Syncing collectionState from the bean puts the collect button into a usable state (0 or
		// 1) after loadDynamic refills the header.
		if (dynamicBean.isCollected()) {
			collectionState = 1;
			viewHolder.collectionButton.setSelected(true);
		} else {
			collectionState = 0;
			viewHolder.collectionButton.setSelected(false);
		}
		
	}

	@Override
	protected void initDatas() {
		// The bean must be read first because every later step, including the praise check and
		// header fill, reads it.
		dynamicBean = (PostStats) getIntent().getSerializableExtra("bean");
		dialogProxy = new YiDialogProxy(this);
		comments = new ArrayList<AccountInfo>();
		currentUid = UserAccount.getCurrent(this).getUid();
		// Asynchronous, so praiseState stays -1 and the praise button does nothing until this
		// answer arrives.
		checkPraiseStatus();
		listView.setRefreshing();

		fillHeader();
		
		bindImages();
		// The adapter holds the same comments list that parseComments edits, so
		// notifyDataSetChanged is enough to show changes.
		commentAdapter = new CommentListAdapter2(this, comments, headerView);
		listView.setAdapter(commentAdapter);

		// 注册收藏删除点赞广播
		receiver = new PersonalActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BROAD_ACTIVITY);
		// Unregistered in onDestroy.
		this.registerReceiver(receiver, filter);
	}

	@Override
	public void onClick(View v) {
		Date date ;
		long time ;
		// The five header buttons that DynamicViewHolder registers all come here.
		switch (v.getId()) {
		case R.id.singleDisplayDynamic_circleImageView: // 跳转到个人详情界面
			Intent intent = new Intent(SingleDisplayDynamicAtivity.this, PersonalDetailsActivity.class);
			intent.putExtra("subuid", String.valueOf(dynamicBean.getUid()));
			startActivity(intent);
			break;
		case R.id.singleDisplayDynamic_praise: // 点赞
			// Praise goes ahead only when the server has said it is not yet praised (0); if
			// already praised (1) a toast is shown, and -1 does nothing.
			if (praiseState == 0) {
				handlePraise();
			} else if (praiseState == 1) {
				showToast(R.string.point_to_point);
			}
			break;
		case R.id.singleDisplayDynamic_comment: // 评论
			// The lock keeps repeated taps from opening several reply screens before a result
			// comes back.
			if (replyLocked == 1) {
				replyLocked = -1;
				Intent intent2 = new Intent(SingleDisplayDynamicAtivity.this, WithMeReplyActivity.class);
				replyToUid = "0";
				intent2.putExtra("subuid", replyToUid);
				intent2.putExtra("did", dynamicBean.getId());
				startActivityForResult(intent2, COMMENT_CODE);
			}

			break;
		case R.id.singleDisplayDynamic_collection: // 收藏
			// Setting -1 before the request makes taps during the request do nothing. Only a
			// successful response sets 0 or 1 again, so after a failure the button stays inert
			// until fillHeader or the receiver resets the state.
			if (collectionState == 0) {
				collectionState = -1;
				addCollection();
			} else if (collectionState == 1) {
				collectionState = -1;
				removeCollection();
			}
			break;
		case R.id.singleDisplayDynamic_share: {// 分享
			// Taps in the same second as the last accepted share are dropped: if the last share
			// was at second 500, a tap at 500 is ignored and one at 501 is accepted. The sentinel
			// 1 lets the first tap through.
			date = new Date();
			time = date.getTime()/1000;
			if((time-lastShareTime)<1 && lastShareTime  != 1)
				return;
			else
				lastShareTime = time;
			String url;
			try {
				// The uid and post id in the share link are passed through DesCipher.encrypt. Any
				// exception from building or sharing is printed and nothing is shared.
				url = "http://app.example/hs_zqweb/html/share_dynamic.html?uid=" + DesCipher.encrypt(dynamicBean.getUid()) + "&id=" + DesCipher.encrypt(dynamicBean.getId());
				
				// The first image, if any, is the share image; with no images or an empty list it
				// passes null.
				ShareHelper.getInstance(this).share(
						url,
						dynamicBean.getContent(), // 分享内容
						dynamicBean.getImages() == null ? null : (dynamicBean.getImages().size() > 0 ? dynamicBean.getImages().get(0) : null), // 分享图片
						ShareType.SHARE_NEWS_DYNAMIC, // 分享的对象
						dynamicBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 取消收藏
	 */
	private void removeCollection() {
		// Unlike the other requests, this endpoint reports success with error "-2" instead of "1".
		params = new AjaxParams();
		params.put("uid", currentUid);
		params.put("did", dynamicBean.getId());
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));

		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/collection/delcollection.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					if (t != null) {
						JSONObject jsonObject = new JSONObject(t.toString());
						final String error = jsonObject.getString("error");
						// Success updates the bean, the state and the button together so they stay
						// consistent.
						if (error.equals("-2")) {
							// 取消收藏后，前段说说数据和收藏状态要改变
							dynamicBean.setCollected(false);
							collectionState = 0;
							viewHolder.collectionButton.setSelected(false);

							// 更新收藏ID数据
							List<String> newcollectedIds = collectedIds;
							Iterator<String> iterator = newcollectedIds.iterator();
							while (iterator.hasNext()) {
								if (iterator.next().equals(dynamicBean.getId())) {
									iterator.remove();
								}
							}
							uncollectedIds.add(dynamicBean.getId());
							showToast(R.string.mail_delete_collect_succeed);
						} else {
							showToast(R.string.mail_delete_collect_fail);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
			}
		});
	}

	private void initPullToRefresh() {
		// Both directions are enabled: pull-down reloads the post and the first page of comments,
		// and pull-up loads more comments. loadMode tells loadDynamic and parseComments which one
		// is running when the response arrives.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载动态
				loadMode = 0;
				loadDynamic();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载评论
				loadMode = 1;
				loadDynamic();

			}
		});
	}

	/**
	 * 长按删除评论(评论的发给自己的或者是自己发的）
	 */
	private void initCommentLongClick() {
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				// The post's author may delete any comment, and other users only their own.
				// position - 2 turns the list position into an index in comments.
				if (dynamicBean.getUid().equals(currentUid) || comments.get(position - 2).getUid().equals(currentUid)) {
					showMsgDialog(getString(R.string.delete_comment), "", getString(R.string.cancel), getString(R.string.str_ok), new View.OnClickListener() {

						/** 取消 **/
						@Override
						public void onClick(View v) {
						}
					}, new View.OnClickListener() {

						/** 确定 **/
						@Override
						public void onClick(View v) {
							deleteComment(position - 2);
						}
					});
				}
				return false;
			}
		});
	}

	// 回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the reply screen means a comment was posted.
		if (resultCode == 2) {
			// Asking for one more than is shown keeps the same rows visible and adds the new one:
			// with 15 shown, the reload requests 16 from offset 0.
			commentLimit = comments.size() + 1;
			loadMode = 0;
			loadDynamic();
		}
		// Unlocks the comment button whatever the result, including cancel.
		replyLocked = 1;
	}

	/**
	 * ActionSheetDialog
	 */
	private void initActionSheet() {
		// ActionSheetDialog
		actionSheetListener = new ActionSheet.ActionSheetListener() {

			@Override
			public void onOtherButtonClick(ActionSheet actionSheet, int index) {
				// Index 0 is the only extra button, "reply". The target in replyToUid was set by
				// the item click that opened the sheet.
				if (index == 0) {
					Intent actionSheetIntent = new Intent(SingleDisplayDynamicAtivity.this, WithMeReplyActivity.class);
					actionSheetIntent.putExtra("subuid", replyToUid);
					actionSheetIntent.putExtra("did", dynamicBean.getId());
					startActivityForResult(actionSheetIntent, COMMENT_CODE);

				}
			}

			@Override
			public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
			}
		};
	}

	/**
	 * 单击回复跳转到回复者发表评论界面
	 */
	private void initCommentClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String uid = UserAccount.getCurrent(SingleDisplayDynamicAtivity.this).getUid();
				// Tapping someone else's comment sets the reply target and opens the reply sheet;
				// tapping one's own comment does nothing.
				if (!comments.get(position - 2).getUid().equals(uid)) {
					replyToUid = comments.get(position - 2).getUid();
					replyToName = comments.get(position - 2).getNickname();
					ActionSheet.createBuilder(SingleDisplayDynamicAtivity.this, getSupportFragmentManager()).setCancelButtonTitle(getString(R.string.cancel))
							.setOtherButtonTitles(new String[] { getString(R.string.reply) }).setCancelableOnTouchOutside(true).setListener(actionSheetListener).show();
				}
			}
		});
	}

	/**
	 * With more than one image the pager loops: it holds n + 2 pages, a copy of the last image,
	 * the n images, then a copy of the first. For n = 3 the pages are [img2, img0, img1, img2,
	 * img0], and the pager starts on page 1.
	 */
	private void bindImages() {
		if (dynamicBean.getImages() != null) {
			List<View> views = new ArrayList<View>();
			for (String url : dynamicBean.getImages()) {
				ImageView iv = new ImageView(this);
				ImageLoader.getInstance().displayImage(OssStorage.getInstance(this).getDiaryUrl(url), iv);
				views.add(iv);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SingleDisplayDynamicAtivity.this, DynamicPhotoWallActivity.class);
						intent.putExtra("urlList", (Serializable) dynamicBean.getImages());
						// Converts a pager page back to an image index: page 1 is image 0. Page 0
						// is only reached with one image, where it is image 0 itself.
						int pos = viewHolder.viewPager.getCurrentItem();
						intent.putExtra("position", pos > 0 ? pos - 1 : pos);
						startActivity(intent);
					}
				});

			}
			// The wrap copies are added only for two or more images; a single image gets one page
			// and no dots.
			if (dynamicBean.getImages().size() > 1) {
				ImageView lastIv = new ImageView(this);
				lastIv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(OssStorage.getInstance(this).getDiaryUrl(dynamicBean.getImages().get(dynamicBean.getImages().size() - 1)), lastIv);
				views.add(0, lastIv);
				ImageView firstIv = new ImageView(this);
				firstIv.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(OssStorage.getInstance(this).getDiaryUrl(dynamicBean.getImages().get(0)), firstIv);
				views.add(firstIv);
			}

			NearAdViewPagerAdapter mAdapter = new NearAdViewPagerAdapter(views);
			viewHolder.viewPager.setAdapter(mAdapter);

			int[] screenSize = getScreenSize(this);
			// The pager is a square whose side is the screen width in pixels.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenSize[0], screenSize[0]);
			viewHolder.viewPager.setLayoutParams(params);

			final List<View> points = new ArrayList<View>();
			int pad = (int) getResources().getDimension(R.dimen.space2);
			// One dot per real image, with the first selected to match the start page 1; dots are
			// not created for a single image.
			if (dynamicBean.getImages().size() > 1) {
				viewHolder.viewPager.setCurrentItem(1);
				for (int i = 0; i < dynamicBean.getImages().size(); i++) {
					ImageView point = new ImageView(this);
					point.setPadding(pad, pad * 2, pad, 0);
					point.setImageResource(R.drawable.bg_viewpager_point);
					if (i == 0) {
						point.setSelected(true);
					}
					points.add(point);
					viewHolder.pointLayout.addView(point);
				}
			}

			viewHolder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
					// When a scroll settles on a wrap copy, the pager jumps without animation to
					// the real page: page 0 goes to page n and page n + 1 goes to page 1. With no
					// dots (one image) it never jumps.
					if (arg0 == ViewPager.SCROLL_STATE_IDLE && points.size() > 0) {
						if (viewHolder.viewPager.getCurrentItem() == 0) {
							viewHolder.viewPager.setCurrentItem(dynamicBean.getImages().size(), false);
						} else if (viewHolder.viewPager.getCurrentItem() == dynamicBean.getImages().size() + 1) {
							viewHolder.viewPager.setCurrentItem(1, false);
						}
					}
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// On a wrap page the dot of the image that copy shows is lit: page 0 lights
					// the last dot and page n + 1 lights dot 0. Otherwise page p lights dot p - 1.
					if (position == 0 || position == points.size() + 1) {
						int index = 0;
						if (position == 0) {
							index = points.size() - 1;
						}
						for (int i = 0; i < points.size(); i++) {
							if (i == index) {
								points.get(i).setSelected(true);
							} else {
								points.get(i).setSelected(false);
							}
						}
					} else {
						for (int i = 0; i < points.size(); i++) {
							if (position == i + 1) {
								points.get(i).setSelected(true);
							} else {
								points.get(i).setSelected(false);
							}
						}
					}
				}
			});

		}
	}

	@Override
	protected void onResume() {
		// On every resume it looks up the author's friend record and refreshes the avatar, card id
		// and nickname in the bean and the header.
		FriendsLoader loader = FriendsLoader.getInstance();
		loader.loadById(this, dynamicBean.getUid(), true, new FriendsLoader.FriendsCallback() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}

			@Override
			public void onCallLocalFriendBean(FriendsBean friend) {
				dynamicBean.setPhoto(friend.getFaceurl());
				dynamicBean.setZqCardId(friend.getZqcardid());
				dynamicBean.setNickname(friend.displayName());
				commentAdapter.notifyDataSetChanged();
				//设置名字-优先是好友备注名称
				String username = "";
				// Same name priority as fillHeader, so a friend lookup never overrides a remark
				// name.
				if (dynamicBean.getRemarkName()!= null && dynamicBean.getRemarkName().length()>0) {
					username = dynamicBean.getRemarkName();
				}else if (dynamicBean.getNickname()!= null && dynamicBean.getNickname().length()>0) {
					username = dynamicBean.getNickname();
				}else if (dynamicBean.getZqCardId() != null) {
					username = dynamicBean.getZqCardId();
				}
				viewHolder.nicknameText.setText(username);
				ImageLoader.getInstance().displayImage(OssStorage.getInstance(SingleDisplayDynamicAtivity.this).getAvatarUrl(dynamicBean.getPhoto()), viewHolder.avatarView);
			}
		});
		super.onResume();
	}

	// 获取屏幕宽高
	private int[] getScreenSize(Context context) {
		// Returns {width, height} in pixels; bindImages uses only the width.
		WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		int height = outMetrics.heightPixels;
		return new int[] { width, height };
	}

	/**
	 * 加载动态
	 */
	private void loadDynamic() {
		// Fetches the post's current fields by id. It then chains into loadComments, or ends the
		// refresh on a non-"1" error code or a JSON or date parse error.
		params = new AjaxParams();
		params.put("uid", currentUid);
		params.put("id", dynamicBean.getId());
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));

		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/userdynamic/getdynamicbyid.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					if (t != null) {
						JSONObject jsonObject = new JSONObject(t.toString());
						final String error = jsonObject.getString("error");
						if (error.equals("1")) {
							JSONArray jsonArrays = jsonObject.getJSONArray("neardynamic");

							// An empty result means the post is gone: the handler gets EXIT_ANIM
							// for welfare posts or EMPTY otherwise, a toast explains it, and the
							// screen finishes.
							if (jsonArrays.length() < 1) {
								// 公共的数据读不到的处理
								if (dynamicBean.getWelfare() == 1) {
									getHandler().sendEmptyMessage(EXIT_ANIM);
									showToast(R.string.public_not_exist);
								} else {
									getHandler().sendEmptyMessage(EMPTY);
									showToast(R.string.does_not_exist);
								}
								finish();
							}

							JSONObject obj = jsonArrays.getJSONObject(0);
							dynamicBean.setPraiseCount(Integer.parseInt(obj.getString("praisenum")));
							// The server sends flags as the strings "0" and "1"; "0" maps to false
							// and anything else to true.
							if (obj.getString("ischeck").equals("0")) {
								dynamicBean.setChecked(false);// 没认证
							} else {
								dynamicBean.setChecked(true);
							}
							
							if (obj.getString("isvip").equals("0")) {
								dynamicBean.setVip(false);//非vip
							} else {
								dynamicBean.setVip(true);
							}
							
							if (obj.getString("issign").equals("0")) {
								dynamicBean.setSigned(false);//未签约
							} else {
								dynamicBean.setSigned(true);
							}
							
							// These two flags are stored as counts of 0 or 1 in likeCount and
							// fansCount, and "isrecommend" is parsed into followCount.
							if (obj.getString("isfancy").equals("1")) {
								dynamicBean.setLikeCount(1);
							} else {
								dynamicBean.setLikeCount(0);
							}
							
							if (obj.getString("isradio").equals("1")) {
								dynamicBean.setFansCount(1);
							} else {
								dynamicBean.setFansCount(0);
							}
							dynamicBean.setTitle(obj.getString("title"));
							// A ctime that does not match this pattern throws ParseException,
							// which is caught below and ends the refresh.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date thistime = formatter.parse(obj.getString("ctime"));
							dynamicBean.setTimestamp(thistime.getTime());
							dynamicBean.setFollowCount(Integer.parseInt(obj.getString("isrecommend")));
							dynamicBean.setPhoto(obj.getString("photo"));// 头像
							dynamicBean.setViewCount(Integer.parseInt(obj.getString("viewcount")));// 查看次数
							dynamicBean.setNote(obj.getString("note"));// 动态描述
							dynamicBean.setNickname(obj.getString("nickname"));// 发表该条动态的用户昵称
							dynamicBean.setUid(obj.getString("uid"));
							
							// The title is "mine" wording for the user's own post. For others it
							// is the remark name if present, otherwise the nickname, followed by a
							// suffix; welfare posts use the "common" variant either way.
							if (!TextUtils.isEmpty(dynamicBean.getRemarkName())) {
								if (UserAccount.getCurrent(SingleDisplayDynamicAtivity.this).getUid().equals(dynamicBean.getUid())) {
									if (dynamicBean.getWelfare() == 1) {
										setTitle(getString(R.string.single_mine_common));
									} else {
										setTitle(getString(R.string.single_mine_dynamic));
									}
								} else {
									if (dynamicBean.getWelfare() == 1) {
										setTitle(dynamicBean.getRemarkName()+getString(R.string.single_other_common));
									} else {
										setTitle(dynamicBean.getRemarkName()+getString(R.string.single_other_dynamic));
									}
								}
							} else {
								if (UserAccount.getCurrent(SingleDisplayDynamicAtivity.this).getUid().equals(dynamicBean.getUid())) {
									if (dynamicBean.getWelfare() == 1) {
									setTitle(getString(R.string.single_mine_common));
								} else {
									setTitle(getString(R.string.single_mine_dynamic));
									}
								} else {
									if (dynamicBean.getWelfare() == 1) {
										setTitle(dynamicBean.getNickname()+ getString(R.string.single_other_common));
									} else {
										setTitle(dynamicBean.getNickname()+ getString(R.string.single_other_dynamic));
									}

								}
							}
							// In load-more mode the stored count is not updated and count becomes
							// the comment offset. If the server has more comments than are shown,
							// the offset moves by the number added since the last full load:
							// stored 20, shown 15, server 22 gives 15 + 22 - 20 = 17. Otherwise
							// the offset is the server count.
							int count = dynamicBean.getCommentCount();// 评论数量
							if (loadMode == 0) {
								dynamicBean.setCommentCount(Integer.parseInt(obj.getString("commentcount")));
							} else {
								if (Integer.parseInt(obj.getString("commentcount")) > comments.size()) {
									count = comments.size() + Integer.parseInt(obj.getString("commentcount")) - count;
								} else {
									count = Integer.parseInt(obj.getString("commentcount"));
								}

							}
							if (obj.getString("iscollection").equals("1")) {
								dynamicBean.setCollected(true);
							} else {
								dynamicBean.setCollected(false);
							}
							// A full reload always asks for offset 0. With the default limit the
							// whole header is refilled; after a new comment the limit is put back
							// to PAGE_SIZE and only the comment count text is updated.
							if (loadMode == 0) {
								loadComments(commentLimit, 0);
								if (commentLimit == PAGE_SIZE) {
									fillHeader();
								} else {
									commentLimit = PAGE_SIZE;
									viewHolder.commentCountText.setText(getString(R.string.alle)+dynamicBean.getCommentCount()+getString(R.string.how_many_comment));
									
								}
							} else {
								loadComments(commentLimit, count);
							}

						} else {
							// Non-success codes only end the refresh indicator; the shown data
							// stays as it was.
							listView.onRefreshComplete();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listView.onRefreshComplete();
				} catch (ParseException e) {
					e.printStackTrace();
					listView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onRefreshComplete();
				showToast(getString(R.string.no_network));
			}
		});
	}

	/**
	 * 加载评论
	 */
	private void loadComments(int limit, int offset) {
		// The signature flag here is false, unlike the other requests, which pass true.
		params = new AjaxParams();
		params.put("uid", currentUid);
		params.put("did", dynamicBean.getId());
		params.put("limit", String.valueOf(limit));
		params.put("offset", String.valueOf(offset));
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, false));

		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/userdynamic/getdcomment.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					if (t != null) {
						JSONObject jsonObject = new JSONObject(t.toString());
						final String error = jsonObject.getString("error");
						// The refresh indicator ends after any parsed response, success or not; a
						// JSONException skips that.
						if (error.equals("1")) {
							parseComments(jsonObject);
							commentAdapter.notifyDataSetChanged();
						} else {
							showToast(R.string.failed_to_load);
						}
						listView.onRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.onRefreshComplete();
				showToast(getString(R.string.no_network));
			}
		});
	}

	/**
	 * Merges a page of comments into comments according to loadMode. Nothing happens if
	 * "dcommentinfo" is missing.
	 */
	private void parseComments(JSONObject jsonObject) {
		JSONArray jsonArray;
		try {
			jsonArray = jsonObject.getJSONArray("dcommentinfo");
			// 读取新数据
			int dataCount = jsonArray.length();
			JSONObject obj;
			int j = 0;
			int lastIndex = comments.size() - 1;
			// j is still 0 here, so this checks for an empty page in load-more mode: a toast is
			// shown and the list is kept.
			if (loadMode == 1 && (dataCount == 0 || j >= dataCount)) {
				// 加载更多，但是没有更多内容
				showToast(R.string.no_more_data);
			} else {
				// A full reload replaces the list, so comments deleted elsewhere disappear.
				if (loadMode == 0) {
					// 下拉刷新，直接清空list
					comments.clear();
				} else {
					// 避免上拉时重复
					if (lastIndex >= 0) {
						// Overlap check for load-more: the id of the last shown comment is looked
						// up in the new page, and appending starts just after it. Last id c15 with
						// page [c14, c15, c16] stops at j = 1, then j = 2, so only c16 is added.
						for (j = 0; j < dataCount; j++) {
							obj = jsonArray.getJSONObject(j);
							if (comments.get(lastIndex).getId().equals(obj.getString("id"))) {
								break;
							}
						}
						// If the last shown id is not in the page, the whole page is appended.
						if (j >= dataCount) {// 一个都没匹配上
							j = 0;
						} else {
							j++;
						}
					}
				}
				// If a date in the middle of the page fails to parse, the loop stops there and the
				// rows already appended stay in the list.
				for (; j < dataCount; j++) {
					obj = jsonArray.getJSONObject(j);
					AccountInfo commentBean = new AccountInfo();
					commentBean.setUid(obj.getString("uid"));// 评论用户UID
					commentBean.setId(obj.getString("id"));// 评论对应的ID号
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date curDate = formatter.parse(obj.getString("thistime"));
					Date date = formatter.parse(obj.getString("ctime"));
					// Age is the server's "thistime" minus "ctime", both parsed with the same
					// pattern, so it depends only on the server clock; it is stored in seconds.
					long diff = curDate.getTime() - date.getTime();
					commentBean.setTimeDiff(diff / 1000);// 评论时间
					commentBean.setContent(obj.getString("content"));// 评论内容
					commentBean.setNickname(obj.getString("nickname")); // 评论人昵称
					commentBean.setPhoto(obj.getString("photo"));
					commentBean.setSubNickname(obj.getString("subnickname"));// 回复 人昵称
					comments.add(commentBean);
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void installListeners() {
	}

	@Override
	protected void uninstallListeners() {
	}

	/**
	 * 获取点赞的状态
	 */
	private void checkPraiseStatus() {
		// Sets praiseState from the server; on failure it stays -1 and the praise button does
		// nothing.
		params = new AjaxParams();
		params.put("did", dynamicBean.getId());
		params.put("uid", currentUid);
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));
		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/userdynamic/checkpraise.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if (t != null) {
					try {
						JSONObject object = new JSONObject(t.toString());
						final String error = object.getString("error");
						// Here "1" means not yet praised (state 0); any other code counts as
						// already praised (state 1).
						if (error.equals("1")) {
							viewHolder.praiseButton.setBackgroundResource(R.drawable.icon_praise_normal);
							praiseState = 0;
						} else {
							viewHolder.praiseButton.setBackgroundResource(R.drawable.icon_praise_tip);
							praiseState = 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
			}
		});
	}

	/**
	 * 删除评论
	 * 
	 * @param position
	 */
	private void deleteComment(final int position) {
		// position is already an index in comments, adjusted by the long-click handler. The row is
		// removed by that index once the server reports success.
		params = new AjaxParams();
		params.put("uid", currentUid);
		params.put("id", comments.get(position).getId());
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));
		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/dcomment/deletedcomment.jsp", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				if (t != null) {
					try {
						JSONObject obj = new JSONObject(t.toString());
						final String error = obj.getString("error");
						if (error.equals("1")) {
							// The count shown in the header is lowered locally instead of being
							// reloaded.
							comments.remove(position);
							dynamicBean.setCommentCount(dynamicBean.getCommentCount() - 1);
							viewHolder.commentCountText.setText(getString(R.string.alle)+dynamicBean.getCommentCount()+getString(R.string.how_many_comment));
							commentAdapter.notifyDataSetChanged();
							showToast(getString(R.string.mail_delete_succeed));
						} else {
							showToast(getString(R.string.mail_delete_failure));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
			}

		});
	}

	// 添加收藏
	private void addCollection() {
		// Mirror of removeCollection, but success here is error "1".
		params = new AjaxParams();
		params.put("uid", currentUid);
		params.put("did", dynamicBean.getId());
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));

		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/collection/addcollection.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					if (t != null) {
						JSONObject jsonObject = new JSONObject(t.toString());
						final String error = jsonObject.getString("error");
						if (error.equals("1")) {
							// 收藏后，前段说说数据和收藏状态要改变
							dynamicBean.setCollected(true);
							collectionState = 1;
							viewHolder.collectionButton.setSelected(true);

							// 更新收藏ID数据
							List<String> newuncollectedIds = uncollectedIds;
							Iterator<String> iterator = newuncollectedIds.iterator();
							while (iterator.hasNext()) {
								if (iterator.next().equals(dynamicBean.getId())) {
									iterator.remove();
								}
							}
							collectedIds.add(dynamicBean.getId());
							showToast(R.string.collection_success);

						} else {
							showToast(R.string.collection_failure);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
			}
		});
	}

	/**
	 * 动态点赞
	 */
	private void praiseDynamic() {
		// Sends the praise and, on success, updates the count locally and shows a short cost
		// dialog.
		params = new AjaxParams();
		params.put("did", dynamicBean.getId());
		params.put("uid", currentUid);
		params.put("subuid", dynamicBean.getUid());
		params.put("pversion", DeviceInfo.loginType);
		params.put("sign", RequestSigner.sign(this, params, true));

		FinalHttp http = new FinalHttp();
		http.get("http://app.example/hs_zqserver/userdynamic/userpraise.jsp", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				if (t != null) {
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						String error = jsonObject.getString("error");
						// Only the first element of "praise" is read; a missing array or element
						// throws JSONException, which is caught below with no UI change.
						if (error.equals("1")) {
							JSONObject ob = jsonObject.getJSONArray("praise").getJSONObject(0);

							viewHolder.praiseButton.setBackgroundResource(R.drawable.icon_praise_tip);
							dynamicBean.setPraiseCount(dynamicBean.getPraiseCount() + 1);
							praiseState = 1;
							viewHolder.praiseText.setText(dynamicBean.getPraiseCount() + getString(R.string.how_many_praise));

							// The cost is read from "zqmoney" only when "vresult" is non-empty;
							// otherwise the dialog shows -0.
							int zqMoney = 0;
							if (!TextUtils.isEmpty(ob.getString("vresult"))) {
								ob.getString("vresult");
								zqMoney = Integer.valueOf(ob.getString("zqmoney"));
							}

							// The first-praise flag is cleared only after a successful praise, so
							// handlePraise keeps showing its tip while earlier attempts were
							// cancelled or failed.
							SharedPreferences preferences = getSharedPreferences("NearDynamic", Context.MODE_PRIVATE);
							boolean isFristPraise = preferences.getBoolean("isFirstPraise", true);
							if (isFristPraise) {
								SharedPreferences.Editor editor = getSharedPreferences("NearDynamic", MODE_PRIVATE).edit();
								editor.putBoolean("isFirstPraise", false);
								editor.commit();
							}
							// 弹出提示框
							final AlertDialog dialog = new AlertDialog.Builder(SingleDisplayDynamicAtivity.this).create();
							dialog.show();
							LinearLayout.LayoutParams imgParams = null;
							LinearLayout.LayoutParams txtParams = null;

							LinearLayout layout = new LinearLayout(SingleDisplayDynamicAtivity.this);
							layout.setBackgroundResource(R.drawable.shape_white_btn);
							layout.setOrientation(LinearLayout.VERTICAL);
							layout.setGravity(Gravity.CENTER_HORIZONTAL);
							int padding = (int) getResources().getDimension(R.dimen.space30);
							layout.setPadding(padding, padding, padding, padding);

							ImageView imgV = new ImageView(SingleDisplayDynamicAtivity.this);
							imgV.setBackgroundResource(R.drawable.icon_praise_tip);
							imgParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.space80), (int) getResources().getDimension(R.dimen.space70));
							imgV.setLayoutParams(imgParams);
							final TextView txtV = new TextView(SingleDisplayDynamicAtivity.this);
							txtV.setGravity(Gravity.CENTER);
							txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							txtV.setLayoutParams(txtParams);
							txtV.setText("-" + zqMoney + getResources().getString(R.string.zqmoney));
							txtV.setTextColor(getResources().getColor(R.color.text_black));
							txtV.setPadding(0, (int) getResources().getDimension(R.dimen.space20), 0, 0);

							layout.addView(imgV);
							layout.addView(txtV);
							dialog.getWindow().setContentView(layout);
							// After the dialog timer is posted, the post id is added to praisedIds
							// for the closing broadcast.
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									dialog.cancel();
								}
							}, 1000);

							// 更新ID
							praisedIds.add(dynamicBean.getId());

						} else {
							showToast(R.string.point_like_failed);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				showToast(getString(R.string.no_network));
			}

		});
	}

	/**
	 * 点赞操作，第一次弹窗
	 */
	private void handlePraise() {
		// The preference defaults to true, so a fresh install counts as the first praise.
		SharedPreferences preferences = getSharedPreferences("NearDynamic", MODE_PRIVATE);
		boolean isFristPraise = preferences.getBoolean("isFirstPraise", true);
		// The first time, a confirmation dialog explains the praise; praiseDynamic runs only if it
		// is confirmed.
		if (isFristPraise) {
			dialogProxy.hideMsgDialogTitle();
			dialogProxy.setMsgDialogDetailMsg(R.string.firstpraisetips);
			dialogProxy.setMsgDialogBtnLeftText(R.string.cancel_praise);
			dialogProxy.setMsgDialogBtnRightText(R.string.confirm);
			dialogProxy.setMsgDilaogBtnRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogProxy.cancelMsgDialog();
					praiseDynamic();

				}
			});
			dialogProxy.showMsgDialog();
		} else {
			praiseDynamic();
		}
	}

	/**
	 * These getters return the live lists used in the closing broadcast, not copies.
	 */
	public List<String> getPraisedIds() {
		return praisedIds;
	}

	public List<String> getCollectedIds() {
		return collectedIds;
	}

	public List<String> getUncollectedIds() {
		return uncollectedIds;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initDatas.
		unregisterReceiver(receiver);
	}

	/**
	 * 广播接收器，接收最新收藏和点赞Id
	 */
	public class PersonalActivityReceiver extends BroadcastReceiver {

		/**
		 * Each extra is handled only if present, and only a matching post id changes state.
		 * "codid" is applied before "did", so if both lists contain this post it ends up
		 * uncollected.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// A matching id in the collected list marks the post collected.
			if (intent.hasExtra("codid")) {
				List<String> codids = (List<String>) intent.getSerializableExtra("codid");
				boolean isfinish = false;
				for (String codid : codids) {
					if (dynamicBean.getId().equals(codid)) {
						isfinish = true;
						break;
					}
				}
				if (isfinish) {
					// 改变状态
					dynamicBean.setCollected(true);
					collectionState = 1;
					viewHolder.collectionButton.setSelected(true);
				}

			}
			// A matching id in the uncollected list marks it not collected.
			if (intent.hasExtra("did")) {
				List<String> ids = (List<String>) intent.getSerializableExtra("did");
				boolean isfinish = false;
				for (String str : ids) {
					if (dynamicBean.getId().equals(str)) {
						isfinish = true;
						break;
					}
				}
				if (isfinish) {
					// 改变状态
					dynamicBean.setCollected(false);
					collectionState = 0;
					viewHolder.collectionButton.setSelected(false);
				}

			}
			// Praise can only be turned on here; no list is read that would clear it.
			if (intent.hasExtra("hasPraiseList")) {
				List<String> types = (List<String>) intent.getSerializableExtra("hasPraiseList");
				for (String str : types) {
					if (dynamicBean.getId().equals(str)) {
						// 改变状态
						viewHolder.praiseButton.setBackgroundResource(R.drawable.icon_praise_tip);
						praiseState = 1;
						break;
					}
				}
			}
		}
	}

	/**
	 * Looks up the header views once and routes the header button taps to the activity's onClick.
	 */
	private class DynamicViewHolder {

		private TextView signText;
		private TextView vipText;
		private TextView realNameText;
		private TextView distanceText;
		private LinearLayout contentLayout;
		private ImageView avatarView;
		private TextView nameText;
		private TextView nicknameText;// 用户昵称
		private TextView contentText;
		private CustomViewPager viewPager;
		private LinearLayout pointLayout;
		private ImageButton praiseButton;
		private TextView seenText;
		private ImageButton shareButton;
		private TextView praiseText;
		private ImageView commentButton;
		private ImageButton collectionButton;
		private TextView logoText;
		private TextView commentCountText;

		public DynamicViewHolder(View headerView) {
			signText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_signText);
			vipText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_vipText);
			realNameText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_realNameText);
			distanceText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_distanceText);
			contentLayout = (LinearLayout) headerView.findViewById(R.id.singleDisplayDynamic_LinearLayout);
			avatarView = (ImageView) headerView.findViewById(R.id.singleDisplayDynamic_circleImageView);
			nameText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_nameText);
			// nameText and nicknameText are found by the same id, so they refer to one view;
			// fillHeader and onResume write through nicknameText.
			nicknameText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_nameText);
			contentText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_contentText);
			viewPager = (CustomViewPager) headerView.findViewById(R.id.singleDisplayDynamic_ui_viewPager);
			pointLayout = (LinearLayout) headerView.findViewById(R.id.singleDisplayDynamic_point);
			praiseButton = (ImageButton) headerView.findViewById(R.id.singleDisplayDynamic_praise);
			seenText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_seenText);
			shareButton = (ImageButton) headerView.findViewById(R.id.singleDisplayDynamic_share);
			praiseText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_praiseText);
			commentButton = (ImageButton) headerView.findViewById(R.id.singleDisplayDynamic_comment);
			collectionButton = (ImageButton) headerView.findViewById(R.id.singleDisplayDynamic_collection);
			logoText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_logoText);
			commentCountText = (TextView) headerView.findViewById(R.id.singleDisplayDynamic_commentCountText);

			// These five registrations are the only source of the ids handled in onClick's switch.
			collectionButton.setOnClickListener(SingleDisplayDynamicAtivity.this);
			avatarView.setOnClickListener(SingleDisplayDynamicAtivity.this);
			praiseButton.setOnClickListener(SingleDisplayDynamicAtivity.this);
			shareButton.setOnClickListener(SingleDisplayDynamicAtivity.this);
			commentButton.setOnClickListener(SingleDisplayDynamicAtivity.this);
		}
	}

}
