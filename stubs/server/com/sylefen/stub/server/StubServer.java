/*
 * 替代品：代替 App 的后台服务（原服务无法获得）。
 * Stands in for the app's backend server, which can't be had here: a plain HTTP server on the loopback address
 * (com.sun.net.httpserver, fastjson) with in-memory data seeded from stubs/server/seed.json, fresh for each start.
 * New API under "/api/<path>", old API as "/<name>.action", images and media from stubs/server/img at "/img/<name>".
 * Replies are URL-encoded (UTF-8) where the app URL-decodes them (see PLAIN, JSON_VALUES and course()).
 * Run alone: java -cp <classpath> com.sylefen.stub.server.StubServer [port] (default 8088), from the project root.
 */
package com.sylefen.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
	private static final long HOUR = 3600000L;
	private static final Path DIR = Paths.get("stubs/server");

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final long now = System.currentTimeMillis();
	private int seq = 100;// 新记录的编号
	private JSONObject companies;
	private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> items = new HashMap<String, JSONObject>();// 班级课程（courseItem）
	private final Map<String, JSONObject> exams = new HashMap<String, JSONObject>();
	private final List<JSONObject> classes = new ArrayList<JSONObject>(), minds = new ArrayList<JSONObject>(),
			answers = new ArrayList<JSONObject>(), contents = new ArrayList<JSONObject>(),
			comments = new ArrayList<JSONObject>(), favorites = new ArrayList<JSONObject>(),
			votes = new ArrayList<JSONObject>(), history = new ArrayList<JSONObject>(), shares = new ArrayList<JSONObject>();
	private final Map<String, Integer> lastSeen = new HashMap<String, Integer>();// 用户上次查询新回答时的编号
	private int seedSeq;

	private StubServer(int port) throws IOException {
		load(JSON.parseObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), UTF_8)));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("StubServer: http://127.0.0.1:" + s.port() + "/");
	}

	// ---------------- 种子数据：时间为相对启动时刻的小时数 ----------------
	private void load(JSONObject s) {
		companies = s.getJSONObject("companies");
		for (JSONObject u : list(s, "users"))
			users.put(u.getString("id"), u);
		for (JSONObject c : list(s, "classes")) {
			at(c, "start");
			at(c, "end");
			for (JSONObject n : list(c, "notices"))
				at(n, "time");
			for (JSONObject g : list(c, "signs")) {
				at(g, "start");
				JSONObject signed = g.getJSONObject("signed");
				for (String k : signed.keySet())
					at(signed, k);
			}
			for (JSONObject st : list(c, "stages"))
				for (JSONObject it : list(st, "items"))
					items.put(it.getString("id"), it);
			classes.add(c);
		}
		for (JSONObject e : list(s, "exams"))
			exams.put(e.getString("examId"), e);
		votes.addAll(list(s, "votes"));
		for (JSONObject m : list(s, "minds"))
			minds.add(at(m, "time"));
		for (JSONObject a : list(s, "answers"))
			answers.add(at(a, "time").fluentPut("id", String.valueOf(++seq)));
		for (JSONObject c : list(s, "contents"))
			contents.add(at(c, "time"));
		for (JSONObject c : list(s, "comments"))
			comments.add(at(c, "time"));
		seedSeq = seq;
	}

	private JSONObject at(JSONObject o, String k) {
		return o.fluentPut(k, now + Math.round(o.getDoubleValue(k) * HOUR));
	}

	private static List<JSONObject> list(JSONObject o, String k) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray a = o.getJSONArray(k);
		if (a != null)
			for (int i = 0; i < a.size(); i++)
				r.add(a.getJSONObject(i));
		return r;
	}

	// ---------------- HTTP ----------------
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
			if (path.startsWith("img/") && !path.contains("..")) {
				Path f = DIR.resolve(path);
				if (Files.isRegularFile(f))
					send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f));
				else
					send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			form(p, ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			JSONObject json = null;
			if (type.startsWith("multipart/form-data"))
				multipart(p, body, type);
			else if (type.contains("json"))
				json = JSON.parseObject(new String(body, UTF_8));
			else
				form(p, new String(body, UTF_8));
			Object r;
			synchronized (this) {
				r = route(path, p, json, "POST".equals(ex.getRequestMethod()));
			}
			if (r == null)
				send(ex, 404, "application/json;charset=UTF-8", no("未知接口").toJSONString().getBytes(UTF_8));
			else if (r instanceof String && ((String) r).startsWith("<"))
				send(ex, 200, "text/html;charset=UTF-8", ((String) r).getBytes(UTF_8));
			else {
				String text = r instanceof String ? (String) r : JSON.toJSONString(JSON_VALUES.contains(path) ? encode(r) : r);
				if (!PLAIN.contains(path) && !JSON_VALUES.contains(path))
					text = URLEncoder.encode(text, UTF_8);
				send(ex, 200, (r instanceof String ? "text/plain" : "application/json") + ";charset=UTF-8", text.getBytes(UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", no("服务器错误").toJSONString().getBytes(UTF_8));
		}
	}

	/**
	 * App 把回复按 UTF-8 做 URL 解码后再解析（StringUtil.decodeUtf8），故回复整段编码；
	 * 以下接口的调用者不解码回复，原样发出（studyPage/QueryMainContent.action 的文本字段由 course() 编码）。
	 */
	private static final Set<String> PLAIN = new HashSet<String>(Arrays.asList("api/user/login", "api/qa/newCount",
			"SaveComment.action", "api/answer/create", "shareSuccess.action", "SaveHistory.action", "api/history/list",
			"api/share/list", "studyPage/QueryMainContent.action"));
	/** Volley 取的接口：回复须是 JSON，App 把 JSON 文本整段解码，故只编码其中的文本值 */
	private static final Set<String> JSON_VALUES = new HashSet<String>(Arrays.asList("api/classes/searchTrainingClasses",
			"api/classes/searchJoinedTrainingClasses", "api/classes/queryTrainingClassInfo"));

	/** 把每个文本值按 UTF-8 做 URL 编码，返回新的对象 */
	private static Object encode(Object o) {
		if (o instanceof String)
			return URLEncoder.encode((String) o, UTF_8);
		if (o instanceof Map) {
			JSONObject r = new JSONObject(true);
			((Map<?, ?>) o).forEach((k, v) -> r.put(String.valueOf(k), encode(v)));
			return r;
		}
		if (o instanceof List)
			return ((List<?>) o).stream().map(StubServer::encode).collect(Collectors.toCollection(JSONArray::new));
		return o;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			o.write(buf, 0, n);
		return o.toByteArray();
	}

	private static void form(Map<String, String> p, String s) throws IOException {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** multipart/form-data（httpmime MultipartEntity，各部分为 UTF-8 文本） */
	private static void multipart(Map<String, String> p, byte[] body, String type) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!b.find())
			return;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find())
				continue;
			String v = part.substring(h + 4);
			if (v.endsWith("\r\n"))
				v = v.substring(0, v.length() - 2);
			p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}

	// ---------------- 接口 ----------------
	private Object route(String path, Map<String, String> p, JSONObject json, boolean post) {
		String uid = p.get("userId");
		JSONObject c = byId(classes, p.get("classId"));
		switch (path) {
		// 启动：登录、用户信息
		case "api/user/login":
			for (JSONObject u : users.values())
				if (u.getString("account").equals(p.get("account")) && u.getString("password").equals(p.get("password")))
					return ok(new JSONObject().fluentPut("userId", u.get("id")).fluentPut("companyId", u.get("company")).fluentPut("name", u.get("name")));
			return no("账号或密码错误");
		case "api/user/info":
			return users.containsKey(uid) ? ok(user(users.get(uid))) : no("用户不存在");
		// 班级
		case "api/classes/countOfJoinedTrainingClasses":
			return ok(joined(uid).size());
		case "api/classes/searchTrainingClasses": {
			String company = p.get("companyId");
			return classList(classes.stream().filter(k -> k.getString("company").equals(company)).collect(Collectors.toList()), p, uid);
		}
		case "api/classes/searchJoinedTrainingClasses":
			return classList(joined(uid), p, uid);
		case "api/classes/joinTrainingClasses": {
			if (c == null || !users.containsKey(uid))
				return no("班级不存在");
			JSONArray m = c.getJSONArray("members");
			if (m.contains(uid))
				return no("您已报名该班级");
			if (m.size() >= c.getIntValue("userCounts"))
				return no("班级人数已满");
			m.add(uid);
			return yes("报名成功");
		}
		case "api/classes/getStudents":
			return c == null ? no("班级不存在") : ok(page(c.getJSONArray("members").stream().map(u -> user(users.get(u))).collect(Collectors.toList()), p, 10));
		case "api/classes/queryTrainingClassInfo":
			return c == null ? no("班级不存在") : ok(classItem(c, uid));
		case "api/classes/queryNotices":
			return c == null ? no("班级不存在") : ok(page(newest(list(c, "notices"), "time").stream().map(n -> new JSONObject()
					.fluentPut("title", n.get("title")).fluentPut("content", n.get("content")).fluentPut("publishTime", n.get("time"))).collect(Collectors.toList()), p, 10));
		case "api/classes/querySignedHistory":
			return c == null ? no("班级不存在") : ok(page(newest(started(c), "start").stream().map(g -> {
				Long t = g.getJSONObject("signed").getLong(uid);
				return new JSONObject().fluentPut("signDefineName", g.get("signDefineName")).fluentPut("startTime", g.get("start"))
						.fluentPut("signTime", t == null ? 0 : t).fluentPut("state", t == null ? "2" : "1");
			}).collect(Collectors.toList()), p, 10));
		case "api/classes/signIn": {
			if (c == null || !users.containsKey(uid))
				return no("班级不存在");
			for (JSONObject g : list(c, "signs"))
				if (g.getString("code").equals(p.get("code"))) {
					if (g.getJSONObject("signed").containsKey(uid))
						return no("您已签到");
					g.getJSONObject("signed").put(uid, System.currentTimeMillis());
					return yes("签到成功");
				}
			return no("签到码无效");
		}
		case "api/classes/writeUserCourseHistory": {
			JSONObject it = items.get(p.get("courseItemId"));
			if (it == null || !users.containsKey(uid))
				return no("课程不存在");
			JSONObject rec = it.getJSONObject("records");
			if (rec == null)
				it.put("records", rec = new JSONObject());
			// 已完成（2）的记录不会被再次打开（1）覆盖
			rec.put(uid, Math.max(rec.getIntValue(uid), Integer.parseInt(p.get("state"))));
			return yes("记录成功");
		}
		case "api/courseitem/classrecendminds":
			return c == null ? no("班级不存在") : ok(page(newest(classMinds(c), "time").stream().map(this::question).collect(Collectors.toList()), p, 10));
		case "api/courseitem/saveClassMind":
			if (c == null)
				return no("班级不存在");
			return addMind(uid, p.get("mind"), c.getString("id")) == null ? no("问题不能为空") : yes("提问成功");
		// 问答
		case "QueryMindList.action":
			return new JSONArray(page(tab(p.get("type"), p.get("userid")).stream().map(this::question).collect(Collectors.toList()), p, 10));
		case "SearchMind.action": {
			String kw = String.valueOf(p.get("keyword"));
			return new JSONArray(page(newest(qa(m -> m.getString("content").contains(kw)), "time").stream().map(this::question).collect(Collectors.toList()), p, 10));
		}
		case "SaveMind.action": {
			String id = addMind(p.get("mind.userid"), p.get("mind.content"), null);
			return id == null ? no("问题不能为空") : new JSONObject().fluentPut("flag", true).fluentPut("Mindsid", id);
		}
		case "QueryCommentForMind_1.action":
			return new JSONArray(answers.stream().filter(a -> a.getString("mindid").equals(p.get("comment.mindid"))).map(this::answer).collect(Collectors.toList()));
		case "SaveComment.action":
		case "api/answer/create": {
			if (byId(minds, p.get("comment.mindid")) == null || !users.containsKey(p.get("comment.userid")))
				return no("问题不存在");
			if (empty(p.get("comment.content")))
				return no("回答不能为空");
			answers.add(new JSONObject().fluentPut("id", String.valueOf(++seq)).fluentPut("mindid", p.get("comment.mindid"))
					.fluentPut("userid", p.get("comment.userid")).fluentPut("content", p.get("comment.content"))
					.fluentPut("anonymous", "1".equals(p.get("comment.anonymous")) ? "1" : "0")
					.fluentPut("maincontentid", p.getOrDefault("comment.maincontentid", "0")).fluentPut("time", System.currentTimeMillis()));
			return yes("回答成功");
		}
		case "api/qa/newCount": {
			int since = lastSeen.getOrDefault(uid, seedSeq);
			long n = answers.stream().filter(a -> a.getIntValue("id") > since && !a.getString("userid").equals(uid)
					&& uid != null && uid.equals(byId(minds, a.getString("mindid")).getString("userid"))).count();
			lastSeen.put(uid, seq);
			return ok(n);
		}
		// 课程详情
		case "api/content/queryMainContent": {
			JSONObject k = byId(contents, p.get("contentId"));
			return k == null ? no("课程不存在") : ok(course(k));
		}
		case "studyPage/QueryMainContent.action": {
			String kw = p.getOrDefault("keyword", "");
			return new JSONArray(page(newest(contents.stream().filter(k -> k.getString("title1").contains(kw)).collect(Collectors.toList()), "time")
					.stream().map(this::course).collect(Collectors.toList()), p, 10));
		}
		case "QueryFavoriteForUserid.action": {
			JSONObject f = favorite(p.get("maincontent.userid"), p.get("maincontent.id"));
			return new JSONObject().fluentPut("favoriteid", f == null ? "0" : f.get("id"));
		}
		case "SaveFavorite_1.action": {
			if (byId(contents, p.get("favorite.fatherid")) == null)
				return new JSONObject().fluentPut("favoriteid", "0");
			JSONObject f = favorite(p.get("favorite.userid"), p.get("favorite.fatherid"));
			if (f == null)
				favorites.add(f = new JSONObject().fluentPut("id", String.valueOf(++seq)).fluentPut("userid", p.get("favorite.userid"))
						.fluentPut("fatherid", p.get("favorite.fatherid")));
			return new JSONObject().fluentPut("favoriteid", f.get("id"));
		}
		case "DeleteFavorite.action":
			return favorites.remove(byId(favorites, p.get("favorite.id"))) ? "ok" : "fail";
		case "QueryNotes_1.action":
			return new JSONArray(page(newest(comments.stream().filter(k -> k.getString("fatherid").equals(p.get("notes.fatherid")))
					.collect(Collectors.toList()), "time").stream().map(this::comment).collect(Collectors.toList()), p, 10));
		case "api/comment/saveCommentAndReturn": {
			if (byId(contents, p.get("notes.fatherid")) == null || !users.containsKey(p.get("notes.userid")))
				return no("课程不存在");
			if (empty(p.get("notes.content")))
				return no("评论不能为空");
			JSONObject k = new JSONObject().fluentPut("id", String.valueOf(++seq)).fluentPut("fatherid", p.get("notes.fatherid"))
					.fluentPut("userid", p.get("notes.userid")).fluentPut("content", p.get("notes.content"))
					.fluentPut("tonoteid", p.getOrDefault("notes.tonoteid", "0")).fluentPut("touserid", p.get("notes.touserid"))
					.fluentPut("time", System.currentTimeMillis());
			comments.add(k);
			return comment(k);
		}
		case "share/getShareUrl.action":
			return new JSONObject().fluentPut("shareUrl", "share/" + p.get("contentId") + ".html");
		case "shareSuccess.action":
			shares.add(new JSONObject(new HashMap<String, Object>(p)).fluentPut("time", System.currentTimeMillis()));
			return "ok";
		case "SaveHistory.action":
			history.add(new JSONObject().fluentPut("userid", p.get("history.userid")).fluentPut("time", p.get("history.time"))
					.fluentPut("tableId", p.get("history.tableId")).fluentPut("fatherid", p.get("history.fatherid")));
			return "ok";
		// 供测试读回学习记录与分享报告（App 不调用）
		case "api/history/list":
			return ok(history.stream().filter(h -> uid != null && uid.equals(h.getString("userid"))).collect(Collectors.toList()));
		case "api/share/list":
			return ok(shares.stream().filter(h -> String.valueOf(h.get("contentId")).equals(p.get("contentId"))).collect(Collectors.toList()));
		}
		Matcher m = Pattern.compile("share/(\\d+)\\.html").matcher(path);
		if (m.matches() && byId(contents, m.group(1)) != null) {
			JSONObject k = byId(contents, m.group(1));
			return "<html><head><meta charset=\"utf-8\"><title>" + k.getString("title1") + "</title></head><body><h1>" + k.getString("title1")
					+ "</h1><p>" + k.getString("content") + "</p></body></html>";
		}
		m = Pattern.compile("api/exam/(?:(history)/|getExamByTypeAndExamId/(\\d+)/)?(\\d+)/?").matcher(path);
		if (m.matches()) {
			JSONObject e = exams.get(m.group(3));
			if (m.group(2) != null)// 按类型取考试，包在 {flag, msg, result} 中
				return e == null || !m.group(2).equals(e.getString("examType")) ? no("考试不存在") : ok(exam(e, uid, false));
			if (e == null)
				return no("考试不存在");
			if (m.group(1) != null)
				return exam(e, uid, true);
			if (!post)
				return exam(e, uid, false);
			int done = done(e, uid);
			if (done >= e.getIntValue("maxRetry"))
				return no("您已经参加过本次投票了");
			JSONArray chosen = new JSONArray();
			for (JSONObject q : list(json, "questions"))
				for (JSONObject ch : list(q, "choices"))
					chosen.add(ch.getString("id"));
			votes.add(new JSONObject().fluentPut("examId", e.get("examId")).fluentPut("userid", uid).fluentPut("choices", chosen));
			return yes("提交成功").fluentPut("doneRetry", done + 1);
		}
		return null;
	}

	// ---------------- 回复的组成 ----------------
	private static JSONObject ok(Object result) {
		return new JSONObject().fluentPut("code", 200).fluentPut("flag", true).fluentPut("msg", "成功").fluentPut("result", result);
	}

	private static JSONObject no(String msg) {
		return new JSONObject().fluentPut("flag", false).fluentPut("msg", msg);
	}

	private static JSONObject yes(String msg) {
		return no(msg).fluentPut("flag", true);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject byId(List<JSONObject> l, String id) {
		for (JSONObject o : l)
			if (o.getString("id").equals(id))
				return o;
		return null;
	}

	private static <T> List<T> page(List<T> l, Map<String, String> p, int size) {
		int from = (Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))) - 1) * size;
		return from >= l.size() ? new ArrayList<T>() : new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	/** 按时间从新到旧（同一时刻的，后加入的在前） */
	private static List<JSONObject> newest(List<JSONObject> l, String k) {
		Collections.reverse(l);
		l.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue(k)).reversed());
		return l;
	}

	private JSONObject user(JSONObject u) {
		return new JSONObject().fluentPut("userid", u.get("id")).fluentPut("name", u.get("name")).fluentPut("sex", u.get("sex"))
				.fluentPut("headurl", u.get("headurl")).fluentPut("company", companies.get(u.getString("company")));
	}

	private List<JSONObject> joined(String uid) {
		return classes.stream().filter(k -> k.getJSONArray("members").contains(uid)).collect(Collectors.toList());
	}

	private JSONObject classList(List<JSONObject> l, Map<String, String> p, String uid) {
		return ok(page(l, p, 5).stream().map(c -> new JSONObject().fluentPut("id", c.get("id")).fluentPut("className", c.get("className"))
				.fluentPut("description", c.get("description")).fluentPut("usergroup", c.get("usergroup")).fluentPut("address", c.get("address"))
				.fluentPut("startTime", c.get("start")).fluentPut("endTime", c.get("end"))
				.fluentPut("joinedUserCount", c.getJSONArray("members").size()).fluentPut("userCounts", c.get("userCounts"))
				.fluentPut("state", c.getJSONArray("members").contains(uid) ? 1 : 2).fluentPut("courses", c.get("courses"))).collect(Collectors.toList()));
	}

	private List<JSONObject> started(JSONObject c) {
		return list(c, "signs").stream().filter(g -> g.getLongValue("start") <= System.currentTimeMillis()).collect(Collectors.toList());
	}

	private List<JSONObject> classMinds(JSONObject c) {
		return minds.stream().filter(m -> c.getString("id").equals(m.getString("classId"))).collect(Collectors.toList());
	}

	private JSONObject classItem(JSONObject c, String uid) {
		String[] typeNames = { "", "图文", "考试", "测验", "问卷", "投票" };
		JSONArray stages = new JSONArray();
		for (JSONObject st : list(c, "stages")) {
			JSONArray its = new JSONArray();
			List<JSONObject> l = list(st, "items");
			for (int i = 0; i < l.size(); i++) {
				JSONObject it = l.get(i), rec = it.getJSONObject("records");
				its.add(new JSONObject().fluentPut("id", it.getLongValue("id")).fluentPut("courseId", it.get("courseId"))
						.fluentPut("courseName", it.get("courseName")).fluentPut("isCompulsory", it.get("isCompulsory"))
						.fluentPut("resourceType", it.get("resourceType")).fluentPut("resourceTypeName", typeNames[it.getIntValue("resourceType")])
						.fluentPut("sequence", i + 1).fluentPut("userCount", rec == null ? 0 : rec.size())
						.fluentPut("state", rec == null ? 0 : rec.getIntValue(uid)).fluentPut("resourceName", it.get("resourceName"))
						.fluentPut("resourceId", it.get("resourceId")));
			}
			stages.add(new JSONObject().fluentPut("courseStageName", st.get("courseStageName")).fluentPut("courseItems", its));
		}
		// signed：最近一次已开始的签到，该用户是否已签
		List<JSONObject> s = newest(started(c), "start");
		return new JSONObject().fluentPut("signed", !s.isEmpty() && s.get(0).getJSONObject("signed").containsKey(uid))
				.fluentPut("noticeCount", list(c, "notices").size()).fluentPut("answerCount", classMinds(c).size()).fluentPut("stages", stages);
	}

	private String addMind(String uid, String content, String classId) {
		if (empty(content) || !users.containsKey(uid))
			return null;
		String id = String.valueOf(++seq);
		minds.add(new JSONObject().fluentPut("id", id).fluentPut("userid", uid).fluentPut("content", content)
				.fluentPut("classId", classId).fluentPut("time", System.currentTimeMillis()));
		return id;
	}

	private List<JSONObject> answersOf(JSONObject m) {
		return answers.stream().filter(a -> a.getString("mindid").equals(m.getString("id"))).collect(Collectors.toList());
	}

	private List<JSONObject> qa(Predicate<JSONObject> f) {
		return minds.stream().filter(m -> m.getString("classId") == null && f.test(m)).collect(Collectors.toList());
	}

	/** 问答的四个页签：Hot 回答多的在前，Latest 最新，Rubbish 无人回答，Prefecture 本公司专区 */
	private List<JSONObject> tab(String type, String uid) {
		if ("Rubbish".equals(type))
			return newest(qa(m -> answersOf(m).isEmpty()), "time");
		if ("Prefecture".equals(type)) {
			String company = users.containsKey(uid) ? users.get(uid).getString("company") : "";
			return newest(qa(m -> m.getBooleanValue("zone") && company.equals(users.get(m.getString("userid")).getString("company"))), "time");
		}
		List<JSONObject> l = newest(qa(m -> true), "time");
		if ("Hot".equals(type))
			l.sort(Comparator.comparingInt((JSONObject m) -> answersOf(m).size()).reversed());
		return l;
	}

	private JSONObject question(JSONObject m) {
		JSONObject u = users.get(m.getString("userid"));
		List<JSONObject> a = answersOf(m);
		JSONObject q = new JSONObject().fluentPut("Mindsid", m.get("id")).fluentPut("Mind", m.get("content")).fluentPut("Imageurl", m.get("image"))
				.fluentPut("Publishtime", m.get("time")).fluentPut("comments", String.valueOf(a.size())).fluentPut("hascomments", a.isEmpty() ? "0" : "1")
				.fluentPut("headurl", u.get("headurl")).fluentPut("Name", u.get("name")).fluentPut("anonymous", "0").fluentPut("userid", m.get("userid"));
		if (!a.isEmpty()) {// 最新的一条回答
			JSONObject last = a.get(a.size() - 1);
			q.fluentPut("comment", last.get("content")).fluentPut("commenterhead", users.get(last.getString("userid")).get("headurl"));
		}
		return q;
	}

	private JSONObject answer(JSONObject a) {
		JSONObject u = users.get(a.getString("userid"));
		return new JSONObject().fluentPut("id", a.get("id")).fluentPut("name", u.get("name")).fluentPut("content", a.get("content"))
				.fluentPut("datetime", a.get("time")).fluentPut("anonymous", a.get("anonymous")).fluentPut("headurl", u.get("headurl"))
				.fluentPut("userid", a.get("userid")).fluentPut("maincontentid", a.getOrDefault("maincontentid", "0"));
	}

	/** 课程；文本字段已做 URL 编码，NoteActivity 逐个解码 */
	private JSONObject course(JSONObject k) {
		JSONObject r = new JSONObject();
		for (String f : new String[] { "id", "abilityname", "name", "title1", "title2", "content", "imageUrl", "tableId", "maximageurl", "videourl",
				"remarks", "introduce", "resType", "wordUrl", "html5url" })
			r.put(f, k.getString(f) == null ? "" : k.getString(f));
		long t = k.getLongValue("time"), d = (System.currentTimeMillis() - t) / 60000;
		return (JSONObject) encode(r.fluentPut("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t)))
				.fluentPut("betweennow", d >= 1440 ? d / 1440 + "天前" : d >= 60 ? d / 60 + "小时前" : d + "分钟前")
				.fluentPut("notes", String.valueOf(comments.stream().filter(c -> c.getString("fatherid").equals(k.getString("id"))).count()))
				.fluentPut("favorite", String.valueOf(favorites.stream().filter(f -> f.getString("fatherid").equals(k.getString("id"))).count()))
				.fluentPut("imgUrlArr", k.containsKey("imgUrlArr") ? k.getJSONArray("imgUrlArr").toJSONString() : ""));
	}

	private JSONObject favorite(String uid, String contentId) {
		for (JSONObject f : favorites)
			if (f.getString("userid").equals(uid) && f.getString("fatherid").equals(contentId))
				return f;
		return null;
	}

	private JSONObject comment(JSONObject k) {
		JSONObject u = users.get(k.getString("userid")), to = byId(comments, k.getString("tonoteid"));
		String toUser = to != null ? to.getString("userid") : k.getString("touserid");
		return new JSONObject().fluentPut("id", k.get("id")).fluentPut("name", u.get("name")).fluentPut("sex", u.get("sex"))
				.fluentPut("imageurl", u.get("headurl")).fluentPut("content", k.get("content")).fluentPut("datetime", k.getString("time"))
				.fluentPut("userid", k.get("userid")).fluentPut("company", companies.get(u.getString("company")))
				.fluentPut("expert", u.getString("expert")).fluentPut("noteType", to == null ? "1" : "2")
				.fluentPut("answername", users.containsKey(toUser) ? users.get(toUser).getString("name") : "")
				.fluentPut("answerid", to == null ? "0" : to.get("id")).fluentPut("hit", "0").fluentPut("lvl", u.getString("lvl"));
	}

	private int done(JSONObject e, String uid) {
		return (int) votes.stream().filter(v -> v.getString("examId").equals(e.getString("examId")) && v.getString("userid").equals(uid)).count();
	}

	/** 考试本身；rates 时每个选项带 rate：该选项所得票数占该题全部票数的比例（0 到 1） */
	private JSONObject exam(JSONObject e, String uid, boolean rates) {
		JSONObject r = JSON.parseObject(e.toJSONString()).fluentPut("doneRetry", done(e, uid));
		for (JSONObject q : list(r, "questions")) {
			Map<String, Integer> n = new HashMap<String, Integer>();
			int total = 0;
			for (JSONObject ch : list(q, "choices")) {
				int k = 0;
				for (JSONObject v : votes)
					if (v.getString("examId").equals(e.getString("examId")) && v.getJSONArray("choices").contains(ch.getString("choiceId")))
						k++;
				n.put(ch.getString("choiceId"), k);
				total += k;
			}
			if (rates)
				for (JSONObject ch : list(q, "choices"))
					ch.put("rate", total == 0 ? 0.0 : n.get(ch.getString("choiceId")) / (double) total);
		}
		return r;
	}
}
