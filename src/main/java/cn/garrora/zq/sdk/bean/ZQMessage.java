/*
 * Holds a chat message's type, body and string parameters and converts them to and from JSON text.
 * fromString reads back what toString writes. Any other text becomes a plain text message whose
 * body is that text.
 */
package cn.garrora.zq.sdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 聊天消息正文：类型、内容和附加参数，以 JSON 文本 {"type":..,"body":..,"params":{..}} 收发。
 * 名片的内容为 "ZQ号,名字,公司"，位置为 "经度,纬度,地址"；图片、语音的尺寸、时长等放在参数里。
 */
public class ZQMessage {

	public enum MsgType {
		PLANTEXT, IMAGE, AUDIO, LOCATION, VCARD
	}

	private MsgType type = MsgType.PLANTEXT;
	private String body;
	/**
	 * LinkedHashMap keeps the parameters in the order they were added.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public MsgType getType() {
		return type;
	}

	public void setType(MsgType type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		try {
			JSONObject object = new JSONObject();
			object.put("type", type.name());
			// A null body leaves the key out, since JSONObject.put drops null values; fromString
			// then reads it back as null.
			object.put("body", body);
			object.put("params", new JSONObject(params));
			return object.toString();
		} catch (JSONException e) {
			// Wrapped in an unchecked exception because toString cannot throw the checked
			// JSONException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 读入 toString 写的文本；不是这种 JSON 的文本（原始文字消息）成为以它为内容的文字消息
	 */
	public static ZQMessage fromString(String text) {
		ZQMessage message = new ZQMessage();
		try {
			JSONObject object = new JSONObject(text);
			// An unknown type name makes valueOf throw, which sends the text to the fallback.
			MsgType type = MsgType.valueOf(object.getString("type"));
			JSONObject params = object.optJSONObject("params");
			if (params != null) {
				for (Iterator<String> keys = params.keys(); keys.hasNext();) {
					String key = keys.next();
					message.addParam(key, params.getString(key));
				}
			}
			// type is set only after the params loop, so a failure there leaves the default
			// PLANTEXT.
			message.type = type;
			message.body = object.has("body") ? object.getString("body") : null;
			return message;
		} catch (JSONException | RuntimeException e) {
			// Clears any params copied before the failure, so "hello" yields PLANTEXT with body
			// "hello" and no params.
			message.params.clear();
			message.body = text;
			return message;
		}
	}
}
