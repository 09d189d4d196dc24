/*
 * Stand-in for the app's backend server (MasterSP-Wap: the /smallOne and /android endpoints under
 * the config's SERVICE_URL_*) and for the outside hosts the code names, which stubs/hosts maps to
 * this machine: the operator's traffic query (m.carrier.example), its package order
 * (m.operator-portal.example), Baidu weather (api.map.baidu.com) and search (m.baidu.com), and the
 * help pages. JDK only (com.sun.net.httpserver); all state is kept in memory while it runs.
 * Billing stays unpaid: only a test's own setPaid call lets a red-packet purchase go through.
 */
package stubserver;

import static stubserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * Serves every HTTP request on one loopback port: handle parses query and form parameters, route
 * picks a reply by Host header and path, and send writes it with status 200. route runs under
 * synchronized(this), as do the test methods, so the in-memory maps and lists (accounts, SMS
 * codes, captchas, messages, gift logs, red packets, traffic codes) see one request at a time
 * although requests arrive on a thread pool. Accounts come into being on login.do or
 * wapPhoneNum.do with a starting balance, and every balance change goes through change, which also
 * appends a ledger row. Gift logs and red packets carry numeric states that the state helpers move
 * on lazily when read, not by timers.
 */
public class StubServer implements HttpHandler {

	/**
	 * route strips this prefix, so the switch cases are written without it, and links in replies
	 * add it back through base.
	 */
	private static final String BASE = "/MasterSP-Wap";
	/** 新用户赠送的飞币 */
	private static final int START_INTEGRAL = 100;
	/**
	 * Integral paid for one day's sign-in, for the first share of an app, and for each friend a
	 * piece of content is first texted to.
	 */
	private static final int SIGN_INTEGRAL = 5;
	private static final int SHARE_INTEGRAL = 5;
	private static final int SMS_SHARE_INTEGRAL = 2;
	/** 验证码有效期 */
	private static final long SMS_CODE_LIFE = 10 * 60 * 1000L;
	/** 礼品激活中(3)多久后变为已完成(2) */
	private static final long GIFT_ACTIVATION_TIME = 60 * 1000L;
	/**
	 * Makes integralQuery's endDate cover its whole day and sets the event end days 30 days away.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/**
	 * One server per port for the whole JVM; start hands back the running one instead of binding
	 * again.
	 */
	private static final Map<Integer, StubServer> SERVERS = new HashMap<Integer, StubServer>();

	/** Endpoints the app calls without timeCode/accessToken (pages and the operator's query). */
	private static final Set<String> TOKEN_FREE = new HashSet<String>(Arrays.asList("/externalInterface/trafficQuery.do",
			"/smallOne/appDetail.do", "/smallOne/newsDetail.do", "/smallOne/frbGrab.do", "/smallOne/frbRob.do",
			"/redbag/givetask/flowGiftPC.do"));

	/** null when there is no online config file: the accessToken check is then skipped. */
	private final String interfaceKey;
	/**
	 * Draws SMS codes, captcha tokens and captcha answers.
	 */
	private final Random random = new Random();

	/**
	 * Keyed by phone number and filled only by account(), that is by login.do and wapPhoneNum.do.
	 */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/**
	 * phone -> {code, time sent}; a new code replaces the old one and a successful login removes
	 * it, so each code logs in once.
	 */
	private final Map<String, Object[]> smsCodes = new HashMap<String, Object[]>();
	/**
	 * Full text of the latest SMS per phone, for tests; login leaves it in place.
	 */
	private final Map<String, String> lastSms = new HashMap<String, String>();
	/**
	 * Captcha image token -> answer, read when the /captcha/ image is drawn; entries stay for the
	 * server's life.
	 */
	private final Map<String, String> captchaTokens = new HashMap<String, String>();
	/**
	 * Answer of the newest captcha per phone; exchange removes it on every check, right or wrong.
	 */
	private final Map<String, String> captchaByPhone = new HashMap<String, String>();
	/**
	 * Phones whose frbOrder.do purchases succeed; changed only by setPaid.
	 */
	private final Set<String> paid = new HashSet<String>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> clicks = new ArrayList<Map<String, Object>>();
	/**
	 * phone -> offers {name, total MB, used MB}, summed by trafficQuery; activated gifts, packets
	 * and codes append to it.
	 */
	private final Map<String, List<Object[]>> traffic = new HashMap<String, List<Object[]>>();
	/**
	 * Gift records in creation order; getGiftChange.do walks it backwards for newest first.
	 */
	private final List<GiftLog> giftLogs = new ArrayList<GiftLog>();
	private final List<Msg> messages = new ArrayList<Msg>();
	/**
	 * Insertion-ordered by id, so myFrb.do lists packets in the order they were made.
	 */
	private final Map<Integer, Pkg> pkgs = new LinkedHashMap<Integer, Pkg>();
	/**
	 * Filled from TRAFFIC_CODES by the constructor; a code's user is set once by codeAct.do.
	 */
	private final Map<String, TrafficCode> codes = new LinkedHashMap<String, TrafficCode>();
	/**
	 * Holds only apps downloaded through go.do; count() supplies the starting number for the rest.
	 */
	private final Map<Integer, Integer> downloadCounts = new HashMap<Integer, Integer>();
	/**
	 * One counter for ledger rows, messages, gift logs and packets, so an id is unique across all
	 * of them; the first id handed out is 1001.
	 */
	private int nextId = 1000;
	/**
	 * Timestamp of the newest message; addMessage keeps it strictly rising.
	 */
	private long msgClock;

	// ---------------------------------------------------------------- catalogues

	private static final App[] APPS = {
			new App(101, "记账本", 5, 1, 10, "随手记下每一笔开支", "cn.mellerex.account", 3, "1.2", ""),
			new App(102, "天气通", 5, 1, 10, "看天气，查空气质量", "cn.mellerex.weather", 5, "2.0", ""),
			new App(103, "手电筒", 5, 0, 5, "一键点亮的手电筒", "cn.mellerex.torch", 1, "1.0", ""),
			new App(201, "猜谜乐", 7, 1, 20, "每天一局的猜谜游戏", "cn.mellerex.guessGame", 3, "1.3",
					"cn.mellerex.guessGame.MainActivity"),
			new App(202, "消消看", 7, 1, 20, "轻松好玩的消除游戏", "cn.mellerex.linkGame", 2, "1.1",
					"cn.mellerex.linkGame.MainActivity") };

	/**
	 * Constructor order: id, name, price in integral, giftType, tabType, tabName, checkCodeType,
	 * wifiMinutes, flowMB, tipMsg, toExchangeMsg. checkCodeType 1 makes exchange demand a captcha,
	 * giftType 7 adds WiFi minutes instead of a gift log, and flowMB above 0 adds a traffic offer
	 * on activation.
	 */
	private static final Gift[] GIFTS = {
			new Gift(11, "10元话费卡", 100, 3, 1, "话费卡", 1, 0, 0, "", "兑换10元话费卡需要输入验证码，确定兑换吗？"),
			new Gift(12, "5元话费卡", 50, 3, 1, "话费卡", 0, 0, 0, "", null),
			new Gift(21, "30M流量包", 30, 2, 2, "流量包", 0, 0, 30, "", null),
			new Gift(31, "5元翼支付优惠券", 20, 5, 3, "翼支付优惠券", 0, 0, 0, "在翼支付客户端付款时可抵用5元", null),
			new Gift(41, "60分钟WiFi", 10, 7, 4, "WiFi时长", 0, 60, 0, "", null) };

	/**
	 * Each sub pair is {size MB, count} and the constructor sums them: FRB300 is 100x2 + 50x2 =
	 * 300 MB, split into four packets when published.
	 */
	private static final Product[] PRODUCTS = {
			new Product(1, "FRB100", "100M流量红包", "可拆成2个50M红包分享给好友", "5元", 40, new int[][] { { 50, 2 } }),
			new Product(2, "FRB300", "300M流量红包", "可拆成4个红包分享给好友", "10元", 80,
					new int[][] { { 100, 2 }, { 50, 2 } }),
			new Product(3, "FRB500", "500M流量红包", "可拆成5个100M红包分享给好友", "20元", 150, new int[][] { { 100, 5 } }) };

	/** 流量超市: tab name, then items {id, code, name, describe, bigSmall, tariff, flag, type, integral} */
	private static final Object[][][] MARKET = {
			{ { "流量包" }, { 501, "LL30", "30M流量包", "当月有效", "30MB", "5元", 1, 1, 10 },
					{ 502, "LL150", "150M流量包", "当月有效", "150MB", "20元", 1, 1, 30 } },
			{ { "加油包" }, { 511, "JY1G", "1G夜间加油包", "23:00-7:00可用", "1GB", "10元", 1, 2, 20 } } };

	/** 资讯: tab name and ad-bar type, then items {id, title, content, integral} */
	private static final Object[][][] NEWS = {
			{ { "热点", 11 }, { 701, "流量红包上线啦", "买流量红包，和好友一起抢流量。", 2 },
					{ 702, "每日签到领飞币", "每天签到可获得飞币奖励。", 2 } },
			{ { "生活", 12 }, { 711, "出行天气早知道", "出门前看看今天的天气。", 1 } } };

	/**
	 * Code and size text; codeAct.do strips the MB suffix to add the size to the traffic query.
	 */
	private static final String[][] TRAFFIC_CODES = { { "LLM1001", "100MB" }, { "LLM1002", "100MB" },
			{ "LLM2001", "200MB" }, { "LLM5001", "500MB" } };

	// ---------------------------------------------------------------- life cycle

	/**
	 * Starts a server on port, or returns the one already running there.
	 */
	public static synchronized StubServer start(int port) {
		// start is static synchronized, so two callers for one port cannot both try to bind it.
		StubServer stubServer = SERVERS.get(port);
		if (stubServer == null) {
			try {
				// A port already taken by anything else fails here as an unchecked exception.
				stubServer = new StubServer(port);
			} catch (IOException e) {
				throw new RuntimeException("stub server cannot listen on port " + port, e);
			}
			SERVERS.put(port, stubServer);
		}
		return stubServer;
	}

	public static void main(String[] args) {
		// Port from the first argument, else the stub.port system property, else 80.
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "80"));
		start(port);
		System.out.println("[stub-server] listening on 127.0.0.1:" + port);
	}

	private StubServer(int port) throws IOException {
		// The path comes from stub.onlineConfig; whenever the file exists the token check is on,
		// keyed by its interface_key.
		File config = new File(System.getProperty("stub.onlineConfig", "stubs/online-config.properties"));
		if (config.isFile()) {
			Properties properties = new Properties();
			InputStream in = new FileInputStream(config);
			try {
				// Read through a UTF-8 Reader; Properties.load on a bare stream would decode
				// ISO-8859-1.
				properties.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			} finally {
				in.close();
			}
			interfaceKey = properties.getProperty("interface_key", "");
		} else {
			interfaceKey = null;
		}
		// Each instance starts with every traffic code unused.
		for (String[] code : TRAFFIC_CODES) {
			codes.put(code[0], new TrafficCode(code[0], code[1]));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		// Requests run on pooled threads; handle serialises the state work by locking the
		// instance.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	// ---------------------------------------------------------------- calls for tests

	/** The last SMS text sent to phone (the check code), or null. */
	public synchronized String lastSms(String phone) {
		return lastSms.get(phone);
	}

	/** The answer of the last captcha issued for phone, or null. */
	public synchronized String captchaAnswer(String phone) {
		return captchaByPhone.get(phone);
	}

	/** The feedback phone sent (feedback.do), oldest first, each with its type, email and content. */
	public synchronized List<Map<String, Object>> feedbacks(String phone) {
		// phone must not be null; entries saved without a phoneNum never match.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> feedback : feedbacks) {
			if (phone.equals(feedback.get("phoneNum"))) {
				list.add(feedback);
			}
		}
		return list;
	}

	/** The click types phone logged (user_click.do), oldest first. */
	public synchronized List<String> clicks(String phone) {
		List<String> list = new ArrayList<String>();
		for (Map<String, Object> click : clicks) {
			if (phone.equals(click.get("phoneNum"))) {
				list.add((String) click.get("type"));
			}
		}
		return list;
	}

	/** Marks phone's red-packet purchases (frbOrder.do) paid or unpaid; unpaid by default. */
	public synchronized void setPaid(String phone, boolean isPaid) {
		if (isPaid) {
			paid.add(phone);
		} else {
			paid.remove(phone);
		}
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			// The whole request body is read here, outside the lock, so reading one request does
			// not hold up others.
			Map<String, String> p = params(exchange);
			String host = exchange.getRequestHeaders().getFirst("Host");
			// Requests may arrive without a Host header; localhost is then used for routing and
			// links.
			if (host == null) {
				host = "localhost";
			}
			// Drops a trailing port and lowercases for host matching: "API.map.baidu.com:8080"
			// becomes "api.map.baidu.com".
			String hostName = host.replaceAll(":\\d+$", "").toLowerCase();
			String path = exchange.getRequestURI().getPath();
			System.out.println("[stub-server] " + exchange.getRequestMethod() + " " + host + path + " " + p);
			Reply reply;
			// All state is read and changed inside this lock, the same one the synchronized test
			// methods take.
			synchronized (this) {
				// Links in replies use the Host as sent, port included, so the app is pointed back
				// at the address it called.
				reply = route(hostName, "http://" + host + BASE, path, p);
			}
			send(exchange, reply);
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, json(obj("resultCode", -1, "msg", "服务器错误")));
		} finally {
			// Closes the exchange even when send itself throws.
			exchange.close();
		}
	}

	private Reply route(String hostName, String base, String path, Map<String, String> p) throws Exception {
		// Host is checked before path, so these two hosts answer on any path.
		if (hostName.equals("api.map.baidu.com")) {
			return weather(p);
		}
		if (hostName.equals("m.baidu.com")) {
			return html("百度搜索", "关于“" + value(p, "word") + "”的搜索结果：暂无更多内容。");
		}
		// Any other host shares the app endpoints; a path outside BASE gets a not-found page.
		if (!path.startsWith(BASE + "/")) {
			return html("页面", "页面不存在。");
		}
		String api = path.substring(BASE.length());
		// Images, captcha images, APKs and .html pages are served before the token check and need
		// no accessToken.
		if (api.startsWith("/img/")) {
			return image(api);
		}
		if (api.startsWith("/captcha/")) {
			// The token is the last path segment without .png: /captcha/ab12.png looks up ab12,
			// and an unknown token draws an image with no digits.
			String answer = captchaTokens.get(api.replaceAll(".*/|\\.png$", ""));
			return new Reply("image/png", Png.make(120, 48, 0xECF0F1, 0x2C3E50, answer == null ? "" : answer));
		}
		if (api.startsWith("/apk/")) {
			return apk(api);
		}
		if (api.endsWith(".html")) {
			return page(api);
		}
		// Every other endpoint not listed in TOKEN_FREE needs a valid accessToken; badToken
		// answers in the reply form that endpoint normally uses.
		if (!TOKEN_FREE.contains(api) && !tokenOk(p)) {
			return badToken(api, p);
		}
		String phone = p.get("phoneNum");
		// a stays null for a phone that never logged in; most cases below then answer as not
		// logged in rather than create an account.
		Account a = phone == null ? null : accounts.get(phone);
		switch (api) {
		// ------------------------------------------------ login
		case "/smallOne/getSmsCode.do":
			return getSmsCode(phone);
		case "/smallOne/login.do":
			return login(phone, p.get("checkCode"));
		case "/android/wapPhoneNum.do": {
			// The number comes from the stub.wapNumber property; unset gives an empty reply, and a
			// set number gets an account on first call.
			String wapNumber = System.getProperty("stub.wapNumber", "");
			if (wapNumber.isEmpty()) {
				return text("");
			}
			Account wap = account(wapNumber);
			return text(Json.write(obj("phoneNum", wapNumber, "integral", wap.integral, "giftNum", giftNum(wapNumber))));
		}
		// ------------------------------------------------ apps and games
		case "/smallOne/getAndroidApp.do": {
			// type 5 lists apps and 7 games; any other value, or none, lists all five.
			int type = intValue(p, "type", 0);
			List<Object> list = new ArrayList<Object>();
			for (App app : APPS) {
				if ((type != 5 && type != 7) || app.type == type) {
					list.add(obj("appID", app.id, "appName", app.name, "appIcon", appImg(base, app), "shortDescript", app.desc,
							"appURL", base + "/apk/" + app.id + ".apk", "appShare", base + "/smallOne/appDetail.do?contentId="
									+ app.id, "appSize", sizeText(app), "androidIntegral", app.integral, "appType", app.type,
							"top", app.top, "downloadCount", count(app)));
				}
			}
			return json(obj("resultCode", 1, "msg", list));
		}
		case "/android/appDetail.do": {
			App app = app(intValue(p, "contentId", 0));
			if (app == null) {
				// An unknown contentId gives an empty JSON object.
				return json(obj());
			}
			// The answerA to answerD fields carry screenshot names, which image() draws with the
			// shot look.
			return json(obj("id", app.id, "title", app.name, "shareMsg", app.versionName, "img", appImg(base, app), "url",
					base + "/apk/" + app.id + ".apk", "content", sizeText(app), "androidIntegral", app.integral,
					"description", "<p>" + app.desc + "</p><p>下载即送" + app.integral + "飞币。</p>", "activityTime",
					"2016-06-01", "downloadCount", count(app), "answerA", "shot" + app.id + "1.png", "answerB", "shot" + app.id
							+ "2.png", "answerC", "shot" + app.id + "3.png", "answerD", "shot" + app.id + "4.png"));
		}
		case "/smallOne/appDetail.do": {
			App app = app(intValue(p, "contentId", 0));
			return app == null ? html("应用", "应用不存在。") : html(app.name, app.desc + "，大小" + sizeText(app) + "。");
		}
		case "/android/go.do": {
			if (a == null) {
				return text("请先登录");
			}
			App app = app(intValue(p, "lId", 0));
			if (app == null) {
				return text("应用不存在");
			}
			// The count rises on every call, but the integral reward only on this account's first
			// download of that app.
			downloadCounts.put(app.id, count(app) + 1);
			if (!a.rewards.add("download:" + app.id)) {
				return text("您已下载过" + app.name + "，不再重复奖励飞币");
			}
			change(a, app.integral, "下载应用" + app.name);
			return text("下载" + app.name + "成功，获得" + app.integral + "飞币");
		}
		case "/smallOne/gameList.do": {
			List<Object> list = new ArrayList<Object>();
			for (App app : APPS) {
				if (app.type == 7) {
					// Only game 202 carries an integral value (10); isUpgrade is fixed at false.
					list.add(obj("id", app.id, "title", app.name, "content", app.desc, "img", appImg(base, app), "downloadUrl",
							base + "/apk/" + app.id + ".apk", "packageUrl", app.packageName, "inClass", app.inClass,
							"integral", app.id == 202 ? 10 : 0, "versionCode", app.versionCode, "versionName",
							app.versionName, "isUpgrade", false, "size", apkSize(app.id), "shortDescript", app.desc));
				}
			}
			return json(obj("resultCode", 1, "msg", list));
		}
		case "/smallOne/integral.do": {
			if (a == null) {
				return notLoggedIn();
			}
			// delta may be negative, as a game's cost: with balance 5 and delta -10 the call is
			// refused and nothing changes.
			int delta = intValue(p, "integral", 0);
			if (a.integral + delta < 0) {
				return json(obj("resultCode", 0, "msg", "飞币不足"));
			}
			// A zero delta just answers with the balance and writes no ledger row.
			if (delta != 0) {
				change(a, delta, "游戏");
			}
			return json(obj("resultCode", 1, "integral", a.integral));
		}
		// ------------------------------------------------ search, feedback, clicks
		case "/smallOne/keyWord.do":
			return json(obj("resultCode", 1, "msg", "", "data", Arrays.asList(
					obj("value", Arrays.asList("流量红包", "天气预报", "手机充值", "新闻", "小游戏")),
					obj("value", Arrays.asList("音乐", "视频", "小说", "地图", "美食", "旅游", "招聘", "购物")))));
		case "/smallOne/feedback.do":
			// Stored even without a phoneNum; tests read it back through feedbacks().
			feedbacks.add(obj("phoneNum", phone, "type", p.get("type"), "email", p.get("email"), "content", p.get("content")));
			return json(obj("resultCode", 1, "msg", "提交成功"));
		case "/smallOne/user_click.do":
			clicks.add(obj("phoneNum", phone, "type", p.get("type"), "contentId", p.get("contentId")));
			return json(obj("resultCode", 1, "msg", ""));
		// ------------------------------------------------ feibi
		case "/smallOne/integralQuery.do":
			return a == null ? notLoggedIn() : integralQuery(a, p);
		case "/android/androidGetIntegal.do":
			return text(a == null ? "0" : String.valueOf(a.integral));
		case "/android/daySign2.do": {
			if (a == null) {
				return text("请先登录");
			}
			// The day key is yyyy-MM-dd in the server's time zone; add returns false on a second
			// sign-in that day.
			if (!a.signDays.add(day(System.currentTimeMillis()))) {
				return text("今日已签到");
			}
			change(a, SIGN_INTEGRAL, "每日签到");
			return text("每日签到成功");
		}
		case "/smallOne/signMsg.do":
			if (a == null) {
				return notLoggedIn();
			}
			// daycounts is the number of distinct days signed and signIntegral that number times
			// SIGN_INTEGRAL (3 days give "15"), not a sum of ledger rows.
			return json(obj("resultCode", 1, "msg", obj("isSignToday", a.signDays.contains(day(System.currentTimeMillis())),
					"daycounts", String.valueOf(a.signDays.size()), "signIntegral", String.valueOf(a.signDays.size()
							* SIGN_INTEGRAL))));
		case "/android/appShare.do": {
			if (a == null) {
				return text("0");
			}
			// Paid only when state is "1" and this appId was not shared before; the reply is the
			// balance either way.
			if ("1".equals(p.get("state")) && a.rewards.add("share:" + p.get("appId"))) {
				change(a, SHARE_INTEGRAL, "分享");
			}
			return text(String.valueOf(a.integral));
		}
		case "/android/smsesShare.do": {
			if (a == null) {
				return text("0");
			}
			// Each valid number is paid once per contentId: texting three numbers, one malformed
			// and one already paid for, adds 2.
			for (String friend : value(p, "friendNums").split(",")) {
				if (isPhone(friend.trim()) && a.rewards.add("sms:" + p.get("contentId") + ":" + friend.trim())) {
					change(a, SMS_SHARE_INTEGRAL, "短信分享给" + friend.trim());
				}
			}
			return text(String.valueOf(a.integral));
		}
		// ------------------------------------------------ news and market
		case "/smallOne/newsList2.do": {
			List<Object> groups = new ArrayList<Object>();
			for (Object[][] group : NEWS) {
				List<Object> items = new ArrayList<Object>();
				// Index 0 of a group is its header {name, type}; items start at index 1.
				for (int i = 1; i < group.length; i++) {
					items.add(news(base, group[i], phone, a));
				}
				groups.add(obj("name", group[0][0], "type", group[0][1], "value", items));
			}
			return json(obj("resultCode", 1, "msg", "", "data", groups));
		}
		// Same items as newsList2.do, flattened across tabs.
		case "/smallOne/newsList.do": {
			List<Object> items = new ArrayList<Object>();
			for (Object[][] group : NEWS) {
				for (int i = 1; i < group.length; i++) {
					items.add(news(base, group[i], phone, a));
				}
			}
			return json(obj("resultCode", 1, "msg", items));
		}
		case "/smallOne/newsDetail.do": {
			int id = intValue(p, "id", 0);
			for (Object[][] group : NEWS) {
				for (int i = 1; i < group.length; i++) {
					// group[i][0] is an Integer and equals on the boxed id compares values; a
					// reader without an account gets the page but no reward.
					if (group[i][0].equals(id)) {
						if (a != null && a.rewards.add("news:" + id)) {
							change(a, (Integer) group[i][3], "阅读资讯");
						}
						return html((String) group[i][1], (String) group[i][2]);
					}
				}
			}
			return html("资讯", "资讯不存在。");
		}
		case "/smallOne/flowMarket.do": {
			List<Object> groups = new ArrayList<Object>();
			// sort numbers run on across tabs: 1 and 2 in the first, 3 in the second.
			int sort = 0;
			for (Object[][] group : MARKET) {
				List<Object> items = new ArrayList<Object>();
				for (int i = 1; i < group.length; i++) {
					Object[] m = group[i];
					items.add(obj("id", m[0], "code", m[1], "name", m[2], "describe", m[3], "bigSmall", m[4], "tariff", m[5],
							"flag", m[6], "type", m[7], "integral", m[8], "sort", ++sort, "img", base + "/img/market/" + m[0]
									+ ".png"));
				}
				groups.add(obj("name", group[0][0], "value", items));
			}
			return json(obj("resultCode", 1, "msg", groups));
		}
		case "/android/order.do": {
			// Billed to the phone bill by the operator: recorded, and it stays unpaid here.
			Map<String, Object> order = obj("phoneNum", phone, "pro.id", p.get("pro.id"), "pro.flag", p.get("pro.flag"),
					"paid", false, "time", System.currentTimeMillis());
			// The order map is only printed, not kept; no balance or traffic changes.
			System.out.println("[stub-server] package order recorded, unpaid: " + order);
			return text("订购请求已受理，完成支付后生效");
		}
		case "/externalInterface/trafficQuery.do":
			return trafficQuery(phone);
		// ------------------------------------------------ gifts
		case "/smallOne/androidGetGift.do": {
			// Groups gifts by tabName in GIFTS order; the linked map keeps tabs in the order first
			// met.
			Map<String, List<Object>> tabs = new LinkedHashMap<String, List<Object>>();
			for (Gift g : GIFTS) {
				if (!tabs.containsKey(g.tabName)) {
					tabs.put(g.tabName, new ArrayList<Object>());
				}
				Map<String, Object> item = obj("giftID", g.id, "giftImage", base + "/img/gift/" + g.id + ".png", "giftName",
						g.name, "integral", g.integral, "giftType", g.giftType, "tabType", g.tabType, "checkCodeType",
						g.checkCodeType);
				// toExchangeMsg appears only for gifts that set one.
				if (g.toExchangeMsg != null) {
					item.put("toExchangeMsg", g.toExchangeMsg);
				}
				tabs.get(g.tabName).add(item);
			}
			List<Object> groups = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> tab : tabs.entrySet()) {
				groups.add(obj("name", tab.getKey(), "value", tab.getValue()));
			}
			return json(obj("resultCode", 1, "msg", groups));
		}
		case "/android/androidGetGift.do": {
			// A bare JSON array filtered by tabType, with the price under giftIntegral rather than
			// integral.
			List<Object> list = new ArrayList<Object>();
			int tabType = intValue(p, "tabType", 0);
			for (Gift g : GIFTS) {
				if (g.tabType == tabType) {
					list.add(obj("giftID", g.id, "giftImage", base + "/img/gift/" + g.id + ".png", "giftName", g.name,
							"giftIntegral", g.integral, "giftType", g.giftType, "tabType", g.tabType, "checkCodeType",
							g.checkCodeType));
				}
			}
			return json(list);
		}
		case "/smallOne/getVerifyCode.do": {
			// A non-negative random hex token names the image; the answer is 4 digits zero-padded,
			// so 42 becomes 0042.
			String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
			String answer = String.format("%04d", random.nextInt(10000));
			captchaTokens.put(token, answer);
			// A newer captcha for the phone replaces the answer, so only the latest image can
			// pass.
			captchaByPhone.put(phone, answer);
			return json(obj("resultCode", 1, "data", base + "/captcha/" + token + ".png"));
		}
		case "/smallOne/exchange.do":
			return a == null ? notLoggedIn() : exchange(a, p);
		case "/smallOne/getGiftChange.do": {
			List<Object> list = new ArrayList<Object>();
			// Newest first; state(log) may move an activating gift to done as it is listed.
			for (int i = giftLogs.size() - 1; i >= 0; i--) {
				GiftLog log = giftLogs.get(i);
				if (log.owner.equals(phone)) {
					list.add(obj("giftID", log.gift.id, "giftImage", base + "/img/gift/" + log.gift.id + ".png", "giftName",
							log.gift.name, "giftType", log.gift.giftType, "giftlogID", log.id, "state", state(log),
							"tabType", log.gift.tabType, "tipMsg", log.gift.tipMsg, "pageUrl", log.gift.giftType == 5
									? "http://m.operator.example/MasterSP-Wap/act/yizhifu/yizhifu-explain.html" : ""));
				}
			}
			return json(obj("resultCode", 1, "msg", obj("list", list)));
		}
		case "/android/ToMsgGiftChange2.do":
		case "/android/VCBill2.do": {
			if (a == null) {
				return notLoggedIn();
			}
			// Both endpoints activate a usable (state 1) record: it turns 3, and state() reports 2
			// once GIFT_ACTIVATION_TIME has passed.
			GiftLog log = giftLog(intValue(p, "allPrizeLogId", 0), phone);
			if (log == null || state(log) != 1) {
				return json(obj("resultCode", 0, "msg", log == null ? "礼品不存在" : "该礼品已激活或已赠送"));
			}
			log.state = 3;
			log.activated = System.currentTimeMillis();
			// Flow gifts add their megabytes to the traffic query at once.
			if (log.gift.flowMB > 0) {
				traffic(phone).add(new Object[] { log.gift.name, log.gift.flowMB, 0 });
			}
			System.out.println("[stub-server] gift " + log.gift.name + " activated for " + phone);
			return json(obj("resultCode", 1, "msg", "激活指令已发出", "integral", a.integral, "data", obj("type",
					log.gift.giftType)));
		}
		case "/android/presentation2.do": {
			// No login check here, only that the record belongs to phone; flow packs (giftType 2)
			// cannot be given.
			GiftLog log = giftLog(intValue(p, "allPrizeLogId", 0), phone);
			String to = p.get("fenPhoneNum");
			if (log == null || state(log) != 1 || log.gift.giftType == 2) {
				return json(obj("resultCode", 0, "msg", "该礼品不能赠送"));
			}
			if (!isPhone(to) || to.equals(phone)) {
				return json(obj("resultCode", 0, "msg", "请输入正确的好友手机号码"));
			}
			// The giver's record closes as 2 and the friend gets a new usable record, whether or
			// not the friend has an account.
			log.state = 2;
			giftLogs.add(new GiftLog(++nextId, log.gift, to));
			return json(obj("resultCode", 1, "msg", "赠送成功"));
		}
		case "/smallOne/getWifi.do":
			return a == null ? notLoggedIn() : json(obj("resultCode", 1, "data", String.valueOf(a.wifiMinutes)));
		// ------------------------------------------------ messages and red bags
		case "/smallOne/sendRedBag.do":
			return a == null ? notLoggedIn() : sendRedBag(a, p);
		case "/smallOne/srollMsg.do": {
			if (a == null) {
				return notLoggedIn();
			}
			// Claims a red-bag message (extra type 2) addressed to the caller; state 1 marks it
			// claimed, so a second claim is refused.
			long id = longValue(p, "pushMsgId", 0);
			for (Msg m : messages) {
				if (m.id == id && m.receiver.equals(phone) && Integer.valueOf(2).equals(m.extra.get("type"))) {
					if (m.state == 1) {
						return json(obj("resultCode", 0, "msg", "红包已领取"));
					}
					m.state = 1;
					// redValue was stored as an Integer by sendRedBag.
					change(a, (Integer) m.extra.get("redValue"), "领取" + m.extra.get("phoneNum") + "的红包");
					return json(obj("resultCode", 1, "integral", a.integral));
				}
			}
			return json(obj("resultCode", 0, "msg", "红包不存在"));
		}
		case "/smallOne/myNewMsg.do": {
			// Messages strictly newer than dateLong, newest first; addMessage's rising clock means
			// no two share a dateLong.
			long after = longValue(p, "dateLong", 0);
			List<Object> list = new ArrayList<Object>();
			for (Msg m : myMessages(phone)) {
				if (m.date > after) {
					list.add(m.toJson());
				}
			}
			return json(obj("resultCode", 1, "msg", list));
		}
		case "/smallOne/myMsg.do": {
			// Messages strictly older than endDateLong, paged after filtering: page 2 of size 20
			// covers positions 20 to 39.
			long before = longValue(p, "endDateLong", Long.MAX_VALUE);
			int pageSize = Math.max(1, intValue(p, "pageSize", 20));
			int page = Math.max(1, intValue(p, "currentPage", 1));
			List<Msg> older = new ArrayList<Msg>();
			for (Msg m : myMessages(phone)) {
				if (m.date < before) {
					older.add(m);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (int i = (page - 1) * pageSize; i < older.size() && i < page * pageSize; i++) {
				list.add(older.get(i).toJson());
			}
			return json(obj("resultCode", 1, "msg", obj("currentPage", page, "pageSize", pageSize, "totalSize", older
					.size(), "list", list)));
		}
		// ------------------------------------------------ traffic red packets and codes
		case "/smallOne/index_getIndex.do": {
			int redNum = 0;
			for (Pkg k : pkgs.values()) {
				// Counts packets the holder can still act on, bought and unused (1), grabbed (5)
				// or received (17), from the stored state rather than state(k).
				if (phone != null && phone.equals(k.holder) && (k.state == 1 || k.state == 5 || k.state == 17)) {
					redNum++;
				}
			}
			return json(obj("resultCode", 1, "msg", "", "data", Arrays.asList(
					obj("id", 1, "name", "流量红包", "sort", 1, "state", 1, "msg", "", "redNum", redNum, "isNew", 1, "img", base
							+ "/img/park/1.png", "type", 2, "url", "TrafficRedPackageActivity"),
					obj("id", 2, "name", "流量赠送", "sort", 2, "state", 1, "msg", "", "redNum", 0, "isNew", 0, "img", base
							+ "/img/park/2.png", "type", 1, "url", base + "/act/park/flowGive.html"),
					obj("id", 3, "name", "流量银行", "sort", 3, "state", 1, "msg", "", "redNum", 0, "isNew", 0, "img", base
							+ "/img/park/3.png", "type", 3, "url", ""))));
		}
		case "/smallOne/productList.do": {
			List<Object> list = new ArrayList<Object>();
			for (Product pr : PRODUCTS) {
				List<Object> detail = new ArrayList<Object>();
				for (int[] sub : pr.subs) {
					detail.add(obj("size", sub[0], "count", sub[1]));
				}
				// bigSmall is the summed size, e.g. 300MB for FRB300.
				list.add(obj("id", pr.id, "code", pr.code, "name", pr.name, "describe", pr.describe, "bigSmall", pr.sizeMB
						+ "MB", "tariff", pr.tariff, "flag", 1, "type", 5, "integral", pr.integral, "sort", pr.id, "img", base
						+ "/img/product/" + pr.id + ".png", "mounthCount", 0, "subProduct", obj("detail", detail)));
			}
			return json(obj("resultCode", 1, "msg", "", "data", list));
		}
		case "/smallOne/myFrb.do": {
			List<Object> whole = new ArrayList<Object>();
			List<Object> sub = new ArrayList<Object>();
			for (Pkg k : pkgs.values()) {
				// Split by type into whole (5) and sub (6); state(k) applies expiry and the
				// fully-grabbed change before they are shown.
				if (phone != null && phone.equals(k.holder)) {
					(k.type == 5 ? whole : sub).add(pkgJson(base, k, state(k)));
				}
			}
			return json(obj("resultCode", 1, "msg", "", "data", Arrays.asList(obj("type", 5, "list", whole), obj("type",
					6, "list", sub))));
		}
		case "/smallOne/frbOrder.do": {
			if (a == null) {
				return notLoggedIn();
			}
			Product pr = product(intValue(p, "productId", 0));
			if (pr == null) {
				return json(obj("resultCode", 0, "msg", "产品不存在"));
			}
			// Unpaid by default, so the purchase fails until a test calls setPaid for this phone.
			if (!paid.contains(phone)) {
				System.out.println("[stub-server] red packet purchase by " + phone + " not paid");
				return json(obj("resultCode", 0, "msg", "支付未完成，请完成支付后再试"));
			}
			long now = System.currentTimeMillis();
			// A bought packet stays valid until 23:59:59 on the last day of the next month.
			Pkg k = new Pkg(++nextId, 5, phone, pr.name, pr.sizeMB, pr.tariff, pr.integral, now, endOfNextMonth(now));
			k.productId = pr.id;
			k.buyer = phone;
			pkgs.put(k.id, k);
			return json(obj("resultCode", 1, "msg", "购买成功", "data", pkgJson(base, k, k.state)));
		}
		case "/smallOne/frbUsePersonal.do":
		case "/smallOne/frbAct.do": {
			Pkg k = myPkg(p, phone);
			// frbUsePersonal.do works on whole packets (5), frbAct.do on sub packets (6).
			int type = api.equals("/smallOne/frbAct.do") ? 6 : 5;
			// Allowed: a bought, unexpired whole packet (1), a grabbed sub (5) or a received
			// packet (17).
			if (k == null || k.type != type || !(state(k) == 1 && type == 5 || state(k) == 5 || state(k) == 17)) {
				return json(obj("resultCode", 0, "msg", "该红包不能激活"));
			}
			// A bought packet used by its buyer becomes 2; a grabbed or received one becomes 6.
			k.state = k.state == 1 ? 2 : 6;
			k.actPhone = phone;
			k.actDate = System.currentTimeMillis();
			traffic(phone).add(new Object[] { k.name, k.sizeMB, 0 });
			return json(obj("resultCode", 1, "msg", "激活成功"));
		}
		case "/smallOne/frbPub.do": {
			Pkg k = myPkg(p, phone);
			// Only whole packets in state 1 or 3 that are not expired can be published; publishing
			// a state-3 packet again only returns the link.
			if (k == null || k.type != 5 || (k.state != 1 && k.state != 3) || state(k) == 10) {
				return json(obj("resultCode", 0, "msg", "该红包不能发布"));
			}
			if (k.state == 1) {
				Product pr = product(k.productId);
				k.state = 3;
				k.pubPhone = phone;
				k.pubDate = System.currentTimeMillis();
				// One sub packet per unit of each {size, count} pair: FRB300 makes two 100M and
				// two 50M subs.
				for (int[] detail : pr.subs) {
					for (int i = 0; i < detail[1]; i++) {
						// A sub's exchange value is its size over 5, so 100M gives 20 and 50M
						// gives 10; holder stays null until grabbed.
						Pkg s = new Pkg(++nextId, 6, null, detail[0] + "M红包", detail[0], "", detail[0] / 5, k.pubDate,
								k.valid);
						s.state = 4;
						s.parent = k.id;
						s.pubPhone = phone;
						s.pubDate = k.pubDate;
						pkgs.put(s.id, s);
						k.subs.add(s.id);
					}
				}
			}
			return json(obj("resultCode", 1, "msg", "发布成功", "data", base + "/smallOne/frbGrab.do?id=" + k.id));
		}
		case "/smallOne/frbSend.do": {
			Pkg k = myPkg(p, phone);
			String to = p.get("beSendPhoneNum");
			// Only a bought whole packet (1) or a grabbed sub (5) can be sent; a received one (17)
			// cannot be passed on.
			if (k == null || !(k.type == 5 && state(k) == 1 || k.type == 6 && state(k) == 5)) {
				return json(obj("resultCode", 0, "msg", "该红包不能赠送"));
			}
			if (!isPhone(to) || to.equals(phone)) {
				return json(obj("resultCode", 0, "msg", "请输入正确的好友手机号码"));
			}
			long now = System.currentTimeMillis();
			// The sender keeps the original as sent (7); the friend gets a copy in state 17 with
			// the same validity.
			k.state = 7;
			k.sendPhone = to;
			k.sendDate = now;
			Pkg r = new Pkg(++nextId, k.type, to, k.name, k.sizeMB, k.tariff, k.integral, now, k.valid);
			r.state = 17;
			r.productId = k.productId;
			r.pubPhone = phone;
			r.sendPhone = to;
			r.sendDate = now;
			pkgs.put(r.id, r);
			return json(obj("resultCode", 1, "msg", "赠送成功"));
		}
		case "/smallOne/frmExchange.do": {
			Pkg k = myPkg(p, phone);
			// Bought, grabbed or received packets can be traded for their integral value; the
			// packet becomes 8.
			if (a == null || k == null || !(state(k) == 1 || state(k) == 5 || state(k) == 17)) {
				return json(obj("resultCode", 0, "msg", "该红包不能兑换"));
			}
			k.state = 8;
			change(a, k.integral, "流量红包兑换飞币");
			return json(obj("resultCode", 1, "msg", "兑换成功，获得" + k.integral + "飞币"));
		}
		case "/smallOne/frbGrab.do": {
			Pkg k = pkgs.get(intValue(p, "id", 0));
			// Only published packets have subs, so only they get a page; the form posts id and
			// phoneNum to frbRob.do, which is token-free.
			if (k == null || k.subs.isEmpty()) {
				return html("流量红包", "红包不存在。");
			}
			return new Reply("text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>抢流量红包</title></head><body>"
					+ "<h3>" + escape(k.pubPhone) + "发了" + k.sizeMB + "M流量红包</h3><form action=\"frbRob.do\">"
					+ "<input type=\"hidden\" name=\"id\" value=\"" + k.id + "\"/>手机号码：<input name=\"phoneNum\"/>"
					+ "<input type=\"submit\" value=\"抢红包\"/></form></body></html>").getBytes(StandardCharsets.UTF_8));
		}
		case "/smallOne/frbRob.do":
			return grab(pkgs.get(intValue(p, "id", 0)), phone);
		case "/smallOne/codeActList.do": {
			List<Object> list = new ArrayList<Object>();
			for (TrafficCode code : codes.values()) {
				if (phone != null && phone.equals(code.user)) {
					list.add(obj("code", code.code, "size", code.size, "userDate", code.userDate));
				}
			}
			return json(obj("resultCode", 1, "msg", "", "data", list));
		}
		case "/smallOne/codeAct.do": {
			// Each code works once: a second try, from any phone, is refused as used.
			TrafficCode code = codes.get(value(p, "code"));
			if (a == null || code == null || code.user != null) {
				return json(obj("resultCode", 0, "msg", code == null ? "流量码无效" : "流量码已被使用"));
			}
			code.user = phone;
			code.userDate = System.currentTimeMillis();
			// The size text loses its MB suffix, so "200MB" adds 200 to the traffic query.
			traffic(phone).add(new Object[] { "流量码" + code.code, Integer.parseInt(code.size.replace("MB", "")), 0 });
			return json(obj("resultCode", 1, "msg", "激活成功"));
		}
		case "/smallOne/user_medal.do":
			return medals(base, phone);
		// ------------------------------------------------ ads
		case "/smallOne/getAdInfos.do": {
			List<Object> data = new ArrayList<Object>();
			// types is a comma list; non-numeric entries are skipped, and 1001 returns events
			// instead of ads.
			for (String t : value(p, "types").split(",")) {
				if (t.trim().matches("\\d+")) {
					int type = Integer.parseInt(t.trim());
					data.add(obj("type", type, "list", type == 1001 ? events(base) : ads(base, type)));
				}
			}
			return json(obj("resultCode", 1, "msg", "", "data", data));
		}
		case "/smallOne/getCallingAd.do":
			return json(obj("resultCode", 1, "msg", "", "data", obj("id", 1, "imgUrl", base + "/img/calling/1.png", "url", base
					+ "/act/calling/1.html", "state", 1)));
		case "/smallOne/getWelcomePage.do":
			return json(obj("resultCode", 1, "msg", "", "data", base + "/img/welcome/1.png"));
		case "/redbag/givetask/flowGiftPC.do":
			return html("流量赠送", "把流量送给好友。");
		default:
			// Unknown paths are logged and answered with resultCode -1, not an HTTP error.
			System.out.println("[stub-server] unknown call " + api);
			return json(obj("resultCode", -1, "msg", "未知接口"));
		}
	}

	// ---------------------------------------------------------------- endpoints

	private Reply getSmsCode(String phone) {
		// A malformed number gets resultCode -7 here, while login answers the same case with 0.
		if (!isPhone(phone)) {
			return json(obj("resultCode", -7, "msg", "请输入正确的手机号码"));
		}
		// Six digits, zero-padded (4521 becomes 004521); it replaces any earlier code for the
		// phone and restarts its ten minutes.
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, new Object[] { code, System.currentTimeMillis() });
		String sms = "【小壹】您的验证码是：" + code + "，10分钟内有效。";
		lastSms.put(phone, sms);
		// Also printed to stdout, where a manual run can read the code.
		System.out.println("[stub-server] SMS to " + phone + ": " + sms);
		return json(obj("resultCode", 1, "msg", "验证码已发送"));
	}

	private Reply login(String phone, String checkCode) {
		if (!isPhone(phone)) {
			return json(obj("resultCode", 0, "msg", "请输入正确的手机号码"));
		}
		if (checkCode == null) {
			return json(obj("resultCode", 0, "msg", "请输入验证码"));
		}
		// A wrong or missing code leaves the stored code in place, so the user may retry until it
		// is ten minutes old.
		Object[] sent = smsCodes.get(phone);
		if (sent == null || System.currentTimeMillis() - (Long) sent[1] > SMS_CODE_LIFE || !sent[0].equals(checkCode)) {
			return json(obj("resultCode", 0, "msg", "验证码错误或已过期"));
		}
		// Removed only on success, so each code logs in once.
		smsCodes.remove(phone);
		// First login creates the account with START_INTEGRAL and a welcome message.
		Account a = account(phone);
		return json(obj("resultCode", 1, "msg", "登录成功", "phoneNum", phone, "integral", a.integral, "giftNum",
				giftNum(phone)));
	}

	private Reply integralQuery(Account a, Map<String, String> p) throws ParseException {
		SimpleDateFormat shortFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat longFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Dates parse as yyyy-MM-dd at local midnight; a missing bound leaves that side open.
		long start = p.get("startDate") == null ? 0 : shortFormat.parse(p.get("startDate")).getTime();
		// DAY is added so endDate includes its whole day; start is inclusive, end exclusive.
		long end = p.get("endDate") == null ? Long.MAX_VALUE : shortFormat.parse(p.get("endDate")).getTime() + DAY;
		List<Object[]> rows = new ArrayList<Object[]>();
		// Walks the ledger backwards, newest first.
		for (int i = a.ledger.size() - 1; i >= 0; i--) {
			Object[] row = a.ledger.get(i);
			if ((Long) row[3] >= start && (Long) row[3] < end) {
				rows.add(row);
			}
		}
		int pageSize = Math.max(1, intValue(p, "pageSize", 100));
		int page = Math.max(1, intValue(p, "currentPage", 1));
		List<Object> list = new ArrayList<Object>();
		for (int i = (page - 1) * pageSize; i < rows.size() && i < page * pageSize; i++) {
			Object[] row = rows.get(i);
			// type is 1 for a gain and 0 for a spend.
			list.add(obj("id", row[0], "result", row[1], "addIntegral", row[2], "time", longFormat.format(new Date(
					(Long) row[3])), "type", (Integer) row[2] > 0 ? 1 : 0));
		}
		// totalPage rounds up: 101 rows at 100 per page give 2.
		return json(obj("resultCode", 1, "msg", obj("currentPage", page, "pageSize", pageSize, "totalSize", rows.size(),
				"totalPage", (rows.size() + pageSize - 1) / pageSize, "list", list)));
	}

	private Reply exchange(Account a, Map<String, String> p) {
		Gift g = null;
		for (Gift gift : GIFTS) {
			// Compared as text with allPrize.id, so a missing id matches no gift.
			if (String.valueOf(gift.id).equals(p.get("allPrize.id"))) {
				g = gift;
			}
		}
		if (g == null) {
			return json(obj("resultCode", 0, "msg", "礼品不存在"));
		}
		if (g.checkCodeType == 1) {
			// one answer per captcha: a wrong answer needs a new image
			String answer = captchaByPhone.remove(a.phone);
			// The answer was removed before comparing, so even a correct answer is used up if the
			// balance then falls short; case and surrounding spaces are ignored.
			if (answer == null || !answer.equalsIgnoreCase(value(p, "verifyAnswer").trim())) {
				return json(obj("resultCode", 0, "msg", "验证码错误"));
			}
		}
		if (a.integral < g.integral) {
			return json(obj("resultCode", 0, "msg", "飞币不足"));
		}
		change(a, -g.integral, "兑换" + g.name);
		// WiFi gifts add minutes to the account and create no gift log; times reports the new
		// total.
		if (g.giftType == 7) {
			a.wifiMinutes += g.wifiMinutes;
			return json(obj("resultCode", 1, "msg", "", "integral", a.integral, "data", obj("type", 7, "times", String
					.valueOf(a.wifiMinutes))));
		}
		// Other gifts get a usable (state 1) record, listed by getGiftChange.do and counted by
		// giftNum.
		giftLogs.add(new GiftLog(++nextId, g, a.phone));
		return json(obj("resultCode", 1, "msg", "", "integral", a.integral, "data", obj("type", g.giftType, "times", "")));
	}

	private Reply sendRedBag(Account a, Map<String, String> p) {
		List<String> receivers = new ArrayList<String>();
		// Malformed numbers are dropped silently; if none remain the request fails.
		for (String number : value(p, "receiverPhone").split(",")) {
			if (isPhone(number.trim())) {
				receivers.add(number.trim());
			}
		}
		int redValue = intValue(p, "redValue", 0);
		if (receivers.isEmpty() || redValue <= 0) {
			return json(obj("resultCode", 0, "msg", receivers.isEmpty() ? "请选择好友" : "红包金额不正确"));
		}
		// The whole cost is checked and taken at once: 3 friends at 10 each need and take 30.
		if (a.integral < redValue * receivers.size()) {
			return json(obj("resultCode", 0, "msg", "飞币不足"));
		}
		change(a, -redValue * receivers.size(), "发送飞币红包");
		for (String receiver : receivers) {
			// Each friend gets a type-2 message, claimable through srollMsg.do, whether or not
			// that friend has an account.
			addMessage(receiver, "飞币红包", a.phone + "给您发了" + redValue + "飞币的红包，快去领取吧！", obj("type", 2, "redValue",
					redValue, "phoneNum", a.phone, "openType", 0));
		}
		return json(obj("resultCode", 1, "msg", "发送成功", "integral", a.integral));
	}

	private Reply trafficQuery(String phone) {
		if (!isPhone(phone)) {
			return json(obj("resultCode", 0, "resultMessage", "号码不正确"));
		}
		double total = 0;
		double used = 0;
		List<Object> data = new ArrayList<Object>();
		// traffic(phone) creates the default plan on first call; totals are doubles, so 1124 MB is
		// written as 1124.0.
		for (Object[] offer : traffic(phone)) {
			total += ((Number) offer[1]).doubleValue();
			used += ((Number) offer[2]).doubleValue();
			data.add(obj("offerName", offer[0], "total", offer[1], "already", offer[2]));
		}
		return json(obj("resultCode", 1, "resultMessage", "查询成功", "totalFlow", total, "useFlow", used, "paymentMode", 1,
				"data", data));
	}

	private Reply grab(Pkg k, String phone) {
		if (k == null || k.subs.isEmpty()) {
			return html("流量红包", "红包不存在。");
		}
		if (!isPhone(phone)) {
			return html("流量红包", "请输入正确的手机号码。");
		}
		Pkg free = null;
		// A phone grabs at most one sub per packet; it gets the first unheld sub in publication
		// order.
		for (int id : k.subs) {
			Pkg s = pkgs.get(id);
			if (phone.equals(s.holder)) {
				return html("流量红包", "您已经抢过这个红包了。");
			}
			if (s.holder == null && free == null) {
				free = s;
			}
		}
		long now = System.currentTimeMillis();
		// When all subs are taken, a zero-size state-4 packet is still recorded for the phone.
		if (free == null) {
			// 没抢到: kept so the grabbed tab shows it
			Pkg missed = new Pkg(++nextId, 6, phone, k.name, 0, "", 0, now, k.valid);
			missed.state = 4;
			missed.pubPhone = k.pubPhone;
			missed.pubDate = k.pubDate;
			pkgs.put(missed.id, missed);
			return html("流量红包", "手慢了，红包已被抢光。");
		}
		free.holder = phone;
		free.robPhone = phone;
		free.robDate = now;
		// The grabber now holds it in state 5, ready for frbAct.do, frbSend.do or frmExchange.do.
		free.state = 5;
		return html("流量红包", "恭喜您抢到" + free.sizeMB + "M流量红包，请在客户端激活使用。");
	}

	private Reply medals(String base, String phone) {
		boolean bought = false;
		boolean half = false;
		boolean all = false;
		for (Pkg k : pkgs.values()) {
			if (phone != null && phone.equals(k.buyer)) {
				bought = true;
				int grabbed = grabbed(k);
				// Half needs at least half grabbed: 2 of 4 qualifies, 1 of 3 does not; a packet
				// never published has no subs and counts for neither.
				half |= !k.subs.isEmpty() && grabbed * 2 >= k.subs.size();
				all |= !k.subs.isEmpty() && grabbed == k.subs.size();
			}
		}
		// type is 1 when attained, else 2 for the buying medal and 3 for the other two.
		return json(obj("resultCode", 1, "msg", "", "data", Arrays.asList(
				medal(base, 1, "真土豪", bought, bought ? 1 : 2, "购买流量红包即可获得"),
				medal(base, 2, "半程冠军", half, half ? 1 : 3, "发布的红包被抢一半即可获得"),
				medal(base, 3, "抢光光", all, all ? 1 : 3, "发布的红包被抢光即可获得"))));
	}

	private Map<String, Object> medal(String base, int id, String name, boolean attained, int type, String hint) {
		return obj("medalName", name, "type", type, "isAttain", attained, "title", "我获得了" + name + "勋章", "shareMsg",
				attained ? "我在小壹获得了" + name + "勋章！" : hint, "shareUrl", base + "/act/medal/" + id + ".html", "pageImg",
				base + "/img/medal/" + id + ".png");
	}

	private List<Object> ads(String base, int type) {
		// Ids follow from the type: type 11 gives 111, 112 and 113.
		int id = type * 10;
		return Arrays.<Object>asList(
				obj("id", id + 1, "name", "精品应用推荐", "sort", 1, "actionType", 1, "description", "下载应用送飞币", "action",
						"101", "fragment", "", "detail", "", "type", type, "imgUrl", base + "/img/ad/" + (id + 1) + ".png",
						"toUrl", ""),
				obj("id", id + 2, "name", "流量红包", "sort", 2, "actionType", 3, "description", "买流量红包，和好友一起抢",
						"action", "TrafficRedPackageActivity", "fragment", "TrafficProductListFragment", "detail", "", "type",
						type, "imgUrl", base + "/img/ad/" + (id + 2) + ".png", "toUrl", "TrafficRedPackageActivity"),
				obj("id", id + 3, "name", "活动介绍", "sort", 3, "actionType", 2, "description", "本期活动", "action", "",
						"fragment", "", "detail", "", "type", type, "imgUrl", base + "/img/ad/" + (id + 3) + ".png", "toUrl",
						base + "/act/ad/" + (id + 3) + ".html"));
	}

	/** type 1001: one live event and one that ended (detail is the last day, yyyy-MM-dd). */
	private List<Object> events(String base) {
		// The live event ends 30 days from now and the ended one 30 days ago, so a client
		// comparing detail with today sees one of each.
		long now = System.currentTimeMillis();
		return Arrays.<Object>asList(
				obj("id", 10011, "name", "签到送飞币", "sort", 1, "actionType", 2, "description", "每天签到领飞币", "action", "",
						"fragment", "", "detail", day(now + 30 * DAY), "type", 1001, "imgUrl", base + "/img/event/10011.png",
						"toUrl", base + "/act/event/10011.html"),
				obj("id", 10012, "name", "新春抢红包", "sort", 2, "actionType", 2, "description", "已结束", "action", "",
						"fragment", "", "detail", day(now - 30 * DAY), "type", 1001, "imgUrl", base + "/img/event/10012.png",
						"toUrl", base + "/act/event/10012.html"));
	}

	private Reply weather(Map<String, String> p) {
		String city = value(p, "location");
		String[] kinds = { "晴", "多云", "阴", "小雨" };
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so the high is 30 in July, 12 in January and 15 in
		// December; the low is 8 below.
		int high = 30 - Math.abs(now.get(Calendar.MONTH) - 6) * 3;
		// The condition rotates through the four kinds by day of year.
		return json(obj("error", 0, "status", "success", "date", day(now.getTimeInMillis()), "results", Arrays.asList(obj(
				"currentCity", city, "weather_data", Arrays.asList(obj("date", day(now.getTimeInMillis()), "weather",
						kinds[now.get(Calendar.DAY_OF_YEAR) % kinds.length], "temperature", high + " ~ " + (high - 8)
								+ "℃"))))));
	}

	private Reply page(String api) {
		switch (api) {
		case "/act/yizhifu/yizhifu-explain.html":
			return html("优惠券使用说明", "在翼支付客户端付款时输入优惠券即可抵用。");
		case "/act/frb/explain.html":
			return html("流量红包说明", "流量红包可自己激活使用、发布给好友抢、赠送给好友或兑换成飞币。");
		case "/act/redBag/help.html":
			return html("流量红包帮助", "购买后在“我的红包”中管理您的流量红包。");
		case "/act/newhelp/index.html":
			return html("使用帮助", "登录后即可签到、下载应用和兑换礼品赚取飞币。");
		// Any other .html path gets a generic page naming the path.
		default:
			return html("小壹", "活动页面：" + api);
		}
	}

	private Reply image(String api) {
		// /img/<kind>/<name>.png; the colour tells the kind, the digits of the name are drawn
		String[] parts = api.split("/");
		// "/img/gift/11.png" splits into "", "img", "gift", "11.png": kind gift, digits 11.
		String kind = parts.length > 2 ? parts[2] : "";
		String name = parts.length > 3 ? parts[3] : "";
		// Screenshot names from appDetail.do take the shot look whatever their folder.
		if (name.startsWith("shot")) {
			kind = "shot";
		}
		// Unknown kinds get a 120x120 default look.
		int[] look = IMAGE_LOOKS.containsKey(kind) ? IMAGE_LOOKS.get(kind) : new int[] { 0x888888, 120, 120 };
		// Medal images get black digits, all others white.
		int ink = kind.equals("medal") ? 0x000000 : 0xFFFFFF;
		return new Reply("image/png", Png.make(look[1], look[2], look[0], ink, name.replaceAll("\\.png$", "")));
	}

	/** kind -> {colour, width, height} */
	private static final Map<String, int[]> IMAGE_LOOKS = new HashMap<String, int[]>();
	static {
		// Filled once when the class loads; image() only reads it.
		IMAGE_LOOKS.put("app", new int[] { 0x3A7BD5, 120, 120 });
		IMAGE_LOOKS.put("game", new int[] { 0x8E44AD, 120, 120 });
		IMAGE_LOOKS.put("shot", new int[] { 0x7F8C8D, 180, 320 });
		IMAGE_LOOKS.put("gift", new int[] { 0xE67E22, 120, 120 });
		IMAGE_LOOKS.put("news", new int[] { 0x27AE60, 120, 90 });
		IMAGE_LOOKS.put("market", new int[] { 0x16A085, 120, 120 });
		IMAGE_LOOKS.put("park", new int[] { 0x34495E, 120, 120 });
		IMAGE_LOOKS.put("medal", new int[] { 0xF1C40F, 120, 120 });
		IMAGE_LOOKS.put("product", new int[] { 0xE74C3C, 120, 120 });
		IMAGE_LOOKS.put("ad", new int[] { 0xC0392B, 480, 200 });
		IMAGE_LOOKS.put("event", new int[] { 0xD35400, 480, 200 });
		IMAGE_LOOKS.put("calling", new int[] { 0x2C3E50, 360, 480 });
		IMAGE_LOOKS.put("welcome", new int[] { 0x2980B9, 360, 640 });
	}

	private Reply apk(String api) {
		// The id is the path's digits, so "/apk/101.apk" gives 101; a path without digits parses
		// as 0, which matches no app.
		App app = app(Integer.parseInt("0" + api.replaceAll("[^0-9]", "")));
		if (app == null) {
			return html("下载", "文件不存在。");
		}
		// The body is apkSize bytes, zero except for a leading package name and version label: app
		// 101 gives 41313 bytes.
		byte[] bytes = new byte[apkSize(app.id)];
		byte[] label = (app.packageName + " " + app.versionName).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(label, 0, bytes, 0, label.length);
		return new Reply("application/vnd.android.package-archive", bytes);
	}

	private boolean tokenOk(Map<String, String> p) {
		if (interfaceKey == null) {
			return true;
		}
		String token = p.get("accessToken");
		// accessToken must be the MD5 hex of interfaceKey followed by timeCode, in either letter
		// case; a missing timeCode is appended as the text null.
		return token != null && md5(interfaceKey + p.get("timeCode")).equalsIgnoreCase(token);
	}

	/** A bad accessToken, answered in the form each endpoint's caller parses. */
	private Reply badToken(String api, Map<String, String> p) {
		Account a = p.get("phoneNum") == null ? null : accounts.get(p.get("phoneNum"));
		switch (api) {
		case "/android/androidGetIntegal.do":
		case "/android/smsesShare.do":
		case "/android/appShare.do":
			// These callers read a bare balance, so the failure returns the current balance, or 0,
			// rather than an error.
			return text(a == null ? "0" : String.valueOf(a.integral));
		case "/android/daySign2.do":
		case "/android/go.do":
		case "/android/order.do":
			return text("accessToken校验失败");
		case "/android/wapPhoneNum.do":
			return text("");
		default:
			return json(obj("resultCode", -1, "msg", "accessToken校验失败"));
		}
	}

	// ---------------------------------------------------------------- state helpers

	/** The account of phone, created with the starting balance on first use. */
	private Account account(String phone) {
		Account a = accounts.get(phone);
		if (a == null) {
			a = new Account(phone);
			accounts.put(phone, a);
			// The starting grant goes through change, so it is the account's first ledger row.
			change(a, START_INTEGRAL, "新用户赠送");
			addMessage(phone, "欢迎使用小壹", "签到、下载应用、阅读资讯都能赚飞币，飞币可兑换礼品。", obj("type", 1, "openType", 0));
		}
		return a;
	}

	private void change(Account a, int delta, String text) {
		// No floor check here: callers refuse spends that would go negative before calling.
		a.integral += delta;
		// Ledger row {id, text, delta, time}, as integralQuery reads it.
		a.ledger.add(new Object[] { ++nextId, text, delta, System.currentTimeMillis() });
	}

	private void addMessage(String receiver, String title, String content, Map<String, Object> extra) {
		// Two messages within one millisecond get t and t + 1, so every date is unique and the
		// dateLong cursors neither skip nor repeat one.
		msgClock = Math.max(msgClock + 1, System.currentTimeMillis());
		messages.add(new Msg(++nextId, receiver, title, content, msgClock, extra));
	}

	/** phone's messages, newest first */
	private List<Msg> myMessages(String phone) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : messages) {
			if (m.receiver.equals(phone)) {
				list.add(m);
			}
		}
		// messages is in creation order, so reversing gives newest first.
		Collections.reverse(list);
		return list;
	}

	private List<Object[]> traffic(String phone) {
		List<Object[]> offers = traffic.get(phone);
		if (offers == null) {
			offers = new ArrayList<Object[]>();
			// Default plan: 1024 MB, with used between 100 and 599 MB fixed by the phone's hash;
			// phone must not be null.
			offers.add(new Object[] { "套餐内流量", 1024, 100 + Math.abs(phone.hashCode() % 500) });
			traffic.put(phone, offers);
		}
		return offers;
	}

	private int giftNum(String phone) {
		int n = 0;
		for (GiftLog log : giftLogs) {
			// Counts usable (state 1) records; state(log) may close activating ones as it goes.
			if (log.owner.equals(phone) && state(log) == 1) {
				n++;
			}
		}
		return n;
	}

	private GiftLog giftLog(int id, String phone) {
		for (GiftLog log : giftLogs) {
			if (log.id == id && log.owner.equals(phone)) {
				return log;
			}
		}
		return null;
	}

	private int state(GiftLog log) {
		// Activation completes lazily: the first read more than GIFT_ACTIVATION_TIME after
		// activation moves 3 to 2 for good.
		if (log.state == 3 && System.currentTimeMillis() - log.activated > GIFT_ACTIVATION_TIME) {
			log.state = 2;
		}
		return log.state;
	}

	/** The state as the holder sees it now: a bought one expires (10), a fully grabbed one is 9. */
	private int state(Pkg k) {
		// Only an unpublished bought packet expires; published or received ones keep their state
		// past valid.
		if (k.state == 1 && System.currentTimeMillis() > k.valid) {
			k.state = 10;
		}
		// A published packet whose subs are all held becomes 9.
		if (k.state == 3 && grabbed(k) == k.subs.size()) {
			k.state = 9;
		}
		return k.state;
	}

	private int grabbed(Pkg k) {
		int n = 0;
		for (int id : k.subs) {
			// Missed-grab records are not in subs, so they do not count.
			if (pkgs.get(id).holder != null) {
				n++;
			}
		}
		return n;
	}

	private Pkg myPkg(Map<String, String> p, String phone) {
		Pkg k = pkgs.get(intValue(p, "id", 0));
		// Only the current holder can act on a packet; anyone else gets null, which callers report
		// as not allowed.
		return k != null && phone != null && phone.equals(k.holder) ? k : null;
	}

	private Map<String, Object> pkgJson(String base, Pkg k, int state) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		// productImg uses the product id for whole packets and the size for subs, e.g.
		// /img/product/2.png and /img/product/100.png; unset dates come out empty.
		Map<String, Object> json = obj("id", k.id, "type", k.type, "state", state, "actState", 0, "productImg", base
				+ "/img/product/" + (k.type == 5 ? k.productId : k.sizeMB) + ".png", "productName", k.name, "productTariff",
				k.tariff, "productSize", k.sizeMB + "MB", "exchangeIntegral", k.integral, "pubPhoneNum", value(k.pubPhone),
				"robPhoneNum", value(k.robPhone), "actPhoneNum", value(k.actPhone), "beSendPhoneNum", value(k.sendPhone),
				"createDateStr", date(f,
						k.created), "pubDateStr", date(f, k.pubDate), "robDateStr", date(f, k.robDate), "actDateStr", date(f,
						k.actDate), "sendDateStr", date(f, k.sendDate), "validDateStr", date(f, k.valid));
		// Only published whole packets have subs, nested with the states their publisher sees.
		if (!k.subs.isEmpty()) {
			List<Object> subList = new ArrayList<Object>();
			for (int id : k.subs) {
				Pkg s = pkgs.get(id);
				// the publisher sees an ungrabbed one as 4 and a grabbed, unused one as 15
				subList.add(pkgJson(base, s, s.holder == null ? 4 : s.state == 5 ? 15 : s.state));
			}
			json.put("subList", subList);
		}
		return json;
	}

	private Map<String, Object> news(String base, Object[] item, String phone, Account a) {
		// The link carries phoneNum because newsDetail.do needs no token and takes the reader from
		// it; isOnClick turns true once that news has paid its reward.
		return obj("id", item[0], "url", base + "/smallOne/newsDetail.do?id=" + item[0] + "&phoneNum=" + phone, "title",
				item[1], "content", item[2], "img", base + "/img/news/" + item[0] + ".png", "type", 1, "integral", item[3],
				"isOnClick", a != null && a.rewards.contains("news:" + item[0]));
	}

	private Reply notLoggedIn() {
		return json(obj("resultCode", 0, "msg", "请先登录"));
	}

	private static App app(int id) {
		for (App app : APPS) {
			if (app.id == id) {
				return app;
			}
		}
		return null;
	}

	private static Product product(int id) {
		for (Product pr : PRODUCTS) {
			if (pr.id == id) {
				return pr;
			}
		}
		return null;
	}

	private int count(App app) {
		Integer n = downloadCounts.get(app.id);
		// The starting count is 1000 plus the id, so app 101 shows 1101 until downloaded.
		return n == null ? 1000 + app.id : n;
	}

	private static String appImg(String base, App app) {
		return base + "/img/" + (app.type == 7 ? "game" : "app") + "/" + app.id + ".png";
	}

	private static int apkSize(int id) {
		// 40000 plus 13 per id: app 101 is 41313 bytes, which sizeText shows as 40.3KB.
		return 40000 + id * 13;
	}

	private static String sizeText(App app) {
		return String.format("%.1fKB", apkSize(app.id) / 1024.0);
	}

	private static long endOfNextMonth(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// From any day of a month the result is the last day of the following month at
		// 23:59:59.000.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String day(long time) {
		// Uses the local time zone; serves as the sign-in key and the event end day.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static String date(SimpleDateFormat f, long time) {
		return time == 0 ? "" : f.format(new Date(time));
	}

	private static boolean isPhone(String phone) {
		// Eleven digits starting with 1; null is rejected.
		return phone != null && phone.matches("1\\d{10}");
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				// Lowercase hex, two digits per byte.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------------------------------------------------------- parameters and replies

	/** Query and form body merged; the first value of a name wins, as servlet getParameter. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		// The query is parsed before the body, so a name in both takes the query's value.
		parse(p, exchange.getRequestURI().getRawQuery());
		// The body is read whole, whatever the method or content type.
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (body.length > 0) {
			parse(p, new String(body, StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void parse(Map<String, String> p, String query) {
		if (query == null) {
			return;
		}
		// Text with chars above 0x7F but none above 0xFF is raw UTF-8 read one byte per char;
		// re-encoding as ISO-8859-1 recovers the bytes, which are then decoded as UTF-8.
		if (!query.matches("[\\x00-\\x7f]*") && query.matches("[\\x00-\\xff]*")) {
			// raw UTF-8 bytes in the request line arrive one char a byte
			query = new String(query.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			// A pair without = gets an empty value; URLDecoder also turns + into a space.
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
			String val = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
			if (!p.containsKey(key)) {
				p.put(key, val);
			}
		}
	}

	private static String value(Map<String, String> p, String key) {
		return value(p.get(key));
	}

	/** "" for null: the app's optString reads a JSON null as the text "null" */
	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static int intValue(Map<String, String> p, String key, int def) {
		try {
			// Missing, blank or non-numeric values, including the NullPointerException from a
			// missing key, fall back to def.
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static long longValue(Map<String, String> p, String key, long def) {
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static Reply json(Object value) {
		return new Reply("application/json;charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply text(String text) {
		return new Reply("text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		return new Reply("text/html;charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head><body><h3>" + escape(title) + "</h3><p>" + escape(body) + "</p></body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void send(HttpExchange exchange, Reply reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		// For HEAD the length header is set by hand, since a -1 length tells the server no body
		// follows.
		boolean head = exchange.getRequestMethod().equalsIgnoreCase("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
		}
		// Status is 200 for every reply, errors included; an empty body is also sent as length -1.
		exchange.sendResponseHeaders(200, head || reply.body.length == 0 ? -1 : reply.body.length);
		if (!head && reply.body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		}
	}

	// ---------------------------------------------------------------- records

	private static class Reply {
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static class Account {
		final String phone;
		/**
		 * The balance; only change() alters it.
		 */
		int integral;
		/**
		 * WiFi minutes bought through giftType-7 gifts, reported by getWifi.do.
		 */
		int wifiMinutes;
		/** {id, text, delta, time} */
		final List<Object[]> ledger = new ArrayList<Object[]>();
		/**
		 * Sorted yyyy-MM-dd strings; its size is the count of days signed.
		 */
		final Set<String> signDays = new TreeSet<String>();
		/** rewards already given once: download:<app>, share:<app>, sms:<content>:<friend>, news:<id> */
		final Set<String> rewards = new HashSet<String>();

		Account(String phone) {
			this.phone = phone;
		}
	}

	private static class App {
		/**
		 * type is 5 for an app or 7 for a game; top and versionCode are passed to the client as
		 * given.
		 */
		final int id, type, top, integral, versionCode;
		final String name, desc, packageName, versionName, inClass;

		App(int id, String name, int type, int top, int integral, String desc, String packageName, int versionCode,
				String versionName, String inClass) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.top = top;
			this.integral = integral;
			this.desc = desc;
			this.packageName = packageName;
			this.versionCode = versionCode;
			this.versionName = versionName;
			this.inClass = inClass;
		}
	}

	private static class Gift {
		final int id, integral, giftType, tabType, checkCodeType, wifiMinutes, flowMB;
		final String name, tabName, tipMsg, toExchangeMsg;

		Gift(int id, String name, int integral, int giftType, int tabType, String tabName, int checkCodeType,
				int wifiMinutes, int flowMB, String tipMsg, String toExchangeMsg) {
			this.id = id;
			this.name = name;
			this.integral = integral;
			this.giftType = giftType;
			this.tabType = tabType;
			this.tabName = tabName;
			this.checkCodeType = checkCodeType;
			this.wifiMinutes = wifiMinutes;
			this.flowMB = flowMB;
			this.tipMsg = tipMsg;
			this.toExchangeMsg = toExchangeMsg;
		}
	}

	private static class GiftLog {
		final int id;
		final Gift gift;
		final String owner;
		/** 1 usable, 2 done or given away, 3 activating */
		int state = 1;
		/**
		 * Time of activation, read by state() to finish it.
		 */
		long activated;

		GiftLog(int id, Gift gift, String owner) {
			this.id = id;
			this.gift = gift;
			this.owner = owner;
		}
	}

	private static class Msg {
		final long id;
		final String receiver, title, content;
		final long date;
		final Map<String, Object> extra;
		/**
		 * 0 until a red-bag message is claimed, then 1.
		 */
		int state;

		Msg(long id, String receiver, String title, String content, long date, Map<String, Object> extra) {
			this.id = id;
			this.receiver = receiver;
			this.title = title;
			this.content = content;
			this.date = date;
			this.extra = extra;
		}

		/**
		 * These field names are the ones myMsg.do and myNewMsg.do return.
		 */
		Map<String, Object> toJson() {
			return obj("pushMsgId", id, "title", title, "content", content, "alert", title, "state", state, "dateLong",
					date, "extra", extra);
		}
	}

	private static class Product {
		final int id, integral, sizeMB;
		final String code, name, describe, tariff;
		/** {size in MB, count} */
		final int[][] subs;

		Product(int id, String code, String name, String describe, String tariff, int integral, int[][] subs) {
			this.id = id;
			this.code = code;
			this.name = name;
			this.describe = describe;
			this.tariff = tariff;
			this.integral = integral;
			this.subs = subs;
			// sizeMB is derived from subs: FRB100 is 50x2 = 100.
			int size = 0;
			for (int[] sub : subs) {
				size += sub[0] * sub[1];
			}
			this.sizeMB = size;
		}
	}

	/** A traffic red packet: type 5 whole, 6 sub; holder is who sees it in myFrb. */
	private static class Pkg {
		final int id, type, sizeMB, integral;
		final String name, tariff;
		final long created, valid;
		/**
		 * holder owns it now; the other phones record who published, grabbed, activated or
		 * received it.
		 */
		String holder, buyer, pubPhone, robPhone, actPhone, sendPhone;
		/**
		 * State codes: 1 bought, 2 used by its buyer, 3 published, 4 not grabbed, 5 grabbed, 6
		 * activated, 7 sent away, 8 exchanged for integral, 9 all grabbed, 10 expired, 17
		 * received; 15 appears only in JSON.
		 */
		int state = 1, productId, parent;
		long pubDate, robDate, actDate, sendDate;
		/**
		 * Ids of sub packets in pkgs, filled when a whole packet is published.
		 */
		final List<Integer> subs = new ArrayList<Integer>();

		Pkg(int id, int type, String holder, String name, int sizeMB, String tariff, int integral, long created, long valid) {
			this.id = id;
			this.type = type;
			this.holder = holder;
			this.name = name;
			this.sizeMB = sizeMB;
			this.tariff = tariff;
			this.integral = integral;
			this.created = created;
			this.valid = valid;
		}
	}

	private static class TrafficCode {
		final String code, size;
		/**
		 * null until codeAct.do activates the code.
		 */
		String user;
		long userDate;

		TrafficCode(String code, String size) {
			this.code = code;
			this.size = size;
		}
	}
}
