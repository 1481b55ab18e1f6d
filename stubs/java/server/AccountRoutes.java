/*
 * Part of the backend stand-in (see Server): the start of the app, login and the chat web routes it calls, the
 * version check and the contact lists.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

class AccountRoutes {
	static final String[] LOGIN_INFO = {"uid", "ComName", "uname", "userflag", "password", "classid", "classname",
			"sex", "comid", "imageurl", "n_id", "huiyuan", "huiyuanendtime"};

	static void register(final Server s) {
		s.route("GetGgImg", p -> Server.asmx(Server.list(s.find("ads", "type", p.get("type")))));
		s.route("CheckLogin1208", p -> {
			Map<String, String> u = s.first("users", "loginid", p.get("loginid"), "pwd", p.get("password"));
			return Server.asmx(u == null ? "0" : Server.list(List.of(Server.pick(u, LOGIN_INFO))));
		});
		s.route("GetVersion", p -> Server.asmx(s.first("versions", "type", p.get("type")).get("version")));
		s.route("GetTeacher", p -> {
			Map<String, String> me = s.first("users", "uid", p.get("uid"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : s.find("users", "classid", me.get("classid"), "userflag", "1")) {
				Map<String, String> row = Server.pick(t, "uid", "imageurl");
				row.put("truename", t.get("uname"));
				out.add(row);
			}
			return Server.asmx(Server.list(out));
		});
		s.route("GetGetClassMate", p -> {
			Map<String, String> me = s.first("users", "uid", p.get("uid"));
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.find("users", "classid", me.get("classid"), "userflag", "2")) {
				if (!c.get("uid").equals(me.get("uid"))) {
					Map<String, String> row = Server.pick(c, "uid", "imageurl", "sex", "classid");
					row.put("id", c.get("uid"));
					row.put("babyname", c.get("uname"));
					out.add(row);
				}
			}
			return Server.asmx(Server.list(out));
		});
		s.route("GetFriends", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> f : s.find("friends", "uid", p.get("uid"))) {
				Map<String, String> u = s.first("users", "uid", f.get("friendID"));
				Map<String, String> row = Server.pick(u, "uid", "imageurl", "classid");
				row.put("id", u.get("uid"));
				row.put("friendID", u.get("uid"));
				row.put("babyname", u.get("uname"));
				row.put("Sex", u.get("sex"));
				row.put("sid", u.get("classid"));
				out.add(row);
			}
			return Server.asmx(Server.list(out));
		});
		// the chat service's web routes: raw bodies, no ASMX wrapper
		s.route("teamtalk_regist", p -> {
			if (s.first("im_users", "user_name", p.get("user_name")) == null) {
				s.insert("im_users", "user_name", p.get("user_name"), "password", p.get("password"), "nick_name",
						p.get("nick_name"));
			}
			return "{\"code\":1}";
		});
		s.route("user_kindergarten_relationship", p -> {
			s.table("im_relations").removeAll(s.find("im_relations", "user_id", p.get("user_id")));
			s.insert("im_relations", "user_id", p.get("user_id"), "kindergarten_id", p.get("kindergarten_id"),
					"grade_id", p.get("grade_id"));
			return "{\"code\":1}";
		});
		s.route("get_kindergarten_users", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : s.find("im_relations", "kindergarten_id", p.get("kindergarten_id"))) {
				Map<String, String> u = s.first("users", "uid", r.get("user_id"));
				Map<String, String> row = Server.pick(u);
				row.put("id", u.get("uid"));
				row.put("nick", u.get("uname"));
				row.put("avatar", u.get("imageurl"));
				row.put("phone", u.get("mobile"));
				row.put("email", "");
				row.put("departId", r.get("grade_id").isEmpty() ? "0" : r.get("grade_id"));
				row.put("status", "1");
				row.put("created", "0");
				row.put("updated", "0");
				out.add(row);
			}
			return new Gson().toJson(out);
		});
	}
}
