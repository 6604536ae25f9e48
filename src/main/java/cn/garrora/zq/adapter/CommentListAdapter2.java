/*
 * Shows a comment list under a fixed header view, which sits at position 0, so comment i appears
 * at position i + 1. Each row shows an avatar that opens the commenter's personal details page, a
 * nickname, the decrypted comment text with an optional reply prefix, and a relative age. The
 * AccountInfo fields are reused for comment data: getPhone holds the avatar key, getEmail the
 * encrypted text, getAvatarUrl the name being replied to, and getTimestamp the age in seconds.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;
import cn.garrora.util.DesCipher;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.widget.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 评论列表Adapter
 */
public class CommentListAdapter2 extends BaseAdapter {

	/**
	 * Returned as-is for position 0 by both getItem and getView.
	 */
	View headerView ;
	List<AccountInfo> comments ;
	Context context ;
	
	public CommentListAdapter2(Context context, List<AccountInfo> comments, View headerView) {
		this.context = context ;
		this.comments = comments ;
		this.headerView = headerView ;
	}
	
	@Override
	public int getCount() {
		// One extra row for the header, so an empty comment list still yields a count of 1.
		return comments.size() + 1 ;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 gives the header view rather than a comment, so callers must check the type
		// before casting.
		if (position == 0) {
			return headerView ;
		}
		return comments.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			return headerView ;
		}
		
		CommentHolder holder ;
		// A recycled view of the header's class is not a comment row and carries no CommentHolder,
		// so a fresh row is inflated instead of reading its tag.
		if (convertView == null || convertView.getClass() == headerView.getClass()) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, parent, false);
			holder = new CommentHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		
		// The avatar URL is built from the photo key (setPhoto), and a failed load falls back to
		// the default head. Only rows with a photo get a click handler.
		if (!TextUtils.isEmpty(comments.get(position - 1).getPhone())) {
			// The photo key from getPhone becomes a full avatar URL through OssStorage before
			// loading.
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(comments.get(position - 1).getPhone()),
							holder.avatarView, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							((ImageView) view)
									.setImageResource(R.drawable.defaul_head_male);
						}
					});
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent personalDetails = new Intent(context,PersonalDetailsActivity.class);
					// The commenter's uid is passed as the "subuid" extra.
					personalDetails.putExtra("subuid", String.valueOf(comments.get(position-1).getUid()));
					context.startActivity(personalDetails);
				}
			});

		} else {
			holder.avatarView
					.setImageResource(R.drawable.defaul_head_male);
			// Removing the listener stops a recycled row from opening the previous commenter's
			// details page.
			holder.avatarView.setOnClickListener(null);
		}

			// 设置留言人昵称
		if (comments.get(position - 1).getNickname() != null) {
			holder.nameView.setText(comments.get(position - 1)
					.getNickname());
		} else {
			holder.nameView.setText("");
		}
		// 设置留言内容
		if (!TextUtils.isEmpty(comments.get(position - 1).getEmail())) {

			try {

				// For a reply whose target is Tom, the text becomes "回复 Tom：" followed by the
				// decrypted body.
				String content = "";
				// 判断是否为回复留言，如果是则添加“回复XXX：”的前缀
				if (!TextUtils.isEmpty(comments.get(position - 1).getAvatarUrl())) {
					content = "回复 "
							+ comments.get(position - 1).getAvatarUrl() + "：";
				}

				// If decryption throws, the stack trace is printed and the content view keeps
				// whatever text it had before.
				content += DesCipher.decrypt(comments.get(position - 1).getEmail());

				holder.contentView.setText(content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder.contentView.setText("");
		}
		// 设置发表时间
		if (comments.get(position - 1).getTimestamp() != 0) {
			String time;
			// The timestamp is an age in seconds: 90000 gives 90000/86400 = 1 天前, 7200 gives 2
			// 小时前, 120 gives 2 分钟前, and 60 or less gives 刚刚. Exactly 86400 is not above the first
			// bound, so it shows 24 小时前.
			if (comments.get(position - 1).getTimestamp() > 86400) {

				time = (comments.get(position - 1).getTimestamp()
						/ 60 / 60 / 24)
						+ "天前";
			} else if (comments.get(position - 1).getTimestamp() > 3600) {
				time = comments.get(position - 1).getTimestamp()
						/ 60 / 60
						+ "小时前";
			} else if (comments.get(position - 1).getTimestamp() > 60) {
				time = comments.get(position - 1).getTimestamp() / 60
						+ "分钟前";
			} else {
				time = "刚刚";
			}
			holder.timeView.setText(time);
		} else {
			holder.timeView.setText("刚刚");
		}
		
		return convertView ;
	}
	
	/**
	 * Holds the child views of a comment row; itemLayout is looked up but not used in getView.
	 */
	private class CommentHolder {
		private CircleImageView avatarView ;
		private RelativeLayout itemLayout ;
		private TextView timeView ;
		private TextView nameView ;
		private TextView contentView ;
		
		public CommentHolder(View root) {
			itemLayout = (RelativeLayout) root.findViewById(R.id.itemLayout);
			avatarView = (CircleImageView) root.findViewById(R.id.photoImageView);
			timeView = (TextView) root.findViewById(R.id.timeTextView);
			nameView = (TextView) root.findViewById(R.id.nameTextView);
			contentView = (TextView) root.findViewById(R.id.contentTextView);
		}
	}
}
