/*
 * Keeps the current uid and a JSON array of the uids that have been made current, as a singleton
 * stored in the "zq2_list_us" preferences file and read through YiPrefsKeeper.
 */
package cn.garrora.zq.common;

import android.content.SharedPreferences;

import com.dalvitec.support.util.YiPrefsKeeper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAccountList implements YiPrefsKeeper.YiPrefsKeepable {
	private static final String PREFS_NAME = "zq2_list_us";

	private static UserAccountList instance = null;

	public static UserAccountList getInstance() {
		if(instance == null) {
			instance = new UserAccountList();
		}
		return instance;
	}

	private UserAccountList() {
	}

	@Override
	public void save(SharedPreferences.Editor editor) {
		editor.putString("uid", currentUid);
		// The array is stored as JSON text, and restore parses it back.
		editor.putString("users", users.toString());
	}

	@Override
	public void restore(SharedPreferences prefs) {
		String jsonObj = prefs.getString("users", null);
		// If the text is missing or fails to parse, the array already in memory is kept.
		if(jsonObj != null) {
			try {
				users = new JSONArray(jsonObj);
			} catch(Exception e) {
			}
		}
		currentUid = prefs.getString("uid", null);
	}

	@Override
	public String getPrefsName() {
		return PREFS_NAME;
	}

	private String currentUid = null;
	private JSONArray users = new JSONArray();

	public void setCurrentUid(String uid) {
		// An uid is added only when it differs from the current one, so the list can repeat. For
		// example, switching A, then B, then A gives [A, B, A]. Setting null clears the current
		// uid and does not change the list.
		if(uid != null && !uid.equals(currentUid)) {
			users.put(uid);
		}
		currentUid = uid;
	}

	public String getCurrentUid() {
		return currentUid;
	}

	public List<String> getUserList() {
		// Builds a new list on each call; any entry whose getString throws is skipped.
		List<String> lu = new ArrayList<String>();
		for(int i=0;i<users.length();i++) {
			try {
				lu.add(users.getString(i));
			} catch (JSONException e) {
			}
		}
		return lu;
	}
}
