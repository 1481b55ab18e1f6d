/*
 * Part of the backend stand-in (see Server): the mall and its goods, cart and specs, the nearby sellers, reviews,
 * delivery addresses, the order list (orders are written by WalletRoutes) and shop reports.
 */
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopRoutes {
	static final String[] GOOD = {"id", "b_title", "y_price", "x_price", "b_imgurl", "b_content", "b_url", "ys",
			"LimitNum", "buynum", "isVIP", "startTime", "unit", "buyunit", "spid", "buytype", "typenum"};
	static final String[] SELLER = {"id", "name", "imgurl", "address", "city", "mobile", "pingxing", "discount",
			"daodianfu", "longitude", "latitude"};
	static final String[] ADDRESS = {"nid", "uname", "sex", "address", "mobile", "pc"};
	static final String MALL = "5";

	static void register(final Server s) {
		s.route("GetGoodsGG", p -> Server.asmx(Server.list(s.table("mall_ads"))));
		s.route("GetLbbGoods", p -> Server.asmx(Server.list(goods(s, MALL))));
		s.route("InsertShopReadDetails", p -> {
			s.insert("shop_reads", "uid", p.get("uid"), "spid", p.get("spid"), "spname", p.get("spname"), "time", now());
			return Server.asmx("1");
		});
		s.route("GetBusinessListBySpid", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> spec : s.find("goods_specs", "spid", p.get("spid"))) {
				out.add(Server.pick(spec, "sptype", "money"));
			}
			return Server.asmx(Server.list(out));
		});
		// 评价：商家页 businessid=spid=商家 id 取该商家全部评价，商品页只取该商品的
		s.route("GetComment_Business0215", p -> {
			List<Map<String, String>> all = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.find("shop_comments", "businessid", p.get("businessid"))) {
				if (p.get("businessid").equals(p.get("spid")) || c.get("spid").equals(p.get("spid"))) {
					all.add(0, c);
				}
			}
			int num = Integer.parseInt(p.get("num"));
			int from = Math.min(all.size(), (Integer.parseInt(p.get("page")) - 1) * num);
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : all.subList(from, Math.min(all.size(), from + num))) {
				out.add(Server.pick(c, "id", "pingxing", "businessid", "content", "login_name", "commenttype",
						"commenttime"));
			}
			return Server.asmx(Server.list(out) + "lbbnum:" + all.size());
		});
		s.route("InsertComment_Business0215", p -> {
			Map<String, String> u = s.session(p);
			if (u == null) {
				return Server.asmx("0");
			}
			s.insert("shop_comments", "ddid", p.get("ddid"), "businessid", p.get("businessid"), "spid", p.get("spid"),
					"pingxing", p.get("pingxing"), "content", p.get("content"), "imageurl", p.get("imageurl"),
					"login_name", p.get("sname"), "sid", p.get("sid"), "commenttype", p.get("type"), "commenttime", now());
			return Server.asmx("1");
		});
		s.route("DynamicUpload_File", p -> {
			String name = System.currentTimeMillis() + "_" + p.get("ImagefileName");
			s.files.put(name, Base64.getMimeDecoder().decode(p.get("byteFileStream")));
			Map<String, String> row = new LinkedHashMap<String, String>();
			row.put("imageurl", s.base() + "/files/" + name);
			return Server.asmx(Server.list(List.of(row)));
		});

		// 购物车：uid 是 n_id
		s.route("SaveGoods160908", p -> {
			Map<String, String> row = s.first("cart", "uid", p.get("uid"), "spid", p.get("spid"), "typeid", p.get("typeid"));
			if (s.first("goods", "id", p.get("spid")) == null) {
				return Server.asmx("0");
			}
			if (row == null) {
				s.insert("cart", "uid", p.get("uid"), "spid", p.get("spid"), "num", p.get("num"), "typeid",
						p.get("typeid"), "typemoney", p.get("typemoeny"));
			} else {
				row.put("num", String.valueOf(Integer.parseInt(row.get("num")) + Integer.parseInt(p.get("num"))));
			}
			return Server.asmx("1");
		});
		s.route("GetAllCartByUid160908", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> c : s.find("cart", "uid", p.get("uid"))) {
				Map<String, String> row = Server.pick(s.first("goods", "id", c.get("spid")), GOOD);
				row.put("id", c.get("id"));
				row.put("spid", c.get("spid"));
				row.put("spnum", c.get("num"));
				row.put("typeid", c.get("typeid"));
				row.put("typemoney", c.get("typemoney"));
				out.add(row);
			}
			return Server.asmx(Server.list(out));
		});
		// type 2 从购物车删除，type 1 已买下：两种都移出购物车
		s.route("UpdateGoods", p -> {
			for (String id : p.get("id").split(",")) {
				s.table("cart").removeAll(s.find("cart", "id", id));
			}
			return Server.asmx("1");
		});

		// 周边商家
		s.route("GetBusiness_type", p -> Server.asmx(Server.list(s.table("seller_types"))));
		s.route("GetBusiness", p -> {
			double lat = Double.parseDouble(p.get("latitude"));
			double lng = Double.parseDouble(p.get("longitude"));
			List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
			for (Map<String, String> b : s.table("sellers")) {
				if ("888".equals(p.get("type")) ? !MALL.equals(b.get("id"))
						: MALL.equals(b.get("id")) || !"0".equals(p.get("type")) && !b.get("type").equals(p.get("type"))) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>(Server.pick(b, SELLER));
				row.put("distance", String.valueOf(distance(lat, lng, Double.parseDouble(b.get("latitude")),
						Double.parseDouble(b.get("longitude")))));
				row.put("b_list", goods(s, b.get("id")));
				all.add(row);
			}
			String sort = p.get("sort");
			all.sort(Comparator.comparingDouble(r -> "1".equals(sort) ? Double.parseDouble((String) r.get("distance"))
					: "2".equals(sort) ? Double.parseDouble((String) r.get("discount"))
							: -Double.parseDouble((String) r.get("pingxing"))));
			int num = Integer.parseInt(p.get("num"));
			int from = Math.min(all.size(), (Integer.parseInt(p.get("page")) - 1) * num);
			return Server.asmx("{\"\":" + new com.google.gson.Gson().toJson(all.subList(from, Math.min(all.size(), from + num))) + "}");
		});
		s.route("InsertReport_Business", p -> {
			if (s.session(p) == null) {
				return Server.asmx("0");
			}
			s.insert("reports", "businessid", p.get("businessid"), "reason", p.get("reason"), "content", p.get("content"),
					"uid", p.get("uid"), "uname", p.get("uname"), "time", now());
			return Server.asmx("1");
		});

		// 收货地址：uid 是 uid
		s.route("GetAddressByUid", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> a : s.find("addresses", "uid", p.get("uid"))) {
				out.add(Server.pick(a, ADDRESS));
			}
			return Server.asmx(Server.list(out));
		});
		s.route("AddAddress", p -> {
			if (s.session(p) == null) {
				return Server.asmx("0");
			}
			int nid = 0;
			for (Map<String, String> a : s.table("addresses")) {
				nid = Math.max(nid, Integer.parseInt(a.get("nid")));
			}
			Map<String, String> a = s.insert("addresses", "nid", String.valueOf(nid + 1), "uid", p.get("uid"), "id", "");
			a.remove("id");
			fill(a, p);
			return Server.asmx("1");
		});
		s.route("UpdateAddressByNid", p -> {
			Map<String, String> a = s.first("addresses", "nid", p.get("nid"));
			if (s.session(p) == null || a == null) {
				return Server.asmx("0");
			}
			fill(a, p);
			return Server.asmx("1");
		});
		s.route("DeleteAddressByNid", p -> {
			if (s.session(p) == null) {
				return Server.asmx("0");
			}
			return Server.asmx(s.table("addresses").removeAll(s.find("addresses", "nid", p.get("nid"))) ? "1" : "0");
		});

		// 我的订单：已支付的订单，商城/商家的商品名和图片，以及这一单的评分
		s.route("GetOrderByUid", p -> {
			List<Map<String, String>> out = new ArrayList<Map<String, String>>();
			for (Map<String, String> o : s.find("orders", "uid", p.get("uid"), "state", "1")) {
				Map<String, String> row = Server.pick(o, "ddid", "spid", "businessid", "price", "number");
				StringBuilder title = new StringBuilder();
				String img = "";
				for (String spid : o.get("spid").split(",")) {
					Map<String, String> g = s.first("goods", "id", spid);
					if (g != null) {
						title.append(title.length() == 0 ? "" : "、").append(g.get("b_title"));
						img = img.isEmpty() ? g.get("b_imgurl") : img;
					}
				}
				Map<String, String> seller = s.first("sellers", "id", o.get("businessid"));
				row.put("b_title", title.length() > 0 ? title.toString() : seller == null ? "" : seller.get("name"));
				row.put("imgurl", img.isEmpty() && seller != null ? seller.get("imgurl") : img);
				row.put("addtime", o.get("time"));
				Map<String, String> c = s.first("shop_comments", "ddid", o.get("ddid"));
				row.put("pingxing", c == null ? "" : c.get("pingxing"));
				out.add(0, row);
			}
			return Server.asmx(Server.list(out));
		});
	}

	/** The goods of one seller (the mall is seller 5), with the seconds left until a special starts and ends. */
	static List<Map<String, String>> goods(Server s, String businessid) throws ParseException {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		for (Map<String, String> g : s.find("goods", "businessid", businessid)) {
			Map<String, String> row = Server.pick(g, GOOD);
			if ("1".equals(g.get("isVIP"))) {
				row.put("starttimenum", String.valueOf((f.parse(g.get("startTime")).getTime() - now) / 1000));
				row.put("stoptimenum", String.valueOf((f.parse(g.get("stopTime")).getTime() - now) / 1000));
			}
			out.add(row);
		}
		return out;
	}

	static void fill(Map<String, String> a, Map<String, String> p) {
		for (String c : ADDRESS) {
			if (!c.equals("nid")) {
				a.put(c, p.get(c));
			}
		}
	}

	/** Metres between two points. */
	static long distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
