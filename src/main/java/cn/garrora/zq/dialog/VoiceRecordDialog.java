/*
 * Non-cancelable dialog shown while recording. show resets to the recording hint, shows the dialog
 * and starts the AudioRecorder. The caller switches hints with showCancelHint and showRecording
 * and ends with finishRecord, which stops, dismisses, and either deletes the file when canceled or
 * passes its path to the listener.
 */
package cn.garrora.zq.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.garrora.zq.R;
import cn.garrora.zq.util.AudioRecorder;

import java.io.File;

/**
 * 按住说话时的录音提示框：显示时开始录音，finishRecord 结束。手指移出按钮时提示松开即取消，
 * 这样结束的录音不发送，文件删掉。
 */
public class VoiceRecordDialog extends Dialog {

	public interface VoiceRecordListener {
		/** 录好一段语音，path 为它的文件 */
		void onVoiceResult(String path);
	}

	private final AudioRecorder recorder;
	private final TextView hintText;
	private VoiceRecordListener listener;
	/**
	 * True when the current recording is to be discarded: set by showCancelHint or a failed start,
	 * cleared by showRecording.
	 */
	private boolean canceled;

	public VoiceRecordDialog(Context context, int theme, AudioRecorder recorder) {
		super(context, theme);
		this.recorder = recorder;
		setContentView(R.layout.dialog_voice_record);
		setCancelable(false);
		hintText = (TextView) findViewById(R.id.voiceHintTxt);
	}

	public void setVoiceRecordListener(VoiceRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		// Reset before showing so a cancel from the last recording does not carry over.
		showRecording();
		super.show();
		try {
			recorder.startRecord();
		} catch (Exception e) {
			// 录不了音（没有麦克风或没有权限）：这次按住不发送
			e.printStackTrace();
			// Marked canceled so a later finishRecord deletes the file instead of sending it.
			canceled = true;
			dismiss();
		}
	}

	public void showRecording() {
		canceled = false;
		hintText.setText(R.string.voice_record_hint);
	}

	public void showCancelHint() {
		canceled = true;
		hintText.setText(R.string.voice_record_cancel);
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void finishRecord() {
		// Stops before dismissing and before the file is deleted or handed on.
		recorder.stopRecord();
		dismiss();
		if (canceled) {
			// The result of delete is ignored.
			new File(recorder.getFilePath()).delete();
		} else if (listener != null) {
			listener.onVoiceResult(recorder.getFilePath());
		}
	}
}
