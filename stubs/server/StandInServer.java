/* Stand-in for the app's backend server, which can't be had (see README, "Stand-in server"). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in backend (not the real service) for the hosts the app names
 * (app.clinic.example, resource.clinic.example, files.example): the commands under
 * /service/web/, the uploaded images under /media/images/, the web pages under /Main/Index/ and the chat relay under /relay/
 * that the chat-SDK stand-in uses. Point the app at it with -Dyisheng.server=<base URL>.
 * Run alone: java -cp ... server.StandInServer [port] [seed file] (or -Dserver.port, -Dserver.seed).
 */
public class StandInServer {

	public static final String SEED = "stubs/server/seed.json";

	static StandInServer current;

	final HttpServer http;
	final Store store;
	final Api api;
	final JSONArray chatGroups = new JSONArray();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 8765);
		String seed = args.length > 1 ? args[1] : System.getProperty("server.seed", SEED);
		Store.log("listening at " + start(port, seed) + ", seed " + seed);
	}

	/** Starts a server (port 0: a free one) seeded from seedFile; returns its base URL. */
	public static synchronized String start(int port, String seedFile) throws IOException {
		current = new StandInServer(port, seedFile);
		return current.store.base;
	}

	public static String start() throws IOException {
		return start(0, SEED);
	}

	public static synchronized void stop() {
		if (current != null)
			current.http.stop(0);
		current = null;
	}

	/** The last verification code the running server sent to mobile (its log shows the same). */
	public static String code(String mobile) {
		synchronized (current.store) {
			return current.store.lastCode.get(mobile);
		}
	}

	StandInServer(int port, String seedFile) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store(seedFile, "http://127.0.0.1:" + http.getAddress().getPort());
		api = new Api(store);
		// the resource and download hosts' files (banner pictures, the app package) beside the seed
		final Path files = Paths.get(seedFile == null ? SEED : seedFile).toAbsolutePath().resolveSibling("files");
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Path f = files.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
				if (f.startsWith(files) && Files.isRegularFile(f))
					send(ex, 200, f.toString().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
				else
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/service/web/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String cmd = ex.getRequestURI().getPath().substring("/service/web/".length()).replace(".php", "");
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				JSONObject req;
				Object reply;
				synchronized (store) {
					try {
						req = type != null && type.startsWith("multipart/") ? multipart(body, type)
								: JSON.parseObject(text(body));
						reply = envelope(0, "", api.handle(cmd, req == null ? new JSONObject() : req));
					} catch (Store.Fail f) {
						reply = envelope(f.code, f.getMessage(), "");
					} catch (RuntimeException e) {
						Store.log(cmd + " refused: " + e);
						reply = envelope(40005, "参数格式错误", "");
					}
				}
				// one record may stand twice in a reply (a card in bank_list and as bank_info): written out both times
				send(ex, 200, "application/json; charset=utf-8",
						JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/media/images/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String name = path.substring(path.lastIndexOf('/') + 1);
				byte[] b;
				synchronized (store) {
					b = store.files.get(name);
					if (b == null)
						b = store.files.get(name.replace("_thumb", "_origin"));
				}
				if (b == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/jpeg", b);
			}
		});
		// the web pages the app opens in DefaultWebView: the news list and the banners' pages
		http.createContext("/Main/Index/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String page;
				synchronized (store) {
					page = page(ex.getRequestURI().toString());
				}
				if (page == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
		http.createContext("/relay/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				Object reply;
				synchronized (store) {
					try {
						reply = envelope(0, "", relay(ex.getRequestURI().getPath().substring(7), ex.getRequestURI().getRawQuery(),
								text(ex.getRequestBody().readAllBytes())));
					} catch (Store.Fail f) {
						reply = envelope(f.code, f.getMessage(), "");
					}
				}
				send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
			}
		});
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}
		}));
		http.start();
	}

	static JSONObject envelope(int code, String msg, Object response) {
		return Store.obj("errcode", code, "errmsg", msg, "response", response == null ? "" : response);
	}

	/** The seed's news items (title, text) at /Main/Index/preview_app_list; a banner's title and text at its webview_url. */
	String page(String uri) {
		String title = "医学资讯";
		StringBuilder body = new StringBuilder();
		if (uri.equals("/Main/Index/preview_app_list")) {
			for (Object o : store.t("news"))
				body.append("<h3>" + ((JSONObject) o).getString("title") + "</h3><p>" + ((JSONObject) o).getString("text") + "</p>");
		} else {
			JSONObject event = store.seed.getJSONObject("system_event");
			JSONArray banners = event == null ? null : event.getJSONArray("online_clinic_banner");
			for (Object o : banners == null ? new JSONArray() : banners)
				if (Api.str(((JSONObject) o).getString("webview_url")).endsWith(uri)) {
					title = ((JSONObject) o).getString("title");
					body.append("<p>" + ((JSONObject) o).getString("text") + "</p>");
				}
			if (body.length() == 0)
				return null;
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}

	// ---- chat relay: accounts doc_<id> (registered doctors) and pat_<id> (seed patients)

	Object relay(String op, String query, String body) {
		JSONObject in = body.trim().startsWith("{") ? JSON.parseObject(body) : new JSONObject();
		if (op.equals("login")) {
			if (!known(in.getString("username")))
				throw new Store.Fail(40103, "账号不存在");
			return new JSONObject();
		}
		if (op.equals("send")) {
			if (in.getString("msgId") == null)
				in.put("msgId", String.valueOf(System.nanoTime()));
			if (!in.containsKey("msgTime"))
				in.put("msgTime", System.currentTimeMillis());
			String to = in.getString("to"), from = in.getString("from");
			JSONObject content = in.getJSONObject("body");
			if ("groupchat".equals(in.getString("chatType"))) {
				JSONObject g = group(to);
				if (g == null)
					throw new Store.Fail(40404, "群组不存在");
				for (Object m : g.getJSONArray("members"))
					if (!m.equals(from))
						store.queue((String) m).add(in);
			} else if (known(from) && known(to) && from.startsWith("pat_") && to.startsWith("doc_") && content != null) {
				// a patient's message to a doctor goes to the backend, as from the patient app
				api.records.patientSays((int) Api.num(from.substring(4)), (int) Api.num(to.substring(4)), Api.str(content.getString("message")));
			} else {
				store.queue(to).add(in);
			}
			return Store.obj("msgId", in.getString("msgId"));
		}
		String user = param(query, "user");
		if (op.equals("poll")) {
			JSONArray out = new JSONArray(new ArrayList<Object>(store.queue(user)));
			store.queue(user).clear();
			return out;
		}
		if (op.equals("group/create")) {
			JSONArray members = new JSONArray();
			members.add(in.getString("owner"));
			for (Object m : in.getJSONArray("members") == null ? new JSONArray() : in.getJSONArray("members"))
				if (!members.contains(m))
					members.add(m);
			JSONObject g = Store.obj("groupId", String.valueOf(System.nanoTime()), "name", in.getString("name"),
					"desc", in.getString("desc"), "owner", in.getString("owner"), "members", members);
			chatGroups.add(g);
			return Store.obj("groupId", g.getString("groupId"));
		}
		if (op.equals("group/list")) {
			JSONArray out = new JSONArray();
			for (Object o : chatGroups)
				if (((JSONObject) o).getJSONArray("members").contains(user))
					out.add(o);
			return out;
		}
		throw new Store.Fail(40400, "未知操作");
	}

	boolean known(String user) {
		int id = user == null || user.length() < 5 ? -1 : Integer.parseInt("0" + user.substring(4).replaceAll("\\D", ""));
		synchronized (store) {
			return user != null && (user.startsWith("doc_") && store.doctor(id) != null
					|| user.startsWith("pat_") && store.patient(id) != null);
		}
	}

	JSONObject group(String id) {
		for (Object o : chatGroups)
			if (((JSONObject) o).getString("groupId").equals(id))
				return (JSONObject) o;
		return null;
	}

	static String param(String query, String name) {
		if (query != null)
			for (String kv : query.split("&"))
				if (kv.startsWith(name + "="))
					try {
						return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
					} catch (IOException e) {
						return null;
					}
		return null;
	}

	// ---- bodies

	/** UTF-8, or Latin-1 when the bytes are not UTF-8. */
	static String text(byte[] b) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			return new String(b, StandardCharsets.ISO_8859_1);
		}
	}

	/** The fields of a multipart/form-data body; the file part's bytes under "uploadedfile". */
	static JSONObject multipart(byte[] body, String type) {
		byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		JSONObject fields = new JSONObject();
		byte[] file = null;
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			if (next < 0)
				break;
			int split = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, split - start, StandardCharsets.UTF_8);
			byte[] value = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
			String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename="))
				file = value;
			else
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			at = next;
		}
		if (file != null)
			fields.put("uploadedfile", file);
		return fields;
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
