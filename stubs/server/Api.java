/* Stand-in for the app's backend server, which can't be had (see README, "Stand-in server"). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in backend (not the real service): users, profile, settings, groups and contacts,
 * dictionaries, init and version check, uploads. The other commands go to Records.
 * Each command is named by its path under web/.
 */
class Api {

	static final String DEFAULT_GROUP = "我的随访";
	static final List<String> PROFILE = Arrays.asList("nickname", "email", "tech_title", "summary", "sign", "real_name",
			"recommender", "province", "city", "hospital", "department", "sub_department", "specialty", "title");
	static final List<String> IDENTITY = Arrays.asList("real_name", "hospital", "department", "title", "sex");

	final Store s;
	final Records records;

	Api(Store s) {
		this.s = s;
		records = new Records(s, this);
	}

	static Store.Fail fail(int code, String msg) {
		return new Store.Fail(code, msg);
	}

	Object handle(String cmd, JSONObject q) {
		switch (cmd) {
		case "user/login": {
			JSONObject d = s.find("doctors", "mobile", q.getString("mobile"));
			if (d == null || !str(d.getString("passwd")).equals(str(q.getString("pass"))))
				throw fail(40103, "手机号或密码错误");
			d.put("token", UUID.randomUUID().toString().replace("-", ""));
			d.put("last_login_time", Store.now());
			d.put("online_status", 1);
			return s.ownDoctor(d);
		}
		case "user/verify_code_request": {
			String m = mobile(q.getString("name"));
			int purpose = q.getIntValue("temp_id");
			boolean known = s.find("doctors", "mobile", m) != null;
			if (purpose == 1 && known)
				throw fail(40101, "该手机号已注册");
			if (purpose == 2 && !known)
				throw fail(40102, "该手机号未注册");
			s.issue(m, purpose, q.getIntValue("msg_type") == 2 ? "voice call" : "SMS");
			return "";
		}
		case "setting/check_sms":
			s.check(q.getString("mobile"), q.getIntValue("temp_id"), q.get("verify_code"), false);
			return "";
		case "user/register":
			return register(q);
		case "user/password_forget": {
			JSONObject d = s.find("doctors", "mobile", q.getString("mobile"));
			if (d == null)
				throw fail(40102, "该手机号未注册");
			s.check(q.getString("mobile"), 2, q.get("verify_code"), true);
			d.put("passwd", str(q.getString("pass")));
			d.put("token", UUID.randomUUID().toString().replace("-", ""));
			return s.ownDoctor(d);
		}
		case "user/get_address":
			return address(q);
		case "setting/check_version": {
			JSONObject v = s.seed.getJSONObject("version");
			return v != null && newer(v.getString("version_number"), q.getString("app_version")) ? v : "";
		}
		}
		String token = q.getString("token");
		JSONObject me = token == null || token.isEmpty() ? null : s.find("doctors", "token", token);
		if (me == null)
			throw fail(40002, "登录已失效，请重新登录");
		return handle(cmd, q, me, me.getIntValue("user_id"));
	}

	Object handle(String cmd, JSONObject q, JSONObject me, int uid) {
		switch (cmd) {
		case "user/logout":
			me.put("token", "");
			me.put("online_status", 0);
			return "";
		case "setting/reset_password":
			if (!str(me.getString("passwd")).equals(str(q.getString("src_pass"))))
				throw fail(40104, "原密码错误");
			me.put("passwd", str(q.getString("des_pass")));
			return "";
		case "user/change_phone_number": {
			String m = mobile(q.getString("mobile"));
			if (q.getIntValue("condition") == 2) {
				if (!m.equals(s.verified.remove(uid)))
					throw fail(40017, "新手机号未通过验证");
				me.put("mobile", m);
				return "";
			}
			if (!str(me.getString("passwd")).equals(str(q.getString("pass"))))
				throw fail(40104, "密码错误");
			if (s.find("doctors", "mobile", m) != null)
				throw fail(40101, "该手机号已注册");
			return "";
		}
		case "user/voice_code_request": {
			String m = q.getString("mobile");
			if (m == null || !m.matches("1\\d{10}") || s.find("doctors", "mobile", m) != null)
				throw fail(40016, "验证码发送失败");
			s.issue(m, 3, "voice call");
			return "";
		}
		case "user/voice_code_verify":
			s.check(q.getString("mobile"), 3, q.get("verify_code"), true);
			s.verified.put(uid, q.getString("mobile"));
			return "";
		case "user/doctor_info_complete":
			return complete(q, me);
		case "user/doctor_auth_info":
			return me.getJSONArray("auth_fields") == null ? new JSONArray() : me.getJSONArray("auth_fields");
		case "search/get_doctor_info": {
			JSONObject d = q.getIntValue("search_id") != 0 ? s.doctor(q.getIntValue("search_id"))
					: q.getString("mobile") != null ? s.find("doctors", "mobile", q.getString("mobile"))
					: s.find("doctors", "wx_qrcode", q.getString("wx_qrcode"));
			return d == null ? "" : d == me ? s.ownDoctor(d) : s.publicDoctor(d);
		}
		case "setting/submit_doctor_card":
			q.remove("token");
			q.put("doctor_id", uid);
			s.add("cards", "card_id", q);
			Store.log("business card ordered by doctor " + uid + " for " + q.getString("real_name"));
			return "";
		case "user/onekey_register":
			if (s.find("patients", "mobile", me.getString("mobile")) == null)
				s.add("patients", "user_id", Store.obj("real_name", me.getString("real_name"), "sex", me.getIntValue("sex"),
						"mobile", me.getString("mobile"), "logo", me.getString("logo"), "createtime", Store.now()));
			return "";
		case "user/app_init":
			return init(q, me, uid);
		case "setting/get_service_setting":
			return getSetting(q, me);
		case "setting/set_service_setting":
			return setSetting(q, me, uid);
		case "phone/get_doctor_time": {
			Object tl = me.get("time_list");
			return tl == null ? "" : tl;
		}
		case "phone/set_doctor_time":
			me.put("time_list", Store.json(q.get("time_list")));
			return "";
		case "file/upload_file":
			return upload(q);
		// ---- groups and contacts
		case "group/group_operator":
			return groupOperator(q, uid);
		case "file/download_group": {
			JSONArray out = new JSONArray();
			for (JSONObject r : s.where("groups", "owner_id", uid))
				out.add(groupView(r));
			return out;
		}
		case "user/remarks_complete":
			member(uid, q).put("user_tag", str(q.getString("user_tag")));
			return "";
		case "user/desc_complete":
			member(uid, q).put("desc", str(q.getString("desc")));
			return "";
		case "user/doctor_group_update": {
			JSONObject r = member(uid, q);
			String[][] keys = { { "remark", "user_tag" }, { "desc", "desc" }, { "user_tag_img", "user_tag_img" } };
			for (String[] k : keys) {
				String v = q.getString(k[0]);
				if (v != null && !v.isEmpty())
					r.put(k[1], v.equals("null") ? "" : v);
			}
			return "";
		}
		case "user/add_patient":
			return addPatient(q, me, uid);
		case "search/search_patient": {
			String p = str(q.getString("param"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Object o : s.t("patients")) {
				JSONObject c = (JSONObject) o;
				if (str(c.getString("real_name")).contains(p) || p.equals(c.getString("mobile")))
					out.add(c);
			}
			return new JSONArray(new ArrayList<Object>(Store.page(out, "createtime", q.getIntValue("pages"))));
		}
		case "search/search_doctor":
			return searchDoctor(q, me, uid);
		case "search/get_patient_info": {
			JSONObject c = s.patient(q.getIntValue("search_id"));
			return c == null ? "" : c;
		}
		case "search/send_invite":
			return invite(q, me, uid);
		case "file/download_message_center": {
			JSONArray out = new JSONArray();
			long end = q.getLongValue("end_date");
			for (JSONObject m : s.where("invites", "recv_id", "doc_" + uid)) {
				long t = Math.max(m.getLongValue("create_time"), m.getLongValue("update_time"));
				if (t >= q.getLongValue("begin_date") && (end <= 0 || t <= end)) {
					JSONObject v = Store.copy(m);
					v.put("relate_file", JSON.toJSONString(person(m.getString("send_id"))));
					out.add(v);
				}
			}
			return out;
		}
		case "user/doctor_contacts_upload": {
			JSONArray out = new JSONArray();
			JSONArray contacts = q.getJSONArray("contacts");
			for (Object o : contacts == null ? new JSONArray() : contacts) {
				JSONObject c = (JSONObject) o;
				for (Object d : s.t("doctors")) {
					JSONObject doc = (JSONObject) d;
					String m = doc.getString("mobile");
					if (doc != me && (Store.crypt(m).equals(c.getString("mobile_md5")) || m.equals(c.getString("mobile"))))
						out.add(Store.obj("mobile_md5", c.getString("mobile_md5"), "mobile", m, "user_id", doc.getIntValue("user_id"),
								"logo", doc.getString("logo"), "user_status", friendStatus(uid, doc.getIntValue("user_id")),
								"create_time", String.valueOf(Store.now())));
				}
			}
			return out;
		}
		case "user/doctor_invitation_submit": {
			String m = mobile(q.getString("mobile"));
			JSONObject d = s.find("doctors", "mobile", m);
			if (d != null)
				return Store.obj("user_id", d.getIntValue("user_id"), "status", friendStatus(uid, d.getIntValue("user_id")));
			Store.log("SMS to " + m + ": " + me.getString("real_name") + "医生邀请您加入，邀请码 " + me.getString("invitation_code"));
			if (s.find("invitations", "doctor_id", uid, "mobile", m) == null)
				s.t("invitations").add(Store.obj("doctor_id", uid, "kind", "doctor", "mobile", m, "name", m,
						"date", String.valueOf(Store.now()), "status", "已邀请", "color", 0, "create_time", Store.now()));
			return "";
		}
		case "group/fans_operator": {
			List<JSONObject> out = new ArrayList<JSONObject>();
			int doc = q.getIntValue("doctor_id") == 0 ? uid : q.getIntValue("doctor_id");
			for (JSONObject f : Store.page(s.where("fans", "doctor_id", doc), "create_time", q.getIntValue("page_id"))) {
				JSONObject c = s.patient(f.getIntValue("patient_id"));
				if (c != null)
					out.add(c);
			}
			return new JSONArray(new ArrayList<Object>(out));
		}
		case "setting/letters_operator": {
			int doc = q.getIntValue("doctor_id") == 0 ? uid : q.getIntValue("doctor_id");
			return new JSONArray(new ArrayList<Object>(Store.page(s.where("letters", "doctor_id", doc), "create_time", q.getIntValue("page_id"))));
		}
		// ---- defined by the app, with no caller in it yet
		case "file/download_file":
		case "user/get_user_status":
		case "setting/system_event":
		case "group/chat_group_operator":
		case "setting/user_complaint":
		case "user/send_wx":
		case "setting/start_page_config":
			return "";
		}
		return records.handle(cmd, q, me, uid);
	}

	// ---- users

	Object register(JSONObject q) {
		String m = mobile(q.getString("mobile"));
		s.check(m, 1, q.get("verify_code"), false);
		if (s.find("doctors", "mobile", m) != null)
			throw fail(40101, "该手机号已注册");
		s.check(m, 1, q.get("verify_code"), true);
		JSONObject inviter = q.getString("invite_code") == null || q.getString("invite_code").isEmpty() ? null
				: s.find("doctors", "invitation_code", q.getString("invite_code"));
		JSONObject d = Store.obj("token", UUID.randomUUID().toString().replace("-", ""), "auth_status", 3, "online_status", 0,
				"passwd", str(q.getString("pass")), "email", "", "mobile", m, "real_name", str(q.getString("real_name")), "sex", 1,
				"recommender", inviter == null ? "" : inviter.getString("real_name"), "province", "", "city", "", "hospital", "",
				"department", "", "sub_department", "", "specialty", "", "summary", "", "title", "", "tech_title", "", "sign", "",
				"modify_time", Store.now(), "relate_file", "", "use_status", 0, "refer_apply", 1, "logo", "", "Level", 1,
				"auth_reason", "", "refer_proportion", 0, "open_service", 0, "call_list", "[]", "nickname", "", "end_time", 0,
				"sf_apply_switch", 1, "sf_price", 0, "clinic_notice", "", "sf_sms_remind", 1, "sf_status", 0, "notice", "",
				"invitation_code", String.valueOf(100000 + s.random.nextInt(900000)), "zx_hz", 1, "balance", 0);
		s.add("doctors", "user_id", d);
		int uid = d.getIntValue("user_id");
		d.put("qr_code", "http://www.maidouyisheng.com/qrcode?utype1_id=" + uid);
		s.add("groups", "main_id", Store.obj("owner_id", uid, "friend_id", 0, "type_id", 1, "status", 0, "group_name",
				DEFAULT_GROUP, "relate_file", "", "user_tag_img", "", "sf_price", -1, "desc", "", "user_tag", ""));
		if (inviter != null)
			s.t("invitations").add(Store.obj("doctor_id", inviter.getIntValue("user_id"), "kind", "doctor", "mobile", m,
					"name", d.getString("real_name"), "date", String.valueOf(Store.now()), "status", "已注册", "color", 1,
					"create_time", Store.now()));
		Store.log("doctor " + uid + " registered with " + m);
		return Store.obj("token", d.getString("token"), "user_id", uid);
	}

	static String mobile(String m) {
		if (m == null || !m.trim().matches("\\d{7,15}"))
			throw fail(40005, "手机号格式错误");
		return m.trim();
	}

	static String str(String v) {
		return v == null ? "" : v;
	}

	Object complete(JSONObject q, JSONObject me) {
		String type = str(q.getString("modify_type"));
		boolean review = type.equals("auth") || q.getIntValue("is_first") == 1;
		JSONArray wanted = me.getJSONArray("auth_fields");
		for (String k : PROFILE) {
			String v = q.getString(k);
			if (v == null || v.isEmpty())
				continue;
			v = v.equals("null") ? "" : v;
			review |= IDENTITY.contains(k) && !v.equals(me.getString(k));
			me.put(k, v);
			if (wanted != null)
				wanted.remove(k);
		}
		if (q.containsKey("sex") && q.getIntValue("sex") != -1) {
			review |= q.getIntValue("sex") != me.getIntValue("sex");
			me.put("sex", q.getIntValue("sex"));
			if (wanted != null)
				wanted.remove("sex");
		}
		String rf = q.getString("relate_file");
		if (rf != null && rf.length() > 2) {
			me.put("relate_file", rf);
			JSONArray icon = JSON.parseObject(rf).getJSONArray("header_icon");
			if (icon != null && icon.size() > 0)
				me.put("logo", s.imageUrl(icon.getString(0), true));
			if (wanted != null)
				wanted.remove(type);
		}
		if (review)
			me.put("auth_status", 0);
		me.put("modify_time", Store.now());
		return "";
	}

	Object address(JSONObject q) {
		int level = q.getIntValue("level");
		String dep = str(q.getString("department_name"));
		JSONArray out = new JSONArray();
		for (JSONObject a : s.where("address", "level", level)) {
			if (a.containsKey("parent") && a.getIntValue("parent") != q.getIntValue("id"))
				continue;
			if (level == 9) {
				if (dep.isEmpty() || dep.equals(a.getString("department")))
					out.add(a.getString("name"));
			} else if (level != 10 || str(a.getString("name")).contains(dep)) {
				out.add(Store.obj("id", a.getIntValue("id"), "name", a.getString("name"), "s_name",
						a.getString("s_name") == null ? a.getString("name") : a.getString("s_name"), "next_level", a.getIntValue("next_level")));
			}
		}
		return out;
	}

	static boolean newer(String a, String b) {
		String[] x = str(a).split("\\."), y = str(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length ? num(x[i]) : 0, r = i < y.length ? num(y[i]) : 0;
			if (p != r)
				return p > r;
		}
		return false;
	}

	static long num(String v) {
		String d = v.replaceAll("\\D", "");
		return d.isEmpty() ? 0 : Long.parseLong(d);
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	Object init(JSONObject q, JSONObject me, int uid) {
		long qa = 0;
		for (Object o : s.t("help"))
			qa = Math.max(qa, ((JSONObject) o).getLongValue("create_time"));
		JSONObject r = Store.obj("balance", money(me.getDoubleValue("balance")), "qa_date", qa, "login", s.ownDoctor(me));
		JSONObject v = s.seed.getJSONObject("version");
		if (v != null && newer(v.getString("version_number"), q.getString("app_version")))
			r.put("app_new_version", Store.obj("description", v.getString("description"), "need_update", v.getIntValue("need_update")));
		JSONArray groups = new JSONArray();
		for (JSONObject g : s.where("groups", "owner_id", uid))
			if (Math.max(g.getLongValue("create_time"), g.getLongValue("update_time")) >= q.getLongValue("group_begin_date"))
				groups.add(groupView(g));
		r.put("doctor_group", groups);
		if (s.seed.getJSONObject("system_event") != null)
			r.put("system_event", s.seed.getJSONObject("system_event"));
		return r;
	}

	Object upload(JSONObject q) {
		String md5 = q.getString("md5");
		if (!(q.get("uploadedfile") instanceof byte[]) || md5 == null || !md5.matches("[0-9a-zA-Z]{4,}"))
			throw fail(40005, "参数格式错误");
		s.files.put(md5 + ("1".equals(q.getString("is_thumb")) ? "_thumb.jpg" : "_origin.jpg"), (byte[]) q.get("uploadedfile"));
		return Store.obj("md5", md5, "url", s.imageUrl(md5, "1".equals(q.getString("is_thumb"))));
	}

	// ---- service settings (setting_type as enums/TelSettingEnum)

	Object getSetting(JSONObject q, JSONObject me) {
		JSONObject p = param(q);
		switch (q.getIntValue("setting_type")) {
		case 104: {
			JSONObject a = me.getJSONObject("account");
			return a == null ? "" : Store.obj("id_card_number", str(a.getString("id_card_number")), "bank_card_number",
					str(a.getString("bank_card_number")), "bank_info", str(a.getString("bank_info")));
		}
		case 109:
			return Store.obj("sf_pat_notice", me.getIntValue("sf_pat_notice"));
		case 110:
			return Store.obj("status", me.getIntValue("open_service"), "price", me.getIntValue("phone_price"), "time_list",
					me.get("time_list") == null ? new JSONObject() : me.get("time_list"));
		case 111:
			return Store.obj("status", me.getIntValue("open_service"), "price", me.getIntValue("chat_price"));
		case 120: {
			JSONObject d = p.getIntValue("doctor_id") == 0 ? me : s.doctor(p.getIntValue("doctor_id"));
			if (d == null)
				throw fail(40005, "医生不存在");
			return Store.obj("out_call_time", d.get("out_call_time") == null ? new JSONArray() : d.get("out_call_time"),
					"call_list", JSON.parseArray(d.getString("call_list") == null ? "[]" : d.getString("call_list")),
					"notice_content", str(d.getString("notice")), "notice_end_time", d.getLongValue("end_time"));
		}
		case 122:
			return Store.obj("content", str(me.getString("clinic_notice")));
		}
		throw fail(40005, "参数格式错误");
	}

	static JSONObject param(JSONObject q) {
		Object p = Store.json(q.get("param"));
		return p instanceof JSONObject ? (JSONObject) p : new JSONObject();
	}

	Object setSetting(JSONObject q, JSONObject me, int uid) {
		JSONObject p = param(q);
		switch (q.getIntValue("setting_type")) {
		case 100:
			me.put("open_service", p.getIntValue("type"));
			break;
		case 101:
			me.put("chat_price", p.getIntValue("price"));
			break;
		case 102:
			me.put("phone_price", p.getIntValue("price"));
			break;
		case 103:
			me.put("time_list", Store.json(p.get("time_list")));
			break;
		case 104:
			me.put("account", p);
			break;
		case 106:
			if (p.containsKey("patient_id")) {
				JSONObject r = s.find("groups", "owner_id", uid, "friend_id", p.getIntValue("patient_id"), "type_id", 1);
				if (r == null)
					throw fail(40008, "该患者不在您的列表中");
				r.put("sf_price", p.getIntValue("price"));
				r.put("update_time", Store.now());
			} else {
				me.put("sf_price", p.getIntValue("price"));
				me.put("sf_status", 1);
			}
			break;
		case 107:
			range(p, "sf_sms_remind", 1, 3);
			me.put("sf_sms_remind", p.getIntValue("sf_sms_remind"));
			break;
		case 108:
			me.put("sf_apply_switch", p.getIntValue("sf_apply_switch"));
			break;
		case 109:
			me.put("sf_pat_notice", p.getIntValue("sf_pat_notice"));
			break;
		case 112:
			me.put("refer_apply", p.getIntValue("refer_apply"));
			break;
		case 113:
			range(p, "refer_proportion", 0, 100);
			me.put("refer_proportion", p.getIntValue("refer_proportion"));
			break;
		case 120:
			return outCall(p, me);
		case 121:
			me.put("notice", str(p.getString("content")));
			me.put("end_time", p.getLongValue("end_time"));
			break;
		case 122:
			me.put("clinic_notice", str(p.getString("content")));
			break;
		case 123:
			me.put("zx_hz", p.getIntValue("sf_receive_advice"));
			break;
		default:
			throw fail(40005, "参数格式错误");
		}
		me.put("modify_time", Store.now());
		return "";
	}

	static void range(JSONObject p, String key, int min, int max) {
		if (p.getIntValue(key) < min || p.getIntValue(key) > max)
			throw fail(40005, "参数格式错误");
	}

	/** Outpatient slots and the calls on them, kept on the doctor as out_call_time and call_list. */
	Object outCall(JSONObject p, JSONObject me) {
		JSONArray slots = me.getJSONArray("out_call_time") == null ? new JSONArray() : me.getJSONArray("out_call_time");
		JSONArray calls = JSON.parseArray(me.getString("call_list") == null ? "[]" : me.getString("call_list"));
		Object reply = "";
		if (p.getIntValue("action_id") == 1) {
			for (int i = calls.size() - 1; i >= 0; i--) {
				JSONObject c = calls.getJSONObject(i);
				if (c.getIntValue("out_call_id") == p.getIntValue("out_call_id")) {
					calls.remove(i);
					slots.remove((Object) c.getInteger("out_call_time"));
				}
			}
		}
		if (!p.containsKey("out_patient_type") && p.getIntValue("action_id") != 1) {
			slots = new JSONArray();
			for (String t : str(p.getString("out_call_time")).split(","))
				if (!t.trim().isEmpty())
					slots.add(Integer.parseInt(t.trim()));
			for (int i = calls.size() - 1; i >= 0; i--)
				if (!slots.contains(calls.getJSONObject(i).getIntValue("out_call_time")))
					calls.remove(i);
		} else if (p.getIntValue("action_id") != 1) {
			JSONArray ids = new JSONArray();
			String times = str(p.getString("out_call_times"));
			if (times.isEmpty())
				times = p.getString("out_call_time");
			int next = 0;
			for (Object o : calls)
				next = Math.max(next, ((JSONObject) o).getIntValue("out_call_id"));
			for (String t : times.split(",")) {
				if (t.trim().isEmpty())
					continue;
				int slot = Integer.parseInt(t.trim());
				for (int i = calls.size() - 1; i >= 0; i--)
					if (calls.getJSONObject(i).getIntValue("out_call_time") == slot
							|| p.getIntValue("out_call_id") != 0 && calls.getJSONObject(i).getIntValue("out_call_id") == p.getIntValue("out_call_id"))
						calls.remove(i);
				JSONObject c = Store.obj("out_call_id", ++next, "out_call_time", slot, "out_call_times", times, "out_patient_type",
						str(p.getString("out_patient_type")), "out_patient_price", p.getIntValue("out_patient_price"), "address",
						str(p.getString("address")));
				calls.add(c);
				if (!slots.contains(slot))
					slots.add(slot);
				ids.add(Store.obj("out_call_time", slot, "out_call_id", next));
			}
			if (p.get("address_list") != null)
				me.put("address_list", p.get("address_list"));
			reply = ids;
		}
		me.put("out_call_time", slots);
		me.put("call_list", calls.toJSONString());
		return reply;
	}

	// ---- groups: rows {main_id, owner_id, friend_id (0 = a named group), type_id, status, group_name, ...}

	JSONObject groupView(JSONObject r) {
		JSONObject v = Store.copy(r);
		if (r.getIntValue("friend_id") != 0)
			v.put("relate_file", JSON.toJSONString(person((r.getIntValue("type_id") == 2 ? "doc_" : "pat_") + r.getIntValue("friend_id"))));
		return v;
	}

	/** The profile behind an account name doc_<id> / pat_<id>. */
	JSONObject person(String account) {
		int id = account == null || account.length() < 5 ? 0 : (int) num(account.substring(4));
		JSONObject p = account != null && account.startsWith("doc_") ? s.doctor(id) : s.patient(id);
		return p == null ? new JSONObject() : account.startsWith("doc_") ? s.publicDoctor(p) : p;
	}

	/** Creates or updates the relation row owner -> friend. */
	JSONObject link(int owner, int friend, int type, String group, int status) {
		JSONObject r = s.find("groups", "owner_id", owner, "friend_id", friend, "type_id", type);
		if (r == null)
			r = s.add("groups", "main_id", Store.obj("owner_id", owner, "friend_id", friend, "type_id", type, "group_name", group,
					"relate_file", "", "user_tag_img", "", "sf_price", -1, "desc", "", "user_tag", ""));
		else if (r.getIntValue("status") == 2)
			r.put("group_name", group);
		r.put("status", status);
		r.put("update_time", Store.now());
		return r;
	}

	JSONObject member(int uid, JSONObject q) {
		int type = q.getIntValue("type_id") == 0 ? 1 : q.getIntValue("type_id");
		JSONObject r = s.find("groups", "owner_id", uid, "friend_id", q.getIntValue("friend_id"), "type_id", type);
		if (r == null && type == 1)
			r = s.find("groups", "owner_id", uid, "friend_id", q.getIntValue("friend_id"), "type_id", 3);
		if (r == null || q.getIntValue("friend_id") == 0)
			throw fail(40008, "该联系人不存在");
		r.put("update_time", Store.now());
		return r;
	}

	/** 4 friends, 3 request pending, 2 can be added (enums/ContactsStatusEnum). */
	int friendStatus(int uid, int doctor) {
		JSONObject r = s.find("groups", "owner_id", uid, "friend_id", doctor, "type_id", 2);
		return r == null || r.getIntValue("status") == 2 ? 2 : r.getIntValue("status") == 0 ? 4 : 3;
	}

	Object groupOperator(JSONObject q, int uid) {
		int type = q.getIntValue("type_id") == 0 ? 1 : q.getIntValue("type_id");
		String name = str(q.getString("group_name"));
		JSONObject g = s.find("groups", "owner_id", uid, "friend_id", 0, "type_id", type, "group_name", name);
		switch (q.getIntValue("action_id")) {
		case 1:
			if (name.isEmpty() || g != null)
				throw fail(40006, "已存在该分组");
			g = s.add("groups", "main_id", Store.obj("owner_id", uid, "friend_id", 0, "type_id", type, "status", 0, "group_name", name,
					"relate_file", "", "user_tag_img", "", "sf_price", -1, "desc", "", "user_tag", ""));
			return Store.obj("main_id", g.getIntValue("main_id"), "create_time", g.getLongValue("create_time"));
		case 2:
		case 3: {
			if (g == null)
				throw fail(40007, "分组不存在");
			if (name.equals(DEFAULT_GROUP))
				throw fail(40007, "默认分组不能修改");
			String to = q.getIntValue("action_id") == 2 ? DEFAULT_GROUP : str(q.getString("new_name"));
			if (to.isEmpty() || q.getIntValue("action_id") == 3 && s.find("groups", "owner_id", uid, "friend_id", 0, "type_id", type, "group_name", to) != null)
				throw fail(40006, "已存在该分组");
			for (JSONObject r : s.where("groups", "owner_id", uid, "type_id", type, "group_name", name)) {
				r.put("group_name", to);
				r.put("update_time", Store.now());
			}
			if (q.getIntValue("action_id") == 2)
				s.t("groups").remove(g);
			return "";
		}
		case 4:
			link(uid, q.getIntValue("friend_id"), type, name.isEmpty() ? DEFAULT_GROUP : name, 0);
			return "";
		case 5: {
			JSONObject r = member(uid, q);
			r.put("status", 2);
			if (type == 2) {
				JSONObject back = s.find("groups", "owner_id", q.getIntValue("friend_id"), "friend_id", uid, "type_id", 2);
				if (back != null) {
					back.put("status", 2);
					back.put("update_time", Store.now());
				}
			}
			return "";
		}
		case 6:
			member(uid, q).put("group_name", name);
			return "";
		}
		throw fail(40005, "参数格式错误");
	}

	Object addPatient(JSONObject q, JSONObject me, int uid) {
		String m = mobile(q.getString("patient_mobile"));
		JSONObject c = s.find("patients", "mobile", m);
		boolean registered = c != null && !c.getBooleanValue("offline");
		if (c == null)
			c = s.add("patients", "user_id", Store.obj("real_name", "", "sex", 1, "mobile", m, "logo", "", "createtime", Store.now(), "offline", true));
		int pid = c.getIntValue("user_id");
		JSONObject r = s.find("groups", "owner_id", uid, "friend_id", pid, "type_id", 1);
		if (r == null || r.getIntValue("status") == 2)
			r = link(uid, pid, registered ? 1 : 3, DEFAULT_GROUP, 0);
		Store.log("SMS to " + m + ": " + str(q.getString("doctor_name")) + "医生（" + str(q.getString("hospital")) + "）邀请您随访，请下载患者端注册");
		return groupView(r);
	}

	Object searchDoctor(JSONObject q, JSONObject me, int uid) {
		int action = q.getIntValue("action_id");
		String p = str(q.getString("param"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.t("doctors")) {
			JSONObject d = (JSONObject) o;
			if (d == me || d.getIntValue("use_status") == 1)
				continue;
			boolean ok = action == 1 ? str(d.getString("real_name")).contains(p) || p.equals(d.getString("mobile"))
					: action == 3 ? str(d.getString("department")).contains(p)
					: action == 5 ? d.getIntValue("auth_status") == 1
					: action == 8 && friendStatus(uid, d.getIntValue("user_id")) == 2
							&& (str(d.getString("hospital")).equals(me.getString("hospital")) || str(d.getString("department")).equals(me.getString("department")));
			if (ok)
				out.add(s.publicDoctor(d));
		}
		return new JSONArray(new ArrayList<Object>(Store.page(out, "create_time", q.getIntValue("pages"))));
	}

	/** Friend requests (send_invite): request, accept (status 0), ignore (status 2), add a patient (type 3). */
	Object invite(JSONObject q, JSONObject me, int uid) {
		String self = "doc_" + uid;
		String from = str(q.getString("send_id")), to = str(q.getString("recv_id"));
		int status = q.getIntValue("status");
		if (from.equals(self) && to.startsWith("pat_")) {
			int pid = (int) num(to.substring(4));
			if (s.patient(pid) == null)
				throw fail(40008, "该患者不存在");
			JSONObject r = link(uid, pid, 1, DEFAULT_GROUP, 0);
			return Store.obj("main_id", r.getIntValue("main_id"), "create_time", r.getLongValue("create_time"));
		}
		if (from.equals(self)) {
			int did = to.startsWith("doc_") ? (int) num(to.substring(4)) : 0;
			if (s.doctor(did) == null || did == uid)
				throw fail(40008, "该医生不存在");
			JSONObject old = s.find("invites", "send_id", self, "recv_id", to, "status", 1);
			if (old != null)
				s.t("invites").remove(old);
			s.t("invites").add(Store.obj("send_id", self, "recv_id", to, "type", 2, "status", 1, "info", str(q.getString("info")),
					"create_time", Store.now()));
			// the message center (selnono_20001) tells the colleague; md_action 2 opens 新的同行
			s.notice("selnono_20001", to, me.getString("real_name") + "请求添加您为同行", Store.obj("md_action", 2));
			JSONObject r = s.find("groups", "owner_id", uid, "friend_id", did, "type_id", 2);
			if (r == null || r.getIntValue("status") != 0)
				r = link(uid, did, 2, "", 1);
			return Store.obj("main_id", r.getIntValue("main_id"), "create_time", r.getLongValue("create_time"));
		}
		if (!to.equals(self))
			throw fail(40005, "参数格式错误");
		JSONObject m = s.find("invites", "send_id", from, "recv_id", self, "status", 1);
		if (m == null)
			throw fail(40009, "该请求不存在或已处理");
		m.put("status", status);
		m.put("update_time", Store.now());
		if (status != 0)
			return "";
		int fid = (int) num(from.substring(4));
		JSONObject r;
		if (from.startsWith("doc_")) {
			r = link(uid, fid, 2, "", 0);
			link(fid, uid, 2, "", 0);
		} else {
			r = link(uid, fid, 1, DEFAULT_GROUP, 0);
		}
		return Store.obj("main_id", r.getIntValue("main_id"), "create_time", r.getLongValue("create_time"));
	}
}
