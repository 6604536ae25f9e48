package net.tsz.afinal.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 代替 afinal 的 AjaxParams：请求参数，按放入的顺序编成 UTF-8 的查询串。
 */
public class AjaxParams {

	/**
	 * Keeps put order; afinal uses a ConcurrentHashMap, whose order is not fixed.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

	public synchronized void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public synchronized void remove(String key) {
		urlParams.remove(key);
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	/** 形如 a=1&b=2，键和值都按 UTF-8 编码 */
	public synchronized String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
