package evmevo.bianque.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request to the API server stand-in (Constants.ADDRESS): the query parameters, the fields of
 * a JSON body or of a multipart/form-data body, and the uploaded files. Names are matched ignoring
 * case, as the app writes both doctorId and DoctorId.
 */
final class Req {

    /**
     * A refusal: the reply carries this status and message instead of a result.
     */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }

        Refused(String message) {
            this(1, message);
        }
    }

    /**
     * One uploaded file part.
     */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, JsonElement> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Files in the order they were sent, keyed by part name.
     */
    final Map<String, Upload> files = new LinkedHashMap<>();

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                r.params.put(k, new JsonPrimitive(v));
            }
        }
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            r.readMultipart(body, boundaryOf(type));
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (!text.isEmpty()) {
                JsonElement json;
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    throw new Refused("请求格式错误");
                }
                if (!json.isJsonObject()) {
                    throw new Refused("请求格式错误");
                }
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    r.params.put(e.getKey(), e.getValue());
                }
            }
        }
        return r;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() >= 2) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new Refused("请求格式错误");
    }

    /**
     * Splits the body at each "--boundary" line; every part has headers, a blank line and the
     * content, which ends with the CRLF before the next boundary.
     */
    private void readMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing boundary
            }
            start = skipCrlf(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            readPart(Arrays.copyOfRange(body, start, Math.max(start, end)));
            pos = next;
        }
    }

    private void readPart(byte[] part) {
        int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (split < 0) return;
        String head = new String(part, 0, split, StandardCharsets.UTF_8);
        byte[] content = Arrays.copyOfRange(part, split + 4, part.length);
        String name = null, fileName = null, type = null;
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null) return;
        if (fileName != null) {
            if (content.length > 0) {
                files.put(name, new Upload(fileName, type, content));
            }
        } else {
            params.put(name, new JsonPrimitive(new String(content, StandardCharsets.UTF_8)));
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(attr + "=")) {
                String v = p.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] b, int i) {
        if (i + 1 < b.length && b[i] == '\r' && b[i + 1] == '\n') return i + 2;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- field access ----

    JsonElement element(String name) {
        JsonElement e = params.get(name);
        return e == null || e instanceof JsonNull ? null : e;
    }

    /**
     * The field as text, or null when absent.
     */
    String str(String name) {
        JsonElement e = element(name);
        if (e == null) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * The field as text; refused when absent or blank.
     */
    String text(String name, String whenMissing) {
        String s = str(name);
        if (s == null || s.trim().isEmpty()) throw new Refused(whenMissing);
        return s.trim();
    }

    /**
     * The field as a whole number (sent as a number or as its text), or null when absent or blank.
     */
    Integer intOrNull(String name) {
        String s = str(name);
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return new java.math.BigDecimal(s.trim()).intValueExact();
        } catch (RuntimeException e) {
            throw new Refused("参数" + name + "无效");
        }
    }

    int id(String name) {
        Integer v = intOrNull(name);
        if (v == null) throw new Refused("缺少参数" + name);
        return v;
    }

    int intOr(String name, int fallback) {
        Integer v = intOrNull(name);
        return v == null ? fallback : v;
    }

    /**
     * An amount in yuan as cents; refused when absent or not a number.
     */
    long cents(String name, String whenMissing) {
        String s = str(name);
        if (s == null || s.trim().isEmpty()) throw new Refused(whenMissing);
        try {
            return new java.math.BigDecimal(s.trim()).movePointRight(2)
                    .setScale(0, java.math.RoundingMode.HALF_UP).longValueExact();
        } catch (RuntimeException e) {
            throw new Refused("金额格式不正确");
        }
    }

    /**
     * The field as a JSON array of objects; a JSON text holding the array is accepted too.
     */
    List<JsonObject> objects(String name) {
        JsonElement e = element(name);
        List<JsonObject> out = new ArrayList<>();
        if (e == null) return out;
        if (e.isJsonPrimitive()) {
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (RuntimeException ex) {
                throw new Refused("参数" + name + "无效");
            }
        }
        if (!e.isJsonArray()) throw new Refused("参数" + name + "无效");
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) throw new Refused("参数" + name + "无效");
            out.add(item.getAsJsonObject());
        }
        return out;
    }
}
