/*
 * Stand-in for the B4A JSON library (anywheresoftware.b4a.objects.collections.JSONParser and its
 * JSONGenerator) on org.json: objects become Maps, arrays Lists.
 */
package anywheresoftware.b4a.objects.collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Each NextObject parses the whole text again into insertion-ordered maps and lists, with JSON
 * null as null; JSONGenerator turns a Map's content back into org.json objects and arrays,
 * wrapping other values.
 */
public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	public Map NextObject() throws JSONException {
		Map map = new Map();
		map.setObject(toMap(new JSONObject(text)));
		return map;
	}

	private static java.util.Map<Object, Object> toMap(JSONObject json) throws JSONException {
		java.util.Map<Object, Object> map = new LinkedHashMap<Object, Object>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, toJava(json.get(key)));
		}
		return map;
	}

	private static Object toJava(Object value) throws JSONException {
		if (value instanceof JSONObject)
			return toMap((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			java.util.List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(toJava(array.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

	public static class JSONGenerator {
		private Object root;

		public void Initialize(Map map) {
			root = map.getObject();
		}

		public String ToString() {
			try {
				return toJson(root).toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		/** Map keys of any type become text. */
		private static Object toJson(Object value) throws JSONException {
			if (value instanceof java.util.Map) {
				JSONObject json = new JSONObject();
				for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) value).entrySet())
					json.put(String.valueOf(e.getKey()), toJson(e.getValue()));
				return json;
			}
			if (value instanceof java.util.List) {
				JSONArray array = new JSONArray();
				for (Object o : (java.util.List<?>) value)
					array.put(toJson(o));
				return array;
			}
			return JSONObject.wrap(value);
		}
	}
}
