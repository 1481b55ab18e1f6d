/*
 * Part of the backend stand-in (see Server): the class feed (posts, likes, comments, uploads) and the growth points
 * and ranking.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

class FeedRoutes {
	private static final String[] TYPES = {"", "BabyText", "BabyPhoto", "BabyVideo"};

	static void register(final Server s) {
		s.route("GetBabyAllContent1", p -> page(s, p, "classid", p.get("classid")));
		s.route("GetBabyAllContentByBabyid", p -> page(s, p, "babyid", p.get("babyid")));
		s.route("InsertBabyGrowdiary0415", p -> {
			s.insert("diaries", "babyid", p.get("babyid"), "type", TYPES[Integer.parseInt(p.get("type"))], "title",
					p.get("title"), "content", p.get("content"), "lasttime", now());
			return Server.asmx("1");
		});
		s.route("DelContent", p -> {
			Map<String, String> d = s.first("diaries", "id", p.get("nid"));
			Map<String, String> me = s.session(p);
			if (d == null || me != null && !me.get("uid").equals(d.get("babyid"))) {
				return Server.asmx("0");
			}
			s.table("diaries").remove(d);
			return Server.asmx("1");
		});
		s.route("DynamicUploadImage", p -> {
			String name = "up" + (s.files.size() + 1) + "_" + p.get("ImagefileName");
			s.files.put(name, Base64.getMimeDecoder().decode(p.get("byteFileStream")));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("imageurl", s.base() + "/files/" + name);
			return Server.asmx(Server.list(List.of(row)));
		});
		s.route("SaveBabyCommentInfo2", p -> {
			s.insert("comments", "infoid", p.get("infoid"), "commentuid", p.get("commentuid"), "commentuname",
					p.get("commentuname"), "commentutype", p.get("commentutype"), "content", p.get("content"),
					"commenttime", p.get("commenttime"));
			return Server.asmx("1");
		});
		s.route("GetCommentInfoByInfoid1", p -> {
			List<Map<String, String>> all = comments(s, p.get("infoid"));
			int num = Integer.parseInt(p.get("num")), from = (Integer.parseInt(p.get("page")) - 1) * num;
			List<Map<String, String>> out = all.subList(Math.min(from, all.size()), Math.min(from + num, all.size()));
			return Server.asmx(Server.list(out) + "lbbnum:" + all.size());
		});
		s.route("InserBabyZan0804", p -> {
			if (s.find("likes", "infoid", p.get("id"), "type", p.get("type"), "uid", p.get("uid")).isEmpty()) {
				s.insert("likes", "infoid", p.get("id"), "type", p.get("type"), "uid", p.get("uid"), "uname",
						p.get("uname"));
			}
			return Server.asmx("1");
		});
		s.route("DelBabyZan1", p -> {
			s.table("likes").removeAll(s.find("likes", "infoid", p.get("id"), "type", p.get("type"), "uid", p.get("uid")));
			return Server.asmx("1");
		});
		s.route("GetGrowUpCount", p -> Server.asmx(String.valueOf(points(s, p.get("uid")))));
		s.route("GetUidByRank", p -> {
			List<Map<String, String>> rank = rank(s, "comid", p.get("comid"));
			for (Map<String, String> r : rank) {
				if (r.get("uid").equals(p.get("uid"))) {
					return Server.asmx(r.get("init"));
				}
			}
			return Server.asmx("暂无");
		});
		s.route("GetUserRank", p -> {
			String col = "2".equals(p.get("type")) ? "classid" : "1".equals(p.get("type")) ? "comid" : null;
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : rank(s, col, p.get("value"))) {
				out.add(Server.pick(r, "babyname", "s_Integral", "init"));
			}
			return Server.asmx(Server.list(out));
		});
	}

	/** One page of posts (newest first) of a class or of one member, each with its likes and first comments. */
	private static String page(Server s, Map<String, String> p, String by, String value) {
		List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : s.table("diaries")) {
			Map<String, String> u = s.first("users", "uid", d.get("babyid"));
			if ("classid".equals(by) ? u.get("classid").equals(value) : d.get("babyid").equals(value)) {
				posts.add(d);
			}
		}
		posts.sort(Comparator.comparing((Map<String, String> d) -> d.get("lasttime")).reversed());
		int num = Integer.parseInt(p.get("num")), from = (Integer.parseInt(p.get("page")) - 1) * num;
		int pnum = Integer.parseInt(p.get("pnum"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, String> d : posts.subList(Math.min(from, posts.size()), Math.min(from + num, posts.size()))) {
			Map<String, String> u = s.first("users", "uid", d.get("babyid"));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("ID", d.get("id"));
			row.put("Nid", d.get("id"));
			row.put("BabyID", d.get("babyid"));
			row.put("Title", d.get("title"));
			row.put("Content", base64(d.get("content")));
			row.put("LastTime", d.get("lasttime"));
			row.put("n_Type", d.get("type"));
			row.put("uname", u.get("uname"));
			row.put("imageurl", u.get("imageurl"));
			row.put("slurl", "");
			List<Map<String, Object>> zan = new ArrayList<Map<String, Object>>();
			for (Map<String, String> l : s.find("likes", "infoid", d.get("id"), "type", "1")) {
				Map<String, Object> z = new LinkedHashMap<String, Object>();
				z.put("id", Integer.parseInt(l.get("id")));
				z.put("diaryid", d.get("id"));
				z.put("uid", l.get("uid"));
				z.put("uname", l.get("uname"));
				z.put("imageurl", s.first("users", "uid", l.get("uid")).get("imageurl"));
				zan.add(z);
			}
			row.put("zan", zan);
			List<Map<String, String>> c = comments(s, d.get("id"));
			row.put("pinglun", c.subList(0, Math.min(pnum, c.size())));
			out.add(row);
		}
		return Server.asmx("{\"\":" + new Gson().toJson(out) + "}");
	}

	/** The comments on a post, newest first, as the app reads them (text base64). */
	private static List<Map<String, String>> comments(Server s, String infoid) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : s.find("comments", "infoid", infoid)) {
			Map<String, String> row = Server.pick(c, "id", "commenttime", "commentuid", "commentuname", "commentutype");
			row.put("dynamiID", infoid);
			row.put("content", base64(c.get("content")));
			out.add(row);
		}
		out.sort(Comparator.comparing((Map<String, String> c) -> c.get("commenttime")).reversed());
		return out;
	}

	private static int points(Server s, String uid) {
		int sum = 0;
		for (Map<String, String> g : s.find("growth", "uid", uid)) {
			sum += Integer.parseInt(g.get("points"));
		}
		return sum;
	}

	/** The children (parent accounts) of a class, a school or everywhere (col null), by growth points. */
	private static List<Map<String, String>> rank(Server s, String col, String value) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> u : s.find("users", "userflag", "2")) {
			if (col == null || u.get(col).equals(value)) {
				Map<String, String> r = Server.pick(u, "uid");
				r.put("babyname", u.get("uname"));
				r.put("s_Integral", String.valueOf(points(s, u.get("uid"))));
				out.add(r);
			}
		}
		out.sort(Comparator.comparing((Map<String, String> r) -> Integer.parseInt(r.get("s_Integral"))).reversed());
		for (int i = 0; i < out.size(); i++) {
			out.get(i).put("init", String.valueOf(i + 1));
		}
		return out;
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}
}
