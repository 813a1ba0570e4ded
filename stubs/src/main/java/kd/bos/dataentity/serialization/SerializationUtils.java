// Stand-in for the platform's SerializationUtils: plain; only the members this project calls.
package kd.bos.dataentity.serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

/** JSON with fastjson; Java serialization to and from base64 text. */
public class SerializationUtils {

	public static String toJsonString(Object value) {
		return JSON.toJSONString(value);
	}

	/** A map or list read this way holds plain maps and lists (not JSON objects) at every level. */
	@SuppressWarnings("unchecked")
	public static <T> T fromJsonString(String json, Class<T> type) {
		T value = JSON.parseObject(json, type);
		if (value instanceof Map) {
			((Map<Object, Object>) value).replaceAll((k, v) -> plain(v));
		} else if (value instanceof List) {
			((List<Object>) value).replaceAll(SerializationUtils::plain);
		}
		return value;
	}

	private static Object plain(Object value) {
		if (value instanceof Map) {
			Map<Object, Object> map = new LinkedHashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
			return map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			((List<?>) value).forEach(v -> list.add(plain(v)));
			return list;
		}
		return value;
	}

	/** The list element type is the caller's (e.g. List<SummaryResult> read as GroupBySummaryResult). */
	@SuppressWarnings("unchecked")
	public static <T, E extends T> List<T> fromJsonStringToList(String json, Class<E> type) {
		return (List<T>) JSON.parseArray(json, type);
	}

	public static String serializeToBase64(Object value) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot serialize " + value, e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Object deSerializeFromBase64(String text) {
		if (text == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot deserialize", e);
		}
	}
}
