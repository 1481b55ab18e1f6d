/*
 * Part of the backend stand-in (see Server): the account and settings endpoints: SMS codes, passwords,
 * registration, profile, avatar and relation, class code, pick-up photos, feedback and image upload.
 */
package server;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class ProfileRoutes {
	static final String[] BABY_IMG = {"babyid", "babyname", "guanxi1", "guanxi2", "guanxi3", "guanxi4", "imgurl1",
			"imgurl2", "imgurl3", "imgurl4"};
	static final Random RANDOM = new Random();

	static void register(final Server s) {
		s.route("CheckUser", p -> Server.asmx(
				s.first("users", "loginid", p.get("loginid"), "mobile", p.get("mobile")) == null ? "0" : sms(s, p.get("mobile"))));
		s.route("SendMobileSms", p -> Server.asmx(p.get("mobile") == null || !p.get("mobile").matches("1\\d{10}") ? "0"
				: sms(s, p.get("mobile"))));
		s.route("UpdateUserByMobile", p -> {
			Map<String, String> u = s.first("users", "loginid", p.get("loginid"), "mobile", p.get("mobile"));
			if (u == null || p.get("newpassword") == null || p.get("newpassword").isEmpty()) {
				return Server.asmx("修改失败！");
			}
			u.put("pwd", p.get("newpassword"));
			return Server.asmx("修改成功！");
		});
		s.route("UpdateUserPassword", p -> {
			Map<String, String> u = s.session(p);
			if (u == null || !u.get("loginid").equals(p.get("loginid")) || !u.get("pwd").equals(p.get("oldpassword"))) {
				return Server.asmx("原密码错误！");
			}
			u.put("pwd", p.get("newpassword"));
			return Server.asmx("修改成功！");
		});
		s.route("RegisterLBB0906", p -> {
			if (s.first("users", "loginid", p.get("mobile")) != null) {
				return Server.asmx("2");
			}
			int uid = 0, nid = 0;
			for (Map<String, String> u : s.table("users")) {
				uid = Math.max(uid, Integer.parseInt(u.get("uid")));
				nid = Math.max(nid, Integer.parseInt(u.get("n_id")));
			}
			Map<String, String> u = new LinkedHashMap<String, String>(s.table("users").get(0));
			u.replaceAll((k, v) -> "");
			u.put("uid", String.valueOf(uid + 1));
			u.put("loginid", p.get("mobile"));
			u.put("pwd", "888888");
			u.put("password", "k" + (uid + 1));
			u.put("uname", p.get("name"));
			u.put("userflag", "2");
			u.put("sex", p.get("sex"));
			u.put("n_id", String.valueOf(nid + 1));
			u.put("mobile", p.get("mobile"));
			u.put("birthday", p.get("birthday"));
			s.table("users").add(u);
			return Server.asmx("1");
		});
		s.route("UploadImage", p -> {
			String name = s.files.containsKey(p.get("ImagefileName")) ? s.files.size() + "_" + p.get("ImagefileName")
					: p.get("ImagefileName");
			s.files.put(name, Base64.getMimeDecoder().decode(p.get("byteFileStream")));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("imageurl", s.base() + "/files/" + name);
			return Server.asmx(Server.list(List.of(row)));
		});
		s.route("UpdateRelativesImage", p -> set(s.first("users", "n_id", p.get("n_id")), "imageurl", p.get("image")));
		s.route("UpdateUserType", p -> set(s.first("users", "n_id", p.get("nid")), "relation", p.get("type")));
		s.route("CheckActivationCode", p -> {
			Map<String, String> u = s.first("users", "uid", p.get("uid"));
			Map<String, String> c = s.first("classes", "classnum", p.get("classnum"));
			if (u == null || c == null) {
				return Server.asmx(u == null ? "0" : "2");
			}
			u.put("classid", c.get("classid"));
			u.put("classname", c.get("classname"));
			u.put("comid", c.get("comid"));
			u.put("ComName", s.first("kindergartens", "comid", c.get("comid")).get("ComName"));
			return Server.asmx("1");
		});
		s.route("GetUserByUid", p -> {
			Map<String, String> u = s.first("users", "uid", p.get("uid"));
			u = u == null ? s.first("users", "n_id", p.get("uid")) : u;
			if (u == null) {
				return Server.asmx(Server.list(List.of()));
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("s_Name", u.get("uname"));
			row.put("s_url", u.get("imageurl"));
			row.put("ComName", u.get("ComName"));
			row.put("s_Type", "1".equals(u.get("userflag")) ? "老师" : "家长");
			row.put("s_Relation", u.get("relation"));
			return Server.asmx(Server.list(List.of(row)));
		});
		s.route("GetBabyImg", p -> {
			Map<String, String> row = babyImg(s, p.get("babyid"));
			return Server.asmx(Server.list(List.of(Server.pick(row == null ? Map.of("babyid", p.get("babyid")) : row,
					BABY_IMG))));
		});
		s.route("InserBabyImg", p -> {
			Map<String, String> row = babyImg(s, p.get("babyid"));
			if (row == null) {
				row = s.insert("baby_photos", "babyid", p.get("babyid"), "babyname", p.get("babyname"));
			}
			row.put("guanxi" + p.get("num"), p.get("guanxi"));
			row.put("imgurl" + p.get("num"), p.get("imgurl"));
			return Server.asmx("1");
		});
		s.route("InsertOpinion", p -> {
			s.insert("opinions", "uid", p.get("uid"), "uname", p.get("uname"), "content", p.get("content"));
			return Server.asmx("1");
		});
	}

	/** A new random code for the phone, kept in sms_codes and logged as if sent. */
	static String sms(Server s, String mobile) {
		String code = String.valueOf(100000 + RANDOM.nextInt(900000));
		s.insert("sms_codes", "mobile", mobile, "code", code);
		System.out.println("[server] SMS to " + mobile + ": " + code);
		return code;
	}

	static Map<String, String> babyImg(Server s, String babyid) {
		return s.first("baby_photos", "babyid", babyid);
	}

	static String set(Map<String, String> row, String col, String value) {
		if (row == null) {
			return Server.asmx("0");
		}
		row.put(col, value);
		return Server.asmx("1");
	}
}
