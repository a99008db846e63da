/*
 * 替身服务器: stands in for the deals server (HTTP on 127.0.0.1:8080, path /AdxService/) and,
 * through ChatServer, for the chat server (XMPP on 127.0.0.1:5222). State is kept in memory,
 * seeded from server/seed.json; placeholder photos come from server/img/.
 */
package com.fenvafen.dealsub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	static final String ROOT = "/AdxService/";
	static final String IMG_URL = "http://127.0.0.1:8080/AdxService/img/";
	static final int PAGE_SIZE = 20;
	static final int HOME_SIZE = 6;
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// 实体: 字段名即 app 用 Gson 读取的名字
	static class User {
		int id;
		String username, password, mobile, email, longitude, latitude, qq;
		int experience;
		String appellation, signTime;
	}

	static class Product {
		int id;
		String name, price, context, type;
		int newDegree;
		String address, longitude, latitude, sellerName, publishTime, image;
		transient int sellerId;
		transient int views;
		transient boolean closed;
	}

	// 某用户查看某商品的次数, 卖家的消息列表由此而来
	static class Look {
		int commId, userId, count;
		String time;
	}

	static class Seed {
		List<String> types;
		List<User> users;
		List<Product> products;
		List<String> adverts;
		List<Look> looks;
		Map<String, List<Integer>> enshrines;
	}

	static class Upload {
		String filename;
		byte[] data;
	}

	private final Gson mGson = new Gson();
	private final Seed mState;
	private final Map<Integer, LinkedHashSet<Integer>> mEnshrines = new HashMap<Integer, LinkedHashSet<Integer>>();
	private final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();
	private final ChatServer mChat;
	private HttpServer mHttp;

	public StubServer(Seed seed, ChatServer chat) {
		mState = seed;
		mChat = chat;
		for (Product p : seed.products) {
			User seller = userByName(p.sellerName);
			p.sellerId = seller.id;
			p.image = imageUrls(p.image);
		}
		for (Look l : seed.looks) {
			product(l.commId).views += l.count;
		}
		for (Map.Entry<String, List<Integer>> e : seed.enshrines.entrySet()) {
			mEnshrines.put(Integer.valueOf(e.getKey()), new LinkedHashSet<Integer>(e.getValue()));
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
		// Vysper 的 TLS (mina 2.0.2) 处理不好 TLS 1.3: 握手后紧跟的数据要等下一次读才处理
		System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
		Seed seed;
		try (InputStream in = open("seed.json")) {
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		}
		final ChatServer chat = new ChatServer();
		for (User u : seed.users) {
			chat.addUser(u.username, u.password);
		}
		final StubServer server = new StubServer(seed, chat);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				if (server.mHttp != null) {
					server.mHttp.stop(0);
				}
				chat.stop();
			}
		});
		try {
			chat.start();
			server.startHttp();
		} catch (Exception e) {
			// 端口被占用等: 不留下半个服务器
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("StubServer ready: deals http://127.0.0.1:8080" + ROOT + " chat 127.0.0.1:" + ChatServer.PORT + " (" + ChatServer.DOMAIN + ")");
	}

	// 数据文件: 类路径 /server/..., 否则工作目录下的 stubs/server/data/...
	static InputStream open(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/server/" + name);
		if (in == null) {
			File f = new File("stubs/server/data", name);
			in = f.isFile() ? new FileInputStream(f) : null;
		}
		return in;
	}

	void startHttp() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		mHttp.setExecutor(Executors.newCachedThreadPool());
		mHttp.createContext(ROOT, ex -> {
			try {
				handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		});
		mHttp.start();
	}

	private void handle(HttpExchange ex) throws IOException {
		String route = ex.getRequestURI().getPath().substring(ROOT.length());
		if (route.startsWith("img/")) {
			serveImage(ex, route.substring(4));
			return;
		}
		Map<String, String> f = new HashMap<String, String>();
		List<Upload> files = new ArrayList<Upload>();
		readForm(ex, f, files);
		Object answer;
		synchronized (this) {
			answer = route(route, f, files);
		}
		if (answer == null) {
			send(ex, 404, "text/plain", ("no route " + route).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "application/json;charset=UTF-8", mGson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String route, Map<String, String> f, List<Upload> files) {
		User me = user(num(f.get("userid"), -1));
		switch (route) {
		case "user/login": {
			User u = "2".equals(f.get("type")) ? userByMobile(f.get("mobile")) : userByName(f.get("username"));
			if (u == null) {
				return obj("status", 0);
			}
			if (!u.password.equals(f.get("password"))) {
				return obj("status", 2);
			}
			return obj("status", 1, "user", u, "userindex", userIndex(u));
		}
		case "user/register": {
			if (userByName(f.get("username")) != null) {
				return obj("status", 0, "message", "用户名已存在");
			}
			User u = new User();
			u.id = mState.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
			u.username = f.get("username");
			u.password = f.get("password");
			u.mobile = or(f.get("mobile"), "");
			u.email = or(f.get("email"), "");
			u.longitude = u.latitude = u.qq = u.appellation = u.signTime = "";
			mState.users.add(u);
			mChat.addUser(u.username, u.password);
			return obj("status", 1, "user", u);
		}
		case "user/info":
			return me == null ? obj("status", 0) : obj("status", 1, "user", me);
		case "user/update": {
			if (me == null) {
				return obj("status", 0, "message", "用户不存在");
			}
			User other = userByName(f.get("username"));
			if ("".equals(f.get("username")) || other != null && other != me) {
				return obj("status", 0, "message", other == null ? "用户名不能为空" : "用户名已存在");
			}
			// 发来的字段按原样保存 (空的也是), 没发的不变
			me.username = f.getOrDefault("username", me.username);
			me.password = or(f.get("password"), me.password);
			me.mobile = f.getOrDefault("mobile", me.mobile);
			me.email = f.getOrDefault("email", me.email);
			me.qq = f.getOrDefault("qq", me.qq);
			me.longitude = f.getOrDefault("longitude", me.longitude);
			me.latitude = f.getOrDefault("latitude", me.latitude);
			mChat.addUser(me.username, me.password);
			return obj("status", 1, "user", me);
		}
		case "user/sign": {
			String now = now();
			if (me == null || me.signTime.startsWith(now.substring(0, 10))) {
				return obj("status", 0);
			}
			me.experience++;
			me.signTime = now;
			return obj("status", 1, "user", me);
		}
		case "home/adv": {
			List<Object> list = new ArrayList<Object>();
			for (String a : mState.adverts) {
				list.add(obj("image", IMG_URL + a));
			}
			return obj("status", 1, "list", list);
		}
		case "home/new":
			return obj("list", home(Comparator.comparing((Product p) -> p.publishTime).thenComparingInt(p -> p.id).reversed()));
		case "home/hot":
			return obj("list", home(Comparator.comparingInt((Product p) -> p.views).thenComparingInt(p -> p.id).reversed()));
		case "home/recommend":
			return obj("list", home(Comparator.comparingInt(this::collectors).thenComparingInt(p -> p.id).reversed()));
		case "comm/types": {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < mState.types.size(); i++) {
				list.add(obj("typecode", i + 1, "typename", mState.types.get(i)));
			}
			return list;
		}
		case "comm/search":
		case "comm/nearby": {
			String keyword = or(f.get("keyword"), "").toLowerCase();
			int type = num(f.get("type"), 0);
			boolean all = type == 0 || type == mState.types.size();
			List<Product> found = new ArrayList<Product>();
			for (Product p : live()) {
				if ((all || String.valueOf(type).equals(p.type))
						&& (p.name.toLowerCase().contains(keyword) || p.context.toLowerCase().contains(keyword))) {
					found.add(p);
				}
			}
			double[] from = { dbl(f.get("longit")), dbl(f.get("latit")) };
			found.sort(order(num(f.get("rank"), 0), from));
			int start = (Math.max(num(f.get("page"), 1), 1) - 1) * PAGE_SIZE;
			JsonArray page = new JsonArray();
			for (int i = start; i < found.size() && i < start + PAGE_SIZE; i++) {
				page.add(json(found.get(i), from));
			}
			if (route.equals("comm/search")) {
				return obj("count", found.size(), "size", String.valueOf(page.size()), "commList", page);
			}
			return obj("data", obj("count", found.size(), "size", String.valueOf(page.size()), "commlist", page));
		}
		case "comm/details": {
			Product p = liveProduct(num(f.get("commid"), -1));
			if (p == null) {
				return obj("status", 0, "isEnshrine", 0);
			}
			if (me != null && me.id != p.sellerId) {
				look(p, me);
			}
			boolean collected = me != null && enshrines(me.id).contains(p.id);
			return obj("status", 1, "isEnshrine", collected ? 1 : 0, "comm", json(p, null));
		}
		case "comm/issue": {
			if (me == null) {
				return obj("status", 0, "message", "用户不存在");
			}
			Product p = new Product();
			p.id = mState.products.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
			p.sellerId = me.id;
			p.publishTime = now();
			List<String> names = new ArrayList<String>();
			for (Upload u : files) {
				String ext = u.filename.matches(".*\\.[A-Za-z]{3,4}") ? u.filename.substring(u.filename.lastIndexOf('.')).toLowerCase() : ".jpg";
				String name = "up" + (mUploads.size() + 1) + ext;
				mUploads.put(name, u.data);
				names.add(name);
			}
			p.image = imageUrls(String.join(";", names));
			if (!fill(p, f)) {
				return obj("status", 0, "message", "发布失败");
			}
			mState.products.add(p);
			return obj("status", 1, "comm", json(p, null));
		}
		case "comm/update": {
			Product p = liveProduct(num(f.get("id"), -1));
			if (p == null) {
				return obj("code", 1);
			}
			return obj("code", fill(p, f) ? 2 : 3);
		}
		case "comm/myissue": {
			JsonArray list = new JsonArray();
			List<Product> mine = live();
			mine.sort(order(3, null));
			for (Product p : mine) {
				if (me != null && p.sellerId == me.id) {
					list.add(json(p, null));
				}
			}
			return obj("data", obj("size", String.valueOf(list.size()), "commList", list));
		}
		case "comm/close": {
			Product p = liveProduct(num(f.get("commid"), -1));
			if (p == null) {
				return obj("status", 0, "message", "商品不存在");
			}
			if (me == null || p.sellerId != me.id) {
				return obj("status", 0, "message", "只能删除自己发布的商品");
			}
			p.closed = true;
			return obj("status", 1);
		}
		case "enshrine/add": {
			Product p = liveProduct(num(f.get("commid"), -1));
			if (me == null || p == null) {
				return obj("status", 0, "message", me == null ? "请先登录" : "商品不存在");
			}
			if (!enshrines(me.id).add(p.id)) {
				return obj("status", 0, "message", "已经收藏过了");
			}
			return obj("status", 1);
		}
		case "enshrine/list": {
			JsonArray list = new JsonArray();
			if (me != null) {
				for (int id : enshrines(me.id)) {
					Product p = liveProduct(id);
					if (p != null) {
						list.add(json(p, null));
					}
				}
			}
			return obj("data", obj("list", list, "message", list.size() == 0 ? "暂无收藏" : "共有" + list.size() + "件收藏"));
		}
		case "enshrine/delete": {
			if (me == null || !enshrines(me.id).remove(num(f.get("commid"), -1))) {
				return obj("status", 0, "message", "没有收藏该商品");
			}
			return obj("status", 1);
		}
		case "msg/list": {
			List<Look> looks = new ArrayList<Look>();
			for (Look l : mState.looks) {
				Product p = liveProduct(l.commId);
				if (me != null && p != null && p.sellerId == me.id) {
					looks.add(l);
				}
			}
			looks.sort(Comparator.comparing((Look l) -> l.time).reversed());
			List<Object> list = new ArrayList<Object>();
			for (Look l : looks) {
				list.add(obj("commName", product(l.commId).name, "lookName", user(l.userId).username, "count", l.count, "time", l.time));
			}
			return obj("size", list.size(), "list", list);
		}
		case "msg/clean": {
			if (me == null) {
				return obj("status", 0);
			}
			mState.looks.removeIf(l -> product(l.commId).sellerId == me.id);
			return obj("status", 1);
		}
		default:
			return null;
		}
	}

	// 商品字段 (发布和修改共用); 类别或新旧程度不是数字时返回 false, 不做修改
	private boolean fill(Product p, Map<String, String> f) {
		int type = num(or(f.get("type"), p.type), -1);
		int degree = num(f.get("newDegree") == null ? String.valueOf(p.newDegree) : f.get("newDegree"), -1);
		if (type < 0 || degree < 0) {
			return false;
		}
		p.type = String.valueOf(type);
		p.newDegree = degree;
		p.name = or(f.get("name"), or(p.name, ""));
		p.price = or(f.get("price"), or(p.price, ""));
		p.context = f.getOrDefault("context", or(p.context, ""));
		p.address = or(f.get("address"), or(p.address, ""));
		p.longitude = or(f.get("longitude"), or(p.longitude, ""));
		p.latitude = or(f.get("latitude"), or(p.latitude, ""));
		return true;
	}

	private void look(Product p, User viewer) {
		p.views++;
		for (Look l : mState.looks) {
			if (l.commId == p.id && l.userId == viewer.id) {
				l.count++;
				l.time = now();
				return;
			}
		}
		Look l = new Look();
		l.commId = p.id;
		l.userId = viewer.id;
		l.count = 1;
		l.time = now();
		mState.looks.add(l);
	}

	// 排序: 1 价格从低到高, 3/4 最新发布, 其他 (0/5) 由近到远 (不知道位置时最新发布)
	private Comparator<Product> order(int rank, double[] from) {
		Comparator<Product> newest = Comparator.comparing((Product p) -> p.publishTime).thenComparingInt(p -> p.id).reversed();
		if (rank == 1) {
			return Comparator.comparingDouble((Product p) -> price(p)).thenComparing(newest);
		}
		if (rank == 3 || rank == 4 || Double.isNaN(from[0]) || Double.isNaN(from[1])) {
			return newest;
		}
		return Comparator.comparingDouble((Product p) -> {
			double d = distance(p, from);
			return d < 0 ? Double.MAX_VALUE : d;
		}).thenComparing(newest);
	}

	private JsonArray home(Comparator<Product> order) {
		List<Product> list = live();
		list.sort(order);
		JsonArray out = new JsonArray();
		for (Product p : list.subList(0, Math.min(HOME_SIZE, list.size()))) {
			out.add(json(p, null));
		}
		return out;
	}

	private JsonObject json(Product p, double[] from) {
		JsonObject o = mGson.toJsonTree(p).getAsJsonObject();
		// 商品按 id 属于卖家: 名字和电话是卖家现在的
		User seller = user(p.sellerId);
		o.addProperty("sellerName", seller.username);
		o.addProperty("sellerMobile", seller.mobile);
		o.addProperty("distance", from == null ? -1 : distance(p, from));
		return o;
	}

	// 两点间距离 (米, haversine); 不知道位置时为 -1
	static double distance(Product p, double[] from) {
		double lon = dbl(p.longitude), lat = dbl(p.latitude);
		if (Double.isNaN(lon) || Double.isNaN(lat) || Double.isNaN(from[0]) || Double.isNaN(from[1])) {
			return -1;
		}
		double dLat = Math.toRadians(lat - from[1]), dLon = Math.toRadians(lon - from[0]);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(from[1])) * Math.pow(Math.sin(dLon / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	private static double price(Product p) {
		double d = dbl(p.price);
		return Double.isNaN(d) ? Double.MAX_VALUE : d;
	}

	private int userIndex(User u) {
		return 1 + (int) mState.users.stream().filter(x -> x.experience > u.experience).count();
	}

	private int collectors(Product p) {
		return (int) mEnshrines.values().stream().filter(s -> s.contains(p.id)).count();
	}

	private LinkedHashSet<Integer> enshrines(int userId) {
		return mEnshrines.computeIfAbsent(userId, k -> new LinkedHashSet<Integer>());
	}

	private List<Product> live() {
		List<Product> list = new ArrayList<Product>();
		for (Product p : mState.products) {
			if (!p.closed) {
				list.add(p);
			}
		}
		return list;
	}

	private Product product(int id) {
		for (Product p : mState.products) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	private Product liveProduct(int id) {
		Product p = product(id);
		return p == null || p.closed ? null : p;
	}

	private User user(int id) {
		for (User u : mState.users) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private User userByName(String name) {
		for (User u : mState.users) {
			if (u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private User userByMobile(String mobile) {
		for (User u : mState.users) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	// "a.png;b.png" -> 可以访问的图片地址
	private static String imageUrls(String names) {
		List<String> urls = new ArrayList<String>();
		for (String n : names.split(";")) {
			if (!n.isEmpty()) {
				urls.add(n.startsWith("http") ? n : IMG_URL + n);
			}
		}
		return String.join(";", urls);
	}

	private void serveImage(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (this) {
			data = mUploads.get(name);
		}
		if (data == null && name.matches("[A-Za-z0-9_.-]+")) {
			try (InputStream in = open("img/" + name)) {
				data = in == null ? null : in.readAllBytes();
			}
		}
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
		}
	}

	// 表单: url 编码或 multipart (文件部分收进 files)
	private static void readForm(HttpExchange ex, Map<String, String> f, List<Upload> files) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		parseQuery(ex.getRequestURI().getRawQuery(), f);
		String ct = or(ex.getRequestHeaders().getFirst("Content-Type"), "");
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!ct.startsWith("multipart/") || !b.find()) {
			parseQuery(new String(body, StandardCharsets.UTF_8), f);
			return;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + b.group(1);
		int pos = text.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length() + 2;
			int next = text.indexOf("\r\n" + delim, start);
			int headEnd = text.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(text.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			byte[] part = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				Upload u = new Upload();
				u.filename = file.group(1);
				u.data = part;
				files.add(u);
			} else if (name.find()) {
				f.put(name.group(1), new String(part, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	private static void parseQuery(String q, Map<String, String> f) {
		if (q == null || q.isEmpty()) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	private static String or(String s, String def) {
		return s == null || s.isEmpty() ? def : s;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}
}
