/*
 * startRecord records from the microphone into a new timestamped AMR file under the cache path,
 * stopping any earlier recording first. stopRecord ends and releases the recorder. After that,
 * getAudioUrl uploads the file through the core and turns the returned key into a storage URL.
 */
package cn.garrora.zq.util;

import android.media.MediaRecorder;

import cn.garrora.util.OssStorage;
import cn.garrora.zq.app.ZQApplication;
import cn.garrora.zq.common.StoragePaths;
import cn.garrora.zq.sdk.core.ZQCore;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息的录音：录进缓存目录里的 amr 文件，发送时上传得到它的地址。
 */
public class AudioRecorder {

	private MediaRecorder recorder;
	private String filePath;

	/** 开始录一个新文件 */
	public void startRecord() throws IOException {
		stopRecord();
		File dir = new File(StoragePaths.cachePath);
		dir.mkdirs();
		// The millisecond timestamp gives each recording its own file name.
		filePath = new File(dir, "VOICE_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
		recorder = new MediaRecorder();
		// MediaRecorder needs source, then format, then encoder and output file before prepare and
		// start; a different order throws.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(filePath);
		recorder.prepare();
		recorder.start();
	}

	/** 结束录音；录得太短时 MediaRecorder 停不下来，文件就是无效的，发送时被丢掉 */
	public void stopRecord() {
		if (recorder == null) {
			return;
		}
		// A stop that throws is caught so that release in finally always runs and the recorder is
		// cleared.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	/** 上传录好的文件（在后台线程调用），返回它的地址；上传失败为 null */
	public String getAudioUrl() {
		// Uses the file path from the last startRecord, so it should follow stopRecord; a null key
		// means the upload failed.
		String key = ZQCore.generateFileKey(filePath, false);
		return key == null ? null : OssStorage.getInstance(ZQApplication.getInstance()).getUrl(key);
	}
}
