/* Stand-in for the app's backend server, which can't be had (see README, "Stand-in server"). */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend (not the real service): consult chats and their messages, evaluations,
 * medical records, quick replies, questionnaires, the help centre, income, bank cards and
 * withdrawals, referrals, blogs and phone-consult orders.
 * Chats: chat_type 1 follow-up (suifang), 2 pic-text (tuwen); chat_status <= 1 open.
 */
class Records {

	final Store s;
	final Api api;

	Records(Store s, Api api) {
		this.s = s;
		this.api = api;
	}

	static String str(String v) {
		return v == null ? "" : v;
	}

	static String text(Object v) {
		return v == null ? "" : v instanceof String ? (String) v : JSON.toJSONString(v);
	}

	static long changed(JSONObject r) {
		return Math.max(r.getLongValue("create_time"), r.getLongValue("update_time"));
	}

	static JSONArray array(List<JSONObject> l) {
		return new JSONArray(new ArrayList<Object>(l));
	}

	Object handle(String cmd, JSONObject q, JSONObject me, int uid) {
		switch (cmd) {
		// ---- consult chats
		case "file/sf_download_chat_record":
			return sync(uid, 1, q.getLongValue("summary_begin_date"), q.getLongValue("detail_begin_date"));
		case "file/download_chat_record":
			return sync(uid, 2, q.getLongValue("summary_begin_date"), q.getLongValue("detail_begin_date"));
		case "file/download_list_chat_record": {
			JSONArray est = new JSONArray();
			if (q.getLongValue("evaluate_begin_date") >= 0)
				for (JSONObject e : s.where("estimates", "doctor_id", uid))
					if (e.getLongValue("create_time") >= q.getLongValue("evaluate_begin_date"))
						est.add(estimate(e));
			return Store.obj("tuwen", sync(uid, 2, q.getLongValue("summary_begin_date"), q.getLongValue("detail_begin_date")),
					"suifang", sync(uid, 1, q.getLongValue("sf_summary_begin_date"), q.getLongValue("sf_detail_begin_date")),
					"pingjia", est);
		}
		case "order/sf_chat_order_submit":
		case "order/sf_isset_chat_order_submit": {
			JSONObject c = null, opened = null;
			if (q.getIntValue("chat_id") != 0) {
				c = chat(uid, q.getIntValue("chat_id"));
			} else {
				int pid = q.getIntValue("patient_id");
				if (s.patient(pid) == null)
					throw Api.fail(40008, "该患者不存在");
				if (cmd.endsWith("isset_chat_order_submit"))
					c = openChat(uid, pid);
				if (c == null)
					c = opened = newChat(uid, pid, 1, q.getIntValue("free_care") == 0 ? 2 : q.getIntValue("free_care"));
			}
			reply(c, q);
			JSONObject r = sync(uid, 1, q.getLongValue("summary_begin_date"), q.getLongValue("detail_begin_date"));
			// the summary tells the app that this message opened a new chat
			if (opened != null)
				r.put("summary", chatView(opened));
			r.put("chat_id", c.getIntValue("chat_id"));
			return r;
		}
		case "order/sf_chat_order_status": {
			JSONObject r = sync(uid, 1, q.getLongValue("summary_begin_date"), q.getLongValue("detail_begin_date"));
			JSONObject c = openChat(uid, q.getIntValue("target_id"));
			if (c != null)
				r.put("chat_id", c.getIntValue("chat_id"));
			return r;
		}
		case "order/chat_order_submit": {
			JSONObject c = chat(uid, q.getIntValue("chat_id"));
			boolean first = s.where("msgs", "chat_id", c.getIntValue("chat_id"), "source_type", 1).isEmpty();
			reply(c, q);
			if (first && c.getIntValue("price") > 0 && (c.getIntValue("ext_status") & 1) != 0) {
				JSONObject p = s.patient(c.getIntValue("patient_id"));
				s.add("income", "income_id", Store.obj("doctor_id", uid, "order_sn", "TW" + c.getIntValue("chat_id"), "product_type", 1,
						"price", c.getIntValue("price"), "real_name", p == null ? "" : p.getString("real_name"), "income_list", "图文咨询",
						"tag", 1, "paid", 1, "chat_id", c.getIntValue("chat_id")));
				me.put("balance", me.getDoubleValue("balance") + c.getIntValue("price"));
			}
			return sync(uid, 2, q.getLongValue("summary_begin_date"), q.getLongValue("detail_begin_date"));
		}
		case "order/chat_record_close":
		case "order/sf_chat_record_close": {
			JSONObject c = chat(uid, q.getIntValue("chat_id"));
			if (c.getIntValue("chat_status") <= 1)
				c.put("chat_status", 2);
			c.put("update_time", Store.now());
			return "";
		}
		case "order/chat_read_status_callback":
		case "order/sf_chat_read_status_callback":
			for (JSONObject m : s.where("msgs", "chat_id", chat(uid, q.getIntValue("chat_id")).getIntValue("chat_id")))
				m.put("doc_read_status", 1);
			return "";
		case "order/sf_chat_order_refuse": {
			JSONObject c = chat(uid, q.getIntValue("chat_id"));
			if (c.getIntValue("chat_status") > 1)
				throw Api.fail(40021, "该咨询已结束");
			c.put("chat_status", (c.getIntValue("ext_status") & 1) != 0 && c.getIntValue("price") > 0 ? 5 : 4);
			c.put("ext_status", c.getIntValue("ext_status") | 4);
			say(c, 1, str(q.getString("message")), "");
			return "";
		}
		case "setting/estimate_operator": {
			JSONObject e = s.find("estimates", "order_id", q.getIntValue("order_id"), "doctor_id", uid);
			return e == null ? "" : Store.obj("overall", e.getIntValue("overall"), "content", str(e.getString("content")));
		}
		// ---- medical records
		case "search/search_medical_record": {
			int type = q.getIntValue("type");
			if (type == 4) {
				JSONObject h = s.find("medicals", "chat_id", q.getIntValue("chat_id"), "medical_record_type", "咨询总结");
				return h == null ? "" : h;
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject h : s.where("medicals", "patient_id", q.getIntValue("patient_id")))
				if (type == 3 ? h.getIntValue("medical_id") == q.getIntValue("medical_id") : changed(h) >= q.getLongValue("medical_time"))
					out.add(h);
			return array(out);
		}
		case "file/upload_medical_record": {
			JSONObject h = q.getIntValue("medical_id") == 0 ? null : s.find("medicals", "medical_id", q.getIntValue("medical_id"));
			if (h != null && h.getIntValue("doctor_id") != uid)
				throw Api.fail(40011, "无权修改该病历");
			q.remove("token");
			q.put("relate_file", text(q.get("relate_file")));
			q.put("update_time", Store.now());
			if (h == null) {
				q.put("doctor_id", uid);
				q.put("upload_time", Store.now());
				h = s.add("medicals", "medical_id", q);
			} else {
				h.putAll(q);
			}
			JSONObject c = s.find("chats", "chat_id", h.getIntValue("chat_id"), "doctor_id", uid);
			if (c != null && "咨询总结".equals(h.getString("medical_record_type"))) {
				c.put("ext_status", c.getIntValue("ext_status") | 16);
				c.put("update_time", Store.now());
			}
			return Store.obj("medical_id", h.getIntValue("medical_id"));
		}
		case "file/delete_medical_record": {
			JSONObject h = s.find("medicals", "medical_id", q.getIntValue("medical_id"));
			if (h == null || h.getIntValue("doctor_id") != uid)
				throw Api.fail(40011, "无权删除该病历");
			s.t("medicals").remove(h);
			return "";
		}
		// ---- quick replies: condition 1 add, 2 edit, 3 delete, 4 list
		case "user/quick_apply": {
			int c = q.getIntValue("condition");
			if (c == 4) {
				List<JSONObject> out = new ArrayList<JSONObject>();
				for (JSONObject r : Store.page(s.where("quick", "doctor_id", uid), "create_time", q.getIntValue("pages")))
					out.add(Store.obj("id", r.getIntValue("id"), "contents", r.getString("contents")));
				return array(out);
			}
			if (c == 1) {
				if (str(q.getString("contents")).trim().isEmpty())
					throw Api.fail(40005, "内容不能为空");
				s.add("quick", "id", Store.obj("doctor_id", uid, "contents", q.getString("contents")));
				return "";
			}
			JSONObject r = s.find("quick", "id", q.getIntValue("id"), "doctor_id", uid);
			if (r == null)
				throw Api.fail(40008, "该快捷回复不存在");
			if (c == 2)
				r.put("contents", str(q.getString("contents")));
			else
				s.t("quick").remove(r);
			return "";
		}
		// ---- questionnaires
		case "issue/submit_issue": {
			JSONArray qs = new JSONArray();
			StringBuilder ids = new StringBuilder();
			JSONArray list = q.getJSONArray("question_list");
			for (Object o : list == null ? new JSONArray() : list) {
				JSONObject x = (JSONObject) o;
				JSONObject qu = s.add("questions", "question_id", Store.obj("question_type", x.getIntValue("question_type"),
						"title", str(x.getString("title")), "cand_item", text(x.get("cand_item"))));
				qs.add(qu);
				ids.append(ids.length() == 0 ? "" : ",").append(qu.getIntValue("question_id"));
			}
			JSONObject issue = s.add("issues", "issue_id", Store.obj("doctor_id", uid, "title", str(q.getString("title")),
					"description", str(q.getString("description")), "question_id", ids.toString(), "status", 1));
			return Store.obj("issue", issue, "question", qs);
		}
		case "issue/delete_issue": {
			JSONObject i = s.find("issues", "issue_id", q.getIntValue("issue_id"), "doctor_id", uid);
			if (i == null)
				throw Api.fail(40008, "该问卷不存在");
			s.t("issues").remove(i);
			return "";
		}
		case "issue/download_issue": {
			JSONArray issues = new JSONArray(), qs = new JSONArray(), answers = new JSONArray();
			for (JSONObject i : s.where("issues", "doctor_id", uid)) {
				if (i.getLongValue("create_time") >= q.getLongValue("issue_time")) {
					issues.add(i);
					for (String id : str(i.getString("question_id")).split(","))
						if (!id.isEmpty() && s.find("questions", "question_id", id) != null)
							qs.add(s.find("questions", "question_id", id));
				}
				for (JSONObject a : s.where("answers", "issue_id", i.getIntValue("issue_id")))
					if (a.getLongValue("create_time") >= q.getLongValue("answer_time"))
						answers.add(a);
			}
			return Store.obj("issue", issues, "question", qs, "answer", answers);
		}
		case "issue/download_event_issue": {
			JSONObject i = s.find("event_issues", "issue_id", q.getIntValue("issue_id"));
			if (i == null)
				throw Api.fail(40008, "该问卷不存在");
			return i;
		}
		case "issue/submit_event_answer": {
			JSONObject old = s.find("event_answers", "issue_id", q.getIntValue("issue_id"), "doctor_id", uid);
			if (old != null)
				s.t("event_answers").remove(old);
			s.t("event_answers").add(Store.obj("issue_id", q.getIntValue("issue_id"), "doctor_id", uid, "answer_list",
					q.get("answer_list"), "create_time", Store.now()));
			return "";
		}
		}
		return more(cmd, q, me, uid);
	}

	Object more(String cmd, JSONObject q, JSONObject me, int uid) {
		switch (cmd) {
		// ---- help centre: patients' reward questions (seed "help") and the doctors' answers ("help_msgs")
		case "pat_help/reward_list": {
			List<JSONObject> open = new ArrayList<JSONObject>();
			for (Object o : s.t("help"))
				if (((JSONObject) o).getIntValue("stage") != 10)
					open.add(help((JSONObject) o));
			return array(Store.page(open, "create_time", q.getIntValue("pages")));
		}
		case "pat_help/advice_detail": {
			JSONObject h = helpRow(q.getIntValue("chat_id"));
			JSONArray answers = new JSONArray(), best = new JSONArray();
			List<Integer> seen = new ArrayList<Integer>();
			List<JSONObject> msgs = s.where("help_msgs", "chat_id", h.getIntValue("chat_id"), "msg_type", 2);
			for (int i = msgs.size() - 1; i >= 0; i--) {
				int doc = msgs.get(i).getIntValue("doctor_id");
				if (!seen.contains(doc)) {
					seen.add(doc);
					JSONObject a = detail(msgs.get(i), h);
					a.put("num", s.where("help_msgs", "chat_id", h.getIntValue("chat_id"), "doctor_id", doc).size());
					answers.add(a);
				}
			}
			JSONArray ids = h.getJSONArray("best");
			for (Object id : ids == null ? new JSONArray() : ids)
				best.add(Store.obj("doctor_id", id));
			return Store.obj("answer", answers, "best_answer", best);
		}
		case "pat_help/answer_detail": {
			JSONObject h = helpRow(q.getIntValue("chat_id"));
			int doc = q.getIntValue("doctor_id") == 0 ? uid : q.getIntValue("doctor_id");
			JSONArray out = new JSONArray();
			for (JSONObject m : s.where("help_msgs", "chat_id", h.getIntValue("chat_id"), "doctor_id", doc))
				out.add(detail(m, h));
			return Store.obj("detail", out);
		}
		case "pat_help/doctor_reply": {
			JSONObject h = helpRow(q.getIntValue("chat_id"));
			if (h.getIntValue("stage") == 10)
				throw Api.fail(40022, "该问题已解决");
			s.add("help_msgs", "msg_id", Store.obj("chat_id", h.getIntValue("chat_id"), "patient_id", h.getIntValue("patient_id"),
					"doctor_id", uid, "msg_type", 2, "message", str(q.getString("message")), "relate_file", text(q.get("relate_file")),
					"doc_read_status", 1, "pat_read_status", 0));
			if (h.getIntValue("stage") <= 1)
				h.put("stage", 5);
			h.put("update_time", Store.now());
			JSONArray out = new JSONArray();
			for (JSONObject m : s.where("help_msgs", "chat_id", h.getIntValue("chat_id"), "doctor_id", uid))
				if (m.getLongValue("create_time") >= q.getLongValue("begin_date"))
					out.add(detail(m, h));
			return out;
		}
		case "pat_help/my_answer": {
			JSONArray chats = new JSONArray(), details = new JSONArray();
			for (Object o : s.t("help")) {
				JSONObject h = (JSONObject) o;
				List<JSONObject> mine = s.where("help_msgs", "chat_id", h.getIntValue("chat_id"), "doctor_id", uid);
				if (mine.isEmpty())
					continue;
				if (q.getLongValue("begin_date") >= 0 && changed(h) >= q.getLongValue("begin_date"))
					chats.add(help(h));
				for (JSONObject m : mine)
					if (q.getLongValue("detail_begin_date") >= 0 && m.getLongValue("create_time") >= q.getLongValue("detail_begin_date"))
						details.add(detail(m, h));
			}
			return Store.obj("chat_list", chats, "detail_list", details);
		}
		case "pat_help/reward_chat_read_status_callback":
			for (JSONObject m : s.where("help_msgs", "chat_id", helpRow(q.getIntValue("chat_id")).getIntValue("chat_id"), "doctor_id", uid))
				m.put("doc_read_status", 1);
			return "";
		// ---- income, bank cards, withdrawals (limits: seed "withdraw")
		case "order/get_income_list": {
			JSONArray list = new JSONArray();
			int paid = 0, unpaid = 0;
			for (JSONObject e : s.where("income", "doctor_id", uid)) {
				long t = e.getLongValue("create_time");
				if (t < q.getLongValue("begin_date") || q.getLongValue("end_date") > 0 && t > q.getLongValue("end_date"))
					continue;
				JSONObject row = null;
				for (Object o : list)
					if (((JSONObject) o).getString("income_list").equals(str(e.getString("income_list"))))
						row = (JSONObject) o;
				if (row == null)
					list.add(row = Store.obj("income_list", str(e.getString("income_list")), "price", 0, "payment", 0, "non_payment", 0));
				boolean p = e.getIntValue("paid") == 1;
				row.put("price", row.getIntValue("price") + e.getIntValue("price"));
				row.put(p ? "payment" : "non_payment", row.getIntValue(p ? "payment" : "non_payment") + 1);
				if (p)
					paid++;
				else
					unpaid++;
			}
			return Store.obj("incomelist", list, "payment", paid, "non_payment", unpaid);
		}
		case "order/get_myincome_list": {
			if (q.getIntValue("action_id") == 2) {
				JSONObject w = withdrawLimits();
				return Store.obj("balance", Api.money(me.getDoubleValue("balance")), "total_drawals", s.where("drawals", "doctor_id", uid).size(),
						"min_price", w.getIntValue("min_price"), "max_price", w.getIntValue("max_price"));
			}
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject e : s.where("income", "doctor_id", uid))
				if (q.getLongValue("create_time") <= 1 || e.getLongValue("create_time") < q.getLongValue("create_time")) {
					JSONObject v = Store.copy(e);
					v.put("create_time", String.valueOf(e.getLongValue("create_time")));
					out.add(v);
				}
			return Store.obj("incomelist", array(Store.page(out, "create_time", 1)));
		}
		case "order/get_myincome_details": {
			JSONObject e = s.find("income", "order_sn", q.getString("order_sn"), "doctor_id", uid);
			if (e == null)
				throw Api.fail(40008, "该收入不存在");
			String ask = e.getString("ask"), answer = e.getString("answer");
			for (JSONObject m : s.where("msgs", "chat_id", e.getIntValue("chat_id"))) {
				if (ask == null && m.getIntValue("source_type") == 2)
					ask = m.getString("message");
				if (answer == null && m.getIntValue("source_type") == 1)
					answer = m.getString("message");
			}
			return Store.obj("ask", str(ask), "answer", str(answer));
		}
		case "order/get_invitation_list": {
			JSONArray docs = new JSONArray(), pats = new JSONArray();
			for (JSONObject i : s.where("invitations", "doctor_id", uid)) {
				long t = i.getLongValue("create_time");
				if (t >= q.getLongValue("begin_date") && (q.getLongValue("end_date") <= 0 || t <= q.getLongValue("end_date")))
					("patient".equals(i.getString("kind")) ? pats : docs).add(i);
			}
			return Store.obj("total", docs.size() + pats.size(), "doctor_list", docs, "patient_list", pats);
		}
		case "order/get_drawals_list": {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : s.where("drawals", "doctor_id", uid))
				if (q.getLongValue("update_time") <= 1 || d.getLongValue("update_time") < q.getLongValue("update_time")) {
					JSONObject v = Store.copy(d);
					v.put("update_time", String.valueOf(d.getLongValue("update_time")));
					out.add(v);
				}
			return array(Store.page(out, "update_time", 1));
		}
		case "order/get_bank_card": {
			if (q.getIntValue("condition") == 2)
				s.t("banks").remove(bank(uid, q.getIntValue("account_id")));
			List<JSONObject> cards = s.where("banks", "doctor_id", uid);
			JSONObject def = s.find("banks", "doctor_id", uid, "account_id", me.getIntValue("bank_default"));
			return Store.obj("bank_list", array(cards), "bank_info", def != null ? def : cards.isEmpty() ? "" : cards.get(0));
		}
		case "user/add_savings_card": {
			String n = str(q.getString("card_number")).replace(" ", "");
			if (!n.matches("\\d{12,19}") || str(q.getString("card_name")).isEmpty())
				throw Api.fail(40005, "银行卡信息不完整");
			JSONObject b = s.find("banks", "doctor_id", uid, "card_number", n);
			if (b == null) {
				for (String k : new String[] { "token", "user_id", "app_version", "account_id" })
					q.remove(k);
				q.put("doctor_id", uid);
				q.put("card_number", n);
				b = s.add("banks", "account_id", q);
			}
			return Store.obj("account_id", b.getIntValue("account_id"));
		}
		case "order/get_the_cash": {
			JSONObject b = bank(uid, q.getIntValue("account_id"));
			JSONObject w = withdrawLimits();
			int price = q.getIntValue("price");
			if (price < w.getIntValue("min_price") || price > w.getIntValue("max_price") || price > me.getDoubleValue("balance"))
				throw Api.fail(40004, "提现金额需在" + w.getIntValue("min_price") + "元到" + w.getIntValue("max_price") + "元之间且不超过余额");
			me.put("balance", me.getDoubleValue("balance") - price);
			me.put("bank_default", b.getIntValue("account_id"));
			s.add("drawals", "drawal_id", Store.obj("doctor_id", uid, "order_sn", "TX" + System.currentTimeMillis(), "card_number",
					b.getString("card_number"), "opening_address", b.getString("opening_address"), "price", price, "status", 1,
					"payment_date", 0, "update_time", Store.now(), "balance", Api.money(me.getDoubleValue("balance"))));
			Store.log("withdrawal of " + price + " by doctor " + uid + " to card " + b.getString("card_number") + " awaits payout");
			return Store.obj("balance", Api.money(me.getDoubleValue("balance")));
		}
		}
		return referralsAndMore(cmd, q, me, uid);
	}

	Object referralsAndMore(String cmd, JSONObject q, JSONObject me, int uid) {
		switch (cmd) {
		// ---- referrals: a doctor's notice (refer_contents, refer_status on the doctor) and applications
		case "search/search_refers": {
			String w = str(q.getString("search_words"));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Object o : s.t("doctors")) {
				JSONObject d = (JSONObject) o;
				if (d == me || d.getIntValue("refer_apply") != 2 || d.getIntValue("refer_status") != 1)
					continue;
				if ((d.getString("real_name") + d.getString("hospital") + d.getString("department") + d.getString("refer_contents")).contains(w))
					out.add(Store.obj("doctor_id", d.getIntValue("user_id"), "real_name", d.getString("real_name"), "logo", d.getString("logo"),
							"hospital", d.getString("hospital"), "department", d.getString("department"), "title", d.getString("title"),
							"contents", d.getString("refer_contents"), "refer_proportion", d.getIntValue("refer_proportion"), "tag", 0,
							"create_time", d.getLongValue("create_time")));
			}
			return Store.obj("refer_list", array(Store.page(out, "create_time", q.getIntValue("pages"))), "doctor_refer",
					Store.obj("contents", str(me.getString("refer_contents")), "status", me.getIntValue("refer_status")));
		}
		case "user/add_refer": {
			int c = q.getIntValue("condition");
			if (c == 3) {
				me.put("refer_status", 0);
			} else {
				if (str(q.getString("contents")).trim().isEmpty())
					throw Api.fail(40005, "内容不能为空");
				me.put("refer_contents", q.getString("contents"));
				me.put("refer_status", 1);
			}
			return "";
		}
		case "setting/check_refer": {
			JSONObject r = s.find("groups", "owner_id", uid, "friend_id", q.getIntValue("friend_id"), "type_id", 2);
			return Store.obj("status", r == null ? 4 : r.getIntValue("status"));
		}
		case "user/add_refer_apply":
			return referralApply(q, me, uid);
		case "file/download_refer_apply": {
			JSONObject a = s.find("refer_applies", "refer_apply_id", q.getIntValue("refer_apply_id"));
			if (a == null || a.getIntValue("send_doc_id") != uid && a.getIntValue("recv_doc_id") != uid)
				throw Api.fail(40008, "该转诊单不存在");
			JSONObject other = s.doctor(a.getIntValue(a.getIntValue("send_doc_id") == uid ? "recv_doc_id" : "send_doc_id"));
			JSONObject p = s.patient(a.getIntValue("patient_id"));
			JSONObject v = Store.copy(a);
			v.put("doc_name", other == null ? "" : other.getString("real_name"));
			v.put("department", other == null ? "" : other.getString("department"));
			v.put("title", other == null ? "" : other.getString("title"));
			v.put("logo", other == null ? "" : other.getString("logo"));
			v.put("real_name", p == null ? "" : p.getString("real_name"));
			return v;
		}
		case "search/get_refer_num": {
			JSONArray friends = new JSONArray();
			int num = 0;
			for (Object o : s.t("doctors")) {
				JSONObject d = (JSONObject) o;
				if (d == me || d.getIntValue("refer_apply") != 2)
					continue;
				num++;
				if (api.friendStatus(uid, d.getIntValue("user_id")) == 4)
					friends.add(d.getIntValue("user_id"));
			}
			return Store.obj("num", num, "user_id", friends);
		}
		// ---- blogs (seed "blogs"); likes toggle
		case "blog/download_blog":
		case "blog/download_my_blog": {
			JSONArray out = new JSONArray();
			for (Object o : s.t("blogs")) {
				JSONObject b = (JSONObject) o;
				long t = b.getLongValue("create_time");
				if (cmd.endsWith("my_blog") ? b.getIntValue("doctor_id") == q.getIntValue("search_id")
						: t >= q.getLongValue("begin_date") && (q.getLongValue("end_date") <= 0 || t <= q.getLongValue("end_date"))) {
					JSONObject v = Store.copy(b);
					v.put("like_selected", s.find("likes", "blog_id", b.getIntValue("article_id"), "user_id", uid) == null ? 0 : 1);
					out.add(v);
				}
			}
			return out;
		}
		case "blog/like_blog": {
			JSONObject b = s.find("blogs", "article_id", q.getIntValue("blog_id"));
			if (b == null)
				throw Api.fail(40008, "该文章不存在");
			JSONObject like = s.find("likes", "blog_id", q.getIntValue("blog_id"), "user_id", uid);
			if (like == null)
				s.t("likes").add(Store.obj("blog_id", q.getIntValue("blog_id"), "user_id", uid));
			else
				s.t("likes").remove(like);
			b.put("like_count", Math.max(0, b.getIntValue("like_count") + (like == null ? 1 : -1)));
			return Store.obj("like_count", b.getIntValue("like_count"), "like_selected", like == null ? 1 : 0);
		}
		// ---- phone-consult orders (seed "orders")
		case "order/search_order": {
			JSONArray out = new JSONArray();
			for (JSONObject o : s.where("orders", "doctor_id", uid)) {
				long t = o.getLongValue("service_time");
				if (t >= q.getLongValue("begin_date") && (q.getLongValue("end_date") <= 0 || t <= q.getLongValue("end_date"))) {
					JSONObject v = Store.copy(o);
					if (!v.containsKey("patient_info") && s.patient(o.getIntValue("patient_id")) != null)
						v.put("patient_info", s.patient(o.getIntValue("patient_id")));
					out.add(v);
				}
			}
			return out;
		}
		}
		throw Api.fail(40404, "未知接口 " + cmd);
	}

	// ---- helpers

	JSONObject chat(int uid, int id) {
		JSONObject c = s.find("chats", "chat_id", id, "doctor_id", uid);
		if (c == null)
			throw Api.fail(40008, "该咨询不存在");
		return c;
	}

	JSONObject openChat(int uid, int pid) {
		for (JSONObject c : s.where("chats", "doctor_id", uid, "patient_id", pid, "chat_type", 1))
			if (c.getIntValue("chat_status") <= 1)
				return c;
		return null;
	}

	/** The doctor's message in an open chat. */
	void reply(JSONObject c, JSONObject q) {
		if (c.getIntValue("chat_status") > 1)
			throw Api.fail(40021, "该咨询已结束");
		if (str(q.getString("message")).isEmpty() && text(q.get("relate_file")).length() < 3)
			throw Api.fail(40005, "消息不能为空");
		say(c, 1, str(q.getString("message")), text(q.get("relate_file")));
	}

	/** A message in a chat: source_type 1 the doctor's, 2 the patient's (read by its sender). */
	void say(JSONObject c, int source, String message, String file) {
		s.add("msgs", "msg_id", Store.obj("chat_id", c.getIntValue("chat_id"), "source_type", source, "doc_read_status", source == 1 ? 1 : 0,
				"pat_read_status", source == 1 ? 0 : 1, "message", message, "relate_file", file));
		c.put("update_time", Store.now());
	}

	/** A new open follow-up chat, opened by the doctor (source 1) or the patient (2, with a question). */
	JSONObject newChat(int uid, int pid, int source, int freeCare) {
		return s.add("chats", "chat_id", Store.obj("stage", 1, "ext_status", source == 2 ? 2 : 0, "source_type", source, "chat_type", 1,
				"patient_id", pid, "doctor_id", uid, "chat_status", 1, "free_care", freeCare, "price", 0));
	}

	/**
	 * A patient's chat message to a doctor (sent on the relay): kept in their open follow-up chat,
	 * or a new one, and the follow-up sender tells the doctor's app to sync (one waiting notice is enough).
	 */
	void patientSays(int pid, int uid, String message) {
		JSONObject c = openChat(uid, pid);
		say(c == null ? newChat(uid, pid, 2, 0) : c, 2, message, "");
		for (JSONObject m : s.queue("doc_" + uid))
			if ("selnono_31001".equals(m.getString("from")))
				return;
		s.notice("selnono_31001", "doc_" + uid, "", new JSONObject());
	}

	JSONObject chatView(JSONObject c) {
		JSONObject v = Store.copy(c);
		v.put("patient_info", JSON.toJSONString(api.person("pat_" + c.getIntValue("patient_id"))));
		v.put("doctor_info", JSON.toJSONString(api.person("doc_" + c.getIntValue("doctor_id"))));
		return v;
	}

	/** The doctor's chats of a type changed since sumBegin and their messages since detBegin (-1: none). */
	JSONObject sync(int uid, int type, long sumBegin, long detBegin) {
		JSONArray sl = new JSONArray(), dl = new JSONArray();
		for (JSONObject c : s.where("chats", "doctor_id", uid, "chat_type", type)) {
			if (sumBegin >= 0 && changed(c) >= sumBegin)
				sl.add(chatView(c));
			if (detBegin >= 0)
				for (JSONObject m : s.where("msgs", "chat_id", c.getIntValue("chat_id")))
					if (m.getLongValue("create_time") >= detBegin)
						dl.add(m);
		}
		return Store.obj("summary_list", sl, "detail_list", dl);
	}

	JSONObject estimate(JSONObject e) {
		JSONObject v = Store.copy(e);
		JSONObject c = s.find("chats", "chat_id", e.getIntValue("order_id"));
		JSONObject ask = s.find("msgs", "chat_id", e.getIntValue("order_id"), "source_type", 2);
		v.put("patient_info", JSON.toJSONString(api.person("pat_" + e.getIntValue("patient_id"))));
		v.put("chat_status", c == null ? 3 : c.getIntValue("chat_status"));
		v.put("problem", ask == null ? "" : ask.getString("message"));
		return v;
	}

	JSONObject helpRow(int id) {
		JSONObject h = s.find("help", "chat_id", id);
		if (h == null)
			throw Api.fail(40008, "该问题不存在");
		return h;
	}

	JSONObject help(JSONObject h) {
		JSONObject v = Store.copy(h);
		List<Integer> docs = new ArrayList<Integer>();
		for (JSONObject m : s.where("help_msgs", "chat_id", h.getIntValue("chat_id"), "msg_type", 2))
			if (!docs.contains(m.getIntValue("doctor_id")))
				docs.add(m.getIntValue("doctor_id"));
		v.put("answer_count", docs.size());
		v.put("update_time", String.valueOf(changed(h)));
		return v;
	}

	JSONObject detail(JSONObject m, JSONObject h) {
		JSONObject v = Store.copy(m);
		JSONObject d = s.doctor(m.getIntValue("doctor_id"));
		for (String k : new String[] { "real_name", "logo", "department", "title" })
			v.put(k, d == null ? "" : d.getString(k));
		v.put("sex", h.get("sex"));
		v.put("age", h.get("age"));
		return v;
	}

	JSONObject withdrawLimits() {
		JSONObject w = s.seed.getJSONObject("withdraw");
		return w == null ? Store.obj("min_price", 100, "max_price", 5000) : w;
	}

	JSONObject bank(int uid, int id) {
		JSONObject b = s.find("banks", "account_id", id, "doctor_id", uid);
		if (b == null)
			throw Api.fail(40013, "银行卡不存在");
		return b;
	}

	/** condition 1 submit (to doc_id), 2 accept, 3 refuse; is_receive 0 waiting, 2 accepted, 3 refused. */
	Object referralApply(JSONObject q, JSONObject me, int uid) {
		int c = q.getIntValue("condition");
		if (c == 1) {
			JSONObject to = s.doctor(q.getIntValue("doc_id"));
			if (to == null || to == me || to.getIntValue("refer_apply") != 2)
				throw Api.fail(40018, "该医生暂不接受转诊");
			if (s.find("groups", "owner_id", uid, "friend_id", q.getIntValue("pat_id"), "type_id", 1) == null)
				throw Api.fail(40008, "该患者不在您的列表中");
			JSONObject a = s.add("refer_applies", "refer_apply_id", Store.obj("send_doc_id", uid, "recv_doc_id", q.getIntValue("doc_id"),
					"patient_id", q.getIntValue("pat_id"), "contents", str(q.getString("contents")), "relate_file", text(q.get("relate_file")),
					"is_receive", 0, "refusal_reason", ""));
			return Store.obj("refer_apply_id", a.getIntValue("refer_apply_id"));
		}
		JSONObject a = s.find("refer_applies", "refer_apply_id", q.getIntValue("refer_apply_id"), "recv_doc_id", uid);
		if (a == null)
			throw Api.fail(40008, "该转诊单不存在");
		if (a.getIntValue("is_receive") != 0)
			throw Api.fail(40009, "该转诊单已处理");
		a.put("is_receive", c == 2 ? 2 : 3);
		a.put("refusal_reason", str(q.getString("refusal_reason")));
		if (c == 2)
			api.link(uid, a.getIntValue("patient_id"), 1, Api.DEFAULT_GROUP, 0);
		return "";
	}
}
