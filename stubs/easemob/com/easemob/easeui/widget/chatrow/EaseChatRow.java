package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garrora.zq.R;

import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.widget.EaseChatMessageList.MessageListItemClickListener;
import com.easemob.util.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Date;

/**
 * 代替环信 EaseUI 的消息行：时间、头像、昵称和气泡（自己发的靠右）。气泡按消息类型显示文字、分享的动态、
 * 图片（阅后即焚图片只显示提示）、位置、视频与文件；头像昵称与分享内容由应用的 OnEaseChatRowListenner 填。
 */
public class EaseChatRow extends LinearLayout {
	private static final long TIME_GAP = 5 * 60 * 1000;
	protected final Context context;
	protected final EMMessage message;
	protected final int position;
	protected final BaseAdapter adapter;
	protected final TextView timeStampView;
	protected final ImageView userAvatarView;
	protected final TextView usernickView;
	protected final LinearLayout bubbleLayout;
	protected OnEaseChatRowListenner rowListener;
	private boolean longPressed;

	/**
	 * 应用填头像昵称、分享的动态
	 */
	public interface OnEaseChatRowListenner {
		void onCallAvatarAndName(EMMessage message, TextView usernickView, ImageView userAvatarView);

		void onZQShareMsg(EMMessage message, ImageView thumbView, TextView titleView, TextView contentView);
	}

	public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.message = message;
		this.position = position;
		this.adapter = adapter;
		setOrientation(VERTICAL);
		setPadding(16, 8, 16, 8);
		timeStampView = new TextView(context);
		timeStampView.setGravity(Gravity.CENTER);
		timeStampView.setTextColor(Color.GRAY);
		addView(timeStampView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		boolean send = message.direct == EMMessage.Direct.SEND;
		int avatarSize = (int) (40 * getResources().getDisplayMetrics().density);
		userAvatarView = new ImageView(context);
		userAvatarView.setImageResource(R.drawable.ease_defaul_head_male);
		usernickView = new TextView(context);
		usernickView.setTextColor(Color.GRAY);
		bubbleLayout = new LinearLayout(context);
		bubbleLayout.setOrientation(VERTICAL);
		bubbleLayout.setPadding(20, 12, 20, 12);
		bubbleLayout.setBackgroundColor(send ? Color.rgb(0xB8, 0xE8, 0x8C) : Color.WHITE);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(VERTICAL);
		column.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
		column.setPadding(12, 0, 12, 0);
		column.addView(usernickView);
		column.addView(bubbleLayout);
		LinearLayout line = new LinearLayout(context);
		line.setGravity(send ? Gravity.RIGHT : Gravity.LEFT);
		if (send) {
			line.addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			line.addView(userAvatarView, new LayoutParams(avatarSize, avatarSize));
		} else {
			line.addView(userAvatarView, new LayoutParams(avatarSize, avatarSize));
			line.addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
		addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * No sending progress, failure mark or read receipt is shown here, unlike the EaseUI row.
	 */
	public void setUpView(final MessageListItemClickListener itemClickListener, OnEaseChatRowListenner rowListener) {
		this.rowListener = rowListener;
		// 与上一条相隔五分钟以上才显示时间
		EMMessage previous = position > 0 ? (EMMessage) adapter.getItem(position - 1) : null;
		if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIME_GAP) {
			timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
		} else {
			timeStampView.setVisibility(GONE);
		}
		onSetUpView();
		if (rowListener != null) {
			rowListener.onCallAvatarAndName(message, usernickView, userAvatarView);
		}
		if (itemClickListener == null) {
			return;
		}
		bubbleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onBubbleClick(message);
			}
		});
		bubbleLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longPressed = true;
				itemClickListener.onBubbleLongClick(message);
				return true;
			}
		});
		// 松开长按（阅后即焚看完）
		bubbleLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP && longPressed) {
					longPressed = false;
					itemClickListener.onBubbleLongUp(message);
				}
				return false;
			}
		});
		userAvatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onUserAvatarClick(message.getFrom());
			}
		});
	}

	/**
	 * 填气泡的内容
	 */
	protected void onSetUpView() {
		// One concrete class fills every message type here, where EaseUI's row is abstract with a
		// subclass per type; types not listed, voice among them, show only the type in brackets.
		switch (message.getType()) {
		case TXT:
			if (message.getBooleanAttribute("isDynamic", false)) {
				ImageView thumbView = new ImageView(context);
				TextView titleView = new TextView(context);
				TextView contentView = new TextView(context);
				bubbleLayout.addView(titleView);
				bubbleLayout.addView(thumbView, new LayoutParams(160, 160));
				bubbleLayout.addView(contentView);
				if (rowListener != null) {
					rowListener.onZQShareMsg(message, thumbView, titleView, contentView);
				}
			} else {
				addText(EaseSmileUtils.getSmiledText(context, ((TextMessageBody) message.getBody()).getMessage()));
			}
			break;
		case IMAGE:
			if (message.getBooleanAttribute("isFire", false)) {
				addText("[阅后即焚图片] 长按查看");
			} else {
				addImage(((ImageMessageBody) message.getBody()).getLocalUrl());
			}
			break;
		case LOCATION:
			addText("[位置] " + ((LocationMessageBody) message.getBody()).getAddress());
			break;
		case VIDEO:
			VideoMessageBody video = (VideoMessageBody) message.getBody();
			addImage(video.getLocalThumb());
			addText("[视频] " + video.getLength() + "秒");
			break;
		case FILE:
			addText("[文件] " + ((FileMessageBody) message.getBody()).getFileName());
			break;
		default:
			addText("[" + message.getType() + "]");
			break;
		}
	}

	protected void addText(CharSequence text) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextColor(Color.BLACK);
		bubbleLayout.addView(textView);
	}

	private void addImage(String path) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bubbleLayout.addView(imageView, new LayoutParams(240, 240));
		ImageLoader.getInstance().displayImage("file://" + new File(path).getAbsolutePath(), imageView);
	}
}
