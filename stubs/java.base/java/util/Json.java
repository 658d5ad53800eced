package java.util;

/**
 * Stand-in for the JANOS runtime's java.util.Json: a JSON object that parses and prints itself.
 * Arrays come back as String[] when all items are strings, Json[] when all are objects (an empty
 * array too), Object[] otherwise. Whole numbers come back as Integer or Long, others as Double.
 */
public class Json extends Hashtable<String, Object> {
    private String _text;
    private int _pos;

    public Json() {
    }

    public Json(String text) {
        _text = text;
        parseObject(this);
        _text = null;
    }

    public String getString(String key) {
        Object value = get(key);
        return null == value ? null : value.toString();
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (1 < sb.length()) {
                sb.append(',');
            }
            appendValue(sb, entry.getKey());
            sb.append(':');
            appendValue(sb, entry.getValue());
        }
        return sb.append('}').toString();
    }

    private static void appendValue(StringBuilder sb, Object value) {
        if (value instanceof Object[]) {
            sb.append('[');
            Object[] items = (Object[]) value;
            for (int i = 0; i < items.length; i++) {
                if (0 < i) {
                    sb.append(',');
                }
                appendValue(sb, items[i]);
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            String s = (String) value;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if ('"' == c || '\\' == c) {
                    sb.append('\\').append(c);
                } else if (' ' > c) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }

    private void parseObject(Json json) {
        expect('{');
        if (peek() != '}') {
            do {
                skipWhitespace();
                String key = parseString();
                expect(':');
                Object value = parseValue();
                if (null != value) {
                    json.put(key, value);
                }
            } while (next() == ',');
            _pos--;
        }
        expect('}');
    }

    private Object parseValue() {
        char c = peek();
        if ('{' == c) {
            Json json = new Json();
            parseObject(json);
            return json;
        }
        if ('[' == c) {
            return parseArray();
        }
        if ('"' == c) {
            return parseString();
        }
        int start = _pos;
        while (_pos < _text.length() && -1 == ",]} \t\r\n".indexOf(_text.charAt(_pos))) {
            _pos++;
        }
        String word = _text.substring(start, _pos);
        if ("true".equals(word) || "false".equals(word)) {
            return Boolean.valueOf(word);
        }
        if ("null".equals(word)) {
            return null;
        }
        if (word.contains(".") || word.contains("e") || word.contains("E")) {
            return Double.valueOf(word);
        }
        long number = Long.parseLong(word);
        return (int) number == number ? (Object) Integer.valueOf((int) number) : (Object) Long.valueOf(number);
    }

    private Object[] parseArray() {
        expect('[');
        ArrayList<Object> items = new ArrayList<Object>();
        boolean allStrings = true;
        boolean allObjects = true;
        if (peek() != ']') {
            do {
                Object item = parseValue();
                allStrings &= item instanceof String;
                allObjects &= item instanceof Json;
                items.add(item);
            } while (next() == ',');
            _pos--;
        }
        expect(']');
        if (allObjects) {
            return items.toArray(new Json[0]);
        }
        return allStrings ? items.toArray(new String[0]) : items.toArray();
    }

    private String parseString() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        for (char c = _text.charAt(_pos++); '"' != c; c = _text.charAt(_pos++)) {
            if ('\\' == c) {
                c = _text.charAt(_pos++);
                switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'b': c = '\b'; break;
                    case 'f': c = '\f'; break;
                    case 'u':
                        c = (char) Integer.parseInt(_text.substring(_pos, _pos + 4), 16);
                        _pos += 4;
                        break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    private void skipWhitespace() {
        while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos))) {
            _pos++;
        }
    }

    private char peek() {
        skipWhitespace();
        if (_pos >= _text.length()) {
            throw new IllegalArgumentException("unexpected end of JSON");
        }
        return _text.charAt(_pos);
    }

    private char next() {
        char c = peek();
        _pos++;
        return c;
    }

    private void expect(char expected) {
        char c = next();
        if (expected != c) {
            throw new IllegalArgumentException(String.format("'%c' expected at %d, found '%c'", expected, _pos - 1, c));
        }
    }
}
