/*
 * Turns JSON text into a bean by reflection. The public method parses the text; the private
 * fromJson fills each non-static declared field of a new instance; value reads the key by the
 * field's type and recurses into fromJson for nested beans and lists of beans. Any exception at
 * any depth reaches the public method, which returns null for the whole bean.
 */
package cn.garrora.zq.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 文本转成 bean：每个字段取同名的键（String、int、long、double、boolean、bean 或 bean 的 List），
 * 没有的键或 null 值保持字段原值；文本解析不了时返回 null
 */
public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> cls) {
		try {
			return fromJson(new JSONObject(json), cls);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static <T> T fromJson(JSONObject object, Class<T> cls) throws Exception {
		T bean = cls.newInstance();
		for (Field field : cls.getDeclaredFields()) {
			// isNull is true both for a missing key and for a JSON null, so such fields keep
			// whatever the no-argument constructor set.
			if (Modifier.isStatic(field.getModifiers()) || object.isNull(field.getName())) {
				continue;
			}
			field.setAccessible(true);
			field.set(bean, value(object, field.getName(), field.getType(), field.getGenericType()));
		}
		return bean;
	}

	private static Object value(JSONObject object, String key, Class<?> type, Type genericType) throws Exception {
		if (type == String.class) {
			return object.getString(key);
		} else if (type == int.class) {
			return object.getInt(key);
		} else if (type == long.class) {
			return object.getLong(key);
		} else if (type == double.class) {
			return object.getDouble(key);
		} else if (type == boolean.class) {
			return object.getBoolean(key);
		} else if (List.class.isAssignableFrom(type)) {
			// List items must be JSON objects, and each one becomes an instance of the list's type
			// argument.
			Class<?> itemType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
			JSONArray array = object.getJSONArray(key);
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.getJSONObject(i), itemType));
			}
			return list;
		}
		return fromJson(object.getJSONObject(key), type);
	}
}
