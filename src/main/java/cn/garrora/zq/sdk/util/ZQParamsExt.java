package cn.garrora.zq.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 原生核心收发的参数包：字符串键值，按放入的顺序保存；缺的键读作 null（数值读作 0）。
 *
 * 与核心约定的键（大写同 TagBean；消息与回执小写）：
 * 名片 UID, UNAME, CARD_ID, VNAME, NICKNAME, COMPANY, PHONE, EMAIL, FAX, WEB_URL, ADDRESS, LOGO, PHOTO_URL,
 *   GENDER (1 男 0 女), AGE, INTRODUCTION, MEMO, TAG_NAMES, IS_COLLECTION (1/0), SUBSCRIBE, IS_OPEN_CARD, IS_FIND_BY_ID,
 *   IS_FIXED, LATITUDE, LONGITUDE, IS_SERVICE_TIME, SERVICE_TIME, IS_OPEN_NEWS, MAX_VISIBLE（开关均为 "1"/"0"）
 * 求助 HID, UID, TITLE, BEGIN_TIME, END_TIME (毫秒), ADDRESS, LATITUDE, LONGITUDE, TAG_ID, TNAME, MAX_VISIBLE (米),
 *   IS_FIXED, CONTENT, IS_COLLECTION (已参加 1/0), NICKNAME, PHOTO_URL, AGE
 * 服务者 UID, NICKNAME, PHOTO_URL, GENDER, AGE, TAG_NAMES, DISTANCE (米), LATITUDE, LONGITUDE, LBS_ADDRESS,
 *   IS_COLLECTION, SERVICE_TIME
 * 标签 TagBean 的键；相册 ID, TITLE, URL (OSS key)；通讯录 CID, NAME, PHONE, EMAIL, COMPANY, TYPE
 * 消息 id, from, to, body, msgtype ("general"|"subscribe"), time (毫秒)；回执 id, type；屏蔽 jid
 */
public class ZQParamsExt {

	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public void addParam(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public void addParam(String key, long value) {
		params.put(key, String.valueOf(value));
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public int getIntParam(String key) {
		return (int) getLongParam(key);
	}

	public long getLongParam(String key) {
		try {
			return Long.parseLong(params.get(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 全部键值的 JSON 文本（值为 null 的键不写） */
	public String paramsToJson() {
		Map<String, String> set = new LinkedHashMap<String, String>(params);
		set.values().removeAll(Collections.singleton(null));
		return new JSONObject(set).toString();
	}

	/** 读入 paramsToJson 写的文本 */
	public void paramsFromJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, object.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
