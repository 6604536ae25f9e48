/*
 * Binds rows of a conversation cursor. The a0202 column gives the other party's jid, a0203 the
 * last message, a0204 the unread count, a0205 the type and a0206 the time. Name and head image
 * come from the local card store. A missing card starts one background fetch per jid, and its
 * success posts notifyDataSetChanged through the handler so the row binds again. Previews go
 * through FaceRenderer for emotion icons, and filtering queries ConversationCleaner with the
 * adapter's type.
 */
package cn.garrora.zq.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.face.FaceRenderer;
import cn.garrora.zq.sdk.api.ZQXmppConstant;
import cn.garrora.zq.sdk.api.ZQXmppSDK;
import cn.garrora.zq.sdk.bean.VcardBean;
import cn.garrora.zq.sdk.bean.ZQMessage;
import cn.garrora.zq.sdk.db.CardManager;
import cn.garrora.zq.sdk.db.ConversationCleaner;
import cn.garrora.zq.util.EmotionManager;

import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * 会话列表（a02 的游标）：对方的头像和名字（取本地名片；本地没有时先显示 jid，像聊天页一样取来存下后重画）、最后一条消息、时间、未读数。
 * 推送求助的会话显示为“推荐求助”。搜索框的过滤按名字或最后一条内容重新查询。
 */
public class ConversationAdapter extends CursorAdapter {

	private final Context context;
	private final Handler handler;
	/** 过滤时查的会话类型，小于 0 为各类型 */
	private final int type;
	private final FaceRenderer faceRenderer;
	/** 已去取过名片的对方，每人只取一次 */
	private final Set<String> fetched = new HashSet<String>();

	/** 全部会话 */
	public ConversationAdapter(Context context, Cursor c, boolean autoRequery, Handler handler) {
		this(context, c, autoRequery, handler, -1);
	}

	/** 订阅的会话，会话表变了就重新查询 */
	public ConversationAdapter(Context context, Cursor c, Handler handler) {
		// autoRequery is true here, so the cursor is queried again when its data changes.
		this(context, c, true, handler, ZQXmppConstant.MESSAGE_SUBSCRIBE);
	}

	private ConversationAdapter(Context context, Cursor c, boolean autoRequery, Handler handler, int type) {
		super(context, c, autoRequery);
		this.context = context;
		this.handler = handler;
		this.type = type;
		// One renderer is built per adapter and reused for every row.
		faceRenderer = new FaceRenderer(context, EmotionManager.getEmotionTexts(), EmotionManager.getEmotionIcons(),
				R.drawable.face);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_conversation, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView headImage = (ImageView) view.findViewById(R.id.conversationHeadImg);
		TextView nameText = (TextView) view.findViewById(R.id.conversationNameTxt);
		TextView unreadText = (TextView) view.findViewById(R.id.conversationUnreadTxt);
		String jid = cursor.getString(cursor.getColumnIndex("a0202"));
		int unread = cursor.getInt(cursor.getColumnIndex("a0204"));

		// Push help rows skip the card lookup and show a fixed name and image.
		if (cursor.getInt(cursor.getColumnIndex("a0205")) == ZQXmppConstant.MESSAGE_PUSH_HELP) {
			nameText.setText(R.string.recommend_help);
			headImage.setImageResource(R.drawable.news_official);
		} else {
			VcardBean card = loadCard(jid);
			// Set.add returns false for a jid already tried, so a failed fetch is not retried for
			// as long as this adapter lives.
			if (card == null && fetched.add(jid)) {
				fetchCard(jid);
			}
			// Falls back to the jid when there is no card or its display name is empty.
			nameText.setText(card == null || TextUtils.isEmpty(card.displayName()) ? jid : card.displayName());
			if (card != null) {
				VcardListAdapter.showHead(context, headImage, card);
			} else {
				// Without a card the default head is set explicitly, so a recycled view does not
				// keep another person's image.
				headImage.setImageResource(R.drawable.defaul_head_female);
			}
		}
		faceRenderer.render((TextView) view.findViewById(R.id.conversationMsgTxt),
				preview(cursor.getString(cursor.getColumnIndex("a0203"))), handler);
		// A time of 0 shows nothing. Otherwise formatSameDayTime shows the clock time for today
		// and the date for other days.
		long time = cursor.getLong(cursor.getColumnIndex("a0206"));
		((TextView) view.findViewById(R.id.conversationTimeTxt)).setText(time == 0 ? ""
				: DateUtils.formatSameDayTime(time, System.currentTimeMillis(), DateFormat.SHORT, DateFormat.SHORT));
		unreadText.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		// Counts above 99, such as 150, show 99+. A count of zero hides the badge.
		unreadText.setText(unread > 99 ? "99+" : String.valueOf(unread));
	}

	/** 本地存的 uid 的名片，没有时为 null */
	private VcardBean loadCard(String uid) {
		// The cursor is closed in finally whether or not a row was found.
		Cursor cursor = CardManager.getInstance().query(uid, null, context);
		try {
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			VcardBean card = new VcardBean();
			card.serVcardBeanByCusor(cursor);
			return card;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** 取对方的名片（本地没有时从服务器取并存下），取到后重画列表 */
	private void fetchCard(String uid) {
		// Posting through the handler keeps notifyDataSetChanged on the handler's thread, whatever
		// thread calls onSuccess.
		ZQXmppSDK.getInstance().loadVcardInfo(uid, false, new VcardBean(), true, new VcardBean.ZQVCardListener() {
			@Override
			public void onSuccess() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}

			// On failure the row keeps showing the jid. The jid stays in fetched, so there is no
			// retry.
			@Override
			public void onFailed() {
			}
		});
	}

	/** 最后一条消息：文字照原样，其他类型显示为 [图片]、[语音] 等 */
	private String preview(String text) {
		if (text == null) {
			return "";
		}
		// Text and other types fall to the default case and show their body; a null body shows
		// empty.
		ZQMessage msg = ZQMessage.fromString(text);
		switch (msg.getType()) {
		case IMAGE:
			return context.getString(R.string.chat_msg_image);
		case AUDIO:
			return context.getString(R.string.chat_msg_voice);
		case VCARD:
			return context.getString(R.string.chat_msg_vcard);
		case LOCATION:
			return context.getString(R.string.chat_msg_location);
		default:
			return msg.getBody() == null ? "" : msg.getBody();
		}
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null filter is passed on as null. The type is -1 for the all-conversations
		// constructor, which searches every type.
		return ConversationCleaner.getInstance().search(context, constraint == null ? null : constraint.toString(), type);
	}
}
