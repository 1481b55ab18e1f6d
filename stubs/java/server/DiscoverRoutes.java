/*
 * Part of the backend stand-in (see Server): courses and live rooms with their types, banners and comments, the
 * server time, the school buses and their positions, and the class forum (topics and replies).
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

class DiscoverRoutes {
	static final String[] VIDEO = {"id", "roomname", "money", "rtmpurl", "url", "briefintroduction", "starttime",
			"senduname", "usernote", "userurl"};
	static final String[] BBS = {"id", "title", "content", "adduid", "adduname", "lasttime"};

	static void register(final Server s) {
		s.route("GetAllSeedType", p -> Server.asmx(Server.list(s.table("seedtypes"))));
		s.route("GetRoomBanner", p -> Server.asmx(Server.list(s.table("roombanners"))));
		// 直播间（livetype 1）与录播课程（livetype 2），typeid 0 为全部，按开课时间倒序分页
		s.route("GetSeedingRoom", p -> Server.asmx(Server.list(courses(s, "1", p))));
		s.route("GetSeedVideo", p -> Server.asmx(Server.list(courses(s, "2", p))));
		s.route("GetTime", p -> Server.asmx(now()));
		s.route("GetSeedingCommentByID", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.find("coursecomments", "seedingid", p.get("seedingid"), "type", p.get("type"))) {
				rows.add(0, Server.pick(c, "id", "cname", "ccontent", "addtime", "uurl"));
			}
			return Server.asmx(Server.list(page(rows, p)));
		});
		s.route("AddComment", p -> {
			s.insert("coursecomments", "seedingid", p.get("seedingid"), "type", p.get("type"), "cname", p.get("name"),
					"ccontent", p.get("content"), "addtime", now(), "uurl", p.get("url"));
			return Server.asmx("1");
		});
		// carid 0：园所的全部校车；否则该车（含当前位置）
		s.route("GetAllCarByComid", p -> {
			List<Map<String, String>> cars = "0".equals(p.get("carid")) ? s.find("schoolcars", "comid", p.get("comid"))
					: s.find("schoolcars", "id", p.get("carid"));
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : cars) {
				rows.add(Server.pick(c, "id", "carname", "cartype", "longitude", "latitude"));
			}
			return Server.asmx(Server.list(rows));
		});
		// 班级论坛：主题 parentid 为 0，内容按 Base64 存；回复的 parentid 为主题 id
		s.route("GetClassBBSByClassid1", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : s.find("bbs", "classid", p.get("classid"), "parentid", "0")) {
				rows.add(Server.pick(t, BBS));
			}
			rows.sort((a, b) -> b.get("lasttime").compareTo(a.get("lasttime")));
			return Server.asmx(Server.list(page(rows, p)));
		});
		s.route("GetBBSReplyByParentID", p -> {
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : s.find("bbs", "parentid", p.get("parentid"))) {
				rows.add(Server.pick(r, BBS));
			}
			return Server.asmx(Server.list(page(rows, p)));
		});
		s.route("AddBBS", p -> {
			if (s.session(p) == null) {
				return Server.asmx("0");
			}
			String content = Base64.getEncoder().encodeToString(p.get("Content").getBytes(StandardCharsets.UTF_8));
			s.insert("bbs", "classid", p.get("ClassID"), "comid", p.get("ComID"), "parentid", "0", "title", p.get("Title"),
					"content", content, "adduid", p.get("AuthorID"), "adduname", p.get("Author"), "addutype",
					p.get("Addutype"), "lasttime", now());
			return Server.asmx("1");
		});
		s.route("AnswerBBS", p -> {
			Map<String, String> topic = s.first("bbs", "id", p.get("ID"), "parentid", "0");
			if (s.session(p) == null || topic == null) {
				return Server.asmx("0");
			}
			s.insert("bbs", "classid", p.get("ClassID"), "comid", p.get("ComID"), "parentid", p.get("ID"), "title",
					p.get("Title"), "content", p.get("Content"), "adduid", p.get("AuthorID"), "adduname", p.get("Author"),
					"addutype", p.get("Addutype"), "lasttime", now());
			topic.put("lasttime", now());
			return Server.asmx("1");
		});
		// 只能删除自己的主题（连同其回复）或回复
		s.route("deleteBBSbyId", p -> {
			Map<String, String> me = s.session(p);
			Map<String, String> row = s.first("bbs", "id", p.get("id"));
			if (me == null || row == null || !me.get("uid").equals(row.get("adduid"))) {
				return Server.asmx("0");
			}
			s.table("bbs").removeAll(s.find("bbs", "parentid", row.get("id")));
			s.table("bbs").remove(row);
			return Server.asmx("1");
		});
	}

	private static List<Map<String, String>> courses(Server s, String livetype, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.find("courses", "livetype", livetype)) {
			if ("0".equals(p.get("typeid")) || c.get("typeid").equals(p.get("typeid"))) {
				rows.add(Server.pick(c, VIDEO));
			}
		}
		rows.sort((a, b) -> b.get("starttime").compareTo(a.get("starttime")));
		return page(rows, p);
	}

	/** The rows of page "page" (from 1), "num" a page. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		int num = Integer.parseInt(p.get("num"));
		int from = (Integer.parseInt(p.get("page")) - 1) * num;
		return new ArrayList<Map<String, String>>(rows.subList(Math.min(from, rows.size()), Math.min(from + num, rows.size())));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
