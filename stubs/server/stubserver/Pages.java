// Replacement for the app's HTTP server (which cannot be had here): the HTML pages its WebViews show.
package stubserver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class Pages {

	/** The page of the given path, or null when it is no page. */
	static String page(VentureServer.Store s, String name, Map<String, String> q) throws Exception {
		String base = s.base, acc = esc(VentureServer.Store.p(q, "accountId"));
		switch (name) {
		case "adsOne.do": {
			JSONObject a = VentureServer.Store.find(s.ads, "adsId", VentureServer.Store.p(q, "adsId"));
			return a == null ? html("广告不存在", "<p>广告不存在</p>")
					: html(a.getString("adsName"), h1(a.getString("adsName")) + img(s.abs(a.getString("adsLogo"))) + p(a.getString("adsContent")));
		}
		case "pionOne.do": {
			JSONObject a = VentureServer.Store.find(s.pions, "pionId", VentureServer.Store.p(q, "pionId"));
			return a == null ? html("项目不存在", "<p>项目不存在</p>")
					: html(a.getString("pionName"), h1(a.getString("pionName")) + img(s.abs(a.getString("pionLogo")))
							+ p(a.getString("pionBrief")) + p(a.getString("pionContent")));
		}
		case "financingInfoWeb.do": {
			JSONObject e = s.owned(VentureServer.Store.p(q, "accountId"));
			if (e == null)
				return html("信息不存在", "<p>信息不存在</p>");
			return html(e.getString("infoName"), entry(s, e) + "<p><a href=\"" + base + "financingInfoTowWeb.do?infoId="
					+ esc(e.getString("infoId")) + "&accountId=" + esc(e.getString("accountId")) + "\">详细介绍</a></p>");
		}
		case "financingInfoTowWeb.do": {
			JSONObject e = VentureServer.Store.find(s.infos, "infoId", VentureServer.Store.p(q, "infoId"));
			if (e == null)
				return html("信息不存在", "<p>信息不存在</p>");
			int n = comments(s, "1", e.getString("infoId")).size();
			return html(e.getString("infoName"), entry(s, e) + p("所在区域：" + VentureServer.AREA[Math.min(6, Math.max(0, e.getInt("infoArea")))])
					+ "<p><a href=\"" + base + "selecteallcomment.do?infoId=" + esc(e.getString("infoId")) + "\">查看评论（" + n + "）</a></p>");
		}
		case "selectAllCommunityType.do": {
			StringBuilder b = new StringBuilder(h1("创业资讯") + "<ul>");
			for (int i = s.posts.size() - 1; i >= 0; i--) {
				JSONObject t = s.posts.get(i);
				if (!t.getString("communityType").equals(VentureServer.Store.p(q, "communityType")))
					continue;
				b.append("<li><a href=\"").append(base).append("selectCommunity.do?tzId=").append(esc(t.getString("tzId")))
						.append("&accountId=").append(acc).append("\">").append(esc(t.getString("title"))).append("</a><br>")
						.append(esc(author(s, t) + " " + t.getString("time"))).append("</li>");
			}
			return html("创业资讯", b + "</ul>");
		}
		case "selectCommunity.do": {
			JSONObject t = VentureServer.Store.find(s.posts, "tzId", VentureServer.Store.p(q, "tzId"));
			if (t == null)
				return html("帖子不存在", "<p>帖子不存在</p>");
			int n = comments(s, "0", t.getString("tzId")).size();
			return html(t.getString("title"), h1(t.getString("title")) + p(author(s, t) + " " + t.getString("time")) + p(t.getString("content"))
					+ "<p><a href=\"" + base + "selecteallcomment.do?tzId=" + esc(t.getString("tzId")) + "\">全部评论（" + n + "）</a></p>");
		}
		case "selecteallcomment.do": {
			boolean onInfo = !q.containsKey("tzId");
			List<JSONObject> l = comments(s, onInfo ? "1" : "0", VentureServer.Store.p(q, onInfo ? "infoId" : "tzId"));
			StringBuilder b = new StringBuilder(h1("全部评论") + "<ul>");
			for (JSONObject c : l) {
				JSONObject r = s.comment(c);
				b.append("<li>").append(esc(r.getString("accountName") + " " + r.getString("commentAttoString"))).append("<br>");
				if (!r.getString("callbackcommentContent").isEmpty())
					b.append(esc("回复「" + r.getString("callbackcommentContent") + "」：")).append("<br>");
				b.append(esc(r.getString("commentContent"))).append("</li>");
			}
			return html("全部评论", b + (l.isEmpty() ? "</ul><p>暂无评论</p>" : "</ul>"));
		}
		default:
			return null;
		}
	}

	/** Name, logo, brief and the phone and address links the detail screens handle. */
	private static String entry(VentureServer.Store s, JSONObject e) throws Exception {
		return h1(e.getString("infoName")) + img(s.abs(e.getString("infoLogo"))) + p(e.getString("infoBrief"))
				+ "<p><a href=\"tel:" + esc(e.getString("infoPhone")) + "\">电话：" + esc(e.getString("infoPhone")) + "</a></p>"
				+ "<p><a href=\"address:infoX=" + e.getDouble("infoX") + ",infoY=" + e.getDouble("infoY") + "\">地址："
				+ esc(e.getString("infoAddress")) + "</a></p>";
	}

	private static List<JSONObject> comments(VentureServer.Store s, String sharetype, String id) throws Exception {
		return VentureServer.Store.filter(s.comments, c -> c.getString("commentSharetype").equals(sharetype) && c.getString("tzId").equals(id));
	}

	private static String author(VentureServer.Store s, JSONObject t) {
		JSONObject a = VentureServer.Store.find(s.accounts, "accountId", t.optString("accountId"));
		return a == null ? "" : a.optString("accountName");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body>" + body + "</body></html>";
	}

	private static String h1(String s) {
		return "<h1>" + esc(s) + "</h1>";
	}

	private static String p(String s) {
		return "<p>" + esc(s) + "</p>";
	}

	private static String img(String src) {
		return "<p><img src=\"" + esc(src) + "\" width=\"120\"></p>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
}
