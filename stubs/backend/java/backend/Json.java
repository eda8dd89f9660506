/*
 * Stand-in for the music service's servers (test/start harness only, not part of the app):
 * the smallest JSON reader and writer the backend stand-in needs, so that it runs on a bare JDK.
 * Objects read as LinkedHashMap, arrays as ArrayList, integral numbers as Long, others as Double.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recursive-descent reader that moves one cursor, mPos, through the text and rejects anything
 * after the first value apart from whitespace. It is paired with a writer that emits maps and
 * other iterables as objects and arrays, and numbers and booleans as they are. Every other object
 * is quoted through its toString.
 */
final class Json {

	private final String mText;
	private int mPos;

	private Json(String a_text) {
		mText = a_text;
	}

	static Object parse(String a_text) {
		Json json = new Json(a_text);
		Object value = json.value();
		json.skip();
		if (json.mPos != a_text.length()) throw json.error("trailing text");
		return value;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> parseObject(String a_text) {
		Object value = (a_text == null || a_text.isBlank()) ? null : parse(a_text);
		if (value instanceof Map) return (Map<String, Object>) value;
		throw new IllegalArgumentException("JSON object expected");
	}

	private IllegalArgumentException error(String a_what) {
		return new IllegalArgumentException(a_what + " at " + mPos);
	}

	private void skip() {
		while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) mPos++;
	}

	private Object value() {
		skip();
		if (mPos >= mText.length()) throw error("value expected");
		char c = mText.charAt(mPos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			mPos++;
			skip();
			if (mText.charAt(mPos) == '}') { mPos++; return map; }
			while (true) {
				skip();
				String key = string();
				skip();
				expect(':');
				map.put(key, value());
				skip();
				if (mText.charAt(mPos) == ',') { mPos++; continue; }
				expect('}');
				return map;
			}
		}
		if (c == '[') {
			List<Object> list = new ArrayList<>();
			mPos++;
			skip();
			if (mText.charAt(mPos) == ']') { mPos++; return list; }
			while (true) {
				list.add(value());
				skip();
				if (mText.charAt(mPos) == ',') { mPos++; continue; }
				expect(']');
				return list;
			}
		}
		if (c == '"') return string();
		if (mText.startsWith("true", mPos)) { mPos += 4; return Boolean.TRUE; }
		if (mText.startsWith("false", mPos)) { mPos += 5; return Boolean.FALSE; }
		if (mText.startsWith("null", mPos)) { mPos += 4; return null; }
		int start = mPos;
		while (mPos < mText.length() && "+-0123456789.eE".indexOf(mText.charAt(mPos)) >= 0) mPos++;
		String number = mText.substring(start, mPos);
		if (number.isEmpty()) throw error("unexpected character");
		return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private void expect(char a_c) {
		if (mPos >= mText.length() || mText.charAt(mPos) != a_c) throw error("'" + a_c + "' expected");
		mPos++;
	}

	private String string() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (mPos >= mText.length()) throw error("unterminated string");
			char c = mText.charAt(mPos++);
			if (c == '"') return sb.toString();
			if (c != '\\') { sb.append(c); continue; }
			char e = mText.charAt(mPos++);
			switch (e) {
				case 'b': sb.append('\b'); break;
				case 'f': sb.append('\f'); break;
				case 'n': sb.append('\n'); break;
				case 'r': sb.append('\r'); break;
				case 't': sb.append('\t'); break;
				case 'u': sb.append((char) Integer.parseInt(mText.substring(mPos, mPos + 4), 16)); mPos += 4; break;
				default: sb.append(e); break;
			}
		}
	}

	static String write(Object a_value) {
		StringBuilder sb = new StringBuilder();
		write(sb, a_value);
		return sb.toString();
	}

	private static void write(StringBuilder a_sb, Object a_value) {
		if (a_value == null) {
			a_sb.append("null");
		} else if (a_value instanceof Map) {
			a_sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) a_value).entrySet()) {
				if (!first) a_sb.append(',');
				first = false;
				quote(a_sb, String.valueOf(e.getKey()));
				a_sb.append(':');
				write(a_sb, e.getValue());
			}
			a_sb.append('}');
		} else if (a_value instanceof Iterable) {
			a_sb.append('[');
			boolean first = true;
			for (Object o : (Iterable<?>) a_value) {
				if (!first) a_sb.append(',');
				first = false;
				write(a_sb, o);
			}
			a_sb.append(']');
		} else if (a_value instanceof Number || a_value instanceof Boolean) {
			a_sb.append(a_value);
		} else {
			quote(a_sb, a_value.toString());
		}
	}

	private static void quote(StringBuilder a_sb, String a_s) {
		a_sb.append('"');
		for (int i = 0; i < a_s.length(); i++) {
			char c = a_s.charAt(i);
			if (c == '"' || c == '\\') a_sb.append('\\').append(c);
			else if (c < 0x20) a_sb.append(String.format("\\u%04x", (int) c));
			else a_sb.append(c);
		}
		a_sb.append('"');
	}
}
