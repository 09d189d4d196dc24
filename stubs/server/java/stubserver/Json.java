/*
 * Part of the stand-in backend server (StubServer): a tiny JSON writer, so the server needs no
 * outside library. It writes maps, lists, strings, numbers, booleans and null.
 */
package stubserver;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * write walks a value recursively and picks its JSON form from the runtime type; obj builds the
 * insertion-ordered maps passed to it, so keys come out in the order they were given.
 */
public class Json {

	/**
	 * An object in key order: obj("a", 1, "b", "x") gives {"a":1,"b":"x"}.
	 */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// Pairs are read two at a time; an odd last argument has no value and is dropped, so
		// obj("a", 1, "b") gives {"a":1}.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// A repeated key keeps its first position but takes the later value.
			map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return map;
	}

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				// Every key is written as a JSON string, whatever its type, so a null key becomes
				// "null".
				string(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object item : (Collection<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			// Numbers and booleans are written unquoted through toString: Integer 5 gives 5,
			// Double 1024 gives 1024.0.
			sb.append(value);
		} else {
			// Anything else, such as a Character or an enum, is written as the quoted text of its
			// toString.
			string(sb, value.toString());
		}
	}

	private static void string(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				// Other control characters below 0x20 take a four-hex-digit escape (char 1 becomes
				// backslash, u, 0001); everything from 0x20 up, non-ASCII included, is copied as
				// it is.
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}
}
