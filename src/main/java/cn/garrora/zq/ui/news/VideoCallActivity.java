/*
 * Reuses the voice call screen and changes only the calling prompt text.
 */
package cn.garrora.zq.ui.news;

import cn.garrora.zq.R;

/**
 * 视频通话：与语音通话相同的呼叫界面
 */
public class VideoCallActivity extends VoiceCallActivity {

	@Override
	protected int getCallingText() {
		return R.string.video_calling;
	}
}
