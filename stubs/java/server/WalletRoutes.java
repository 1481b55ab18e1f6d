/*
 * Part of the backend stand-in (see Server): the wallet (balance, bills, payment password and its SMS code),
 * orders and their bills, paying a bill from the wallet, and vouchers.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;

class WalletRoutes {
	static final String[] BILL = {"s_DdID", "s_JyID", "s_JyState", "zffs", "n_SpNote", "s_SpMc", "n_SpMoney",
			"dt_AddTime"};

	static void register(final Server s) {
		s.route("GetMoney0418", p -> {
			Map<String, String> w = wallet(s, p, "n_id");
			return Server.asmx(w == null ? "0" : w.get("money"));
		});
		s.route("GetBill", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			if (wallet(s, p, "uid") != null) {
				for (Map<String, String> b : s.find("bills", "n_id", p.get("uid"))) {
					out.add(0, Server.pick(b, BILL));
				}
			}
			return Server.asmx(Server.list(out));
		});
		s.route("GetISSetPayPwd", p -> {
			Map<String, String> w = wallet(s, p, "uid");
			return Server.asmx(w != null && !w.get("paypwd").isEmpty() ? "1" : "0");
		});
		s.route("SetPayPwd", p -> {
			Map<String, String> w = wallet(s, p, "uid");
			if (w == null || !w.get("paypwd").isEmpty() || !p.get("pwd").matches("[1-9]\\d{5}")) {
				return Server.asmx("0");
			}
			w.put("paypwd", p.get("pwd"));
			w.put("idcard", p.get("idcard"));
			return Server.asmx("1");
		});
		s.route("CheckPayPwdSms", p -> {
			if (wallet(s, p, "uid") == null) {
				return Server.asmx("0");
			}
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			s.insert("sms", "n_id", p.get("uid"), "code", code, "time", now("yyyy-MM-dd HH:mm:ss"));
			System.out.println("[server] SMS code for n_id " + p.get("uid") + ": " + code);
			return Server.asmx(code);
		});
		s.route("ResettingPayPwd", p -> {
			Map<String, String> w = wallet(s, p, "uid");
			if (w == null || w.get("paypwd").isEmpty() || !w.get("idcard").equalsIgnoreCase(p.get("idcard"))
					|| s.first("sms", "n_id", p.get("uid")) == null || !p.get("pwd").matches("[1-9]\\d{5}")) {
				return Server.asmx("0");
			}
			w.put("paypwd", p.get("pwd"));
			return Server.asmx("1");
		});
		// 下单：回复新订单号 n_id + yyyyMMddHHmmss + 序号
		s.route("InsertLBBBusinessBuyAddRemarks", p -> {
			Map<String, String> u = s.session(p);
			if (u == null || !u.get("n_id").equals(p.get("uid"))) {
				return Server.asmx("0");
			}
			String ddid = u.get("n_id") + now("yyyyMMddHHmmss") + (100 + s.table("orders").size());
			s.insert("orders", "ddid", ddid, "businessid", p.get("businessid"), "spid", p.get("spid"), "number",
					p.get("number"), "price", p.get("price"), "uid", p.get("uid"), "uname", p.get("uname"), "nid",
					opt(p, "nid"), "remarks", opt(p, "remarks"), "yhq", opt(p, "yhq"), "state", "0", "time",
					now("yyyy-MM-dd HH:mm:ss"));
			return Server.asmx(ddid);
		});
		s.route("AddBill.aspx", p -> {
			if (s.first("bills", "s_DdID", p.get("ddid")) == null) {
				s.insert("bills", "s_DdID", p.get("ddid"), "n_id", p.get("uid"), "comid", p.get("comid"), "spid",
						p.get("spid"), "s_SpMc", p.get("spmc"), "n_SpMoney", p.get("money"), "n_SpNote",
						p.get("spnote"), "zffs", opt(p, "zffs"), "s_JyState", "0", "s_JyID", "", "dt_AddTime",
						now("yyyy-MM-dd HH:mm:ss"));
			}
			return "ok";
		});
		// 钱包支付：zfmy 由支付密码按 Lbbsignutil 的算法加密，这里用存着的密码重算后比对
		s.route("GetKlfxq.aspx", p -> {
			String ddid = p.get("ddid");
			Map<String, String> b = s.first("bills", "s_DdID", ddid);
			if (b == null || !"0".equals(b.get("s_JyState"))) {
				return "订单失效";
			}
			Map<String, String> w = wallet(s, b.get("n_id"));
			String nid = b.get("n_id");
			if (w.get("paypwd").isEmpty() || ddid.length() < nid.length() + 14
					|| !encrypt(nid, w.get("paypwd"), ddid.substring(nid.length(), nid.length() + 14)).equals(p.get("zfmy"))) {
				return "支付密码错误";
			}
			double money = Double.parseDouble(b.get("n_SpMoney"));
			double left = Double.parseDouble(w.get("money")) - money;
			if (left < -0.001) {
				return "余额不足";
			}
			w.put("money", String.format("%.2f", left));
			b.put("s_JyState", "1");
			b.put("zffs", "klf");
			b.put("s_JyID", "klf" + ddid);
			Map<String, String> o = s.first("orders", "ddid", ddid);
			if (o != null) {
				o.put("state", "1");
				for (String id : o.get("yhq").split(",")) {
					Map<String, String> v = s.first("vouchers", "id", id);
					if (v != null) {
						v.put("used", "1");
					}
				}
			}
			return "支付成功！";
		});
		s.route("GetVoucherByUid", p -> {
			String[] names = {"未使用", "已使用", "已过期"};
			List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
			for (String name : names) {
				Map<String, Object> g = new LinkedHashMap<String, Object>();
				g.put("typename", name);
				g.put("list", new ArrayList<Object>());
				groups.add(g);
			}
			String today = now("yyyy-MM-dd HH:mm:ss");
			for (Map<String, String> v : s.find("vouchers", "n_id", p.get("uid"))) {
				int group = "1".equals(v.get("used")) ? 1 : end(v).compareTo(today) < 0 ? 2 : 0;
				Map<String, Object> d = new LinkedHashMap<String, Object>();
				d.put("id", v.get("id"));
				d.put("creattime", v.get("creattime"));
				d.put("expireday", v.get("expireday"));
				d.put("gz1", List.of(Map.of("id", v.get("gzid"), "remarks", v.get("remarks"))));
				d.put("gz2", List.of(Server.pick(v, "money", "usmoney")));
				d.put("gz3", v.get("remarks3").isEmpty() ? List.of() : List.of(Map.of("remarks", v.get("remarks3"))));
				((List<Object>) groups.get(group).get("list")).add(d);
			}
			return Server.asmx("{\"\":" + new Gson().toJson(groups) + "}");
		});
	}

	/** The wallet of the n_id in the request's key, when the request's session is that user's; null otherwise. */
	private static Map<String, String> wallet(Server s, Map<String, String> p, String key) {
		Map<String, String> u = s.session(p);
		return u == null || !u.get("n_id").equals(p.get(key)) ? null : wallet(s, u.get("n_id"));
	}

	/** A user's wallet row, opened empty on first use. */
	private static Map<String, String> wallet(Server s, String nid) {
		Map<String, String> w = s.first("wallets", "n_id", nid);
		return w != null ? w : s.insert("wallets", "n_id", nid, "money", "0.00", "paypwd", "", "idcard", "");
	}

	/** The last moment a voucher can be used: its creation time plus its days. */
	private static String end(Map<String, String> v) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long t = f.parse(v.get("creattime")).getTime() + Long.parseLong(v.get("expireday")) * 86400000L;
		return f.format(new Date(t));
	}

	private static String opt(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key);
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** The payment password's cipher the app sends (zfmy): the same arithmetic as the app's Lbbsignutil. */
	static String encrypt(String uid, String pwd, String utctime) {
		int a = Integer.parseInt(uid.substring(0, 2));
		long num1 = Long.parseLong(utctime.substring(0, utctime.length() - 2));
		int num2 = Integer.parseInt(utctime.substring(utctime.length() - 2));
		String n = String.valueOf((Integer.parseInt(uid) + num1) * (num2 + 10));
		String s1 = n.substring(0, 12);
		int p = Integer.parseInt(pwd);
		return s1.substring(4, 6) + s1.substring(8, 10) + s1.substring(0, 2) + s1.substring(10, 12)
				+ s1.substring(2, 4) + s1.substring(6, 8) + n.substring(12) + (p % (a * a) + ((p / (a * a)) % a) * 100000);
	}
}
