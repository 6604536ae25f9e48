/*
 * Holds guide-shown flags and a first-recording flag stored in the zq_guide preferences through
 * YiPrefsKeeper. getInstance builds a new object and fills it through restore, and save writes the
 * fields into an editor. Each getInstance call reads a separate object, so setters on one instance
 * do not change another.
 */
package cn.garrora.zq.commom;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvitec.support.util.YiPrefsKeeper;

/**
 * 功能引导是否已显示过、是否第一次录音（保存在 zq_guide）
 */
public class GuideConfig implements YiPrefsKeeper.YiPrefsKeepable {

	private boolean shown;
	private boolean helpGuideShown;
	private boolean vcardGuideShown;
	private boolean firstRecord;

	/**
	 * Not a singleton: every call allocates and reads the preferences again.
	 */
	public static GuideConfig getInstance(Context context) {
		GuideConfig config = new GuideConfig();
		YiPrefsKeeper.read(context, config);
		return config;
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		// Keys must match those read in restore.
		editor.putBoolean("shown", shown);
		editor.putBoolean("helpGuideShown", helpGuideShown);
		editor.putBoolean("vcardGuideShown", vcardGuideShown);
		editor.putBoolean("firstRecord", firstRecord);
	}

	@Override
	public void restore(SharedPreferences prefs) {
		shown = prefs.getBoolean("shown", false);
		helpGuideShown = prefs.getBoolean("helpGuideShown", false);
		vcardGuideShown = prefs.getBoolean("vcardGuideShown", false);
		// Defaults to true, unlike the others, so with nothing stored the next recording counts as
		// the first.
		firstRecord = prefs.getBoolean("firstRecord", true);
	}

	@Override
	public String getPrefsName() {
		return "zq_guide";
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public boolean isHelpGuideShown() {
		return helpGuideShown;
	}

	public void setHelpGuideShown(boolean helpGuideShown) {
		this.helpGuideShown = helpGuideShown;
	}

	public boolean isVcardGuideShown() {
		return vcardGuideShown;
	}

	public void setVcardGuideShown(boolean vcardGuideShown) {
		this.vcardGuideShown = vcardGuideShown;
	}

	public boolean isFirstRecord() {
		return firstRecord;
	}

	public void setFirstRecord(boolean firstRecord) {
		this.firstRecord = firstRecord;
	}
}
