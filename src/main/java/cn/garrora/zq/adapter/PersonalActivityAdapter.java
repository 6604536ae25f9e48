/*
 * Binds a list of Feed posts to reusable row views and turns taps in each row into server calls
 * whose results update both the row and the Feed objects in place. getView reuses a ViewHolder
 * stored in the row's tag, and bindStatus then bindItem fill it. What a row shows and which
 * activity it talks to depend on listType: 1 and 3 belong to a MyTrendsActivity with delete or
 * uncollect controls, and other values belong to a PersonalDetailsActivity. Praise, collect,
 * uncollect and delete requests send signed parameters. Their outcomes are reported through the
 * two optional listeners as small integer codes.
 */
package cn.garrora.zq.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garrora.zq.R;
import cn.garrora.zq.common.AppConfig;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.dialog.LoadingDialog;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.entity.Feed;
import cn.garrora.zq.fragment.mail.MyActivityFragment;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.base.BaseActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.mine.MyTrendsActivity;
import cn.garrora.zq.ui.near.DynamicCommentActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.ShareHelper;
import cn.garrora.zq.widget.CustomViewPager;

import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.ui.YiBaseActivity;
import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivityAdapter extends BaseAdapter {

	private Activity activity;

	private LayoutInflater inflater;

	private List<Feed> dynamics;

	/**
	 * Receives onItemStateChanged(feedId, code) with 1 after a praise, 2 after a collect and 3
	 * after an uncollect; null means no callback is made.
	 */
	private MyActivityFragment.ItemStateListener activityListener;

	/**
	 * Receives onItemAdded(feedId, code) with 1 after a praise, 2 after a collection is deleted
	 * and 3 after a post is deleted; null means no callback is made.
	 */
	private MyTrendsActivity.TypedItemListener trendsListener;

	/**
	 * The signed-in user's uid, or the tourist uid from AppConfig when there is no account; it is
	 * used only to hide the collect button on the user's own posts.
	 */
	private String myUid;

	/**
	 * Read once in the constructor, so a login that happens later is not seen by this adapter;
	 * every login-gated click checks this flag.
	 */
	private boolean isLoggedIn;

	private UserAccount userManager;

	/**
	 * Built once per adapter and reused by checkAndPraise for the first-praise tip dialog.
	 */
	private YiDialogProxy dialogProxy;

	/**
	 * Set only when listType is neither 1 nor 3; otherwise it stays null and trendsActivity is
	 * used.
	 */
	private PersonalDetailsActivity personalActivity;

	private MyTrendsActivity trendsActivity;

	//是我的活动还是推荐动态
	private int listType;

	public void setActivityListener(MyActivityFragment.ItemStateListener activityListener) {
		this.activityListener = activityListener;
	}

	public void setTrendsListener(MyTrendsActivity.TypedItemListener trendsListener) {
		this.trendsListener = trendsListener;
	}

	/**
	 * The list is kept by reference, not copied, so the deleteDynamic and deleteCollection
	 * removals also change the caller's list.
	 */
	public PersonalActivityAdapter(Activity activity, List<Feed> dynamics,
			int listType) {

		this.activity = activity;

		this.dynamics = dynamics;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.listType = listType;

		// The activity is cast according to listType, so callers must pass a MyTrendsActivity for
		// types 1 and 3 and a PersonalDetailsActivity for any other type; otherwise the cast
		// throws ClassCastException.
		if (this.listType == 1
				|| this.listType == 3) {
			trendsActivity = (MyTrendsActivity) activity;
		} else {
			personalActivity = (PersonalDetailsActivity) activity;
		}

		// With no current account the tourist uid is used and isLoggedIn is forced false, so
		// praise, comment and collect clicks show the logged-out toast.
		userManager = UserAccount.getCurrent(activity);

		if (userManager != null) {
			myUid = userManager.getUid();

			isLoggedIn = UserAccount.isLoggedIn(activity);
		} else {
			myUid = AppConfig.getInstance(activity).getTouristUid();
			isLoggedIn = false;
		}

		dialogProxy = new YiDialogProxy(this.activity);
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated only when no recycled view is offered; its holder is stored in the
		// tag so later calls skip the findViewById lookups.
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.item_personal_activity_list, null);

			holder = new ViewHolder(convertView);

			holder.setPosition(position);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

			// The position is refreshed on every reuse because the holder's page listener compares
			// it with the pager's tag, which bindItem also resets to the current position.
			holder.setPosition(position);

		}

		// 绑定项
		bindStatus(holder, dynamics.get(position), position);

		return convertView;

	}

	/**
	 * 绑定状态信息
	 * 
	 * @param holder
	 * @param status
	 * @param position
	 *            动态所在的位置
	 */
	private void bindStatus(ViewHolder holder, final Feed status,
			final int position) {

		// 绑定项
		bindItem(holder, status, position);

		// Priority runs recommend first, then isRadio, then the view count, so a post flagged both
		// recommend and radio shows only the recommend label. Both flags are compared with "1",
		// and any other value falls through.
		if (this.dynamics.get(position).getIsRecommend().equals("1")) {
			holder.logoText.setVisibility(View.VISIBLE);
			holder.seenText.setVisibility(View.GONE);
			holder.logoText.setText(activity.getResources().getString(
					R.string.recommend));
			holder.logoText.setBackgroundResource(R.drawable.bg_dynamic_recommend_logo);
		} else if (this.dynamics.get(position).getIsRadio().equals("1")) {
			holder.seenText.setVisibility(View.GONE);
			holder.logoText.setVisibility(View.VISIBLE);
			holder.logoText.setText(activity.getResources().getString(
					R.string.welfare));
			holder.logoText.setBackgroundResource(R.drawable.bg_dynamic_welfare_logo);
		} else {
			if (status.getViewCountValue() != 0) {

				// Counts of 10000 or more are shown in units of 万, rounded half-up to one decimal
				// place: 15000 gives 1.5, and 12345 gives 1.2345, which rounds to 1.2. Lower
				// counts are shown as they are, and a count of zero hides both labels.
				if (status.getViewCountValue() >= 10000) {
					double doulbeViewCount = Double.valueOf(status
							.getViewCountValue()) / 10000;
					BigDecimal b = new BigDecimal(doulbeViewCount);
					doulbeViewCount = b.setScale(1, BigDecimal.ROUND_HALF_UP)
							.doubleValue();
					holder.seenText.setText(doulbeViewCount
							+ "万"
							+ activity.getResources().getString(
									R.string.have_seen));
				} else {
					holder.seenText.setText(status.getViewCountValue()
							+ activity.getResources().getString(
									R.string.have_seen));
				}
				holder.seenText.setVisibility(View.VISIBLE);
				holder.logoText.setVisibility(View.GONE);
			} else {
				holder.seenText.setVisibility(View.GONE);
				holder.logoText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Scales a bitmap to the full screen width while keeping its aspect ratio: a 400×300 bitmap on
	 * a 1080-pixel-wide screen gives rate 0.75 and returns [1080, 810]. The height is truncated by
	 * the int cast.
	 */
	public static int[] computeImageSize(Bitmap bitmap, Context context) {
		float rate = bitmap.getHeight() / (float) bitmap.getWidth();
		// 获得系统当前的分辨率
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return new int[] { screenWidth, (int) (rate * screenWidth) };
	}

	/**
	 * Returns the default display's size as {widthPixels, heightPixels}; bindItem uses only the
	 * width.
	 */
	private int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 绑定项
	 * 
	 * @param holder
	 * @param feed
	 * @param position
	 *            动态所在的位置
	 */
	private void bindItem(final ViewHolder holder, final Feed feed, final int position) {

		// In list type 1 each row shows its audit state and a delete control; the post is deleted
		// only after the user confirms in the dialog.
		if (listType == 1) {
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.checkStateText.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);

			// isCheck "0", "1" and "2" map to auditing, passed and failed; any other value leaves
			// whatever text the recycled row already had.
			if (feed.getIsCheck().equals("0")) {
				holder.checkStateText
						.setText(R.string.mail_activity_auditing);
			} else if (feed.getIsCheck().equals("1")) {
				holder.checkStateText
						.setText(R.string.mail_activity_auditing_succeed);
			} else if (feed.getIsCheck().equals("2")) {
				holder.checkStateText
						.setText(R.string.mail_activity_auditing_failed);
			}

			holder.deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					trendsActivity.showMsgDialog(trendsActivity
							.getString(R.string.mail_delete_activity_sure),
							"", trendsActivity.getString(R.string.cancel),
							trendsActivity.getString(R.string.str_ok),
							new OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}, new OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteDynamic(feed.getId(), feed);
								}
							});
				}
			});
		} else if (listType == 3) {
			// In list type 3 the collect label acts as an uncollect control; it calls
			// deleteCollection only after the user confirms.
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.collectText.setVisibility(View.VISIBLE);

			holder.collectText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 删除收藏
					trendsActivity
							.showMsgDialog(
									trendsActivity
											.getString(R.string.mail_canclecollect_activity_sure),
									"", trendsActivity.getString(R.string.cancel),
									trendsActivity.getString(R.string.str_ok),
									new OnClickListener() {

										@Override
										public void onClick(View v) {

										}
									}, new OnClickListener() {

										@Override
										public void onClick(View v) {
											deleteCollection(feed.getId(), feed);
										}
									});
				}
			});
		}

		// 用户头像
		if (feed.getPhoto() != null) {
			// The stored photo key is turned into a full URL by OssStorage, and the default male
			// head is shown while loading; a null photo sets that drawable directly.
			ImageLoader.getInstance().displayImage(
					OssStorage.getInstance(activity).getAvatarUrl(
							feed.getPhoto()), holder.photoImage,
					DisplayOptionsFactory
							.create(R.drawable.defaul_head_male),
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
						}

					});
		} else {
			holder.photoImage.setImageResource(R.drawable.defaul_head_male);
		}

		// The name falls back from note to nickname to cardId and then to an empty string. Note
		// and nickname are trimmed only for the emptiness test, and the untrimmed value is
		// displayed.
		if (!TextUtils.isEmpty(feed.getNote().trim())) {
			holder.nameText.setText(feed.getNote());
		} else if (!TextUtils.isEmpty(feed.getNickname().trim())) {
			holder.nameText.setText(feed.getNickname());
		} else {
			if (!TextUtils.isEmpty(feed.getCardId())) {
				holder.nameText.setText(feed.getCardId());
			} else {
				holder.nameText.setText("");
			}
		}

		// Only the part of getCTime before the first space is shown; a value with no space is
		// shown whole.
		String[] date = feed.getCTime().split(" ");

		holder.createDateText.setText(date[0]);

		// 内容文本
		if (!TextUtils.isEmpty(feed.getContent())) {

			// isVisible true means collapsed. Content of 100 characters or fewer is forced to
			// isVisible false and shown plainly, with no toggle. Longer content shows the first
			// 100 characters plus an expand link when collapsed, or the full text plus a collapse
			// link otherwise.
			if (feed.getContent().toString().length() <= 100
					&& feed.isVisible() == true) {
				feed.setVisible(false);
			}

			if (feed.isVisible() == true) {
				showShortContent(holder, feed);
			} else if (feed.isVisible() == false
					&& feed.getContent().toString().length() > 100) {
				showFullContent(holder, feed);
			} else {
				holder.introductionText.setText(feed.getContent().toString());
			}

		} else {
			holder.introductionText.setText("");
		}

		// The tag records which list position this pager currently shows; the holder's page
		// listener acts only when it matches the holder position.
		holder.photoViewPager.setTag(position);

		if (feed.getPictures() != null && feed.getPictures().size() != 0) {

			List<String> pictures = new ArrayList<String>(feed.getPictures());

			// With several pictures the list is padded for wrap-around paging: the last picture is
			// added in front and the first at the end. For example, [A,B,C] becomes [C,A,B,C,A],
			// five pages. A single picture gets no padding.
			if (feed.getPictures().size() != 1) {
				pictures.add(0,
						(String) feed.getPictures().get(feed.getPictures().size() - 1));
				pictures.add((String) feed.getPictures().get(0));
			}

			DynamicPhotoWallAdapter adapter = new DynamicPhotoWallAdapter(
					this.activity, pictures);

			holder.photoViewPager.setAdapter(adapter);

			int[] screenWidth = getScreenSize(this.activity);

			// 照片墙为边长等于屏幕宽度的正方形
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth[0],
					screenWidth[0]);

			holder.photoViewPager.setLayoutParams(lp);

			// Page 0 is the padded copy of the last picture, so multi-picture pagers start at page
			// 1, the first real picture.
			if (feed.getPictures().size() != 1) {
				holder.photoViewPager.setCurrentItem(1, false);
			}

			holder.pointLayout.removeAllViews();

			// 当图片为多张时显示关联的小圆点
			if (feed.getPictures() != null && feed.getPictures().size() > 1) {
				// One dot per real picture is added, with the first one selected. A single picture
				// gets no dots, which also makes the holder's page listener do nothing.
				int space2 = (int) this.activity.getResources().getDimension(
						R.dimen.space2);
				for (int i = 0; i < feed.getPictures().size(); i++) {
					ImageView imageView = new ImageView(this.activity);
					imageView.setPadding(space2, space2 * 2, space2, 0);
					imageView.setImageResource(R.drawable.bg_viewpager_point);
					if (i == 0) {
						imageView.setSelected(true);
					}
					holder.pointLayout.addView(imageView);
				}
			}

			if (holder.photoWallLayout.getVisibility() != View.VISIBLE) {
				holder.photoWallLayout.setVisibility(View.VISIBLE);
			}

		} else {
			holder.photoWallLayout.setVisibility(View.GONE);
		}

		// The praise icon reflects the stored isPraise flag, and praise() switches it to selected
		// after a successful request.
		if (feed.getIsPraise().equals("1")) {
			holder.praiseButton.setBackgroundResource(R.drawable.icon_praise_select);
		} else {
			holder.praiseButton
					.setBackgroundResource(R.drawable.icon_praise_normal);
		}

		// 赞按钮点击事件
		holder.praiseButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Praise needs login and a post that is not already praised. In list type 1 the
				// post must also have passed audit (isCheck "1"); each refusal shows its own
				// toast.
				if (isLoggedIn) {
					if (!feed.getIsPraise().equals("1")) {
						if (listType == 1) {// 我参与的活动
							if (feed.getIsCheck().equals("1")) { // 审核通过
								checkAndPraise(holder, feed);
							} else {
								((BaseActivity) activity)
										.showToast(R.string.mail_activity_nooo);
							}
						} else { // 动态
							checkAndPraise(holder, feed);
						}
					} else {
						((BaseActivity) activity)
								.showToast(R.string.mail_pointed);
					}
				} else {
					((BaseActivity) activity)
							.showToast(R.string.mail_more_logout);
				}
			}
		});

		// 评论按钮点击事件
		holder.commentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the comment screen with request code 5128, passing the owner uid, the post
				// id and this row's position so the result can be matched to the row.
				if (isLoggedIn) {
					Intent commentIntent = new Intent(activity,
							DynamicCommentActivity.class);
					commentIntent.putExtra("uid", feed.getUid());
					commentIntent.putExtra("did", feed.getId());
					commentIntent.putExtra("position", position);
					commentIntent.putExtra("type", "pa");
					activity.startActivityForResult(commentIntent,
							5128);
				} else {
					((BaseActivity) activity)
							.showToast(R.string.mail_more_logout);
				}
			}
		});

		// The collect button is hidden in list types 1 and 3 and on the user's own posts.
		// Otherwise its selected state mirrors isCollection "1".
		if (listType == 1
				|| listType == 3
				|| myUid.equals(feed.getUid())) {
			holder.collectionButton.setVisibility(View.GONE);
		} else {
			if (feed.getIsCollection().equals("1")) {
				holder.collectionButton.setSelected(true);
			} else {
				holder.collectionButton.setSelected(false);
			}
			// 收藏按钮点击事件
			holder.collectionButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isLoggedIn) {
						// "1" triggers an uncollect and "0" a collect; any other value does
						// nothing.
						if (feed.getIsCollection().equals("1")) {
							cancelCollect(feed.getId(), feed, holder);
						} else if (feed.getIsCollection().equals("0")) {
							collect(feed, holder);
						}
					} else {
						((BaseActivity) activity)
								.showToast(R.string.mail_more_logout);
					}
				}
			});
		}

		// 分享按钮点击事件
		holder.shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// In list type 1 sharing requires a passed audit; every other list type may always
				// share.
				if ((feed.getIsCheck().equals("1") && listType == 1)
						|| listType != 1) {
					try {
						// The share link carries the uid and post id encrypted with DesCipher. Any
						// exception while building or sharing is printed and the click does
						// nothing more.
						String desTringUrl = "http://app-server.example/hs_zqweb/html/share_dynamic.html?uid="
								+ DesCipher.encrypt(feed.getUid())
								+ "&id="
								+ DesCipher.encrypt(feed.getId());

						// ShareHelper is given the activity that matches the constructor's cast.
						// The first picture, or null when there is none, is passed along with the
						// content.
						if (listType == 1
								|| listType == 3) {
							ShareHelper.getInstance(trendsActivity).share(
									desTringUrl,
									feed.getContent(),
									feed.getPictures() != null
											&& feed.getPictures().size() > 0 ? (String) feed
											.getPictures().get(0) : null,
									ShareType.SHARE_MINE_DYNAMIC, feed);
						} else {
							ShareHelper.getInstance(personalActivity).share(
									desTringUrl,
									feed.getContent(),
									feed.getPictures() != null
											&& feed.getPictures().size() > 0 ? (String) feed
											.getPictures().get(0) : null,
									ShareType.SHARE_MINE_DYNAMIC, feed);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					((BaseActivity) activity)
							.showToast(R.string.mail_activity_noooo);
				}
			}
		});

		// A count of N is shown as "N个赞", for example 5 gives "5个赞"; a zero count hides the label.
		if (feed.getPraiseNumValue() != 0) {
			holder.praiseText.setText(feed.getPraiseNumValue() + "个赞");
			holder.praiseText.setVisibility(View.VISIBLE);
		} else {
			holder.praiseText.setVisibility(View.GONE);
		}

		// Comment rows are rebuilt from scratch on each bind, so a recycled row never keeps the
		// previous post's comments.
		holder.commentLayout.removeAllViews();

		if (feed.getComments().size() != 0) {

			TextView readAllText = new TextView(this.activity);

			// The header always shows the server's total comment count, which can exceed the
			// number of comments listed below it.
			readAllText.setText("查看全部" + feed.getCommentCountValue() + "条评论");

			readAllText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent commentIntent = new Intent(activity,
							DynamicCommentActivity.class);
					commentIntent.putExtra("uid", feed.getUid());
					commentIntent.putExtra("did", feed.getId());
					commentIntent.putExtra("position", position);
					// Unlike the comment button, this link also works when logged out, and then
					// marks the screen as tourist.
					if (!isLoggedIn) {
						commentIntent.putExtra("isTourist",
								true);
					}
					commentIntent.putExtra("type", "pa");
					activity.startActivityForResult(commentIntent,
							5128);
				}
			});

			holder.commentLayout.addView(readAllText);

			// At most three comments are listed, because the loop stops at i == 3 or at the end of
			// the list.
			for (int i = 0; i < feed.getComments().size() && i != 3; i++) {
				SpannableString userString = new SpannableString(
						((AccountInfo) feed.getComments().get(i)).getNickname());
				userString.setSpan(new ForegroundColorSpan(this.activity
						.getResources().getColor(R.color.text_black3)), 0,
						userString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				String outerLegend = "";

				// The comment body comes from the decrypted getEmail value; if decryption throws,
				// the body stays empty and the row still appears.
				if (!TextUtils.isEmpty(((AccountInfo) feed.getComments().get(i)).getEmail())) {
					try {
						outerLegend = DesCipher.decrypt(((AccountInfo) feed.getComments()
								.get(i)).getEmail());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String toString = "";

				// A non-empty getAvatarUrl value is shown as a "回复 X：" prefix before the body.
				if (!TextUtils.isEmpty(((AccountInfo) feed.getComments().get(i))
						.getAvatarUrl())) {
					toString = "回复 "
							+ ((AccountInfo) feed.getComments().get(i)).getAvatarUrl() + "：";
				}

				SpannableString contentString = new SpannableString(
						toString + outerLegend);
				contentString
						.setSpan(
								new ForegroundColorSpan(this.activity
										.getResources().getColor(
												R.color.text_black)), 0,
								contentString.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				TextView readAllText1 = new TextView(this.activity);

				readAllText1.append(userString);
				readAllText1.append("  ");
				readAllText1.append(contentString);
				holder.commentLayout.addView(readAllText1);
			}

			holder.commentLayout.setVisibility(View.VISIBLE);
		} else {
			holder.commentLayout.setVisibility(View.GONE);
		}

		// 评论区域点击事件
		holder.commentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the comment area opens the same screen as the header link,
				// with the same tourist rule.
				Intent commentIntent = new Intent(activity,
						DynamicCommentActivity.class);
				commentIntent.putExtra("uid", feed.getUid());
				commentIntent.putExtra("did", feed.getId());
				commentIntent.putExtra("position", position);
				if (!isLoggedIn) {
					commentIntent.putExtra("isTourist", true);
				}

				commentIntent.putExtra("type", "pa");

				activity.startActivityForResult(commentIntent,
						5128);
			}
		});

	}

	/**
	 * Holds one row's views plus the position it was last bound to. It installs a single page
	 * listener per pager that keeps the dots and the wrap-around paging in step.
	 */
	class ViewHolder {
		ImageView photoImage;
		TextView nameText;
		TextView introductionText;
		RelativeLayout photoWallLayout;
		CustomViewPager photoViewPager;
		LinearLayout pointLayout;
		ImageButton praiseButton;
		ImageButton commentButton;
		ImageButton collectionButton;
		ImageButton shareButton;
		TextView seenText;
		TextView praiseText;
		LinearLayout commentLayout;
		TextView realNameText;
		TextView logoText;
		RelativeLayout deleteLayout;
		ImageView deleteButton;
		TextView checkStateText;
		TextView createDateText;
		TextView collectText;
		TextView vipText;
		TextView signText;

		/**
		 * Written by getView on every bind and read by the page listener to skip events from a
		 * pager whose tag belongs to another position.
		 */
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		public ViewHolder(View itemView) {
			photoImage = (ImageView) itemView
					.findViewById(R.id.pa_photoImageView);
			nameText = (TextView) itemView.findViewById(R.id.pa_nameTextView);
			introductionText = (TextView) itemView
					.findViewById(R.id.pa_introductionTextView);
			photoWallLayout = (RelativeLayout) itemView
					.findViewById(R.id.pa_photoWallLayout);
			photoViewPager = (CustomViewPager) itemView
					.findViewById(R.id.pa_viewPager);
			pointLayout = (LinearLayout) itemView
					.findViewById(R.id.pa_pointLayout);
			praiseButton = (ImageButton) itemView
					.findViewById(R.id.pa_praiseButton);
			commentButton = (ImageButton) itemView
					.findViewById(R.id.pa_commentButton);
			collectionButton = (ImageButton) itemView
					.findViewById(R.id.pa_collectionButton);
			shareButton = (ImageButton) itemView
					.findViewById(R.id.pa_shareButton);
			seenText = (TextView) itemView.findViewById(R.id.pa_seenTextView);
			praiseText = (TextView) itemView.findViewById(R.id.pa_praiseTextView);
			commentLayout = (LinearLayout) itemView
					.findViewById(R.id.pa_commentLayout);
			realNameText = (TextView) itemView
					.findViewById(R.id.pa_realNameTextView);
			logoText = (TextView) itemView.findViewById(R.id.pa_logoTextView);
			deleteLayout = (RelativeLayout) itemView
					.findViewById(R.id.activity_delete_layout);
			deleteButton = (ImageView) itemView
					.findViewById(R.id.activity_delete_btn);
			checkStateText = (TextView) itemView
					.findViewById(R.id.activity_ischeck_state_text);
			createDateText = (TextView) itemView
					.findViewById(R.id.pa_create_date);
			collectText = (TextView) itemView.findViewById(R.id.activity_collect);
			vipText = (TextView) itemView.findViewById(R.id.pa_vipTextView);
			signText = (TextView) itemView.findViewById(R.id.pa_signTextView);

			photoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int page) {
					if (pointLayout.getChildCount() > 0) {
						// Acts only when the pager's tag, set in bindItem, matches the position
						// this holder was last bound to.
						if (((Integer) photoViewPager.getTag()).intValue() == position) {
							// The padded pages map to real dots. With 3 pictures there are pages 0
							// to 4: page 0 selects dot 2, page 4 selects dot 0, and a middle page
							// p selects dot p-1.
							if (page == 0
									|| page == pointLayout.getChildCount() + 1) {
								int index = 0;
								if (page == 0) {
									index = pointLayout.getChildCount() - 1;
								}
								for (int i = 0; i < pointLayout.getChildCount(); i++) {

									if (i == index) {
										pointLayout.getChildAt(i).setSelected(
												true);
									} else {
										pointLayout.getChildAt(i).setSelected(
												false);
									}
								}
							} else {
								for (int i = 0; i < pointLayout.getChildCount(); i++) {

									if (page == i + 1) {
										pointLayout.getChildAt(i).setSelected(
												true);
									} else {
										pointLayout.getChildAt(i).setSelected(
												false);
									}
								}
							}
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

					// When scrolling stops on a padded page, the pager jumps without animation to
					// the real copy: page 0 goes to page n (the last picture) and page n+1 goes to
					// page 1. This gives endless paging in both directions.
					if (state == 0) {
						if (pointLayout.getChildCount() > 0) {
							if (((Integer) photoViewPager.getTag()).intValue() == position) {
								if (photoViewPager.getCurrentItem() == 0) {
									photoViewPager.setCurrentItem(
											dynamics.get(position)
													.getPictures().size(),
											false);
								} else if (photoViewPager.getCurrentItem() == dynamics
										.get(position).getPictures().size() + 1) {
									photoViewPager.setCurrentItem(1, false);
								}
							}
						}
					}
				}

			});

		}

	}

	/**
	 * 显示动态内容(普通动态）
	 * 
	 * @param holder
	 *            ViewHolder
	 * @param feed
	 *            状态
	 */
	private void showShortContent(final ViewHolder holder,
			final Feed feed) {
		// Draws the collapsed form: the first 100 characters followed by a clickable expand link.
		// This needs content longer than 100 characters, which bindItem ensures before calling it.
		holder.introductionText.setText("");

		SpannableString content = new SpannableString(feed.getContent()
				.toString().substring(0, 100));
		holder.introductionText.append(content);

		SpannableString content1 = new SpannableString(this.activity
				.getResources().getString(R.string.expand));

		content1.setSpan(
				new ForegroundColorSpan(this.activity.getResources().getColor(
						R.color.bg_blue3)), 0, content1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Tapping expand flips the flag first, so the state survives rebinding, and then redraws
		// the full text in place.
		content1.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				feed.setVisible(false);
				showFullContent(holder, feed);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		}, 0, content1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.introductionText.append(content1);
		holder.introductionText
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 显示长内容的动态
	 * 
	 * @param holder
	 *            ViewHolder
	 * @param feed
	 *            状态
	 */
	private void showFullContent(final ViewHolder holder,
			final Feed feed) {

		// Draws the full text, a line break and a collapse link that sets isVisible true and
		// redraws the short form. LinkMovementMethod is needed for the ClickableSpan to receive
		// taps.
		holder.introductionText.setText("");

		SpannableString content = new SpannableString(feed.getContent()
				.toString());
		holder.introductionText.append(content);

		SpannableString content1 = new SpannableString(this.activity
				.getResources().getString(R.string.collapse));

		content1.setSpan(
				new ForegroundColorSpan(this.activity.getResources().getColor(
						R.color.bg_blue3)), 0, content1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content1.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View widget) {
				feed.setVisible(true);
				showShortContent(holder, feed);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor);
				ds.setUnderlineText(false);
			}
		}, 0, content1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.introductionText.append("\n");
		holder.introductionText.append(content1);
		holder.introductionText
				.setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Deletes a post on the server. On error code 1 it notifies trendsListener with 3, removes the
	 * Feed from the shared list, refreshes the rows and shows the empty view once the list is
	 * empty. Other codes show a message dialog; a JSON failure is only printed.
	 */
	private void deleteDynamic(String didString, final Feed feed) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", UserAccount.getCurrent(activity).getUid());
		params.put("id", didString);
		params.put("pversion", DeviceInfo.loginType);
		// The signature is computed over uid, id and pversion and added last, so it is not part of
		// its own input.
		String sign = RequestSigner.sign(activity, params, true);
		params.put("sign", sign);
		fh.get("http://app-server.example/hs_zqserver/userdynamic/deldynamic.jsp", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							int errorCode = obj.getInt("error");
							if (errorCode == 1) { // 成功
								if (trendsListener != null) {
									trendsListener.onItemAdded(feed.getId(),
											3);
								}
								dynamics.remove(feed);
								notifyDataSetChanged();
								if (dynamics.size() <= 0) {
									trendsActivity.displayEmptyView();
								}
								trendsActivity.showToast(trendsActivity.getString(R.string.mail_delete_succeed));
							} else {
								trendsActivity
										.showMsgDialog(ErrorMessages
												.getErrorMessage(errorCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						trendsActivity.showToast(trendsActivity
								.getString(R.string.no_network));
					}
				});
	}

	private void deleteCollection(String deleteCid, final Feed feed) {

		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("uid", UserAccount.getCurrent(activity).getUid());
		params.put("cid", deleteCid);
		params.put("pversion", DeviceInfo.loginType);
		String sign = RequestSigner.sign(activity, params, true);
		params.put("sign", sign);
		
		// The loading dialog is dismissed on every outcome below: success, server error, JSON
		// failure and network failure.
		LoadingDialog.getInstance().showLoadingWithText(activity, "");
		
		fh.get("http://app-server.example/hs_zqserver/collection/delcollection.jsp", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							int errorCode = obj.getInt("error");
							if (errorCode == 1) { // 成功
								
								// The Feed is removed from the shared list before the empty view
								// is shown, so the empty check sees the new size. trendsListener
								// then receives code 2.
								dynamics.remove(feed);
								notifyDataSetChanged();
								if (dynamics.size() <= 0) {
									trendsActivity.showEmptyView();
								}
								if (trendsListener != null) {
									trendsListener.onItemAdded(feed.getId(),
											2);
								}
								
								LoadingDialog.getInstance().dismiss();
								
								trendsActivity.showToast(trendsActivity.getString(R.string.mail_delete_collect_succeed));
							} else {
								trendsActivity
										.showMsgDialog(ErrorMessages
												.getErrorMessage(errorCode));
								LoadingDialog.getInstance().dismiss();
							}
						} catch (JSONException e) {
							LoadingDialog.getInstance().dismiss();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						trendsActivity.showToast(trendsActivity
								.getString(R.string.no_network));
						LoadingDialog.getInstance().dismiss();
					}
				});
	}

	/**
	 * Uncollects without removing the row: on code 1 it clears isCollection, deselects the button
	 * and notifies activityListener with 3. This is reached only when the collect button is
	 * visible, which means listType is neither 1 nor 3, so personalActivity is set for the error
	 * dialog.
	 */
	private void cancelCollect(String cid, final Feed feed, final ViewHolder holder) {
		FinalHttp fh = new FinalHttp();
		
		AjaxParams params = new AjaxParams();
		params.put("uid", UserAccount.getCurrent(activity).getUid());
		params.put("cid", cid);
		params.put("pversion", DeviceInfo.loginType);
		String sign = RequestSigner.sign(activity, params, true);
		params.put("sign", sign);

		fh.get("http://app-server.example/hs_zqserver/collection/delcollection.jsp", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj = new JSONObject(t.toString());
							
							int errorCode = obj.getInt("error");
	
							if (errorCode == 1) {
								feed.setIsCollection("0");
								holder.collectionButton.setSelected(false);
								((YiBaseActivity) activity).showToast(activity.getString(R.string.mail_delete_collect_succeed));
								
								if (activityListener != null) {
									activityListener.onItemStateChanged(feed.getId(), 3);
								}
							} else {
								personalActivity
										.showMsgDialog(ErrorMessages
												.getErrorMessage(errorCode));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						((YiBaseActivity) activity).showToast(activity
								.getString(R.string.no_network));
					}
				});
	}

	/**
	 * 点赞
	 * 
	 * @param holder
	 * @param feed
	 */
	private void checkAndPraise(final ViewHolder holder,
			final Feed feed) {
		// Praising takes two steps: this task first asks the server whether the user may praise
		// the post, and only on code 1 does praise() send the actual praise. getObject makes a
		// blocking getSync request, and update parses the returned code.
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {
					@Override
					public Object getObject() {
						return checkPraiseResult();
					}

					public Integer checkPraiseResult() {
						// 校验是否已经点过赞
						Integer error = null;
						AjaxParams params = new AjaxParams();
						params.put("uid", UserAccount.getCurrent(activity).getUid());
						params.put("did",
								feed.getId());
						params.put("pversion", DeviceInfo.loginType);
						String sign = RequestSigner.sign(activity, params, true);
						params.put("sign", sign);

						FinalHttp fh = new FinalHttp();
						try {
							JSONObject jsonObject = new JSONObject(fh
									.getSync("http://app-server.example/hs_zqserver/userdynamic/checkpraise.jsp",
											params).toString());
							YiLog.getInstance().v(
									"test",
									"http://app-server.example/hs_zqserver/userdynamic/checkpraise.jsp" + "?"
											+ params.getParamString());
							error = jsonObject.getInt("error");
						} catch (JSONException e) {
							// An unparsable response becomes code -100, which update looks up
							// through ErrorMessages like any other failure code.
							error = -100;
							e.printStackTrace();
						}
						return error;
					}

					@Override
					public <T> void update(T t) {
						int checkParise = Integer.valueOf(t.toString());
						if (checkParise == 1) {

							// 若是第一次点赞需提示
							boolean isFirstPraise = activity
									.getSharedPreferences(
											"NearDynamic",
											Activity.MODE_PRIVATE).getBoolean(
											"isFirstPraise", true);
							// The tip is shown until the user confirms it once. The key defaults
							// to true and is cleared only by praise() when showTip is true, and
							// dismissing the tip skips the praise.
							if (isFirstPraise) {
								dialogProxy.hideMsgDialogTitle();
								dialogProxy
										.setMsgDialogDetailMsg(R.string.firstpraisetips);
								dialogProxy
										.setMsgDialogBtnLeftText(R.string.cancel_praise);
								dialogProxy
										.setMsgDialogBtnRightText(R.string.confirm);
								dialogProxy
										.setMsgDilaogBtnRightClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialogProxy.cancelMsgDialog();
												praise(holder, feed, true);
											}
										});
								dialogProxy.showMsgDialog();
							} else {
								praise(holder, feed, false);
							}
						} else if (checkParise == -22) {
							// Code -22 means the post was already praised and gets its own toast;
							// every other code besides 1 is looked up in ErrorMessages.
							Toast.makeText(activity, "已点赞过!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(activity,
									ErrorMessages.getErrorMessage(checkParise),
									Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}

	/**
	 * 点赞
	 * 
	 * @param holder
	 * @param feed
	 */
	private void praise(final ViewHolder holder,
			final Feed feed, final boolean showTip) {

		// Sends the praise with the post owner's uid as subuid and, on success, updates the Feed,
		// the row and both listeners without rebinding the list.
		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {

					// Filled by getObject from the response's zqmoney field and read later by
					// update for the cost shown in the popup.
					int zqMoney = 0;

					@Override
					public Object getObject() {
						return userPraiseResult();
					}

					public Integer userPraiseResult() {

						Integer error = null;
						AjaxParams params = new AjaxParams();
						params.put("did", String.valueOf(feed.getId()));
						params.put("uid", UserAccount.getCurrent(activity)
								.getUid());
						params.put("subuid",
								String.valueOf(feed.getUid()));
						params.put("pversion", DeviceInfo.loginType);
						String sign = RequestSigner.sign(activity, params, true);
						params.put("sign", sign);

						FinalHttp fh = new FinalHttp();
						try {
							JSONObject jsonObject = new JSONObject(fh
									.getSync(
											"http://app-server.example/hs_zqserver/userdynamic/userpraise.jsp",
											params).toString());
							YiLog.getInstance()
									.v("test",
											"http://app-server.example/hs_zqserver/userdynamic/userpraise.jsp"
													+ "?"
													+ params.getParamString());

							JSONArray praiseArray = jsonObject
									.getJSONArray("praise");

							JSONObject praiseJsonObject = praiseArray
									.getJSONObject(0);

							// The result is read from the first element of the praise array. An
							// empty vresult gives code 100, which update ignores; a JSON failure
							// gives -100.
							if (!TextUtils.isEmpty(praiseJsonObject
									.getString("vresult"))) {
								error = praiseJsonObject.getInt("vresult");
								zqMoney = Integer.valueOf(praiseJsonObject
										.getString("zqmoney"));
							} else {
								error = 100;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							error = -100;
						}
						return error;
					}

					@Override
					public <T> void update(T t) {
						int praise = Integer.valueOf(t.toString());
						if (praise == 1) {

							// 记录已做过首次点赞提示
							if (showTip == true) {
								// Clearing isFirstPraise only when the tip was shown means the tip
								// keeps appearing until the user praises after confirming it.
								SharedPreferences.Editor editor = activity.getSharedPreferences(
										"NearDynamic",
										Activity.MODE_PRIVATE).edit();
								editor.putBoolean("isFirstPraise",
										false);
								editor.commit();
							}

							// 弹出框
							final AlertDialog ad = new AlertDialog.Builder(
									activity).create();
							// The dialog is shown before its content is set, and the custom layout
							// then replaces the window's content.
							ad.show();
							LinearLayout linearLayout = new LinearLayout(
									activity);
							linearLayout
									.setBackgroundResource(R.drawable.shape_white_btn);
							linearLayout.setOrientation(LinearLayout.VERTICAL);
							linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
							int padding = (int) activity.getResources()
									.getDimension(R.dimen.space30);
							linearLayout.setPadding(padding, padding, padding,
									padding);

							ImageView imageView = new ImageView(activity);
							imageView
									.setBackgroundResource(R.drawable.icon_praise_tip);
							imageView
									.setLayoutParams(new LinearLayout.LayoutParams(
											(int) activity.getResources()
													.getDimension(
															R.dimen.space80),
											(int) activity.getResources()
													.getDimension(
															R.dimen.space70)));
							linearLayout.addView(imageView);

							TextView textView = new TextView(activity);
							textView.setGravity(Gravity.CENTER);
							textView.setLayoutParams(new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT));
							textView.setText("-"
									+ zqMoney
									+ activity.getResources().getString(
											R.string.zqmoney));
							textView.setTextColor(activity.getResources()
									.getColor(R.color.text_black));
							textView.setPadding(0, (int) activity
									.getResources().getDimension(
											R.dimen.space20), 0, 0);
							linearLayout.addView(textView);

							ad.getWindow().setContentView(linearLayout);

							// The popup closes itself after 1000 ms, and the Timer is cancelled in
							// the same task so its thread ends.
							final Timer timer = new Timer();
							timer.schedule(new TimerTask() {
								public void run() {
									ad.cancel();
									timer.cancel();
								}

							}, 1000);

							// The local count is raised by one instead of re-fetched: a count of 4
							// becomes "5个赞", and the label is made visible if it was hidden at
							// zero.
							feed.setIsPraise("1");
							int praiseNum = feed.getPraiseNumValue() + 1;
							feed.setPraiseNum(String.valueOf(praiseNum));
							holder.praiseText.setText(feed.getPraiseNumValue() + "个赞");
							if (holder.praiseText.getVisibility() == View.GONE) {
								holder.praiseText.setVisibility(View.VISIBLE);
							}
							holder.praiseButton
									.setBackgroundResource(R.drawable.icon_praise_select);

							// 通知List界面的Call
							if (activityListener != null) {
								// Both listeners receive code 1; either may be null and is then
								// skipped.
								activityListener.onItemStateChanged(feed.getId(), 1);
							}

							// 通知trends界面的Call
							if (trendsListener != null) {
								trendsListener.onItemAdded(feed.getId(),
										1);
							}

						} else if (praise == -16) {
							// Code -16 shows the no_praise toast; any other failing code is
							// dropped silently.
							Toast.makeText(activity, R.string.no_praise,
									Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}

	private void collect(final Feed feed,
			final ViewHolder holder) {

		final AjaxParams params = new AjaxParams();
		// Unlike the other requests, this uses the account captured at construction, and the
		// signed parameters are built on the calling thread before the task runs.
		params.put("uid", userManager.getUid());
		params.put("did", feed.getId());
		params.put("pversion", DeviceInfo.loginType);
		String sign = RequestSigner.sign(activity, params, true);
		params.put("sign", sign);

		YiTaskPool.getInstance().execute(
				new YiTaskItem(new YiTaskObjectListener() {

					@Override
					public Object getObject() {
						return addCollectionResult();
					}

					public Integer addCollectionResult() {
						FinalHttp fh = new FinalHttp();
						Integer error = null;
						try {
							JSONObject jsonObject = new JSONObject(fh
									.getSync(
											"http://app-server.example/hs_zqserver/collection/addcollection.jsp",
											params).toString());

							YiLog.getInstance()
									.v("test",
											"http://app-server.example/hs_zqserver/collection/addcollection.jsp"
													+ "?"
													+ params.getParamString());
							error = jsonObject.getInt("error");
						} catch (JSONException e) {
							error = -100;
							e.printStackTrace();
						}
						return error;
					}

					@Override
					public <T> void update(T t) {
						int collection = Integer.valueOf(t.toString());
						// On code 1 the Feed and button switch to collected and activityListener
						// receives code 2. Any other code, including -100 from an unparsable
						// response, is only logged.
						if (collection == 1) {
							feed.setIsCollection("1");
							holder.collectionButton.setSelected(true);
							
							if (activityListener != null) {
								activityListener.onItemStateChanged(feed.getId(), 2);
							}
							
							Toast.makeText(activity, "收藏成功！", Toast.LENGTH_SHORT)
									.show();
						} else {
							YiLog.getInstance().v("test",
									String.valueOf(collection));
						}
					}
				}));
	}
}
