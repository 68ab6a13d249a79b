package com.evdatra.cassiopeia.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The back end's state and one handler per api. Users, their cars, fuel records, scores,
 * coupons, joins, messages and complaints live in memory; catalogue data comes from seed.json.
 * Each answer has the shape the app's caller reads (see the caller's displayData).
 */
class Backend {

	/** One request: its fields, and the file of a multipart upload. */
	static class Call {
		JSONObject params;
		byte[] file;
		String fileName;
	}

	/** A refused request: a non-200 status and the msg the app shows. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refusal(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	interface Api {
		JSONObject answer(JSONObject p, Call call) throws JSONException;
	}

	static class User {
		int id, score;
		String telphone, password, userName, sex, birthday, icon, cardNo;
		List<Car> cars = new ArrayList<Car>();
		List<JSONObject> scores = new ArrayList<JSONObject>(); // newest first
		List<Integer> joined = new ArrayList<Integer>(); // activity ids, newest first
		List<JSONObject> myCoupons = new ArrayList<JSONObject>(); // newest first
		List<JSONObject> messages = new ArrayList<JSONObject>(); // newest first
		Set<Integer> read = new LinkedHashSet<Integer>();
		List<JSONObject> complaints = new ArrayList<JSONObject>();
	}

	static class Car {
		int id;
		String carType, carNo;
		List<JSONObject> fuels = new ArrayList<JSONObject>(); // oldest first
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private static final int PAGE_SIZE = 15;

	private final String base;
	private final JSONObject seed;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, Integer> deviceTokens = new HashMap<String, Integer>();
	private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
	private final List<JSONObject> scorecoupons;
	private int seq;

	Backend(String baseUrl, JSONObject seed) throws IOException {
		this.base = baseUrl;
		this.seed = seed;
		try {
			for (JSONObject pic : list(seed.getJSONArray("pictures")))
				pictures.put(pic.getString("name"), png(pic.getString("color"), pic.optInt("width", 160), pic.optInt("height", 120)));
			scorecoupons = list(seed.getJSONArray("scorecoupons"));
			for (JSONObject s : list(seed.getJSONArray("users")))
				seedUser(s);
		} catch (JSONException e) {
			throw new IOException("seed.json: " + e.getMessage(), e);
		}
		apis.put("api_get_version", this::version);
		apis.put("api_message_num", this::messageNum);
		apis.put("api_index_ads", this::ads);
		apis.put("api_index_tops", this::tops);
		apis.put("interface_user_devicetoken", this::deviceToken);
		apis.put("interface_user_login", this::login);
		apis.put("interface_user_regist", this::register);
		apis.put("api_user_reset_pwd", this::resetPassword);
		apis.put("api_user_update_pwd", this::updatePassword);
		apis.put("api_user_update", this::updateUser);
		apis.put("api_file_upload", this::upload);
		apis.put("api_car_list", this::carList);
		apis.put("api_car_save", this::carSave);
		apis.put("api_car_delete", this::carDelete);
		apis.put("api_fuel_list", this::fuelList);
		apis.put("api_fuel_save", this::fuelSave);
		apis.put("api_oilno_list", (p, c) -> ok().put("list", seed.getJSONArray("oilnos")));
		apis.put("api_gasstation_list", (p, c) -> places(seed.getJSONArray("gasstations"), p));
		apis.put("api_baidu_types", (p, c) -> places(seed.getJSONObject("places").optJSONArray(p.optString("typeName")), p));
		apis.put("api_telphone_all", (p, c) -> ok().put("list", seed.getJSONArray("telTypes")));
		apis.put("api_consult_list", this::consultList);
		apis.put("api_consult_detail", this::consultDetail);
		apis.put("api_add_comment", this::addComment);
		apis.put("api_share_score", this::shareScore);
		apis.put("api_activity_list", this::activityList);
		apis.put("api_activity_details", this::activityDetails);
		apis.put("api_join_activity", this::joinActivity);
		apis.put("api_mycoupon_list", this::myCouponList);
		apis.put("api_all_score_list", this::scoreList);
		apis.put("api_consume_score_list", this::consumeList);
		apis.put("api_scorecoupon_list", this::scorecouponList);
		apis.put("api_scorecoupon_convert", this::convert);
		apis.put("api_myscorecoupon_list", (p, c) -> page(user(p).myCoupons, p, "id", "couponName", "showstartTime", "showendTime", "state"));
		apis.put("api_myscorecoupon_detail", this::myScorecoupon);
		apis.put("api_msg_list", (p, c) -> page(user(p).messages, p, "id", "title", "content", "createTime"));
		apis.put("api_msg_details", this::messageDetails);
		apis.put("api_complaintype_list", (p, c) -> ok().put("list", seed.getJSONArray("complainTypes")));
		apis.put("api_customer_list", this::customer);
		apis.put("api_complain_save", this::complain);
	}

	boolean has(String api) {
		return apis.containsKey(api);
	}

	synchronized JSONObject call(String api, Call call) throws JSONException {
		try {
			return apis.get(api).answer(call.params, call);
		} catch (Refusal r) {
			return new JSONObject().put("status", r.status).put("msg", r.getMessage());
		}
	}

	synchronized byte[] picture(String name) {
		return pictures.get(name);
	}

	// ---- start and main screens

	private JSONObject version(JSONObject p, Call c) throws JSONException {
		JSONObject answer = ok();
		for (JSONObject v : list(seed.getJSONArray("versions"))) {
			if (v.getInt("osType") == p.optInt("os") && v.getInt("appType") == p.optInt("app"))
				answer.put("version", copy(v).put("downloadURL", base + v.getString("downloadURL")));
		}
		return answer;
	}

	private JSONObject messageNum(JSONObject p, Call c) throws JSONException {
		User u = optUser(p);
		return ok().put("num", u == null ? 0 : u.messages.size() - u.read.size());
	}

	private JSONObject ads(JSONObject p, Call c) throws JSONException {
		return ok().put("list", seed.getJSONArray("ads"));
	}

	/** The three newest articles and the three newest running activities. */
	private JSONObject tops(JSONObject p, Call c) throws JSONException {
		JSONArray consults = new JSONArray();
		for (JSONObject o : sorted(seed.getJSONArray("consults"), "showCreateTime")) {
			if (consults.length() < 3)
				consults.put(consult(o, false));
		}
		JSONArray activities = new JSONArray();
		for (JSONObject a : sorted(seed.getJSONArray("activities"), "showbeginTime")) {
			if (activities.length() < 3 && !timedOut(a))
				activities.put(activity(a, false));
		}
		return ok().put("consultlist", consults).put("activitylist", activities);
	}

	/** Keeps the push client id with the user it came from (0 for a visitor). */
	private JSONObject deviceToken(JSONObject p, Call c) throws JSONException {
		User u = optUser(p);
		deviceTokens.put(p.optString("devicetoken"), u == null ? 0 : u.id);
		return ok();
	}

	/** The user id a push client id was uploaded with (0 for a visitor), null when never uploaded. */
	synchronized Integer deviceTokenOwner(String deviceToken) {
		return deviceTokens.get(deviceToken);
	}

	// ---- account

	private JSONObject login(JSONObject p, Call c) throws JSONException {
		User u = byPhone(p.optString("telphone"));
		if (u == null)
			throw new Refusal(400, "该手机号尚未注册");
		if (!u.password.equals(p.optString("password")))
			throw new Refusal(400, "密码错误");
		String token = java.util.UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, u);
		return ok().put("token", token).put("obj", userJson(u, token));
	}

	private JSONObject register(JSONObject p, Call c) throws JSONException {
		String phone = p.optString("telphone");
		if (byPhone(phone) != null)
			throw new Refusal(400, "该手机号已注册");
		User u = newUser(phone, p.optString("pwd"), p.optString("loginName", phone));
		addScore(u, seed.getInt("registerScore"), "新会员注册赠送", now());
		return ok().put("msg", "注册成功");
	}

	private JSONObject resetPassword(JSONObject p, Call c) throws JSONException {
		User u = byPhone(p.optString("telphone"));
		if (u == null)
			throw new Refusal(400, "该手机号尚未注册");
		u.password = p.optString("pwd");
		return ok().put("msg", "密码重置成功");
	}

	private JSONObject updatePassword(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		if (!u.password.equals(p.optString("oldpwd")))
			throw new Refusal(400, "原密码错误");
		u.password = p.optString("newpwd");
		return ok().put("msg", "密码修改成功");
	}

	private JSONObject updateUser(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		if (p.has("userName"))
			u.userName = p.getString("userName");
		if (p.has("sex"))
			u.sex = p.getString("sex");
		if (p.has("birthday"))
			u.birthday = p.getString("birthday");
		return ok().put("msg", "保存成功");
	}

	/** Stores the uploaded photo under pic/ and makes it the user's icon. */
	private JSONObject upload(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		if (c.file == null)
			throw new Refusal(400, "没有收到文件");
		String name = c.fileName == null ? "" : c.fileName;
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
		name = "upload_" + u.id + "_" + (++seq) + ext;
		pictures.put(name, c.file);
		u.icon = base + "pic/" + name;
		return ok().put("path", u.icon).put("msg", "上传成功");
	}

	// ---- cars and fuel

	private JSONObject carList(JSONObject p, Call c) throws JSONException {
		JSONArray list = new JSONArray();
		for (Car car : user(p).cars)
			list.put(carJson(car));
		return ok().put("list", list);
	}

	/** Adds a car. */
	private JSONObject carSave(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		Car car = new Car();
		car.id = ++seq;
		u.cars.add(car);
		car.carType = p.optString("carType");
		car.carNo = p.optString("carNo");
		return ok().put("msg", "保存成功");
	}

	/** The app sends only the car's id. */
	private JSONObject carDelete(JSONObject p, Call c) throws JSONException {
		for (User u : users) {
			Car car = car(u, p.optInt("carId"));
			if (car != null) {
				u.cars.remove(car);
				return ok().put("msg", "删除成功");
			}
		}
		throw new Refusal(400, "车辆不存在");
	}

	/** A car's records, oldest first, with totals over all its records. */
	private JSONObject fuelList(JSONObject p, Call c) throws JSONException {
		Car car = car(user(p), p.optInt("carId"));
		if (car == null)
			throw new Refusal(400, "车辆不存在");
		double distance = 0, money = 0;
		for (JSONObject f : car.fuels) {
			distance += f.getDouble("courseNum");
			money += f.getDouble("fuelMonney");
		}
		JSONObject answer = page(car.fuels, p);
		answer.put("pages", answer.remove("totalPage"));
		return answer.put("totalDistance", round(distance)).put("totalMoney", round(money)).put("averageConsumption", consumption(car));
	}

	/** Adds a record, or edits the one named by id. */
	private JSONObject fuelSave(JSONObject p, Call c) throws JSONException {
		Car car = car(user(p), p.optInt("carId"));
		if (car == null)
			throw new Refusal(400, "车辆不存在");
		JSONObject fuel = null;
		for (JSONObject f : car.fuels) {
			if (f.getInt("id") == p.optInt("id"))
				fuel = f;
		}
		if (fuel == null) {
			fuel = new JSONObject().put("id", ++seq);
			car.fuels.add(fuel);
		}
		setFuel(fuel, p.getDouble("courseNum"), p.getDouble("fuelVolume"), p.getDouble("fuelPrice"), p.getDouble("fuelMonney"), p.getInt("oilId"));
		return ok().put("msg", "保存成功");
	}

	/** Places nearest first from lat and lng, with their distance in metres. */
	private JSONObject places(JSONArray places, JSONObject p) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject place : list(places == null ? new JSONArray() : places)) {
			if (p.has("lat") && p.has("lng"))
				place.put("distance", (double) Math.round(distance(p.getDouble("lat"), p.getDouble("lng"), place.getDouble("lat"), place.getDouble("lng"))));
			all.add(place);
		}
		all.sort(Comparator.comparingDouble(o -> o.optDouble("distance", 0)));
		return page(all, p);
	}

	// ---- information and activities

	private JSONObject consultList(JSONObject p, Call c) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject o : sorted(seed.getJSONArray("consults"), "showCreateTime")) {
			if (o.getInt("state") == p.optInt("state"))
				all.add(consult(o, false));
		}
		return page(all, p);
	}

	private JSONObject consultDetail(JSONObject p, Call c) throws JSONException {
		JSONObject o = byId(seed.getJSONArray("consults"), p.optInt("consultId"));
		if (o == null)
			throw new Refusal(400, "资讯不存在");
		return ok().put("obj", consult(o, true));
	}

	/** type 1 an article, 2 an activity. */
	private JSONObject addComment(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		String key = p.optInt("type") + ":" + p.optInt("typeId");
		String content = p.optString("content").trim();
		List<JSONObject> list = comments(key);
		list.add(0, new JSONObject().put("content", content).put("showcreateTime", now()).put("userName", u.userName).put("icon", u.icon));
		return ok().put("msg", "评论成功").put("num", list.size());
	}

	private JSONObject shareScore(JSONObject p, Call c) throws JSONException {
		int points = seed.getInt("shareScore");
		addScore(user(p), points, "分享获得积分", now());
		return ok().put("msg", "分享成功，获得" + points + "积分");
	}

	private JSONObject activityList(JSONObject p, Call c) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject a : sorted(seed.getJSONArray("activities"), "showbeginTime"))
			all.add(activity(a, false));
		return page(all, p);
	}

	/** The activity's keys sit beside status (CaActivity reads the whole answer). */
	private JSONObject activityDetails(JSONObject p, Call c) throws JSONException {
		JSONObject a = byId(seed.getJSONArray("activities"), p.optInt("activityId"));
		if (a == null)
			throw new Refusal(400, "活动不存在");
		JSONObject answer = activity(a, true);
		answer.put("status", 200);
		return answer;
	}

	private JSONObject joinActivity(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		JSONObject a = byId(seed.getJSONArray("activities"), p.optInt("activityId"));
		if (a == null)
			throw new Refusal(400, "活动不存在");
		if (u.joined.contains(a.getInt("id")))
			throw new Refusal(400, "您已参加过该活动");
		u.joined.add(0, a.getInt("id"));
		return ok().put("msg", "参加成功");
	}

	/** The activities the user joined. */
	private JSONObject myCouponList(JSONObject p, Call c) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int id : user(p).joined)
			all.add(activity(byId(seed.getJSONArray("activities"), id), false));
		return page(all, p);
	}

	// ---- scores, coupons, messages, complaints

	private JSONObject scoreList(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		return page(u.scores, p).put("totalScore", u.score);
	}

	/** Spent points only. */
	private JSONObject consumeList(JSONObject p, Call c) throws JSONException {
		List<JSONObject> spent = new ArrayList<JSONObject>();
		for (JSONObject s : user(p).scores) {
			if (s.getInt("status") != 1)
				spent.add(new JSONObject().put("mark", s.getString("remark")).put("createTime", s.getString("showCreateTime")).put("score", s.getInt("score")));
		}
		return page(spent, p);
	}

	private JSONObject scorecouponList(JSONObject p, Call c) throws JSONException {
		User u = optUser(p);
		return page(scorecoupons, p).put("totalScore", u == null ? 0 : u.score);
	}

	/** Spends score * num points and gives the user num coupons, each with its own code. */
	private JSONObject convert(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		JSONObject sc = null;
		for (JSONObject s : scorecoupons) {
			if (s.getInt("id") == p.optInt("scorecouponId"))
				sc = s;
		}
		if (sc == null)
			throw new Refusal(400, "积分券不存在");
		int num = p.optInt("num", 1);
		int cost = sc.getInt("score") * num;
		if (sc.getInt("totalNum") < num)
			throw new Refusal(400, "积分券已兑换完");
		if (u.score < cost)
			throw new Refusal(400, "积分不足，还差" + (cost - u.score) + "积分");
		addScore(u, -cost, "兑换" + sc.getString("couponName"), now());
		sc.put("totalNum", sc.getInt("totalNum") - num).put("convertNum", sc.getInt("convertNum") + 1);
		for (int i = 0; i < num; i++) {
			int id = ++seq;
			u.myCoupons.add(0, new JSONObject().put("id", id).put("scorecouponId", sc.getInt("id"))
					.put("couponName", sc.getString("couponName")).put("content", sc.getString("content"))
					.put("showstartTime", sc.getString("showstartTime")).put("showendTime", sc.getString("showendTime"))
					.put("state", 0).put("code", String.format(Locale.ROOT, "%04d%08d", sc.getInt("id"), id)));
		}
		return ok().put("msg", "兑换成功，消耗" + cost + "积分");
	}

	private JSONObject myScorecoupon(JSONObject p, Call c) throws JSONException {
		for (JSONObject m : user(p).myCoupons) {
			if (m.getInt("id") == p.optInt("myScoreCouponId"))
				return ok().put("obj", m);
		}
		throw new Refusal(400, "积分券不存在");
	}

	/** Reading a message marks it read; its keys sit beside status. */
	private JSONObject messageDetails(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		for (JSONObject m : u.messages) {
			if (m.getInt("id") == p.optInt("messageId")) {
				u.read.add(m.getInt("id"));
				return ok().put("title", m.getString("title")).put("createTime", m.getString("createTime")).put("content", m.getString("content"));
			}
		}
		throw new Refusal(400, "消息不存在");
	}

	/** The user's customer-service contact: users are shared out over the seed's customers. */
	private JSONObject customer(JSONObject p, Call c) throws JSONException {
		User u = optUser(p);
		JSONArray customers = seed.getJSONArray("customers");
		return ok().put("obj", customers.getJSONObject(u == null ? 0 : (u.id - 1) % customers.length()));
	}

	private JSONObject complain(JSONObject p, Call c) throws JSONException {
		User u = user(p);
		if (p.optString("content").trim().isEmpty())
			throw new Refusal(400, "请输入投诉内容");
		JSONObject type = byId(seed.getJSONArray("complainTypes"), p.optInt("type"));
		if (type == null)
			throw new Refusal(400, "请选择投诉类型");
		u.complaints.add(new JSONObject().put("id", ++seq).put("type", type.getInt("id")).put("typeName", type.getString("typeName"))
				.put("content", p.getString("content")).put("createTime", now()));
		return ok().put("msg", "投诉已提交，感谢您的反馈");
	}

	// ---- weather

	/** Baidu's weather answer for the seed city nearest to "lng,lat". */
	synchronized JSONObject weather(String location) throws JSONException {
		String[] lngLat = location.split(",");
		double lng = Double.parseDouble(lngLat[0]), lat = Double.parseDouble(lngLat[1]);
		JSONObject city = null;
		for (JSONObject c : list(seed.getJSONArray("cities"))) {
			if (city == null || distance(lat, lng, c.getDouble("lat"), c.getDouble("lng")) < distance(lat, lng, city.getDouble("lat"), city.getDouble("lng")))
				city = c;
		}
		LocalDate today = LocalDate.now();
		JSONArray days = new JSONArray();
		JSONArray seedDays = city.getJSONArray("days");
		for (int i = 0; i < seedDays.length(); i++) {
			JSONObject d = seedDays.getJSONObject(i);
			LocalDate date = today.plusDays(i);
			String label = WEEK[date.getDayOfWeek().getValue() - 1];
			if (i == 0)
				label += String.format(Locale.ROOT, " %02d月%02d日 (实时：%s℃)", date.getMonthValue(), date.getDayOfMonth(), city.getString("now"));
			String picture = base + "pic/" + d.getString("picture");
			// Day and night share one picture URL here. Baidu's answer gives each its own picture.
			days.put(new JSONObject().put("date", label).put("dayPictureUrl", picture).put("nightPictureUrl", picture)
					.put("weather", d.getString("weather")).put("wind", d.getString("wind")).put("temperature", d.getString("temperature")));
		}
		// The result has no index list of living advice, which Baidu's answer carries beside
		// weather_data.
		JSONObject result = new JSONObject().put("currentCity", city.getString("currentCity")).put("pm25", city.getString("pm25")).put("weather_data", days);
		return new JSONObject().put("error", 0).put("status", "success").put("date", today.toString()).put("results", new JSONArray().put(result));
	}

	// ---- users

	private void seedUser(JSONObject s) throws JSONException {
		User u = newUser(s.getString("telphone"), s.getString("password"), s.getString("userName"));
		u.sex = s.optString("sex", null);
		u.birthday = s.optString("birthday", null);
		for (JSONObject score : list(s.getJSONArray("scores")))
			addScore(u, score.getInt("score"), score.getString("remark"), score.getString("time"));
		for (JSONObject sc : list(s.getJSONArray("cars"))) {
			Car car = new Car();
			car.id = ++seq;
			car.carType = sc.getString("carType");
			car.carNo = sc.getString("carNo");
			for (JSONObject f : list(sc.getJSONArray("fuels"))) {
				JSONObject fuel = new JSONObject().put("id", ++seq);
				setFuel(fuel, f.getDouble("courseNum"), f.getDouble("fuelVolume"), f.getDouble("fuelPrice"), f.getDouble("fuelMonney"), f.getInt("oilId"));
				car.fuels.add(fuel);
			}
			u.cars.add(car);
		}
	}

	/** A new user gets a card number and the seed's welcome messages, unread. */
	private User newUser(String phone, String password, String name) throws JSONException {
		User u = new User();
		u.id = users.size() + 1;
		u.telphone = phone;
		u.password = password;
		u.userName = name;
		u.cardNo = String.format(Locale.ROOT, "8808%08d", u.id);
		for (JSONObject m : list(seed.getJSONArray("welcomeMessages")))
			u.messages.add(0, new JSONObject().put("id", ++seq).put("title", m.getString("title")).put("content", m.getString("content")).put("createTime", now()));
		users.add(u);
		return u;
	}

	/** ssId is the session's token. */
	private JSONObject userJson(User u, String token) throws JSONException {
		return new JSONObject().put("id", u.id).put("ssId", token).put("userName", u.userName).put("telphone", u.telphone)
				.put("icon", u.icon).put("cardNo", u.cardNo).put("sex", u.sex).put("showBirthday", u.birthday);
	}

	/** The caller's user: by token, or by userId where a screen sends no token. */
	private User user(JSONObject p) {
		User u = optUser(p);
		if (u == null)
			throw new Refusal(500, "请先登录(token missing)");
		return u;
	}

	private User optUser(JSONObject p) {
		String token = p.optString("token", "");
		if (!token.isEmpty()) {
			User u = tokens.get(token);
			if (u == null)
				throw new Refusal(500, "登录已失效(token invalid)");
			return u;
		}
		int id = p.optInt("userId", p.optInt("userid"));
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	private User byPhone(String phone) {
		for (User u : users) {
			if (u.telphone.equals(phone))
				return u;
		}
		return null;
	}

	/** Gains have status 1, spending status 2; the user's score follows. */
	private void addScore(User u, int points, String remark, String time) throws JSONException {
		u.score += points;
		u.scores.add(0, new JSONObject().put("id", ++seq).put("remark", remark).put("showCreateTime", time)
				.put("status", points >= 0 ? 1 : 2).put("score", Math.abs(points)));
	}

	// ---- shapes

	private static Car car(User u, int id) {
		for (Car car : u.cars) {
			if (car.id == id)
				return car;
		}
		return null;
	}

	private static JSONObject carJson(Car car) throws JSONException {
		return new JSONObject().put("id", car.id).put("carType", car.carType).put("carNo", car.carNo).put("consumption", consumption(car));
	}

	/** Litres per 100 km over all of a car's records. */
	private static String consumption(Car car) throws JSONException {
		double distance = 0, volume = 0;
		for (JSONObject f : car.fuels) {
			distance += f.getDouble("courseNum");
			volume += f.getDouble("fuelVolume");
		}
		return per100km(volume, distance);
	}

	private static String per100km(double volume, double distance) {
		return String.format(Locale.ROOT, "%.2f", distance > 0 ? volume * 100 / distance : 0);
	}

	private static void setFuel(JSONObject fuel, double course, double volume, double price, double money, int oilId) throws JSONException {
		fuel.put("courseNum", course).put("fuelVolume", volume).put("fuelPrice", price).put("fuelMonney", money).put("oilId", oilId)
				.put("consumption", per100km(volume, course));
	}

	private JSONObject consult(JSONObject o, boolean detail) throws JSONException {
		JSONObject c = pick(o, "id", "title", "brief", "icon", "showCreateTime");
		if (detail)
			c.put("content", o.getString("content")).put("commentList", array(comments("1:" + o.getInt("id"))));
		return c;
	}

	/** Activity icons are full URLs; totalCount counts the comments. */
	private JSONObject activity(JSONObject a, boolean detail) throws JSONException {
		List<JSONObject> list = comments("2:" + a.getInt("id"));
		JSONObject o = pick(a, "id", "title", "brief", "showbeginTime", "showendTime", "type", "typeName")
				.put("icon", base + "pic/" + a.getString("icon")).put("isTimeOut", timedOut(a) ? 1 : 0).put("totalCount", list.size());
		if (detail)
			o.put("content", a.getString("content")).put("commentList", array(list));
		return o;
	}

	private static boolean timedOut(JSONObject a) throws JSONException {
		return LocalDate.parse(a.getString("showendTime")).isBefore(LocalDate.now());
	}

	private List<JSONObject> comments(String key) {
		return comments.computeIfAbsent(key, k -> new ArrayList<JSONObject>());
	}

	/**
	 * One page of a list: list, totalPage, and the page's number under both names the screens read,
	 * pageIndex and pageNo (pageNo, pageSize sent as numbers or strings).
	 */
	private static JSONObject page(List<JSONObject> all, JSONObject p, String... keys) throws JSONException {
		int size = Math.max(1, p.optInt("pageSize", PAGE_SIZE));
		int no = Math.max(1, p.optInt("pageNo", 1));
		JSONArray list = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++)
			list.put(keys.length == 0 ? all.get(i) : pick(all.get(i), keys));
		return ok().put("list", list).put("totalPage", (all.size() + size - 1) / size).put("pageIndex", no).put("pageNo", no);
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("status", 200);
	}

	private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
		JSONObject c = new JSONObject();
		for (String k : keys)
			c.put(k, o.opt(k));
		return c;
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static JSONObject byId(JSONArray a, int id) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i);
		}
		return null;
	}

	/** Copies, so that answers never change the seed. */
	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			l.add(copy(a.getJSONObject(i)));
		return l;
	}

	private static List<JSONObject> sorted(JSONArray a, String newestKey) throws JSONException {
		List<JSONObject> l = list(a);
		l.sort((x, y) -> y.optString(newestKey).compareTo(x.optString(newestKey)));
		return l;
	}

	private static JSONArray array(List<JSONObject> l) {
		JSONArray a = new JSONArray();
		for (JSONObject o : l)
			a.put(o);
		return a;
	}

	private static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	private static String now() {
		return LocalDateTime.now().format(TIME);
	}

	/** Great-circle distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** A plain solid picture for the seed's image names. */
	private static byte[] png(String color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = Integer.parseInt(color.substring(1), 16);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
