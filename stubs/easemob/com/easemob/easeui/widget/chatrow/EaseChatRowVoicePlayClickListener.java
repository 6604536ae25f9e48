package com.easemob.easeui.widget.chatrow;

/**
 * 代替环信 EaseUI 的 EaseChatRowVoicePlayClickListener：只有"正在播放语音"的标志。本替身不放语音。
 */
public class EaseChatRowVoicePlayClickListener {
	public static boolean isPlaying = false;
}
