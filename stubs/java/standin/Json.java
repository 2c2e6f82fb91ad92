// Stand-in server helper (part of the stand-in for the publisher's backend): the little JSON it
// writes and reads, since plain Java has no org.json.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Maps become objects, lists arrays, strings strings; numbers, booleans and null as they are. */
    static String write(Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean object = v instanceof Map;
            StringBuilder b = new StringBuilder(object ? "{" : "[");
            for (Object e : object ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                b.append(b.length() > 1 ? "," : "");
                if (object) {
                    b.append(write(String.valueOf(((Map.Entry<?, ?>) e).getKey()))).append(':');
                    e = ((Map.Entry<?, ?>) e).getValue();
                }
                b.append(write(e));
            }
            return b.append(object ? '}' : ']').toString();
        }
        if (v instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) v).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        // Non-finite doubles are written as NaN or Infinity, which JSON does not allow.
        return String.valueOf(v);
    }

    /** Objects become maps, arrays lists, every other value its text (JSON null becomes null). */
    static Object parse(String s) {
        // Text after the first complete value is ignored here, where JSON requires it to be
        // rejected.
        return new Json(s).value();
    }

    private Object value() {
        char c = skip();
        if (c == '{' || c == '[') {
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            char close = c == '{' ? '}' : ']';
            i++;
            if (!next(close)) {
                do {
                    if (c == '{') {
                        String key = (String) value();
                        expect(':');
                        map.put(key, value());
                    } else {
                        list.add(value());
                    }
                } while (next(','));
                expect(close);
            }
            return c == '{' ? map : list;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
            }
            return b.toString();
        }
        // Takes any run of characters up to a delimiter, so bare words that JSON forbids come back
        // as text.
        int start = i;
        while (i < s.length() && ",:}] \t\r\n".indexOf(s.charAt(i)) < 0) {
            i++;
        }
        String text = s.substring(start, i);
        if (text.isEmpty()) {
            throw new IllegalArgumentException("JSON: no value at " + start);
        }
        return text.equals("null") ? null : text;
    }

    private char skip() {
        while (Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return s.charAt(i);
    }

    private boolean next(char c) {
        if (skip() != c) {
            return false;
        }
        i++;
        return true;
    }

    private void expect(char c) {
        if (!next(c)) {
            throw new IllegalArgumentException("JSON: expected " + c + " at " + i);
        }
    }
}
