// Stand-in for the company's server (tests and the start run it on 127.0.0.1): reads one part of a multipart/form-data body.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

final class Multipart {
    private Multipart() {
    }

    /** {fileName, content} of the part named {@code name}, or null. */
    static String[] filePart(byte[] body, String contentType, String name) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return null;
        // ISO-8859-1 keeps one char per byte, so offsets stay byte offsets.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length();
            if (text.startsWith("--", headerStart)) break;
            int headerEnd = text.indexOf("\r\n\r\n", headerStart);
            if (headerEnd < 0) break;
            String headers = text.substring(headerStart, headerEnd);
            int next = text.indexOf("\r\n" + delimiter, headerEnd + 4);
            if (next < 0) break;
            String partName = attr(headers, "name");
            if (name.equals(partName)) {
                byte[] content = text.substring(headerEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                return new String[]{attr(headers, "filename"), new String(content, StandardCharsets.UTF_8)};
            }
            pos = next + 2;
        }
        return null;
    }

    private static String attr(String headers, String key) {
        String lower = headers.toLowerCase(Locale.ROOT);
        int i = 0;
        while ((i = lower.indexOf(key + "=\"", i)) >= 0) {
            // "name=" must not match the tail of "filename=".
            if (i > 0 && Character.isLetter(lower.charAt(i - 1))) {
                i++;
                continue;
            }
            int start = i + key.length() + 2;
            int end = headers.indexOf('"', start);
            return end < 0 ? null : headers.substring(start, end);
        }
        return null;
    }
}
