/*
 * Part of the backend stand-in (see Server): the chat side — the chat socket's address, the contact directory, the
 * IM registration check, chat history and groups — and what the background service polls (new notices and pick-up
 * cards, the class's post count).
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

class ChatRoutes {
	static final String[] CONTACT = {"uid", "n_id", "imageurl", "sex", "huiyuan"};
	static final String[] NOTICE = {"id", "sendid", "sendname", "sendtime", "scontent", "imageurl", "type", "addtime"};

	static void register(final Server s) {
		s.route("GetIP1021", p -> Server.asmx(Server.list(List.of(Map.of("IP", s.chat.address())))));
		// group 0: the class's teachers; group 1: the other parents of the class
		s.route("GetParentDirectories", p -> {
			Map<String, String> me = s.first("users", "uid", p.get("uid"));
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			groups.add(group("老师", s.find("users", "classid", me.get("classid"), "userflag", "1"), me));
			groups.add(group(me.get("classname"), s.find("users", "classid", me.get("classid"), "userflag", "2"), me));
			return Server.asmx("{\"\":" + new Gson().toJson(groups) + "}");
		});
		s.route("judge_user_regist_or_not", p -> {
			Map<String, String> im = s.first("im_users", "user_name", p.get("user_name"));
			if (im == null) {
				return "{\"code\":0}";
			}
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("code", 1);
			reply.put("user", Map.of("id", im.get("user_name"), "nick", im.get("nick_name")));
			return new Gson().toJson(reply);
		});
		// the messages between sid and rid, newest page first, `num` a page
		s.route("GetAllSlms", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			rows.addAll(s.find("chat_messages", "sendid", p.get("sid"), "receiveid", p.get("rid")));
			rows.addAll(s.find("chat_messages", "sendid", p.get("rid"), "receiveid", p.get("sid")));
			Collections.sort(rows, Comparator.comparing((Map<String, String> m) -> m.get("sendtime"))
					.thenComparing(m -> Integer.parseInt(m.get("id"))).reversed());
			int num = Integer.parseInt(p.get("num"));
			int from = Math.min(rows.size(), (Integer.parseInt(p.get("page")) - 1) * num);
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : rows.subList(from, Math.min(rows.size(), from + num))) {
				Map<String, String> r = Server.pick(m, "sendid", "receiveid", "sendtime", "type", "scontent");
				r.put("uname", m.get("sendname"));
				out.add(r);
			}
			return Server.asmx(Server.list(out));
		});
		s.route("GetMyGroup", p -> Server.asmx(Server.list(s.find("group_members", "uid", p.get("uid")))));
		// the notices (type 3) or pick-up cards (type 2) of the user's school, class or child not yet delivered
		s.route("GetNoticeByRid_Type", p -> {
			Map<String, String> me = s.first("users", "uid", p.get("rid"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : s.find("notices", "comid", me.get("comid"), "type", p.get("type"))) {
				boolean mine = n.get("classid").isEmpty() || n.get("classid").equals(me.get("classid"));
				mine &= n.get("rid").isEmpty() || n.get("rid").equals(me.get("uid"));
				if (mine && s.first("notice_deliveries", "uid", me.get("uid"), "notice_id", n.get("id")) == null) {
					out.add(Server.pick(n, NOTICE));
				}
			}
			return Server.asmx(Server.list(out));
		});
		s.route("UpdateNotice1028", p -> {
			Map<String, String> me = s.session(p);
			for (String id : p.get("id").split(",")) {
				s.insert("notice_deliveries", "uid", me.get("uid"), "notice_id", id);
			}
			return Server.asmx("1");
		});
		// the number of posts of the class (the app compares it with the number it saw last)
		s.route("GetBabyAllContentCount", p -> {
			int count = 0;
			for (Map<String, String> d : s.table("diaries")) {
				Map<String, String> author = s.first("users", "uid", d.get("babyid"));
				count += author != null && p.get("classid").equals(author.get("classid")) ? 1 : 0;
			}
			return Server.asmx(String.valueOf(count));
		});
	}

	private static Map<String, Object> group(String name, List<Map<String, String>> users, Map<String, String> me) {
		List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : users) {
			if (!u.get("uid").equals(me.get("uid"))) {
				Map<String, String> c = Server.pick(u, CONTACT);
				c.put("truename", u.get("uname"));
				c.put("popedom", u.get("userflag"));
				contacts.add(c);
			}
		}
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("namelist", name);
		g.put("classbaby", contacts);
		return g;
	}
}
