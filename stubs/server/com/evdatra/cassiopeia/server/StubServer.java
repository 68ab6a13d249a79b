package com.evdatra.cassiopeia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stands in for the app's back end: answers POST <baseUrl><api name> (form field json, or a
 * multipart form for api_file_upload), serves stored pictures under <baseUrl>pic/, and answers
 * Baidu's weather request at /telematics/v3/weather. Listens on 127.0.0.1 only; the state lives
 * in a Backend, filled from seed.json.
 */
public class StubServer {

	static final String BASE_PATH = "/cassiopeia/";
	static final String WEATHER_PATH = "/telematics/v3/weather";

	private final HttpServer http;
	private final Backend backend;
	private final String baseUrl;

	private StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
		backend = new Backend(baseUrl, readSeed());
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on the given port, 0 for a free one. */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server did not start on port " + port, e);
		}
	}

	/** e.g. http://127.0.0.1:PORT/cassiopeia/ */
	public String baseUrl() {
		return baseUrl;
	}

	/** The user id a push client id was uploaded with (0 for a visitor), null when never uploaded. */
	public Integer deviceTokenOwner(String deviceToken) {
		return backend.deviceTokenOwner(deviceToken);
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.baseUrl());
	}

	private static JSONObject readSeed() throws IOException {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			if (in == null)
				throw new IOException("seed.json is not on the class path");
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals(WEATHER_PATH)) {
				Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
				// Only location is read here. Baidu's service also requires an ak key and reads
				// output, and this stub ignores both.
				sendJson(ex, 200, backend.weather(query.get("location")));
			} else if (path.startsWith(BASE_PATH + "pic/")) {
				byte[] picture = backend.picture(path.substring((BASE_PATH + "pic/").length()));
				if (picture == null) {
					send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture);
				}
			} else if (path.startsWith(BASE_PATH) && backend.has(path.substring(BASE_PATH.length()))) {
				sendJson(ex, 200, backend.call(path.substring(BASE_PATH.length()), readCall(ex)));
			} else {
				send(ex, 404, "text/plain", ("unknown request " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// A request the server cannot read: the app shows its HttpFail toast.
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** The request's fields: the json field's object, or the plain form fields; and an uploaded file. */
	private Backend.Call readCall(HttpExchange ex) throws Exception {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Backend.Call call = new Backend.Call();
		Map<String, String> fields;
		if (type != null && type.startsWith("multipart/form-data")) {
			fields = new LinkedHashMap<String, String>();
			readMultipart(body, boundary(type), fields, call);
		} else if ("GET".equals(ex.getRequestMethod())) {
			fields = parseForm(ex.getRequestURI().getRawQuery());
		} else {
			fields = parseForm(new String(body, StandardCharsets.ISO_8859_1));
		}
		if (fields.containsKey("json")) {
			call.params = new JSONObject(fields.get("json"));
		} else {
			// Some screens post their fields directly (userId, carId, ...).
			call.params = new JSONObject();
			for (Map.Entry<String, String> f : fields.entrySet())
				call.params.put(f.getKey(), f.getValue());
		}
		return call;
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty())
			return fields;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	private static String boundary(String contentType) {
		String b = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		if (b.indexOf(';') >= 0)
			b = b.substring(0, b.indexOf(';'));
		return b.replace("\"", "").trim();
	}

	/** Text parts go to fields; a part with a filename becomes the call's file. */
	private static void readMultipart(byte[] body, String boundary, Map<String, String> fields, Backend.Call call) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, headEnd, start);
			if (next < 0 || headerEnd < 0)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + headEnd.length, next - 2);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (fileName != null) {
				call.fileName = fileName;
				call.file = content;
			} else if (name != null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String headerValue(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0)
			i = headers.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 3;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void sendJson(HttpExchange ex, int code, JSONObject json) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", ascii(json.toString()).getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * The app decodes answers with the platform's default charset, so non-ASCII characters are
	 * sent as JSON \\u escapes, which read the same under any charset.
	 */
	static String ascii(String json) {
		StringBuilder b = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c < 0x80)
				b.append(c);
			else
				b.append(String.format("\\u%04x", (int) c));
		}
		return b.toString();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
