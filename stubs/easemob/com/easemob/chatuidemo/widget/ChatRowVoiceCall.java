package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.chatrow.EaseChatRow;

/**
 * 代替环信 demo 的 ChatRowVoiceCall：语音、视频通话记录的消息行（文字消息带 is_voice_call / is_video_call）。
 */
public class ChatRowVoiceCall extends EaseChatRow {
	public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
	protected void onSetUpView() {
		String kind = message.getBooleanAttribute("is_voice_call", false) ? "[语音通话] " : "[视频通话] ";
		addText(kind + ((TextMessageBody) message.getBody()).getMessage());
	}
}
