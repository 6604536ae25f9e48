/*
 * Feeds a list of AccountInfo records into comment rows, each showing an avatar loaded by uid, the
 * nickname, a content line and a relative time. The content line is the decrypted email field,
 * prefixed with "回复 …：" when the avatar-url field is non-empty. Each inflated row gets one
 * CommentItemHolder that caches its views and the position it currently shows, so the avatar click
 * opens PersonalDetailsActivity for the right record after the row is reused. updateComments swaps
 * in a new list and asks the list to redraw.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.util.DesCipher;
import cn.garrora.util.OssStorage;
import cn.garrora.zq.R;
import cn.garrora.zq.entity.AccountInfo;
import cn.garrora.zq.ui.mail.PersonalDetailsActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<AccountInfo> comments;
	
	public CommentListAdapter(Context context,List<AccountInfo> comments){
		this.context = context;
		this.comments = comments;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is stored on the holder in both branches because the avatar click listener
		// is created once per inflated view and reads the position only when clicked.
		CommentItemHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
			holder = new CommentItemHolder(convertView);
			convertView.setTag(holder);
			holder.setPosition(position);
		}else{
			holder = (CommentItemHolder) convertView.getTag();
			holder.setPosition(position);
		}
		
		// With no uid the default head is set directly, so a reused row never keeps another
		// record's avatar; a failed load falls back to the same drawable.
		if(!TextUtils.isEmpty(comments.get(position).getUid())){
			ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(comments.get(position).getUid()), holder.avatar,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String arg0, View view, FailReason arg2) {
					super.onLoadingFailed(arg0, view, arg2);
					((ImageView)view).setImageResource(R.drawable.defaul_head_male);
				}
			});
		}else{
			holder.avatar.setImageResource(R.drawable.defaul_head_male);
		}
		
		// A null nickname clears the name text.
		if(comments.get(position).getNickname() != null){
			holder.nameText.setText(comments.get(position).getNickname());
		}else{
			holder.nameText.setText("");
		}
		
		// Cleared first so that a missing email or a decryption exception leaves the content empty
		// rather than the text of the row this view showed before.
		holder.contentText.setText("");
		if(!TextUtils.isEmpty(comments.get(position).getEmail())){
			try {
				String replyTo = "";
				if(!TextUtils.isEmpty(comments.get(position).getAvatarUrl())){
					replyTo = "回复 " + comments.get(position).getAvatarUrl() + "：";
				}
				String showStr = replyTo + DesCipher.decrypt(comments.get(position).getEmail());
				holder.contentText.setText(showStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The value is treated as elapsed seconds and bucketed by strict greater-than: 7200 gives
		// 7200/3600 = 2, shown as 2小时前; exactly 3600 falls to the minute branch as 60分钟前; 60 or
		// less shows 刚刚.
		if(comments.get(position).getTimestamp() != 0){
			//显示时间,四个判断，天前，小时前，分钟前，刚刚
			long postTime = comments.get(position).getTimestamp();
			String pastTime = "刚刚";
			if(postTime > 60 * 60 * 24){
				pastTime = postTime/(60 * 60 * 24) + "天前";
			}else if(postTime > 60 * 60){
				pastTime = postTime/(60 * 60) + "小时前";
			}else if(postTime > 60){
				pastTime = postTime/60 + "分钟前";
			}
			holder.timeText.setText(pastTime);
		}else{
			holder.timeText.setText("刚刚");
		}
		
		return convertView;
	}
	
	/**
	 * A null list keeps the current one, but the redraw still happens.
	 */
	public void updateComments(List<AccountInfo> comments){
		if(comments != null){
			this.comments = comments;
		}
		this.notifyDataSetChanged();
	}
	
	// 根据位置获取部分控件句柄,优化性能
	class CommentItemHolder{
		private int position;
		//头像
		ImageView avatar;
		//名字
		TextView nameText;
		//评论时间
		TextView timeText;
		//评论内容
		TextView contentText;
		
		public CommentItemHolder(View view){
			avatar = (ImageView) view.findViewById(R.id.photoImageView);
			avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 跳转到个人详细信息页面
					Intent intent = new Intent(context, PersonalDetailsActivity.class);
					// Concatenating with an empty string turns whatever getPhone returns into the
					// string extra.
					intent.putExtra("subuid", comments.get(position).getPhone() + "");
					context.startActivity(intent);
				}
			});
			nameText = (TextView) view.findViewById(R.id.nameTextView);
			timeText = (TextView) view.findViewById(R.id.timeTextView);
			contentText = (TextView) view.findViewById(R.id.contentTextView);
		}
		
		public void setPosition(int position){
			this.position = position;
		}
	}
	
}
