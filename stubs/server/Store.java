/* Stand-in for the app's backend server, which can't be had (see README, "Stand-in server"). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in backend (not the real service): the state the stand-in server keeps in memory.
 * Tables are lists of JSON rows named as the app's beans name their fields; the seed file
 * fills them at start with what reaches the doctor from outside (patients, consults,
 * payments, help questions, dictionaries).
 */
class Store {

	/** A refused request: its errcode and errmsg go back to the app. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	final JSONObject seed;
	final Map<String, Object[]> codes = new HashMap<String, Object[]>(); // mobile#purpose -> code, expiry
	final Map<String, String> lastCode = new HashMap<String, String>();
	final Map<Integer, String> verified = new HashMap<Integer, String>(); // doctor -> new mobile passed cmd 86
	final Map<String, byte[]> files = new HashMap<String, byte[]>(); // <md5>_origin.jpg / _thumb.jpg
	final Map<String, List<JSONObject>> queues = new HashMap<String, List<JSONObject>>(); // chat messages waiting on the relay
	final Random random = new Random();
	final String base;

	/** The seed's addresses on the resource host point at this server's base URL. */
	Store(String seedFile, String base) throws IOException {
		this.base = base;
		seed = seedFile == null ? new JSONObject()
				: JSON.parseObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)
						.replace("http://resource.clinic.example", base));
		for (String key : seed.keySet()) {
			if (seed.get(key) instanceof JSONArray)
				tables.put(key, seed.getJSONArray(key));
		}
		for (Object o : t("doctors")) {
			JSONObject d = (JSONObject) o;
			if (d.getString("passwd") == null)
				d.put("passwd", "");
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static void log(String s) {
		System.out.println("[stand-in server] " + s);
	}

	JSONArray t(String name) {
		JSONArray a = tables.get(name);
		if (a == null) {
			a = new JSONArray();
			tables.put(name, a);
		}
		return a;
	}

	static boolean is(JSONObject row, String key, Object value) {
		return String.valueOf(row.get(key)).equals(String.valueOf(value));
	}

	/** Rows matching all key/value pairs. */
	List<JSONObject> where(String table, Object... kv) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : t(table)) {
			JSONObject row = (JSONObject) o;
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2)
				ok &= is(row, (String) kv[i], kv[i + 1]);
			if (ok)
				out.add(row);
		}
		return out;
	}

	JSONObject find(String table, Object... kv) {
		List<JSONObject> l = where(table, kv);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	/** Adds a row under the next free id in idKey. */
	JSONObject add(String table, String idKey, JSONObject row) {
		int max = 0;
		for (Object o : t(table))
			max = Math.max(max, ((JSONObject) o).getIntValue(idKey));
		row.put(idKey, max + 1);
		if (!row.containsKey("create_time"))
			row.put("create_time", now());
		t(table).add(row);
		return row;
	}

	static JSONObject copy(JSONObject row) {
		return new JSONObject(new LinkedHashMap<String, Object>(row));
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	/** A value that may come as JSON text or as JSON. */
	static Object json(Object v) {
		return v instanceof String && ((String) v).trim().matches("(?s)[\\[{].*") ? JSON.parse((String) v) : v;
	}

	/** Newest first, at most 20 rows of page (1-based). */
	static List<JSONObject> page(List<JSONObject> rows, final String timeKey, int page) {
		rows.sort(new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.getLongValue(timeKey), a.getLongValue(timeKey));
			}
		});
		int from = Math.max(0, (Math.max(page, 1) - 1) * 20);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + 20, rows.size()));
	}

	// ---- the chat relay's waiting messages, per account

	List<JSONObject> queue(String user) {
		List<JSONObject> q = queues.get(user);
		if (q == null) {
			q = new ArrayList<JSONObject>();
			queues.put(user, q);
		}
		return q;
	}

	/** A message from a system sender (the app's MsgSystemFromEnum), as the backend pushes it to an account. */
	void notice(String from, String to, String text, JSONObject attributes) {
		queue(to).add(obj("msgId", String.valueOf(System.nanoTime()), "msgTime", System.currentTimeMillis(), "from", from, "to", to,
				"chatType", "chat", "type", "TXT", "body", obj("message", text), "attributes", attributes));
	}

	// ---- people

	JSONObject doctor(int id) {
		return find("doctors", "user_id", id);
	}

	JSONObject patient(int id) {
		return find("patients", "user_id", id);
	}

	/** A doctor as others see it: no token, password, balance or account. */
	JSONObject publicDoctor(JSONObject d) {
		JSONObject v = ownDoctor(d);
		for (String k : new String[] { "token", "passwd", "balance", "account", "auth_fields" })
			v.remove(k);
		return v;
	}

	JSONObject ownDoctor(JSONObject d) {
		JSONObject v = copy(d);
		int id = d.getIntValue("user_id");
		v.put("estimate_num", where("estimates", "doctor_id", id).size());
		v.put("letter_num", where("letters", "doctor_id", id).size());
		return v;
	}

	/** The image URL the app builds with CommonUtils.GetServerPath. */
	String imageUrl(String md5, boolean thumb) {
		return base + "/media/images/" + md5.charAt(0) + "/" + md5.charAt(1) + "/" + md5.charAt(2) + "/"
				+ md5.charAt(3) + "/" + md5 + (thumb ? "_thumb.jpg" : "_origin.jpg");
	}

	// ---- verification codes, sent to the log where an SMS gateway would send them

	String issue(String mobile, int purpose, String way) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(mobile + "#" + purpose, new Object[] { code, now() + 600 });
		lastCode.put(mobile, code);
		log(way + " to " + mobile + ": 注册验证码：" + code + "（10分钟内有效）");
		return code;
	}

	void check(String mobile, int purpose, Object code, boolean consume) {
		Object[] c = codes.get(mobile + "#" + purpose);
		if (c == null || (Long) c[1] < now() || !c[0].equals(String.valueOf(code)))
			throw new Fail(40015, "验证码错误");
		if (consume)
			codes.remove(mobile + "#" + purpose);
	}

	/** CommonUtils.get_crypt with MD5: the form the app hashes phone numbers into. */
	static String crypt(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			String[] h = new String[16];
			for (int i = 0; i < 16; i++)
				h[i] = String.format("%02x", b[i] & 0xff);
			StringBuilder even = new StringBuilder(), odd = new StringBuilder();
			for (int i = 0; i < 16; i += 2) {
				even.append(h[i]);
				odd.append(h[i + 1]);
			}
			return h[1] + h[9] + h[8] + h[2] + even + odd + h[1] + h[0] + h[1] + h[8];
		} catch (Exception e) {
			return "";
		}
	}
}
