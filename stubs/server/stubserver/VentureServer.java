// Replacement for the app's HTTP server (which cannot be had here): serves /VenExcange/api/ from an in-memory store seeded from seed.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class VentureServer {
	static final String PATH = "/VenExcange/api/";
	static final int PAGE_SIZE = 10, OK = 10000, FAIL = 10001, BANG = 12;
	static final double[] KM = { 0, 1, 3, 5, 10 };
	static final List<String> FINANCING = List.of("1", "2", "3", "8", "12", "13", "14", "15");
	static final String[] AREA = { "全部区域", "南岗区", "道里区", "道外区", "香坊区", "松北区", "平房区" };
	private static VentureServer instance;

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;
	final Store store;

	public static synchronized VentureServer start() {
		if (instance == null)
			instance = new VentureServer(0);
		return instance;
	}

	public static void main(String[] args) {
		VentureServer s = new VentureServer(args.length > 0 ? Integer.parseInt(args[0]) : 8094);
		System.out.println(s.base());
	}

	VentureServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		base = "http://127.0.0.1:" + http.getAddress().getPort() + PATH;
		store = new Store(base);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "venture-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext(PATH, this::handle);
		http.start();
	}

	public String base() {
		return base;
	}

	public void reset() {
		store.reset();
	}

	public void stop() {
		synchronized (VentureServer.class) {
			if (instance == this)
				instance = null;
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** Test hook: until the next reset, the path answers code 10001 with the text under the key ("message" or "info"). */
	public void fail(String path, String key, String text) {
		synchronized (store) {
			store.failing.put(path, new String[] { key, text });
		}
	}

	/** The stored feedback entries (accountId, opinionGrade, opinionContent, opinionAt). */
	public List<JSONObject> opinions() {
		synchronized (store) {
			return new ArrayList<>(store.opinions);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			String name = ex.getRequestURI().getRawPath().substring(PATH.length());
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
				q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
			synchronized (store) {
				out = name.startsWith("logo/") ? store.image(name) : store.route(name, q);
			}
		} catch (Exception e) {
			out = Store.fail("服务器错误：" + e);
		}
		byte[] body;
		String type;
		if (out instanceof byte[]) {
			body = (byte[]) out;
			type = body.length > 1 && body[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
		} else if (out instanceof String) {
			body = ((String) out).getBytes(StandardCharsets.UTF_8);
			type = "text/html;charset=UTF-8";
		} else {
			body = out.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty())
			return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
		return m;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A tiny solid PNG whose colour depends on the name. */
	static byte[] png(String name) {
		try {
			int w = 16, rgb = name.hashCode() | 0x404040;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < w; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16);
					raw.write(rgb >> 8);
					raw.write(rgb);
				}
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(raw.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** The in-memory store and the answers of every path. Callers hold its lock. */
	static class Store {
		final String base;
		List<JSONObject> accounts, ads, pions, infos, collections, posts, comments, opinions;
		JSONObject version;
		final Map<String, byte[]> heads = new HashMap<>();
		final Map<String, String[]> failing = new HashMap<>();

		Store(String base) {
			this.base = base;
			reset();
		}

		synchronized void reset() {
			try (InputStream in = VentureServer.class.getResourceAsStream("/stubserver/seed.json")) {
				JSONObject s = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				accounts = rows(s, "accounts");
				ads = rows(s, "ads");
				pions = rows(s, "pions");
				infos = rows(s, "infos");
				collections = rows(s, "collections");
				posts = rows(s, "posts");
				comments = rows(s, "comments");
				opinions = new ArrayList<>();
				version = s.getJSONObject("version");
				heads.clear();
				failing.clear();
				for (JSONObject e : infos)
					if (find(accounts, "accountId", e.getString("accountId")) == null)
						accounts.add(new JSONObject().put("accountId", e.getString("accountId"))
								.put("accountPart", e.getString("accountPart")).put("accountName", e.getString("infoName")));
			} catch (Exception e) {
				throw new IllegalStateException("seed.json", e);
			}
		}

		static List<JSONObject> rows(JSONObject s, String key) throws Exception {
			List<JSONObject> l = new ArrayList<>();
			JSONArray a = s.getJSONArray(key);
			for (int i = 0; i < a.length(); i++)
				l.add(a.getJSONObject(i));
			return l;
		}

		Object route(String name, Map<String, String> q) throws Exception {
			if (failing.containsKey(name))
				return new JSONObject().put("code", FAIL).put(failing.get(name)[0], failing.get(name)[1]);
			switch (name) {
			case "login.do": return login(q);
			case "register.do": return register(q);
			case "findPassword.do": return findPassword(q);
			case "modifyPassword.do": return modifyPassword(q);
			case "updateAccount.do": return updateAccount(q);
			case "releaseList.do": return list(filter(infos, e -> e.getString("accountId").equals(p(q, "accountId"))), q);
			case "financingList.do": return list(filter(infos, e -> e.getInt("accountPart") == i(q, "accountPart")
					&& idx(e, q, "infoField") && idx(e, q, "infoMoney") && idx(e, q, "infoStage") && near(e, q)), q);
			case "hatchList.do": {
				int part = i(q, "accountPart");
				return list(filter(infos, e -> (part == 0 ? e.getInt("accountPart") >= 4 && e.getInt("accountPart") <= 7
						: e.getInt("accountPart") == part) && idx(e, q, "infoArea") && near(e, q)), q);
			}
			case "daikuanList.do": return list(filter(infos, e -> e.getInt("accountPart") == i(q, "accountPart")), q);
			case "bangList.do": return list(filter(infos, e -> e.getInt("infoBreak") == BANG), q);
			case "serviceProject.do": return list(filter(infos, e -> e.getInt("infoBreak") == i(q, "infoBreak")
					&& e.getInt("infoBreak") > 0), q);
			case "financingMap.do": return ok(maplist(filter(infos, e -> e.optDouble("infoX", 0) > 0
					&& FINANCING.contains(e.getString("accountPart")))));
			case "hatchMap.do": return ok(maplist(filter(infos, e -> e.optDouble("infoX", 0) > 0
					&& e.getInt("accountPart") >= 4 && e.getInt("accountPart") <= 8)));
			case "countCommentList.do": return new JSONObject().put("code", OK).put("rowCount", String.valueOf(unread(p(q, "accountId"))));
			case "message.do": {
				int n = unread(p(q, "accountId"));
				return ok(new JSONObject().put("badge", n == 0 ? "" : String.valueOf(n)));
			}
			case "accountCommentList.do": {
				List<JSONObject> l = filter(comments, c -> c.getString("targetaccountId").equals(p(q, "accountId")));
				l.sort(Comparator.comparing((JSONObject c) -> c.optString("commentAt")).thenComparingInt(c -> c.optInt("commentId")).reversed());
				return page(l, q, this::comment);
			}
			case "commentRead.do": return commentRead(q);
			case "selectDialogList.do": {
				if (find(comments, "commentId", p(q, "commentId")) == null)
					return fail("评论不存在");
				return ok(maplist(filter(comments, c -> c.getString("oldcommentId").equals(p(q, "commentId"))), this::comment));
			}
			case "saveCallbackComment.do": return saveCallback(q);
			case "insertOpinion.do": return insertOpinion(q);
			case "versionAndNew.do": return versionAndNew(q);
			case "getUpdateInfo.do": {
				if (version == null)
					return new JSONObject().put("code", FAIL).put("info", "暂无版本信息");
				String url = version.getString("url");
				return ok(copy(version).put("name", url.substring(url.lastIndexOf('/') + 1)));
			}
			case "collectionList.do": {
				List<JSONObject> l = filter(collections, c -> c.getString("accountId").equals(p(q, "accountId"))
						&& owned(c.getString("collectType")) != null);
				l.sort(Comparator.comparingInt((JSONObject c) -> c.optInt("collectId")).reversed());
				return page(l, q, this::collection);
			}
			case "deleteCollection.do": {
				JSONObject c = find(collections, "collectId", p(q, "collectId"));
				if (c == null)
					return fail("该收藏不存在");
				collections.remove(c);
				return ok(c).put("message", "删除成功");
			}
			case "insertCollection.do": return insertCollection(q);
			case "adsIndex.do": {
				JSONArray a = new JSONArray(), p = new JSONArray();
				for (JSONObject ad : ads)
					a.put(new JSONObject().put("adsId", ad.getString("adsId")).put("adsLogo", abs(ad.getString("adsLogo"))).put("adsName", ad.getString("adsName")));
				for (JSONObject pi : pions.subList(0, Math.min(6, pions.size())))
					p.put(pion(pi));
				return ok(new JSONObject().put("maplist", a).put("pionlist", p));
			}
			case "pionList.do": return page(pions, q, this::pion);
			default:
				String html = Pages.page(this, name, q);
				return html != null ? html : fail("接口不存在：" + name);
			}
		}

		Object login(Map<String, String> q) throws Exception {
			JSONObject a = find(accounts, "accountLoginid", p(q, "accountLoginid"));
			if (p(q, "accountLoginid").isEmpty() || a == null || !a.optString("accountPassword").equals(p(q, "accountPassword")))
				return fail("账号或密码错误");
			return ok(account(a));
		}

		Object register(Map<String, String> q) throws Exception {
			String id = p(q, "accountLoginid"), pw = p(q, "accountPassword");
			if (id.isEmpty() || pw.isEmpty())
				return fail("账号和密码不能为空");
			if (find(accounts, "accountLoginid", id) != null)
				return fail("该账号已被注册");
			JSONObject a = new JSONObject().put("accountId", newId(accounts, "accountId")).put("accountLoginid", id)
					.put("accountPassword", pw).put("accountPart", "").put("accountHead", "").put("accountName", "")
					.put("accountSex", "").put("accountHaunt", "").put("accountThe", "").put("accountWay", "").put("weburl", "");
			accounts.add(a);
			return ok(account(a)).put("message", "注册成功");
		}

		Object findPassword(Map<String, String> q) throws Exception {
			JSONObject a = find(accounts, "accountLoginid", p(q, "accountLoginid"));
			if (p(q, "accountLoginid").isEmpty() || a == null)
				return fail("该账号不存在");
			if (p(q, "accountPassword").isEmpty())
				return fail("请输入新密码");
			a.put("accountPassword", p(q, "accountPassword"));
			return ok(account(a)).put("message", "密码设置成功");
		}

		Object modifyPassword(Map<String, String> q) throws Exception {
			JSONObject a = account(q);
			if (a == null || !a.has("accountPassword"))
				return fail("请先登录");
			if (!a.getString("accountPassword").equals(p(q, "oldPassword")))
				return fail("原密码错误");
			if (p(q, "newPassword").isEmpty())
				return fail("新密码不能为空");
			a.put("accountPassword", p(q, "newPassword"));
			return ok(account(a)).put("message", "密码修改成功");
		}

		Object updateAccount(Map<String, String> q) throws Exception {
			JSONObject a = account(q);
			if (a == null)
				return fail("账号不存在");
			for (String k : new String[] { "accountName", "accountSex", "accountThe", "accountHaunt", "accountWay" })
				if (q.containsKey(k))
					a.put(k, p(q, k));
			String head = q.get("accountHead");
			if (head != null && !head.isEmpty() && !head.startsWith("http")) {
				byte[] jpeg;
				try {
					jpeg = Base64.getMimeDecoder().decode(head);
				} catch (IllegalArgumentException e) {
					return fail("头像数据无效");
				}
				String path = "logo/head" + a.getString("accountId") + "_" + (heads.size() + 1) + ".jpg";
				heads.put(path, jpeg);
				head = path;
			}
			if (head != null)
				a.put("accountHead", head);
			return ok(account(a)).put("message", "修改成功");
		}

		Object commentRead(Map<String, String> q) throws Exception {
			JSONObject c = find(comments, "commentId", p(q, "commentId"));
			if (c == null)
				return fail("评论不存在");
			c.put("commentRead", "0");
			return ok(comment(c)).put("rowCount", String.valueOf(unread(p(q, "myaccountId"))));
		}

		Object saveCallback(Map<String, String> q) throws Exception {
			JSONObject old = find(comments, "commentId", p(q, "oldcommentId"));
			if (account(q) == null)
				return fail("请先登录");
			if (p(q, "commentContent").trim().isEmpty())
				return fail("请输入评论信息");
			if (old == null)
				return fail("原评论不存在");
			JSONObject c = new JSONObject().put("commentId", newId(comments, "commentId")).put("accountId", p(q, "accountId"))
					.put("targetaccountId", or(p(q, "targetaccountId"), old.getString("accountId")))
					.put("tzId", or(p(q, "tzId"), old.getString("tzId"))).put("oldcommentId", old.getString("commentId"))
					.put("commentContent", p(q, "commentContent")).put("commentAt", now()).put("commentRead", "1")
					.put("commentSharetype", or(p(q, "commentSharetype"), old.getString("commentSharetype")));
			comments.add(c);
			return ok(comment(c)).put("message", "回复成功");
		}

		Object insertOpinion(Map<String, String> q) throws Exception {
			// Each UTF-8 byte of the text arrives as one char: put the bytes back together.
			String s = p(q, "opinionContent");
			byte[] b = new byte[s.length()];
			boolean bytes = true;
			for (int k = 0; k < s.length(); k++) {
				bytes &= s.charAt(k) < 256;
				b[k] = (byte) s.charAt(k);
			}
			String text = bytes ? new String(b, StandardCharsets.UTF_8) : s;
			if (text.trim().isEmpty())
				return fail("请输入反馈内容");
			JSONObject o = new JSONObject().put("accountId", p(q, "accountId")).put("opinionGrade", p(q, "opinionGrade"))
					.put("opinionContent", text).put("opinionAt", now());
			opinions.add(o);
			return ok(o).put("message", "感谢您的反馈");
		}

		Object versionAndNew(Map<String, String> q) throws Exception {
			String poll = p(q, "pollingTime");
			if (p(q, "version").isEmpty() || p(q, "url").isEmpty())
				return fail("版本号和下载地址不能为空");
			try {
				Double.parseDouble(p(q, "versionBuild"));
				if (!poll.isEmpty() && Integer.parseInt(poll) <= 0)
					return fail("轮询时间必须是正整数");
			} catch (NumberFormatException e) {
				return fail("版本编号或轮询时间不是数字");
			}
			version = new JSONObject().put("type", p(q, "type")).put("version", p(q, "version")).put("url", p(q, "url"))
					.put("build", p(q, "versionBuild")).put("pollingTime", poll);
			return ok(version).put("message", "修改成功");
		}

		Object insertCollection(Map<String, String> q) throws Exception {
			JSONObject e = owned(p(q, "collectType"));
			if (account(q) == null || !account(q).has("accountPassword"))
				return fail("请先登录");
			if (e == null)
				return fail("该信息不存在");
			if (!filter(collections, c -> c.getString("accountId").equals(p(q, "accountId"))
					&& c.getString("collectType").equals(p(q, "collectType"))).isEmpty())
				return fail("已收藏");
			JSONObject c = new JSONObject().put("collectId", newId(collections, "collectId")).put("accountId", p(q, "accountId"))
					.put("collectType", p(q, "collectType"));
			collections.add(c);
			return ok(collection(c)).put("message", "收藏成功");
		}

		byte[] image(String name) {
			byte[] b = heads.get(name);
			return b != null ? b : png(name);
		}

		// ---- rows as the app reads them ----

		JSONObject account(JSONObject a) throws Exception {
			JSONObject o = new JSONObject();
			for (String k : new String[] { "accountId", "accountLoginid", "accountPart", "accountHead", "accountName", "accountSex",
					"accountHaunt", "accountThe", "accountWay", "weburl" })
				o.put(k, a.optString(k));
			return o.put("accountHead", abs(o.getString("accountHead"))).put("weburl", abs(o.getString("weburl")));
		}

		JSONObject info(JSONObject e) throws Exception {
			return copy(e).put("infoLogo", abs(e.getString("infoLogo")));
		}

		JSONObject pion(JSONObject p) throws Exception {
			return new JSONObject().put("pionName", p.getString("pionName")).put("pionBrief", p.getString("pionBrief"))
					.put("pionId", p.getString("pionId")).put("pionLogo", abs(p.getString("pionLogo")));
		}

		JSONObject collection(JSONObject c) throws Exception {
			JSONObject e = owned(c.getString("collectType"));
			return new JSONObject().put("collectId", c.getString("collectId")).put("accountId", c.getString("accountId"))
					.put("collectType", c.getString("collectType")).put("infoId", e.getString("infoId")).put("infoName", e.getString("infoName"))
					.put("infoBrief", e.getString("infoBrief")).put("infoLogo", abs(e.getString("infoLogo")));
		}

		JSONObject comment(JSONObject c) throws Exception {
			JSONObject old = find(comments, "commentId", c.getString("oldcommentId"));
			JSONObject author = find(accounts, "accountId", c.getString("accountId"));
			boolean onInfo = "1".equals(c.getString("commentSharetype"));
			JSONObject src = onInfo ? find(infos, "infoId", c.getString("tzId")) : find(posts, "tzId", c.getString("tzId"));
			String at = c.getString("commentAt");
			return copy(c).put("callbackcommentContent", old == null ? "" : old.getString("commentContent"))
					.put("commentAttoString", at.length() > 16 ? at.substring(0, 16) : at)
					.put("accountName", author == null ? "" : author.optString("accountName")).put("commentDel", "0")
					.put("commentType", old == null ? "0" : "1")
					.put("infoName", src == null ? "" : src.optString(onInfo ? "infoName" : "title"))
					.put("commentSharetypeURL", base + (onInfo ? "financingInfoTowWeb.do?infoId=" + c.getString("tzId") + "&accountId="
							: "selectCommunity.do?tzId=" + c.getString("tzId") + "&accountId="));
		}

		// ---- helpers ----

		interface Row {
			JSONObject of(JSONObject r) throws Exception;
		}

		interface Test {
			boolean on(JSONObject r) throws Exception;
		}

		static JSONObject ok(Object result) throws Exception {
			return new JSONObject().put("code", OK).put("result", result);
		}

		static JSONObject fail(String message) {
			try {
				return new JSONObject().put("code", FAIL).put("message", message);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** Map mode (mapMark=1) gets every match on page 1; otherwise 10 a page. */
		Object list(List<JSONObject> l, Map<String, String> q) throws Exception {
			if (i(q, "mapMark") == 1)
				return ok(maplist(Math.max(1, i(q, "page")) == 1 ? l : new ArrayList<>()));
			return page(l, q, this::info);
		}

		JSONObject page(List<JSONObject> l, Map<String, String> q, Row row) throws Exception {
			int from = (Math.max(1, i(q, "page")) - 1) * PAGE_SIZE;
			return ok(maplist(from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE_SIZE)), row));
		}

		JSONObject maplist(List<JSONObject> l) throws Exception {
			return maplist(l, this::info);
		}

		JSONObject maplist(List<JSONObject> l, Row row) throws Exception {
			JSONArray a = new JSONArray();
			for (JSONObject r : l)
				a.put(row.of(r));
			return new JSONObject().put("maplist", a);
		}

		static List<JSONObject> filter(List<JSONObject> l, Test t) throws Exception {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject r : l)
				if (t.on(r))
					out.add(r);
			return out;
		}

		static JSONObject find(List<JSONObject> l, String key, String value) {
			for (JSONObject r : l)
				if (value != null && value.equals(r.optString(key, null)))
					return r;
			return null;
		}

		JSONObject account(Map<String, String> q) {
			return find(accounts, "accountId", p(q, "accountId"));
		}

		/** The first entry whose owner is the given account. */
		JSONObject owned(String accountId) {
			return find(infos, "accountId", accountId);
		}

		int unread(String accountId) throws Exception {
			return filter(comments, c -> c.getString("targetaccountId").equals(accountId) && "1".equals(c.getString("commentRead"))).size();
		}

		static boolean idx(JSONObject e, Map<String, String> q, String key) throws Exception {
			int v = i(q, key);
			return v == 0 || e.getInt(key) == v;
		}

		/** mark: distance index (KM) from the device at infoX (lat), infoY (lng); no filter without a position. */
		static boolean near(JSONObject e, Map<String, String> q) {
			int m = i(q, "mark");
			double lat = d(q, "infoX"), lng = d(q, "infoY");
			if (m <= 0 || m >= KM.length || lat == 0 || lng == 0)
				return true;
			return e.optDouble("infoX", 0) > 0 && km(lat, lng, e.optDouble("infoX", 0), e.optDouble("infoY", 0)) <= KM[m];
		}

		static double km(double lat1, double lng1, double lat2, double lng2) {
			double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
					* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
			return 6371.0 * 2 * Math.asin(Math.sqrt(a));
		}

		static String newId(List<JSONObject> l, String key) {
			int max = 0;
			for (JSONObject r : l)
				max = Math.max(max, Integer.parseInt(r.optString(key, "0")));
			return String.valueOf(max + 1);
		}

		static JSONObject copy(JSONObject o) throws Exception {
			return new JSONObject(o.toString());
		}

		String abs(String s) {
			return s.isEmpty() || s.startsWith("http") ? s : base + s;
		}

		static String p(Map<String, String> q, String k) {
			String v = q.get(k);
			return v == null ? "" : v.trim();
		}

		static String or(String a, String b) {
			return a.isEmpty() ? b : a;
		}

		static int i(Map<String, String> q, String k) {
			try {
				return (int) Double.parseDouble(p(q, k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		static double d(Map<String, String> q, String k) {
			try {
				return Double.parseDouble(p(q, k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		static String now() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		}
	}
}
