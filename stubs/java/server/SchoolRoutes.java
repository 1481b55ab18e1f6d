/*
 * Part of the backend stand-in (see Server): the school's information for parents — its ads, notices and pick-up
 * records, news, teaching plans, recipes, allergies, leave, questionnaires and tuition.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class SchoolRoutes {
	static void register(final Server s) {
		// 幼儿园的广告：本园的，结束晚的在前
		s.route("GetAdvertising", p -> Server.asmx(Server.list(newest(s.find("school_ads", "comid", p.get("comid")),
				"dt_Endtime"))));
		// 通知（type 3）和接送记录（type 2）：最新的在前；记录页分页
		s.route("GetAllNoticeByRid0129", p -> Server.asmx(Server.list(notices(s, p))));
		s.route("GetAllOldNoticeByRid", p -> Server.asmx(Server.list(page(notices(s, p), p))));
		// 班级公告：本班的新闻
		s.route("GetNewsByClassid1", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : newest(s.find("news", "classid", p.get("classid")), "lasttime")) {
				out.add(Server.pick(n, "id", "teaid", "teaname", "content", "title", "lasttime", "imgsrc"));
			}
			return Server.asmx(Server.list(page(out, p)));
		});
		// 园所新闻和本班的班级新闻
		s.route("GetNewsByClassid", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : newest(s.find("news", "comid", p.get("comid")), "lasttime")) {
				if (n.get("classid").isEmpty() || n.get("classid").equals(p.get("classid"))) {
					Map<String, String> row = Server.pick(n, "content", "lasttime", "teaid", "teaname", "title", "newtype",
							"imgsrc");
					row.put("nid", n.get("id"));
					row.put("ComID", n.get("comid"));
					out.add(row);
				}
			}
			return Server.asmx(Server.list(page(out, p)));
		});
		s.route("GetJiaoxueByClassid1", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> n : newest(s.find("plans", "classid", p.get("classid"), "type", p.get("type")),
					"lasttime")) {
				out.add(Server.pick(n, "id", "title", "content", "lasttime", "teaid", "teaname", "imageurl"));
			}
			return Server.asmx(Server.list(page(out, p)));
		});
		// 每周食谱：周列表，每周一个网页
		s.route("GetComBook", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : newest(s.find("recipes", "comid", p.get("comid")), "AddTime")) {
				out.add(Server.pick(r, "Nid", "Title", "AddTime"));
			}
			return Server.asmx(Server.list(out));
		});
		s.route("GetComBookByNid", p -> s.first("recipes", "Nid", p.get("nid")) == null ? Server.asmx("")
				: Server.asmx(s.base() + "/ComBookPage.aspx?nid=" + p.get("nid")));
		s.route("ComBookPage.aspx", p -> {
			Map<String, String> r = s.first("recipes", "Nid", p.get("nid"));
			StringBuilder html = new StringBuilder("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><h3>")
					.append(r.get("Title")).append("</h3>");
			for (String day : r.get("dishes").split("\\|")) {
				html.append("<p>").append(day).append("</p>");
			}
			return html.append("</body></html>").toString();
		});
		s.route("GetSmsRecipe", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> r : newest(s.find("recipe_sms", "comid", p.get("comid")), "addtime")) {
				out.add(Server.pick(r, "content"));
			}
			return Server.asmx(Server.list(page(out, p)));
		});
		// 过敏源：每个孩子一行，content 是逗号分隔的清单
		s.route("GetAllergyByBid", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : s.find("allergies", "babyid", p.get("babyid"), "comid", p.get("comid"))) {
				out.add(Server.pick(a, "content"));
			}
			return Server.asmx(Server.list(out));
		});
		s.route("InsertAllergy", p -> {
			s.table("allergies").removeAll(s.find("allergies", "babyid", p.get("babyid")));
			s.insert("allergies", "babyid", p.get("babyid"), "babyname", p.get("babyname"), "classid", p.get("classid"),
					"comid", p.get("comid"), "content", p.get("content"));
			return Server.asmx("1");
		});
		// 请假：按提交时间的月份（mouth = yyyy-MM）
		s.route("GetBabyLeaveBybid", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> l : s.find("leaves", "bid", p.get("bid"))) {
				if (l.get("addtime").startsWith(p.get("mouth"))) {
					out.add(Server.pick(l, "addtime", "bid", "bname", "content"));
				}
			}
			return Server.asmx(Server.list(out));
		});
		s.route("InsertBabyLeave1", p -> {
			s.insert("leaves", "bid", p.get("bid"), "bname", p.get("bname"), "comid", p.get("comid"), "classid",
					p.get("classid"), "content", p.get("content"), "starttime", p.get("starttime"), "endtime",
					p.get("endtime"), "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return Server.asmx("1");
		});
		// 问卷调查
		s.route("GetWjdc_Name_Parent0111", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> w : s.find("surveys", "comid", p.get("comid"), "classid", p.get("classid"), "type",
					p.get("type"))) {
				out.add(Server.pick(w, "id", "name", "addtime"));
			}
			return Server.asmx(Server.list(out));
		});
		s.route("GetWjdc", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> q : s.find("survey_questions", "name_id", p.get("name_id"))) {
				out.add(Server.pick(q, "id", "wj_question", "answer1", "answer2", "answer3", "answer4"));
			}
			return Server.asmx(Server.list(out));
		});
		// 1 提交成功，2 已提交过，0 答案与题目对不上
		s.route("InsertWjdcAnswer", p -> {
			if (s.first("survey_answers", "uid", p.get("uid"), "name_id", p.get("name_id")) != null) {
				return Server.asmx("2");
			}
			String[] q = p.get("question").split("\\|");
			if (q.length != s.find("survey_questions", "name_id", p.get("name_id")).size()
					|| q.length != p.get("faction").split("\\|").length) {
				return Server.asmx("0");
			}
			s.insert("survey_answers", "comid", p.get("comid"), "uid", p.get("uid"), "name_id", p.get("name_id"),
					"question", p.get("question"), "faction", p.get("faction"));
			return Server.asmx("1");
		});
		// 学费：收银台付清的账单（spid 3，备注 "uid,TtID"）也算已缴
		s.route("GetALLTuiTion", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> t : newest(s.find("tuition", "babyid", p.get("babyid")), "AddTime")) {
				Map<String, String> row = Server.pick(t, "TtID", "TtName", "AddName", "AddTime", "TtMoney", "TtContent",
						"PayName", "PayTime", "isPay");
				Map<String, String> bill = s.first("bills", "spid", "3", "s_JyState", "1", "n_SpNote",
						p.get("babyid") + "," + t.get("TtID"));
				if (bill != null) {
					row.put("isPay", "1");
					row.put("PayTime", bill.get("dt_AddTime"));
				}
				out.add(row);
			}
			return Server.asmx(Server.list(out));
		});
	}

	/** The notices (type 3) or pick-up records (type 2) of the user's school, class or child, delivered or not. */
	private static List<Map<String, String>> notices(Server s, Map<String, String> p) {
		Map<String, String> me = s.first("users", "uid", p.get("rid"));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : newest(s.find("notices", "comid", p.get("comid"), "type", p.get("type")), "sendtime")) {
			if ((n.get("classid").isEmpty() || n.get("classid").equals(me.get("classid")))
					&& (n.get("rid").isEmpty() || n.get("rid").equals(me.get("uid")))) {
				out.add(Server.pick(n, ChatRoutes.NOTICE));
			}
		}
		return out;
	}

	private static List<Map<String, String>> newest(List<Map<String, String>> rows, String time) {
		rows.sort(Comparator.comparing((Map<String, String> r) -> r.get(time)).reversed());
		return rows;
	}

	/** The page-th (from 1) slice of num rows. */
	private static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		int num = Integer.parseInt(p.get("num"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.get("page")) - 1) * num);
		return rows.subList(from, Math.min(rows.size(), from + num));
	}
}
