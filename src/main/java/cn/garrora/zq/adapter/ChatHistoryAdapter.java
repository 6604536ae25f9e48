package cn.garrora.zq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.entity.ServiceItem;
import cn.garrora.zq.helper.DisplayOptionsFactory;
import cn.garrora.util.OssStorage;

import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * 最近会话Adapter
 */
public class ChatHistoryAdapter extends BaseAdapter {

	private List<ServiceItem> conversations; // 用户最近会话列表
	private Context context;

	public ChatHistoryAdapter(Context context,
			List<ServiceItem> conversations) {
		this.context = context;

		this.conversations = conversations;
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getConversation(arg0);
	}

	/**
	 * An index at or past the end returns null instead of throwing.
	 */
	public ServiceItem getConversation(int index) {
		if (index < conversations.size()) {
            return conversations.get(index);
        }
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ease_row_chat_history,
					parent, false);
		}

		// The holder is built the first time a view is bound, whether the view is new or recycled
		// without a tag.
		ChatHistoryHolder holder = (ChatHistoryHolder) convertView.getTag();
		if (holder == null) {
			holder = new ChatHistoryHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.messageView = (TextView) convertView.findViewById(R.id.message);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
			holder.stateView = convertView.findViewById(R.id.msg_state);
			holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.list_itease_layout);
			convertView.setTag(holder);
		}

		ServiceItem conversation = conversations.get(position);
      holder.nameView.setText(conversation.getIconUrl());
        holder.messageView.setText(conversation.getDescription());
		// When the update time is zero, the time text is left as it was.
		if (conversation.getUpdateTime() != 0) {
			holder.timeView.setText(DateUtils.getTimestampString(new Date(conversation
					.getUpdateTime())));
		}

       // The avatar URL comes from the link URL through OssStorage. The default male head is
       // passed into the display options.
       ImageLoader.getInstance().displayImage(OssStorage.getInstance(context).getAvatarUrl(
				conversation.getLinkUrl()), holder.avatarView,
				DisplayOptionsFactory.create(R.drawable.defaul_head_male));
		
		// The sort order is shown as the badge number. Zero or less hides the badge with
		// INVISIBLE, so the row keeps its layout space.
		if (conversation.getSortOrder() > 0) {
			holder.unreadView.setText(String.valueOf(conversation.getSortOrder()));
			holder.unreadView.setVisibility(View.VISIBLE);
		} else {
			holder.unreadView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public static class ChatHistoryHolder {
		public TextView nameView;
		public TextView unreadView;
		public TextView messageView;
		public TextView timeView;
		public ImageView avatarView;
		public View stateView;
		public RelativeLayout layoutView;
	}

}
