/*
 * Parses a JSON text and opens its url in NearDynamicManagerActivity, with title and share extras;
 * malformed JSON is only printed.
 */
package cn.garrora.zq.helper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garrora.zq.ui.near.NearDynamicManagerActivity;

/**
 * 打开轮播图、活动或通知JSON所指的页面：
 * url 在 NearDynamicManagerActivity 里打开，title 为标题，shareurl / isshare 为分享地址和是否可分享
 */
public class NotificationRouter {

	public static void dispatch(Context context, String json) {
		try {
			JSONObject object = new JSONObject(json);
			String url = object.optString("url");
			// optString returns "" for a missing url, so such JSON opens nothing.
			if (TextUtils.isEmpty(url)) {
				return;
			}
			Intent intent = new Intent(context, NearDynamicManagerActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", object.optString("title"));
			// Without shareurl the page's own url is shared, and a missing isshare reads as 0.
			intent.putExtra("SHAREAURL", object.optString("shareurl", url));
			intent.putExtra("SHAREABLE", object.optInt("isshare"));
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
