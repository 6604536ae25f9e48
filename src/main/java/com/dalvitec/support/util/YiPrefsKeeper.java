/*
 * Stores and loads an object's state in a private SharedPreferences file named by the object,
 * which writes and reads its own keys.
 */
package com.dalvitec.support.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 把实现了 YiPrefsKeepable 的对象存入或读出 SharedPreferences，文件名由对象自己给出。
 */
public class YiPrefsKeeper {

	public interface YiPrefsKeepable {
		void save(SharedPreferences.Editor editor);

		void restore(SharedPreferences prefs);

		String getPrefsName();
	}

	public static void write(Context context, YiPrefsKeepable keepable) {
		SharedPreferences.Editor editor = context.getSharedPreferences(keepable.getPrefsName(),
				Context.MODE_PRIVATE).edit();
		keepable.save(editor);
		// commit writes synchronously, blocking the caller until the file is saved; its result is
		// ignored.
		editor.commit();
	}

	public static void read(Context context, YiPrefsKeepable keepable) {
		keepable.restore(context.getSharedPreferences(keepable.getPrefsName(), Context.MODE_PRIVATE));
	}
}
