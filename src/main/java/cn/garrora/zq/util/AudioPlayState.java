/*
 * Plays one voice message at a time through a fresh MediaPlayer and keeps a static flag that all
 * instances share.
 */
package cn.garrora.zq.util;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 语音消息的播放，一次放一条。isPlaying 是聊天页和消息列表共用的播放状态。
 */
public class AudioPlayState {

	/**
	 * Static, so it reflects the last play or stop done by any instance.
	 */
	public static boolean isPlaying = false;

	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener completionListener;

	public MediaPlayer getPlayer() {
		return player;
	}

	/** 放完时的回调，对之后的 play 有效 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		completionListener = listener;
	}

	/** 停掉正在放的，从头放 url（地址或本地路径）；打不开时抛出 */
	public void play(String url) throws IOException {
		// Releases the current player first, so two messages never play together.
		stop();
		player = new MediaPlayer();
		// The listener is read at this moment; a listener set later applies only to the next play.
		player.setOnCompletionListener(completionListener);
		player.setDataSource(url);
		player.prepare();
		player.start();
		// Set only after start returns; if setDataSource or prepare throws, the flag stays false
		// from the stop above.
		isPlaying = true;
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		isPlaying = false;
	}
}
