/*
 * Part of the backend stand-in (see Server): class albums and their photos, photo uploads, and the likes
 * (type 2 = class photo) and comments (infotype "BabyFrist") on a photo.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class PhotoRoutes {
	static void register(final Server s) {
		s.route("GetPhotoAlbumByClassID", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : s.find("albums", "classid", p.get("classid"))) {
				List<Map<String, String>> photos = photosOf(s, a.get("id"));
				Map<String, String> row = Server.pick(a, "id", "title", "photourl", "addman", "addtime");
				row.put("sumcount", String.valueOf(photos.size()));
				if (row.get("photourl").isEmpty() && !photos.isEmpty()) {
					row.put("photourl", photos.get(0).get("photourl"));
				}
				out.add(row);
			}
			out.sort(Comparator.comparing((Map<String, String> r) -> r.get("addtime")).reversed());
			return page(out, p);
		});
		s.route("GetClassPhotoByPhotoid", p -> page(photosOf(s, p.get("photoid")), p));
		s.route("FileUploadImage", p -> {
			Map<String, String> me = s.session(p);
			if (me == null) {
				return Server.asmx("0");
			}
			String nid = nextId(s, "photos", "nid");
			String name = nid + "_" + p.get("ImagefileName");
			s.files.put(name, Base64.getMimeDecoder().decode(p.get("byteFileStream")));
			s.insert("photos", "nid", nid, "photoid", p.get("type"), "title", p.get("title"), "photourl",
					s.base() + "/files/" + name, "slphotourl", "", "teaid", me.get("uid"), "lastman", p.get("lastman"),
					"lasttime", now());
			return Server.asmx("1");
		});
		s.route("GetBabyZan1", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> z : s.find("zans", "infoid", p.get("id"), "type", p.get("type"))) {
				Map<String, String> row = Server.pick(z, "uid", "uname");
				row.put("imageurl", s.first("users", "uid", z.get("uid")).get("imageurl"));
				out.add(row);
			}
			return Server.asmx(Server.list(out));
		});
		s.route("InserBabyZan0804", p -> {
			if (s.find("zans", "infoid", p.get("id"), "type", p.get("type"), "uid", p.get("uid")).isEmpty()) {
				s.insert("zans", "infoid", p.get("id"), "type", p.get("type"), "uid", p.get("uid"), "uname",
						p.get("uname"), "zid", p.get("zid"));
			}
			return Server.asmx("1");
		});
		s.route("DelBabyZan1", p -> {
			s.table("zans").removeAll(s.find("zans", "infoid", p.get("id"), "type", p.get("type"), "uid", p.get("uid")));
			return Server.asmx("1");
		});
		s.route("SaveCommentInfo3", p -> {
			s.insert("comments", "id", nextId(s, "comments", "id"), "infoid", p.get("infoid"), "infotype",
					p.get("infotype"), "comid", p.get("comid"), "content", p.get("content"), "commenttime",
					p.get("commenttime"), "commentuid", p.get("commentuid"), "commentuname", p.get("commentuname"),
					"commentutype", p.get("commentutype"));
			return Server.asmx("1");
		});
		s.route("GetCommentInfoByInfoid1", p -> {
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.find("comments", "infoid", p.get("infoid"))) {
				Map<String, String> row = Server.pick(c, "id", "commentuid", "commentuname", "commentutype",
						"commenttime");
				row.put("content", Base64.getEncoder().encodeToString(c.get("content").getBytes(StandardCharsets.UTF_8)));
				row.put("imageurl", s.first("users", "uid", c.get("commentuid")).get("imageurl"));
				all.add(row);
			}
			all.sort(Comparator.comparing((Map<String, String> r) -> r.get("commenttime")).reversed());
			int num = Integer.parseInt(p.get("num"));
			int from = Math.min(all.size(), (Integer.parseInt(p.get("page")) - 1) * num);
			return Server.asmx(Server.list(all.subList(from, Math.min(all.size(), from + num))) + "lbbnum:" + all.size());
		});
		s.route("DeleteCommentInfo", p -> {
			Map<String, String> me = s.session(p);
			Map<String, String> c = s.first("comments", "id", p.get("id"), "comid", p.get("comid"));
			if (me == null || c == null || !me.get("uid").equals(c.get("commentuid"))) {
				return Server.asmx("0");
			}
			s.table("comments").remove(c);
			return Server.asmx("1");
		});
	}

	/** An album's photos, newest first. */
	private static List<Map<String, String>> photosOf(Server s, String album) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> ph : s.find("photos", "photoid", album)) {
			out.add(Server.pick(ph, "nid", "photoid", "title", "photourl", "slphotourl", "teaid", "lastman", "lasttime"));
		}
		out.sort(Comparator.comparing((Map<String, String> r) -> r.get("lasttime")).reversed());
		return out;
	}

	/** One page ("page" from 1, "num" rows) of a list; "0" past the end. */
	private static String page(List<Map<String, String>> rows, Map<String, String> p) {
		int num = Integer.parseInt(p.get("num"));
		int from = (Integer.parseInt(p.get("page")) - 1) * num;
		if (from >= rows.size()) {
			return Server.asmx("0");
		}
		return Server.asmx(Server.list(rows.subList(from, Math.min(rows.size(), from + num))));
	}

	private static String nextId(Server s, String table, String col) {
		int max = 0;
		for (Map<String, String> r : s.table(table)) {
			max = Math.max(max, Integer.parseInt(r.get(col)));
		}
		return String.valueOf(max + 1);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
