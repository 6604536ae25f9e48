/*
 * Binds a list of Post objects to a pull-to-refresh list: types 0, 1 and 2 use a shared people-row
 * layout, and type 3 uses an activity/advert layout. getView inflates or reuses a row, stores the
 * row index in its view holder, then hands the post to a per-type bind method. Each holder's click
 * and pager listeners are created once per inflated row and read that index back to find their
 * post in the shared dynamics list. Praise and collection buttons send signed HTTP requests
 * through YiTaskPool, and the callbacks update the Post and the holder in place. Many handlers
 * cast the context to MainActivity.
 */
package cn.garrora.zq.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.common.DeviceInfo;
import cn.garrora.zq.common.ErrorMessages;
import cn.garrora.zq.common.ShareType;
import cn.garrora.zq.common.UserAccount;
import cn.garrora.zq.entity.Post;
import cn.garrora.zq.helper.NotificationRouter;
import cn.garrora.zq.ui.MainActivity;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.near.DynamicCommentActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.NetworkUtils;
import cn.garrora.util.OssStorage;
import cn.garrora.util.RequestSigner;
import cn.garrora.util.ShareHelper;
import cn.garrora.zq.widget.CustomViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalvitec.support.proxy.YiDialogProxy;
import com.dalvitec.support.task.YiTaskItem;
import com.dalvitec.support.task.YiTaskPool;
import com.dalvitec.support.task.listener.YiTaskObjectListener;
import com.dalvitec.support.ui.YiBaseActivity;
import com.dalvitec.support.util.YiLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no copy of the posts: every call reads the caller's list, so the caller must call
 * notifyDataSetChanged after changing it.
 */
public class DynamicAdapter extends BaseAdapter {

    /**
     * Used for inflating, resources, starting activities, toasts and SharedPreferences. The click
     * and task callbacks cast it to MainActivity, and removeCollection to YiBaseActivity, so it
     * must be such an activity or those casts throw ClassCastException.
     */
    private Context context;

    private LayoutInflater inflater;

    /**
     * The caller's list itself, not a copy. Listeners index it with their holder's stored position
     * when they fire, so a click acts on whatever post sits at that index at that moment.
     */
    private List<Post> dynamics;

    private PullToRefreshListView listView;

    /**
     * Shared message dialog, used only for the first-praise confirmation in praiseDynamic.
     */
    private YiDialogProxy dialogProxy;

    private UserAccount userManager;

    public DynamicAdapter(Context context, List<Post> dynamics,
            PullToRefreshListView listView) {
        this.context = context;
        this.dynamics = dynamics;
        // The inflater and dialog proxy are built once from the constructor's context and reused
        // for every row.
        inflater = LayoutInflater.from(this.context);
        dialogProxy = new YiDialogProxy(this.context);
        userManager = UserAccount.getCurrent(this.context);
        this.listView = listView;
        // Universal Image Loader's PauseOnScrollListener, with pause-on-scroll and pause-on-fling
        // both true, holds back the image loads started by the bind methods while the list moves.
        // The inner listener passed to it does nothing.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
                ImageLoader.getInstance(), true, true,
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                            int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
                    }
                });
        ((ListView) this.listView.getRefreshableView())
                .setOnScrollListener(pauseOnScrollListener);
    }

    @Override
    public int getCount() {
        // One row per post; no header or footer rows are added here.
        return dynamics.size();
    }

    @Override
    public Object getItem(int position) {
        return dynamics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id follows the position, not the post.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 0显示访问数，1推荐，2福利，3活动/广告
        return dynamics.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Works in three passes: build or fetch the holder for the layout, record the row index in it,
     * then bind by type. Types 0, 1 and 2 reach the people layout through the default branch; only
     * 3 gets the activity layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeopleViewHolder peopleHolder = null;
        ActivityViewHolder activityHolder = null;
        int type = dynamics.get(position).getType();

        if (convertView == null) {
            switch (type) {
            default:
                convertView = inflater.inflate(
                        R.layout.item_near_dynamic_people_list, null);
                peopleHolder = new PeopleViewHolder(convertView);
                // The position must be refreshed on every bind, for new and recycled rows alike,
                // because the holder's listeners read it later to find their post.
                peopleHolder.setPosition(position);
                convertView.setTag(peopleHolder);
                break;
            case 3:
                convertView = inflater.inflate(
                        R.layout.item_near_dynamic_activity_list, null);
                activityHolder = new ActivityViewHolder(convertView);
                activityHolder.setPosition(position);
                convertView.setTag(activityHolder);
                break;
            }
        } else {
            switch (type) {
            default:
                peopleHolder = (PeopleViewHolder) convertView.getTag();
                // Recycled rows get the same refresh, so listeners created for an earlier row now
                // act on this one.
                peopleHolder.setPosition(position);
                break;
            case 3:
                activityHolder = (ActivityViewHolder) convertView.getTag();
                activityHolder.setPosition(position);
                break;
            }
        }

        // Binding runs after the holder is settled, so new and reused rows take the same path.
        switch (type) {
        case 0:
            bindSeenCount(peopleHolder, dynamics.get(position), position);
            break;
        case 1:
            bindRecommendItem(peopleHolder, dynamics.get(position), position);
            break;
        case 2:
            bindWelfareItem(peopleHolder, dynamics.get(position), position);
            break;
        case 3:
            bindActivityItem(activityHolder, dynamics.get(position), position);
            break;
        default:
            break;
        }

        return convertView;
    }

    /**
     * Only type 0 rows set seenText. The count is hidden when zero and shown in units of ten
     * thousand from 10000 up.
     */
    private void bindSeenCount(PeopleViewHolder peopleHolder, Post post,
            int position) {
        bindCommonFields(peopleHolder, post, position);
        if (post.getViewCount()!=0) {
            if (post.getViewCount()>=10000) {

                // Example: 12345 views gives 1.2345, which rounds half-up to one decimal as 1.2
                // and shows as 1.2万 followed by the have_seen string. 15000 shows 1.5万, while 9999
                // takes the else branch and shows as 9999.
                double result = Double.valueOf(post.getViewCount())/ 10000;

                double r = new BigDecimal(result).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                peopleHolder.seenText.setText(r+"万"+context.getResources().getString(R.string.have_seen));
            }else {
                peopleHolder.seenText.setText(post.getViewCount()+context.getResources().getString(R.string.have_seen));
            }
            peopleHolder.seenText.setVisibility(View.VISIBLE);
        }else {
            peopleHolder.seenText.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the common fields, then turns on the badge with the recommend string and background.
     * The welfare binder below differs only in its string and drawable.
     */
    private void bindRecommendItem(PeopleViewHolder peopleHolder, Post post,
            int position) {
        bindCommonFields(peopleHolder, post, position);
        // The badge is set visible here because a recycled row may have had it in any state.
        peopleHolder.logoText.setVisibility(View.VISIBLE);
        peopleHolder.logoText.setText(context.getResources().getString(R.string.recommend));
        peopleHolder.logoText.setBackgroundResource(R.drawable.bg_dynamic_recommend_logo);
    }

    private void bindWelfareItem(PeopleViewHolder peopleHolder, Post post,
            int position) {
        bindCommonFields(peopleHolder, post, position);
        peopleHolder.logoText.setVisibility(View.VISIBLE);
        peopleHolder.logoText.setText(context.getResources().getString(R.string.welfare));
        peopleHolder.logoText.setBackgroundResource(R.drawable.bg_dynamic_welfare_logo);
    }

    /**
     * Fills a type 3 row. Activity type 0 gets a fixed name and the activity badge; any other
     * value takes its name from the post and shows the advert badge.
     */
    private void bindActivityItem(ActivityViewHolder activityHolder, Post post,
            int position) {

        // Only activity type 1 with a photo loads an avatar, from OssStorage's avatar URL. Every
        // other case, and a failed load, shows the launcher icon.
        if (post.getPhoto() != null && post.getActivityType() == 1) {
            ImageLoader.getInstance().displayImage(
                    OssStorage.getInstance(context).getAvatarUrl(post.getPhoto()),
                    activityHolder.headImage,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            ((ImageView) view).setImageResource(
                                    R.drawable.zq_ic_launcher);
                        }
                    });
        } else {
            activityHolder.headImage
            .setImageResource(R.drawable.zq_ic_launcher);
        }
        if (post.getActivityType() == 0) {
            activityHolder.nameText.setText(context.getResources().getString(R.string.near_dynamic_activity_name));
        } else {
            // The name falls back from note to card id. It is set to empty as a last resort so a
            // recycled row does not keep the previous name.
            if (!TextUtils.isEmpty(post.getNote())) {
                activityHolder.nameText.setText(post.getNote());
            }else if (!TextUtils.isEmpty(post.getZqCardId())) {
                activityHolder.nameText.setText(post.getZqCardId());
            } else {
                activityHolder.nameText.setText("");
            }
        }

        if (post.getActivityType() == 0) {
            activityHolder.logoText.setText(context.getResources().getString(R.string.activity));
        }else {
            activityHolder.logoText.setText(context.getResources().getString(R.string.advert));
        }

        // The content span covers the whole string and draws it at 1.3 times the view's text size.
        if (post.getContent() != null) {
            SpannableString spanString = new SpannableString(post.getContent()
                    .toString());
            spanString.setSpan(new RelativeSizeSpan(1.3f), 0,
                    spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            activityHolder.contentText.setText(spanString);
        }

        // Only the first picture is shown. Once it loads, computeImageSize resizes the view to
        // screen width while keeping the bitmap's aspect ratio.
        if (post.getPicList() != null && post.getPicList().size() != 0) {

            ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getUrl(post.getPicList().get(0)),
                    activityHolder.photoImage,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                View view, Bitmap loadedImage) {
                            if (loadedImage != null) {
                                int[] images = computeImageSize(loadedImage,
                                        context);
                                if (images != null) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            images[0], images[1]);
                                    view.setLayoutParams(params);
                                }
                            }
                        }
                    });
        } else {
            // With no pictures, any load still aimed at this recycled view is cancelled before the
            // view is cleared, so an earlier row's image cannot arrive afterwards.
            ImageLoader.getInstance().cancelDisplayTask(activityHolder.photoImage);
            activityHolder.photoImage.setImageDrawable(null);
        }

    }

    /**
     * 根据图片的原始尺寸，按屏幕的宽度来对图片进行等比缩放
     *
     * @param bitmap
     *            原始待显示的图片
     * @param context
     *            上下文
     * @return 返回缩放后的图片的尺寸 int[0]：代表宽 int[1] ： 代表高
     */
    public static int[] computeImageSize(Bitmap bitmap, Context context) {
        if (bitmap != null) {
            // The height is scaled by the same factor as the width. A bitmap 800 wide and 600 high
            // on a 1080-pixel-wide screen gives rate 0.75 and returns {1080, 810}; the cast
            // truncates any fraction.
            float rate = (float) bitmap.getHeight() / bitmap.getWidth();
            int width = getScreenSize(context)[0];
            // 做等比缩放
            return new int[] { width, (int) (rate * width) };
        } else {
            return null;
        }
    }

    /**
     * 获得屏幕的尺寸
     *
     * @param context
     *            上下文
     * @return 返回屏幕尺寸 int[0]：代表宽 int[1]：代表高
     */
    public static int[] getScreenSize(Context context) {
        // Width and height come back in pixels for the default display of the window service.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return new int[] { metrics.widthPixels, metrics.heightPixels };
    }

    /**
     * Binds the shared people layout. Because rows are recycled, most sections set or hide their
     * views in both branches so nothing from the previous post lingers. The method returns early
     * when the post has no comments, after the comment area has already been emptied and hidden.
     */
    private void bindCommonFields(final PeopleViewHolder peopleHolder,
            final Post post, final int position) {
        UserAccount userAccount = UserAccount.getCurrent(context);

        // 头像
        if (!TextUtils.isEmpty(post.getPhoto())) {

            ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getUrl(post.getPhoto()),
                    peopleHolder.photoImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String arg0, View arg1,
                                            FailReason arg2) {
                    ((ImageView) arg1)
                            .setImageResource(R.drawable.defaul_head_male);
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                    ((ImageView) arg1)
                            .setImageResource(R.drawable.defaul_head_male);
                }
            });
        } else {
            peopleHolder.photoImage
                    .setImageResource(R.drawable.defaul_head_male);
        }

        // 名称，按优先级显示
        if (!TextUtils.isEmpty(post.getNote())) {
            peopleHolder.nameText.setText(post.getNote());
        } else if (!TextUtils.isEmpty(post.getNickname())) {
            peopleHolder.nameText.setText(post.getNickname());
        } else if (!TextUtils.isEmpty(post.getZqCardId())) {
            peopleHolder.nameText.setText(post.getZqCardId());
        } else {
            peopleHolder.nameText.setText("");
        }
        //实名
        if (post.isChecked()) {
            peopleHolder.realNameText.setVisibility(View.VISIBLE);
        }else {
            peopleHolder.realNameText.setVisibility(View.GONE);
        }

        //是否VIP
        if (post.isVip()) {
            peopleHolder.vipText.setVisibility(View.VISIBLE);
        }else {
            peopleHolder.vipText.setVisibility(View.GONE);
        }

        //是否签名
        if (post.isSigned()) {
            peopleHolder.signText.setVisibility(View.VISIBLE);
        }else {
            peopleHolder.signText.setVisibility(View.GONE);
        }

        // 处理显示距离/来自地点
        if (post.getDistance() != 0 && post.getSource() != null) {// 有距离/地点信息则先显示距离

            String text = "";
            String distanceResult;
            // Values under 100 read as within 100 metres. Larger values are divided by 1000 and
            // rounded half-up to two places, so 1234 shows as 1.23公里 and 2678 as 2.68公里; the
            // source then follows after 来自.
            if (post.getDistance()<100) {
                distanceResult = text + "100米内";
            }else {
                double result = post.getDistance()/1000.0;

                double r = new BigDecimal(result).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

                distanceResult = text + r+"公里";
            }

            String addressResult = distanceResult + " 来自 ";
            addressResult = addressResult + post.getSource();
            UserAccount userManager = UserAccount.getCurrent(context);
            // A logged-out user gets an empty uid, so the self check below matches no post with a
            // non-empty uid, and the distance is shown.
            String uid = "";
            if (UserAccount.isLoggedIn(context)) {
                uid = userManager.getUid();
            }

            if (post.getUid().equals(uid)) {// 自己的动态不显示距离
                peopleHolder.distanceText.setVisibility(View.GONE);
            } else {
                peopleHolder.distanceText.setVisibility(View.VISIBLE);
                peopleHolder.distanceText.setText(addressResult);
            }
        } else {
            peopleHolder.distanceText.setVisibility(View.GONE);
        }

        // 显示内容
        if (!TextUtils.isEmpty(post.getContent())) {

            // The Post's visible flag marks the text as folded. A folded post of 100 characters or
            // fewer has nothing to hide, so the flag is cleared on the Post itself and stays
            // cleared on later binds.
            if (post.getContent().toString().length() <= 100
                    && post.isVisible()) {// 不足100字，无需折叠
                post.setVisible(false);
            }

            // Because the state lives on the Post, a row that scrolls away and back returns folded
            // or unfolded as the user left it.
            if (post.isVisible()) {// 显示前100字和展开标签
                expandContent(peopleHolder, post);
            } else if (!post.isVisible() && post.getContent().toString().length() > 100) { // 显示全文和收起标签
                collapseContent(peopleHolder, post);
            } else {
                peopleHolder.introText.setText(post.getContent()
                        .toString());
            }
        } else {
            peopleHolder.introText.setText("");
        }

        // The pager's tag records which row it now shows. Its page listeners compare that tag with
        // the holder's position before acting.
        peopleHolder.viewPager.setTag(position);

        // 显示图片
        if (post.getPicList() != null && post.getPicList().size() != 0) {
            // The pictures are copied into a new list so the carousel padding does not touch the
            // Post's own list. With more than one picture the copy wraps: A, B, C becomes C, A, B,
            // C, A, and page 1 is the real first picture.
            List<String> urls = new ArrayList<String>();
            urls.addAll(post.getPicList());
            if (post.getPicList().size() != 1) {
                urls.add(0,
                        post.getPicList().get(post.getPicList().size() - 1));// 首位放最后一张
                urls.add(post.getPicList().get(0));// 末位放第一张
            }
            DynamicPhotoWallAdapter adapter = new DynamicPhotoWallAdapter(
                    context, urls);
            peopleHolder.viewPager.setAdapter(adapter);

            // The pager is made square, with screen width on both sides.
            int[] size = getScreenSize(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size[0], size[0]);
            peopleHolder.viewPager.setLayoutParams(params);
            // This step is skipped for a single picture, which has no padding pages.
            if (post.getPicList().size() != 1) {
                peopleHolder.viewPager.setCurrentItem(1, false);// 从第一个图片开始滑动
            }

            // Dots are rebuilt on every bind. There is one per real picture, only when there are
            // at least two, and the first is selected to match page 1.
            peopleHolder.pointLayout.removeAllViews();
            if (post.getPicList() != null && post.getPicList().size() > 1) {
                int padding = (int) context.getResources().getDimension(
                        R.dimen.space2);

                // 设置小圆点
                for (int i = 0; i < post.getPicList().size(); i++) {
                    ImageView imageView = new ImageView(context);
                    // Top padding is twice the side padding, which spaces the dot row below the
                    // pager.
                    imageView.setPadding(padding, padding * 2, padding, 0);
                    imageView
                            .setImageResource(R.drawable.bg_viewpager_point);
                    if (i == 0) {
                        imageView.setSelected(true);
                    }

                    peopleHolder.pointLayout.addView(imageView);// 添加进来
                }
            }

            if (peopleHolder.photoWallLayout.getVisibility() != View.VISIBLE) {
                peopleHolder.photoWallLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // With no pictures the whole photo wall, pager and dots included, is hidden.
            peopleHolder.photoWallLayout.setVisibility(View.GONE);
        }

        // 点赞
        if (post.isPraised()) {
            peopleHolder.praiseButton
                    .setBackgroundResource(R.drawable.icon_praise_select);
        } else {
            peopleHolder.praiseButton
                    .setBackgroundResource(R.drawable.icon_praise_normal);
        }

        // 收藏
        if (post.isCollected()) {
            // Selected state drives the collection button's look. The add and remove callbacks
            // change it together with the Post's flag.
            peopleHolder.collectionButton.setSelected(true);
        } else {
            peopleHolder.collectionButton.setSelected(false);
        }

        // The button's visibility is set only while a user is logged in: the current user's own
        // posts hide it, and others show it.
        if (UserAccount.isLoggedIn(context)) {
            // 当前用户是否是自己的帖子(自己不能收藏自己的帖子)
            if (post.getUid().equals(userAccount.getUid())) {
                peopleHolder.collectionButton.setVisibility(View.GONE);
            } else {
                peopleHolder.collectionButton.setVisibility(View.VISIBLE);
            }
        }

        // A zero count hides the line. The count comes from the Post, which handlePraiseResult
        // increments before rebinding.
        if (post.getPraiseNum() != 0) {
            peopleHolder.praiseText.setText(post.getPraiseNum() + "个赞");
            peopleHolder.praiseText.setVisibility(View.VISIBLE);
        } else {
            peopleHolder.praiseText.setVisibility(View.GONE);
        }

        // Old comment views from the recycled row are removed first, and the area stays hidden
        // unless at least one comment is added.
        peopleHolder.commentLayout.removeAllViews();
        peopleHolder.commentLayout.setVisibility(View.GONE);

        if (post.getCommentList().size() != 0) {
            // 显示全部评论的数量
            TextView commentLevelCount = new TextView(context);
            // The header uses getCommentCount, the total, while the loop below shows at most three
            // entries from getCommentList.
            commentLevelCount.setText("查看全部" + post.getCommentCount() + "条评论");
            commentLevelCount.setTextColor(context.getResources().getColor(
                    R.color.text_black4));
            peopleHolder.commentLayout.addView(commentLevelCount);
        } else {
            peopleHolder.commentLayout.setVisibility(View.GONE);
            return;
        }

        // Shows at most the first three comments. Each line is the coloured nickname, two spaces,
        // then the reply prefix and comment text in a second colour.
        for (int i = 0; i < post.getCommentList().size() && i != 3; i++) {
            SpannableString up = new SpannableString(post.getCommentList().get(i)
                    .getNickname());
            up.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                    R.color.text_black3)), 0, up.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            String content = "";
            // The comment text is the decrypted value of getEmail. If decryption throws, the line
            // shows only the nickname and any reply prefix.
            if (!TextUtils.isEmpty(post.getCommentList().get(i).getEmail())) {
                try {
                    content = DesCipher.decrypt(post.getCommentList().get(i)
                            .getEmail());
                } catch (Exception e) {
                    YiLog.getInstance().v("test", e.toString());
                    e.printStackTrace();
                }
            }

            String replyUser = "";
            // A non-empty getAvatarUrl value is used as the replied-to name in the prefix.
            if (!TextUtils.isEmpty(post.getCommentList().get(i).getAvatarUrl())) {// 是否回复某人
                replyUser = "回复 "
                        + post.getCommentList().get(i).getAvatarUrl()
                        + "：";
            }

            SpannableString down = new SpannableString(replyUser + content);

            down.setSpan(new ForegroundColorSpan(context.getResources()
                    .getColor(R.color.text_black2)), 0, down.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            TextView itemTextView = new TextView(context);

            // append keeps each span's colour, so nickname and text keep different colours within
            // one TextView.
            itemTextView.append(up);
            itemTextView.append("  ");
            itemTextView.append(down);

            peopleHolder.commentLayout.addView(itemTextView);
        }
        peopleHolder.commentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the first 100 characters followed by the clickable expand string. substring needs at
     * least 100 characters; bindCommonFields only calls this for content longer than 100, and
     * collapseContent is only reached for such content.
     */
    private void expandContent(final PeopleViewHolder peopleHolder,
            final Post post) {
        // The view is emptied first because the method can run again on the same view from a
        // click.
        peopleHolder.introText.setText("");
        // 前100字
        peopleHolder.introText.append(new SpannableString(post.getContent()
                .toString().substring(0, 100)));

        // 拼接展开标签
        SpannableString hiddenText = new SpannableString(context.getResources()
                .getString(R.string.expand));
        hiddenText.setSpan(new ForegroundColorSpan(context.getResources()
                .getColor(R.color.bg_blue3)), 0, hiddenText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A click unfolds in place: it clears the flag on the Post and redraws the same TextView
        // with the full text, without a notifyDataSetChanged.
        hiddenText.setSpan(new ClickableSpan() {// 设置 该行字为可点击触发的事件
            @Override
            public void onClick(View widget) {
                post.setVisible(false);
                collapseContent(peopleHolder, post);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor); // 使用链接颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        }, 0, hiddenText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        peopleHolder.introText.append(hiddenText);
        peopleHolder.introText
                .setMovementMethod(LinkMovementMethod.getInstance()); // 必须要设置这个才能点击
    }

    /**
     * Shows the full text, a line break, and the clickable collapse string. A click sets the
     * folded flag again and calls expandContent, so the two methods keep swapping the same
     * TextView.
     */
    private void collapseContent(final PeopleViewHolder peopleHolder,
            final Post post) {
        peopleHolder.introText.setText("");
        peopleHolder.introText.append(new SpannableString(post.getContent()
                .toString()));

        // 拼接收起标签
        SpannableString showText = new SpannableString(context.getResources()
                .getString(R.string.collapse));
        showText.setSpan(new ForegroundColorSpan(context.getResources()
                .getColor(R.color.bg_blue3)), 0, showText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        showText.setSpan(new ClickableSpan() {// 设置 该行字为可点击触发的事件
            @Override
            public void onClick(View widget) {
                post.setVisible(true);
                expandContent(peopleHolder, post);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor); // 使用链接颜色
                ds.setUnderlineText(false); // 不显示下划线
            }
        }, 0, showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        peopleHolder.introText.append("\n");
        peopleHolder.introText.append(showText);
        peopleHolder.introText
                .setMovementMethod(LinkMovementMethod.getInstance()); // 必须要设置这个才能点击
    }

    /**
     * Created once per inflated people row. Its listeners are attached then and always find their
     * post through the position field, which getView updates on every reuse.
     */
    class PeopleViewHolder {
        ImageView photoImage;
        TextView nameText;
        TextView distanceText;// 自己发的帖子都没有距离，距离和来自地址都放在这
        TextView introText;
        RelativeLayout photoWallLayout;
        CustomViewPager viewPager;
        LinearLayout pointLayout;

        ImageButton praiseButton;
        ImageButton commentButton;
        ImageButton collectionButton;
        ImageButton shareButton;
        TextView seenText;
        TextView praiseText;
        LinearLayout commentLayout;

        TextView realNameText;
        TextView vipText;
        TextView signText;
        TextView logoText;

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public PeopleViewHolder(View view) {
            photoImage = (ImageView) view.findViewById(R.id.photoImageView);
            photoImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the author's details with the post's uid as subuid. Every activity
                    // this adapter starts uses request code 5128, and MainActivity must handle the
                    // results.
                    Intent intent = new Intent(context,
                            PersonalDetailsActivity.class);
                    intent.putExtra("subuid",
                            String.valueOf(dynamics.get(position).getUid()));
                    ((MainActivity) context).startActivityForResult(intent, 5128);
                }
            });
            nameText = (TextView) view.findViewById(R.id.nameTextView);

            distanceText = (TextView) view.findViewById(R.id.distanceTextView);
            introText = (TextView) view
                    .findViewById(R.id.introductionTextView);

            photoWallLayout = (RelativeLayout) view
                    .findViewById(R.id.photoWallLayout);

            viewPager = (CustomViewPager) view.findViewById(R.id.viewPager);
            pointLayout = (LinearLayout) view.findViewById(R.id.pointLayout);

            viewPager
                    .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageSelected(int index) {
                            // Acts only when dots exist (two or more pictures) and the pager's tag
                            // still matches this holder's row. Page i+1 maps to dot i. For
                            // example, with 3 pictures page 0 selects dot 2 and page 4 selects dot
                            // 0.
                            if (pointLayout.getChildCount() > 0
                                    && (Integer) viewPager.getTag() == position) {
                                if (index == 0
                                        || index == pointLayout.getChildCount() + 1) {// 滑动到首尾的占位项，选中对应的圆点
                                    int lastIndex = 0;
                                    if (index == 0) {
                                        lastIndex = pointLayout.getChildCount() - 1;
                                    }
                                    for (int i = 0; i < pointLayout
                                            .getChildCount(); i++) {
                                        if (i == lastIndex) {
                                            pointLayout.getChildAt(i)
                                                    .setSelected(true);
                                        } else {
                                            pointLayout.getChildAt(i)
                                                    .setSelected(false);
                                        }
                                    }
                                    return;
                                }

                                for (int i = 0; i < pointLayout.getChildCount(); i++) {
                                    // Real pages start at 1 because page 0 holds the padding copy
                                    // of the last picture.
                                    if (index == i + 1) {// 0需要+1
                                        pointLayout.getChildAt(i).setSelected(
                                                true);
                                    } else {
                                        pointLayout.getChildAt(i).setSelected(
                                                false);
                                    }
                                }
                            }

                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                            // 滑动停止时，从首尾占位项跳到对应的真实图片
                            if (arg0 == 0 && pointLayout.getChildCount() > 0
                                    && (Integer) viewPager.getTag() == position) {
                                if (viewPager.getCurrentItem() == 0) {
                                    // 第一项，需要显示最后一个图片
                                    viewPager.setCurrentItem(dynamics.get(
                                            position).getPicList().size(),
                                            false);
                                } else if (viewPager.getCurrentItem() == dynamics
                                        .get(position).getPicList().size() + 1) {
                                    viewPager.setCurrentItem(1, false);
                                }
                            }
                        }
                    });

            praiseButton = (ImageButton) view.findViewById(R.id.praiseButton);
            praiseButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only an unpraised post sends a request; tapping an already praised post just
                    // logs.
                    if (UserAccount.isLoggedIn(context)) {
                        if (!dynamics.get(position).isPraised()) {
                            praiseDynamic(PeopleViewHolder.this,
                                    dynamics.get(position));
                        } else {
                            YiLog.getInstance().v("test", "isPraise");
                        }
                    } else {
                        ((MainActivity) context)
                                .showToast(R.string.mail_more_logout);
                    }
                }
            });

            commentButton = (ImageButton) view.findViewById(R.id.commentButton);
            commentButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (UserAccount.isLoggedIn(context)) {

                        // Same target as tapping the comment area, but this button checks login
                        // first and adds isShowKeyboard true.
                        Intent intent = new Intent(context, DynamicCommentActivity.class);
                        intent.putExtra("uid", dynamics.get(position).getUid());
                        intent.putExtra("did", dynamics.get(position).getId());
                        intent.putExtra("position", position);
                        intent.putExtra("isShowKeyboard", true);
                        ((MainActivity) context).startActivityForResult(intent, 5128);

                    } else {
                        ((MainActivity) context)
                        .showToast(R.string.mail_more_logout);
                    }
                }
            });

            collectionButton = (ImageButton) view
                    .findViewById(R.id.collectionButton);
            collectionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (UserAccount.isLoggedIn(context)) {
                        // Login is checked before network availability, and only then does the
                        // Post's collected flag choose between add and remove.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // The flag and button change only after the server reports success, in
                            // the task callbacks.
                            if (dynamics.get(position).isCollected()) {
                                removeCollection(dynamics.get(position),
                                        PeopleViewHolder.this);
                            } else {
                                addCollection(dynamics.get(position),
                                        PeopleViewHolder.this);
                            }
                        } else {
                            ((MainActivity) context)
                                    .showToast(((MainActivity) context)
                                            .getString(R.string.no_network));
                        }

                    } else {
                        ((MainActivity) context)
                        .showToast(R.string.mail_more_logout);
                    }
                }
            });

            shareButton = (ImageButton) view.findViewById(R.id.shareButton);
            shareButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The share page address carries the uid and post id, each encrypted with
                        // DesCipher, as query values. The first picture, if any, becomes the share
                        // image; otherwise null is passed.
                        String url = "http://api.service.example/web/html/share_dynamic.html?uid="
                                + DesCipher.encrypt(dynamics.get(position)
                                .getUid())
                                + "&" + "id="
                                + DesCipher.encrypt(dynamics.get(position)
                                .getId());
                        String logoUrl = null;
                        if (dynamics.get(position).getPicList() != null
                                && dynamics.get(position).getPicList().size() > 0) {
                            logoUrl = dynamics.get(position).getPicList()
                                    .get(0);
                        }
                        ShareHelper.getInstance((MainActivity) context).share(url,
                                dynamics.get(position).getContent(), logoUrl,
                                ShareType.SHARE_NEAR_DYNAMIC,
                                dynamics.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            seenText = (TextView) view.findViewById(R.id.seenTextView);
            praiseText = (TextView) view.findViewById(R.id.praiseTextView);

            commentLayout = (LinearLayout) view
                    .findViewById(R.id.commentLayout);

            // Tapping the comment area opens the post's comment screen without a login check and
            // without isShowKeyboard.
            commentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DynamicCommentActivity.class);
                    intent.putExtra("uid", dynamics.get(position).getUid());
                    intent.putExtra("did", dynamics.get(position).getId());
                    intent.putExtra("position", position);

                    ((MainActivity) context).startActivityForResult(intent, 5128);
                }
            });

            realNameText = (TextView) view.findViewById(R.id.realNameTextView);
            vipText = (TextView) view.findViewById(R.id.vipTextView);
            signText = (TextView) view.findViewById(R.id.signTextView);
            logoText = (TextView) view.findViewById(R.id.logoTextView);
        }
    }

    /**
     * Same position scheme as PeopleViewHolder, for type 3 rows.
     */
    class ActivityViewHolder {
        ImageView headImage;
        TextView nameText;
        TextView contentText;
        ImageView photoImage;
        TextView logoText;

        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public ActivityViewHolder(View view) {
            headImage = (ImageView) view.findViewById(R.id.headImageView);
            headImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only activity type 1 rows open a profile, and they pass the card id, not the
                    // uid, as subuid.
                    if (dynamics.get(position).getActivityType() == 1) {
                        Intent intent = new Intent(context,
                                PersonalDetailsActivity.class);
                        intent.putExtra("subuid",
                                String.valueOf(dynamics.get(position).getZqCardId()));
                        ((MainActivity) context).startActivityForResult(intent, 5128);
                    }
                }
            });
            nameText = (TextView) view.findViewById(R.id.nameTextView);
            contentText = (TextView) view.findViewById(R.id.contentTextView);
            photoImage = (ImageView) view.findViewById(R.id.photoImageView);

            photoImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap on the picture hands the post's uid to NotificationRouter.dispatch.
                    NotificationRouter.dispatch(context, dynamics.get(
                            position).getUid());
                }
            });

            logoText = (TextView) view.findViewById(R.id.logoTextView);
        }

    }

    /**
     * Sends the uncollect request through YiTaskPool: getObject makes the blocking call and
     * returns the server's error code, and update receives that value to update the Post, the
     * button and the toast.
     */
    private void removeCollection(final Post post,
            final PeopleViewHolder peopleHolder) {

        YiTaskPool.getInstance().execute(new YiTaskItem(

                new YiTaskObjectListener() {

                    @Override
                    public Object getObject() {
                        return requestDeleteCollection();
                    }

                    public Integer requestDeleteCollection() {

                        AjaxParams params = new AjaxParams();
                        params.put("uid", UserAccount.getCurrent(context)
                                .getUid());
                        // The post id is sent as cid here, while addCollection sends it as did.
                        params.put("cid", post.getId());
                        params.put("pversion", DeviceInfo.loginType);
                        // sign is put last, and it is built from the params object that already
                        // holds the entries above.
                        params.put("sign", RequestSigner.sign(context, params,
                                true));

                        FinalHttp fHttp = new FinalHttp();
                        // -100 is returned when the response is not valid JSON or has no error
                        // field; it is then passed to ErrorMessages like any other code.
                        Integer error = -100;
                        String url = "http://api.service.example/server/collection/delcollection.jsp";
                        try {
                            String s = fHttp.getSync(url, params).toString();
                            JSONObject jsonObjectTemp = new JSONObject(s);
                            YiLog.getInstance().v(
                                    "test",
                                    url + "?"
                                            + params.getParamString());
                            error = jsonObjectTemp.getInt("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return error;
                    }

                    @Override
                    public <T> void update(T t) {
                        int error = Integer.valueOf(t.toString());
                        // Only code 1 counts as success; every other code becomes a mapped error
                        // toast.
                        if (error == 1) {
                            post.setCollected(false);
                            peopleHolder.collectionButton.setSelected(false);
                            ((YiBaseActivity) context)
                                    .showToast(context.getString(R.string.mail_delete_collect_succeed));
                        } else {
                            ((MainActivity) context)
                            .showToast(ErrorMessages
                                    .getErrorMessage(error));
                        }
                    }
                }));
    }

    /**
     * Mirrors removeCollection against the add endpoint, setting the flag and button to collected
     * on code 1.
     */
    private void addCollection(final Post post,
            final PeopleViewHolder peopleHolder) {

        YiTaskPool.getInstance().execute(new YiTaskItem(

                new YiTaskObjectListener() {

                    @Override
                    public Object getObject() {
                        return requestAddCollection();
                    }

                    public Integer requestAddCollection() {

                        AjaxParams params = new AjaxParams();
                        params.put("uid", UserAccount.getCurrent(context)
                                .getUid());
                        // Here the post id goes under did.
                        params.put("did", post.getId());
                        params.put("pversion", DeviceInfo.loginType);
                        params.put("sign", RequestSigner.sign(context, params,true));

                        FinalHttp fHttp = new FinalHttp();
                        // The same -100 fallback as removeCollection covers a missing or
                        // unparsable error field.
                        Integer error = -100;
                        String url = "http://api.service.example/server/collection/addcollection.jsp";
                        try {
                            String s = fHttp.getSync(url, params).toString();
                            JSONObject jsonObjectTemp = new JSONObject(s);
                            YiLog.getInstance().v("test",
                                            url + "?"
                                            + params.getParamString());
                            error = jsonObjectTemp.getInt("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return error;
                    }

                    @Override
                    public <T> void update(T t) {
                        int error = Integer.valueOf(t.toString());
                        if (error == 1) {
                            post.setCollected(true);
                            peopleHolder.collectionButton.setSelected(true);
                            ((MainActivity) context)
                                    .showToast("收藏成功");
                        } else {
                            ((MainActivity) context)
                            .showToast(ErrorMessages
                                    .getErrorMessage(error));
                        }
                    }
                }));
    }

    /**
     * 请求数据 点赞
     */
    private void praiseDynamic(final PeopleViewHolder peopleHolder,
            final Post post) {
        // First step of praising: asks the check endpoint whether this user may praise the post.
        // Only code 1 moves on to handlePraiseResult; -22 is reported as already praised, and
        // anything else as a mapped error.
        YiTaskPool.getInstance().execute(new YiTaskItem(
                new YiTaskObjectListener() {

                    @Override
                    public Object getObject() {
                        return requestCheckPraise();
                    }

                    public Integer requestCheckPraise()// 获取点赞状态
                    {
                        AjaxParams params = new AjaxParams();
                        params.put("uid", UserAccount.getCurrent(context)
                                .getUid());
                        params.put("did", post.getId());
                        params.put("pversion", DeviceInfo.loginType);
                        params.put("sign", RequestSigner.sign(context, params,
                                true));

                        FinalHttp fHttp = new FinalHttp();
                        String url = "http://api.service.example/server/userdynamic/checkpraise.jsp";
                        Integer error = -100;
                        try {
                            String s = fHttp.getSync(url, params).toString();
                            JSONObject jsonObjectTemp = new JSONObject(s);
                            YiLog.getInstance().v(
                                    "test",
                                    url + "?"
                                            + params.getParamString());
                            error = jsonObjectTemp.getInt("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return error;
                    }

                    @Override
                    public <T> void update(T t) {
                        int error = Integer.valueOf(t.toString());
                        if (error == 1) {
                            // 判断是否是第一次点赞
                            SharedPreferences sp = context
                                    .getSharedPreferences("NearDynamic",
                                            context.MODE_PRIVATE);
                            // isFirstPraise defaults to true, so the confirmation dialog keeps
                            // appearing until a praise sent from it succeeds.
                            boolean isFirstPraise = sp.getBoolean(
                                    "isFirstPraise", true);
                            if (isFirstPraise) {// 是第一次点赞
                                dialogProxy.hideMsgDialogTitle();

                                dialogProxy
                                        .setMsgDialogDetailMsg(R.string.firstpraisetips);
                                dialogProxy
                                        .setMsgDialogBtnLeftText(R.string.cancel_praise);
                                dialogProxy
                                        .setMsgDialogBtnRightText(R.string.confirm);
                                // Only the right button gets a listener here. It closes the dialog
                                // and sends the praise with isFirst true.
                                dialogProxy.setMsgDilaogBtnRightClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialogProxy.cancelMsgDialog();
                                        handlePraiseResult(peopleHolder, post,
                                                true);
                                    }
                                });
                                dialogProxy.showMsgDialog();

                            } else {
                                // Later praises skip the dialog and go straight to the praise
                                // request.
                                handlePraiseResult(peopleHolder, post, false);
                            }
                        } else if (error == -22) {// 已点赞过
                            ((MainActivity) context).showToast("已点赞过");
                        } else {// 点赞失败
                            ((MainActivity) context)
                                    .showToast(ErrorMessages
                                            .getErrorMessage(error));
                        }
                    }
                }));
    }

    private void handlePraiseResult(final PeopleViewHolder peopleHolder,
            final Post post, final boolean isFirst) {
        YiTaskPool.getInstance().execute(new YiTaskItem(

                new YiTaskObjectListener() {
                    // Written by requestPraise from the response and read later in update for the
                    // cost dialog, so it lives on the listener rather than in a local variable.
                    int zqMoney = 0;

                    @Override
                    public Object getObject() {
                        return requestPraise();
                    }

                    public Integer requestPraise() {

                        AjaxParams params = new AjaxParams();
                        params.put("did", String.valueOf(post.getId()));
                        params.put("uid", UserAccount.getCurrent(context)
                                .getUid());
                        // The post author's uid travels as subuid alongside the praising user's
                        // uid.
                        params.put("subuid", String.valueOf(post.getUid()));
                        params.put("pversion", DeviceInfo.loginType);
                        params.put("sign", RequestSigner.sign(context, params,
                                true));

                        FinalHttp fHttp = new FinalHttp();
                        // 100 is returned when vresult is empty. A JSON failure instead returns
                        // null, which update ignores with no toast.
                        Integer error = 100;
                        String url = "http://api.service.example/server/userdynamic/userpraise.jsp";
                        try {
                            String s = fHttp.getSync(url, params).toString();
                            JSONObject jsonObjectTemp = new JSONObject(s);
                            YiLog.getInstance().v(
                                    "test",
                                    url + "?"
                                            + params.getParamString());
                            JSONArray jsonArray = jsonObjectTemp
                                    .getJSONArray("praise");
                            // Only the first object of the praise array is read. zqmoney arrives
                            // as a string and is parsed to an int.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            if (!TextUtils.isEmpty(jsonObject
                                    .getString("vresult"))) {
                                error = jsonObject.getInt("vresult");
                                zqMoney = Integer.valueOf(jsonObject
                                        .getString("zqmoney"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return null;
                        }
                        return error;
                    }

                    @Override
                    public <T> void update(T t) {
                        if (t == null) {
                            return;
                        }
                        int error = Integer.valueOf(t.toString());
                        if (error == 1) {
                            // The first-praise flag is cleared only after a praise confirmed
                            // through the dialog succeeds.
                            if (isFirst) {
                                SharedPreferences sp = context
                                        .getSharedPreferences("NearDynamic",
                                                context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("isFirstPraise", false);
                                editor.commit();
                            }

                            // 显示 -积分
                            final AlertDialog dialog = new AlertDialog.Builder(
                                    context).create();
                            // show must come before window.setContentView, because showing an
                            // AlertDialog installs its own layout into the window, which would
                            // replace a custom one set earlier.
                            dialog.show();

                            LinearLayout layout = new LinearLayout(context);
                            layout.setBackgroundResource(R.drawable.shape_white_btn);
                            layout.setOrientation(LinearLayout.VERTICAL);
                            layout.setGravity(Gravity.CENTER_HORIZONTAL);
                            int padding = (int) context.getResources()
                                    .getDimension(R.dimen.space30);
                            layout.setPadding(padding, padding, padding, padding);
                            ImageView imageView = new ImageView(context);
                            imageView
                                    .setBackgroundResource(R.drawable.icon_praise_tip);

                            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                                    (int) context.getResources().getDimension(
                                            R.dimen.space80), (int) context
                                            .getResources().getDimension(
                                                    R.dimen.space70));

                            imageView.setLayoutParams(imageParams);

                            TextView textView = new TextView(context);
                            textView.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(textParams);
                            // Shows the cost as a minus sign, zqMoney and the zqmoney string, for
                            // example -5 followed by that string when zqmoney was 5.
                            textView.setText("-"
                                    + zqMoney
                                    + context.getResources().getString(
                                            R.string.zqmoney));
                            textView.setTextColor(context.getResources()
                                    .getColor(R.color.text_black));
                            textView.setPadding(
                                    0,
                                    (int) context.getResources().getDimension(
                                            R.dimen.space20), 0, 0);

                            layout.addView(imageView);
                            layout.addView(textView);

                            Window window = dialog.getWindow();
                            window.setContentView(layout);
                            // dismiss定时器
                            Handler handler = new Handler();
                            // The cost dialog is cancelled automatically 1000 ms after it is
                            // shown.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    dialog.cancel();
                                }
                            }, 1000);

                            // The Post is updated first; notifyDataSetChanged then rebinds the
                            // visible rows, which refreshes the praise count from the new number.
                            post.setPraiseNum(post.getPraiseNum() + 1);
                            peopleHolder.praiseButton
                                    .setBackgroundResource(R.drawable.icon_praise_select);
                            post.setPraised(true);
                            notifyDataSetChanged();
                        } else {// 点赞失败
                            ((MainActivity) context)
                                    .showToast(ErrorMessages
                                            .getErrorMessage(error));
                        }
                    }
                }));
    }

}
