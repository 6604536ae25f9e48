/*
 * Binds a list of PostDetail records to rows of item_news_with_me, each row showing a reply
 * (avatar, name, time, text) above the post it answered (poster name, title with content, one
 * image). getView reuses recycled rows through the ViewHolder kept in the row's tag, fills every
 * widget from items.get(position), and wires three click listeners that open a profile screen, a
 * reply screen or the single-post screen. The adapter keeps the caller's list by reference, so
 * changes to that list show after notifyDataSetChanged.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.PostDetail;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.zq.ui.news.SingleDisplayDynamicAtivity;
import cn.garrora.zq.ui.news.WithMeReplyActivity;
import cn.garrora.util.OssStorage;

import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

public class NewsWithMeAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference, not copied; getCount, getView and the click listeners all index into it,
	 * so it must be non-null.
	 */
	List<PostDetail> items;

	public NewsWithMeAdapter(Context context, List<PostDetail> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids move when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with attachToRoot false keeps the item layout's params while leaving the
			// attach to the ListView.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_with_me, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PostDetail postDetail = items.get(position);

		// 显示回复人的头像
		if (!TextUtils.isEmpty(postDetail.getSerial())) {
			// With a serial, OssStorage builds the avatar URL and the default male head serves as
			// placeholder; otherwise the default is set directly so a recycled row never keeps the
			// previous user's avatar.
			OssStorage oss = OssStorage.getInstance(context);
			ImageLoader.getInstance().displayImage(oss.getAvatarUrl(postDetail.getSerial()), holder.avatar,
					DisplayOptionsFactory.create(R.drawable.defaul_head_male));
		} else {
			holder.avatar.setImageResource(R.drawable.defaul_head_male);
		}
		// 设置回复人昵称
		String replyName = "";
		// The reply name falls back from provider to model to category, skipping null or empty
		// values; e.g. provider "" and model "Li" shows "Li", and all three null shows an empty
		// string.
		if (postDetail.getProvider() != null && postDetail.getProvider().length() > 0) {
			replyName = postDetail.getProvider();
		} else if (postDetail.getModel() != null && postDetail.getModel().length() > 0) {
			replyName = postDetail.getModel();
		} else if (postDetail.getCategory() != null)
			replyName = postDetail.getCategory();
		holder.replyName.setText(replyName);
		// 设置回复时间
		holder.replyTime.setText(DateUtils.getTimestampString(new Date(postDetail.getDuration())));
		// 设置回复内容
		holder.replyNews.setText(postDetail.getThumbnail());
		// 设置被回复人昵称
		String nameAlias = "";
		// Same fallback for the replied-to poster: nickname, alias, then name, each prefixed with
		// @; e.g. nickname null and alias "Wang" gives "@Wang".
		if (postDetail.getPosterNickname() != null && postDetail.getPosterNickname().length() > 0) {
			nameAlias = "@" + postDetail.getPosterNickname();
		} else if (postDetail.getPosterAlias() != null && postDetail.getPosterAlias().length() > 0) {
			nameAlias = "@" + postDetail.getPosterAlias();
		} else if (postDetail.getPosterName() != null)
			nameAlias = "@" + postDetail.getPosterName();
		holder.releaseName.setText(nameAlias);
		// 设置被回复内容
		String displayName = "";
		// Requires a non-null title; a non-empty one goes on its own line, e.g. title "Hi" and
		// content "text" give "Hi\ntext".
		if (postDetail.getTitle().length() > 0) {
			displayName = postDetail.getTitle() + "\n";
		}
		holder.releaseNews.setText(displayName + postDetail.getContent());
		// 显示被回复帖子图片
		String imageForResourcesUrl = "";
		// The first image of the post is preferred and the cover image is used only when the list
		// is empty; the list itself must be non-null.
		if (postDetail.getImageList().size() < 1) {
			imageForResourcesUrl = postDetail.getCoverImage();
		} else
			imageForResourcesUrl = postDetail.getImageList().get(0);
		OssStorage oss = OssStorage.getInstance(context);
		// No options are passed, so the defaults set in the application's image loader config
		// apply.
		ImageLoader.getInstance().displayImage(oss.getAvatarUrl(imageForResourcesUrl), holder.releaseImage);
		// Listeners are set again on every bind and read items at click time, so they act on
		// whatever sits at this position when tapped.
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PersonalDetailsActivity.class);
				intent.putExtra("subuid", items.get(position).getBrand() + "");
				context.startActivity(intent);
			}
		});
		holder.replyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WithMeReplyActivity.class);
				intent.putExtra("subuid", items.get(position).getBrand() + "");
				intent.putExtra("did", items.get(position).getDynamicId() + "");
				context.startActivity(intent);
			}
		});
		holder.releaseLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 单个动态详情页
				Intent intent = new Intent(context, SingleDisplayDynamicAtivity.class);
				// The whole PostDetail travels as the "bean" extra, which requires it to be
				// Serializable or Parcelable.
				intent.putExtra("bean", items.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, looked up once per inflated row, so rebinding a recycled row needs no
	 * findViewById.
	 */
	public class ViewHolder {
		private ImageView avatar, releaseImage;
		private TextView replyName, replyTime, replyNews, releaseName, releaseNews, replyNameAlias, releaseNameAlias;
		private Button replyButton;
		private RelativeLayout releaseLayout;

		public ViewHolder(View view) {
			avatar = (ImageView) view.findViewById(R.id.item_WithMe_CircularImage);
			replyName = (TextView) view.findViewById(R.id.item_WithMe_ReplyName);
			replyNameAlias = (TextView) view.findViewById(R.id.item_WithMe_ReplyNameAlias);
			replyButton = (Button) view.findViewById(R.id.item_WithMe_ReplyButton);
			replyTime = (TextView) view.findViewById(R.id.item_WithMe_ReplyTime);
			replyNews = (TextView) view.findViewById(R.id.item_WithMe_ReplyNews);
			releaseLayout = (RelativeLayout) view.findViewById(R.id.item_WithMe_ReleaseRelativeLayout);
			releaseImage = (ImageView) view.findViewById(R.id.item_WithMe_ReleaseImage);
			releaseName = (TextView) view.findViewById(R.id.item_WithMe_ReleaseName);
			releaseNews = (TextView) view.findViewById(R.id.item_WithMe_ReleaseNews);
			releaseNameAlias = (TextView) view.findViewById(R.id.item_WithMe_ReleaseNameAlias);
		}
	}

}
