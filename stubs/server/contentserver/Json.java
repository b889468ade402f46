// Stand-in content server (not the real backend): a tiny JSON writer and reader (org.json is not
// on the plain JDK). Writes compact JSON, non-ASCII as \\uXXXX, so any reader charset works.
package contentserver;

import java.util.*;

final class Json {
	/** An ordered map from alternating keys and values. */
	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String write(Object v) {
		if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
		StringJoiner j;
		if (v instanceof Map) {
			j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) j.add(write(String.valueOf(e.getKey())) + ":" + write(e.getValue()));
			return j.toString();
		}
		if (v instanceof Collection) {
			j = new StringJoiner(",", "[", "]");
			for (Object o : (Collection<?>) v) j.add(write(o));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toString().toCharArray()) {
			if (c == '"' || c == '\\') b.append('\\').append(c);
			else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
			else b.append(c);
		}
		return b.append('"').toString();
	}

	/** Parses JSON into Map / List / String / Double / Boolean / null; throws IllegalArgumentException. */
	static Object parse(String s) {
		Json p = new Json(s);
		Object v = p.value();
		if (p.next(false) != 0) throw p.err();
		return v;
	}

	private final String s;
	private int i;

	private Json(String s) { this.s = s; }

	private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at " + i); }

	/** The next non-blank character (0 at the end), consumed if asked. */
	private char next(boolean take) {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		return i < s.length() ? s.charAt(take ? i++ : i) : 0;
	}

	private Object value() {
		char c = next(true);
		if (c == '{' || c == '[') {
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			char end = c == '{' ? '}' : ']';
			if (next(false) == end) { i++; return c == '{' ? m : l; }
			while (true) {
				if (c == '{') {
					if (next(true) != '"') throw err();
					String k = str();
					if (next(true) != ':') throw err();
					m.put(k, value());
				} else l.add(value());
				char d = next(true);
				if (d == end) return c == '{' ? m : l;
				if (d != ',') throw err();
			}
		}
		if (c == '"') return str();
		if (c == 0) throw err();
		int st = --i;
		for (String w : new String[] {"true", "false", "null"})
			if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		try {
			return Double.valueOf(s.substring(st, i));
		} catch (NumberFormatException e) {
			throw err();
		}
	}

	private String str() {
		StringBuilder b = new StringBuilder();
		while (i < s.length()) {
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\' || i >= s.length()) { b.append(c); continue; }
			char e = s.charAt(i++);
			int k = "nrtbf".indexOf(e);
			if (k >= 0) b.append("\n\r\t\b\f".charAt(k));
			else if (e != 'u') b.append(e);
			else if (i + 4 <= s.length()) { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
			else throw err();
		}
		throw err();
	}
}
