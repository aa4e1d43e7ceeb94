/*
 * Stand-in for the file servers' storage: what an upload path stores (pictures, voice, video,
 * offline files, share-space files) is kept in memory under a URL on the HTTP stand-in
 * (http://127.0.0.1:port/files/n/name), and that URL serves the bytes back. Also reads the
 * multipart/form-data bodies the app's uploads post.
 *
 *   String url = FileStore.put("a.jpg", bytes);      // the server's answer to an upload
 *   FileStore.serve(exchange);                       // GET /files/... (HttpStandIn)
 */
package cn.calnotra.host;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FileStore {

	/** Path prefix of stored files on the HTTP stand-in. */
	public static final String PATH = "/files/";

	private static final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private static int next = 1;

	private FileStore() {
	}

	/** Stores the bytes under a new URL on the HTTP stand-in (ImServer's address) and returns it. */
	public static synchronized String put(String name, byte[] bytes) {
		String path;
		try {
			path = PATH + (next++) + "/" + URLEncoder.encode(name == null || name.isEmpty() ? "file" : name, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.put(path, bytes);
		return ImServer.get().httpBase() + path;
	}

	/** The bytes stored under this URL (or its path), or null. */
	public static synchronized byte[] get(String url) {
		int at = url == null ? -1 : url.indexOf(PATH);
		return at < 0 ? null : files.get(url.substring(at));
	}

	/** The file name a stored URL ends with. */
	public static String name(String url) {
		try {
			return URLDecoder.decode(url.substring(url.lastIndexOf('/') + 1), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Answers GET /files/...: the stored bytes, or 404. */
	public static void serve(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		byte[] bytes = get(ex.getRequestURI().getRawPath());
		if (bytes == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A multipart/form-data body: its text fields, and the file part (name and bytes; null when none). */
	public static final class Upload {
		public final Map<String, String> fields = new HashMap<String, String>();
		public String fileField;
		public String fileName;
		public byte[] bytes;
	}

	/** Reads the exchange's multipart/form-data body. */
	public static Upload readUpload(HttpExchange ex) throws IOException {
		Upload u = new Upload();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return u;
		}
		String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int end = indexOf(body, delim, start);
			if (end < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(body, headEnd + 4, Math.max(0, end - 2 - headEnd - 4));
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			if (fileName != null) {
				u.fileField = name;
				u.fileName = fileName;
				u.bytes = content.toByteArray();
			} else if (name != null) {
				u.fields.put(name, new String(content.toByteArray(), StandardCharsets.UTF_8));
			}
			pos = end;
		}
		return u;
	}

	private static String attribute(String head, String key) {
		int at = head.indexOf("; " + key + "=\"");
		if (at < 0) {
			return null;
		}
		int from = at + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
