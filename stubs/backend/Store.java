// 替身：后台服务 interface.php（无法获得）的内存数据：会员、产品、投资、流水等全部状态，
// 开机时从类路径上的 /backend/seed.json 读入种子数据。
package backend;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;

/**
 * 后台的全部状态。种子文件的顶层键就是这里的集合字段名；transient 字段只在运行时存在。
 * 金额用 double（元），对外一律用 money() 格式化成 "0.00"；日期对外是 "yyyy-MM-dd" 文本，
 * 倒计时用的截止时间是 Unix 秒（由种子里的 days 相对开机时刻算出）。
 * 所有读写都在服务的单个分发线程里进行，不需要加锁。
 */
public class Store {

	/** 会员 */
	public static class Member {
		public String userID, telephone, password, session = "";
		public String userName = "", name = "", identity = "";	// 昵称、真实姓名、身份证号
		public String myCode = "", inviter = "";	// 我的推荐码、推荐人 userID
		public String isVip = "0", isnew = "1", comments = "", createTime = "";
		public String devicesNumber = "", devicestype = "";
		public Card card;	// 绑定的银行卡（最多一张），未绑为 null
		public int signDays, scores;	// 连续签到天数、积分
		public String lastSign = "";	// 最后签到日期
		public double balance;	// 可用余额（元）
		public int withdrawTimes;	// withdrawDate 当天已提现次数
		public String withdrawDate = "";

		/** 本日还可提现的次数（每天 WITHDRAW_TIMES 次） */
		public int withdrawalsLeft() {
			return today().equals(withdrawDate) ? Math.max(0, WITHDRAW_TIMES - withdrawTimes) : WITHDRAW_TIMES;
		}
	}

	/** 每天可提现的次数 */
	public static final int WITHDRAW_TIMES = 3;

	/** 银行卡：icBlankName 是银行名（界面当银行名显示） */
	public static class Card {
		public String bankId, bankCode, icBlankName, icNumber, brabankName = "", provinceCode = "", cityCode = "",
				createTime = "";
	}

	/** 产品分类；最后一个是债权转让专区 */
	public static class Category {
		public String productCateId, title, img, memo = "";
	}

	/** 项目：amount 总额，raised 已募，buyers 已购人数；days 开机后还有几天截止（负数为已截止） */
	public static class Project {
		public String projectId, productCateId, projectName, rate, deadline, threshold, img;
		public String returnModeName = "", earningsTime = "", earningsTime_show = "", accountTime = "",
				grantAmount = "", companyName = "", guarantee = "", financialSigns = "";
		public String isNew = "0", ishot = "0";
		public String generalSituation = "", introduction = "", safeGuardMeasures = "";
		public double amount, raised;
		public int buyers, days;
		public transient long overTime;

		public double remaining() {
			return Math.max(0, amount - raised);
		}

		/** 募集进度 "NN%" */
		public String ratio() {
			return (amount <= 0 ? 100 : (int) Math.floor(raised * 100 / amount)) + "%";
		}

		/** "0" 在售，"1" 售罄或已截止 */
		public String state() {
			return remaining() <= 0 || overTime <= nowSeconds() ? "1" : "0";
		}
	}

	/** 债权转让：totalNumber 份，每份 threshold 元，已成交 dealNumber 份；mrID 是来源投资 */
	public static class Transfer {
		public String transferId, projectId, mrID = "", userID = "", rate, deadline, threshold;
		public String earningsTime = "", returnModeName = "", createTime = "";
		public int totalNumber, dealNumber, days;
		public transient long overTime;

		public double transferAmount() {
			return Double.parseDouble(threshold) * totalNumber;
		}

		public String ratio() {
			return (totalNumber <= 0 ? 100 : dealNumber * 100 / totalNumber) + "%";
		}

		public String state() {
			return dealNumber >= totalNumber || overTime <= nowSeconds() ? "1" : "0";
		}
	}

	/** 投资：mrID 即列表里的 accountIncome；type 1 持有中，2 已回款，3 已转让；transferStatus 0 未转让…5 失败 */
	public static class Investment {
		public String mrID, userID, projectId, transferId = "", projectName, rate, couponsId = "";
		public String buyTime, dateOfInterest, maturityDate;
		public String type = "1", transferStatus = "0";
		public double principal, income;	// 本金、预期收益
	}

	/** 交易流水 */
	public static class Record {
		public String id, userID, opdate, projectName = "", typeName;
		public double money;
	}

	/** 优惠券：typeId 1 现金券，2 加息券，3 转让券，4 体验券；status 0 未用，1 已用；projectId 空为通用 */
	public static class Coupon {
		public String id, userID, couponsName, title, typeId, typeName, value, menuId = "", projectId = "";
		public String overTime;	// 有效期至 yyyy-MM-dd
		public String status = "0";

		public String isExpire() {
			return overTime.compareTo(today()) < 0 ? "1" : "0";
		}
	}

	/** 订单：kind recharge / buy / homeBuy；status unpaid / paid */
	public static class Order {
		public String orderId, userID, kind, projectId = "", transferId = "", couponsId = "", createTime;
		public String status = "unpaid";
		public double money;
	}

	/** 认购预约的产品；endTime 为截止的 Unix 秒 */
	public static class Subscription {
		public String subscribeID, projectName, img, intro, expectedAnnual, investmentPeriod, startingInvestmentAmount,
				itemAmount;
		public int days;
		public transient long endTime;
	}

	/** 会员的预约记录 */
	public static class Reservation {
		public String intmentRecordId, userID, subscribeID, title, amount, expectedReturn, maturityDate, createTime;
	}

	public static class SignIn {
		public String userID, date;
		public int scores;
	}

	public static class MallItem {
		public String id, title, img;
		public int scores, stock;
	}

	/** 积分兑换记录 */
	public static class Exchange {
		public String id, userID, mID, title, time;
		public int scores;
	}

	/** 个性标签：tagId 为一个字符；projectId 是这个标签推荐的项目 */
	public static class Tag {
		public String tagId, title, projectId;
	}

	/** 地区：parent 为空的是省 */
	public static class Area {
		public String code, name, parent = "";
	}

	public static class Bank {
		public String bankCode, name, img;
	}

	public static class Branch {
		public String prcptcd, brabank_name, bankCode, cityCode;
	}

	public static class Question {
		public String ask, answer;
	}

	public static class Advert {
		public String adId, adTitle, img, h5, adDescrption = "";
	}

	/** 首页精选活动；type 1 新手，2 热门；prize/prizeValue 是抽奖活动的奖品（现金券） */
	public static class Activity {
		public String activeId, title, type, projectId, img, h5, prize = "", prizeValue = "";
	}

	/** 抽奖结果，每人每活动一条 */
	public static class Prize {
		public String userID, activeId, isWin, prizeName, time;
	}

	public static class Feedback {
		public String contact, content, imgUrl, time;
	}

	/** 发出的验证码 */
	public static class Code {
		public String code, time;
	}

	// ---- 种子里的集合 ----
	public List<Member> members = new ArrayList<Member>();
	public List<Category> categories = new ArrayList<Category>();
	public List<Project> projects = new ArrayList<Project>();
	public List<Transfer> transfers = new ArrayList<Transfer>();
	public List<Investment> investments = new ArrayList<Investment>();
	public List<Record> records = new ArrayList<Record>();
	public List<Coupon> coupons = new ArrayList<Coupon>();
	public List<Order> orders = new ArrayList<Order>();
	public List<Subscription> subscriptions = new ArrayList<Subscription>();
	public List<Reservation> reservations = new ArrayList<Reservation>();
	public List<SignIn> signIns = new ArrayList<SignIn>();
	public List<MallItem> mallItems = new ArrayList<MallItem>();
	public List<Exchange> exchanges = new ArrayList<Exchange>();
	public List<Tag> tags = new ArrayList<Tag>();
	public int tagCount;	// 已为多少位用户私人订制
	public List<Area> areas = new ArrayList<Area>();
	public List<Bank> banks = new ArrayList<Bank>();
	public List<Branch> branches = new ArrayList<Branch>();
	public List<Question> questions = new ArrayList<Question>();
	public List<Advert> adverts = new ArrayList<Advert>();
	public List<Activity> activities = new ArrayList<Activity>();
	public List<Prize> prizes = new ArrayList<Prize>();
	public List<Feedback> feedbacks = new ArrayList<Feedback>();

	// ---- 只在运行时 ----
	/** 验证码，键为 手机号/类型 */
	public transient Map<String, Code> codes = new HashMap<String, Code>();
	/** 图片地址的前缀 http://127.0.0.1:端口，服务启动时设置 */
	public transient String base = "http://127.0.0.1:8080";
	public transient Random random = new SecureRandom();
	private transient int nextId = 20000;

	/** 读类路径上的 /backend/seed.json */
	public static Store load() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"),
				StandardCharsets.UTF_8)) {
			Store store = new Gson().fromJson(in, Store.class);
			long start = nowSeconds();
			for (Project p : store.projects) {
				p.overTime = start + p.days * 86400L;
			}
			for (Transfer t : store.transfers) {
				t.overTime = start + t.days * 86400L;
			}
			for (Subscription s : store.subscriptions) {
				s.endTime = start + s.days * 86400L;
			}
			return store;
		} catch (Exception e) {
			throw new IllegalStateException("种子数据 /backend/seed.json 读取失败", e);
		}
	}

	// ---- 查找 ----
	public Member memberByPhone(String phone) {
		for (Member m : members) {
			if (m.telephone.equals(phone)) {
				return m;
			}
		}
		return null;
	}

	public Member memberById(String userID) {
		for (Member m : members) {
			if (m.userID.equals(userID)) {
				return m;
			}
		}
		return null;
	}

	public Member memberBySession(String session) {
		if (session == null || session.isEmpty()) {
			return null;
		}
		for (Member m : members) {
			if (session.equals(m.session)) {
				return m;
			}
		}
		return null;
	}

	public Project project(String projectId) {
		for (Project p : projects) {
			if (p.projectId.equals(projectId)) {
				return p;
			}
		}
		return null;
	}

	public Transfer transfer(String transferId) {
		for (Transfer t : transfers) {
			if (t.transferId.equals(transferId)) {
				return t;
			}
		}
		return null;
	}

	public Bank bank(String bankCode) {
		for (Bank b : banks) {
			if (b.bankCode.equals(bankCode)) {
				return b;
			}
		}
		return null;
	}

	public List<Investment> investmentsOf(String userID) {
		List<Investment> list = new ArrayList<Investment>();
		for (Investment i : investments) {
			if (i.userID.equals(userID)) {
				list.add(i);
			}
		}
		return list;
	}

	/** 记一笔流水 */
	public Record addRecord(Member m, double money, String typeName, String projectName) {
		Record r = new Record();
		r.id = newId();
		r.userID = m.userID;
		r.money = money;
		r.typeName = typeName;
		r.projectName = projectName == null ? "" : projectName;
		r.opdate = today();
		records.add(r);
		return r;
	}

	/** 项目列表一行（ProductItem 的键），各列表接口共用 */
	public Map<String, Object> projectItem(Project p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("projectId", p.projectId);
		m.put("projectName", p.projectName);
		m.put("rate", p.rate);
		m.put("deadline", p.deadline);
		m.put("threshold", p.threshold);
		m.put("returnName", p.returnModeName);
		m.put("grantAmount", p.grantAmount);
		m.put("ishot", p.ishot);
		m.put("transferId", "");
		m.put("isNew", p.isNew);
		m.put("isState", p.state());
		m.put("menuId", p.productCateId);
		m.put("earningsTime", p.earningsTime);
		m.put("accountTime", p.accountTime);
		m.put("financialSigns", p.financialSigns);
		m.put("purchased", String.valueOf(p.buyers));
		m.put("financingRatio", p.ratio());
		m.put("imageUrl", img(p.img));
		return m;
	}

	// ---- 工具 ----
	/** 本服务提供的占位图片地址（种子里 img 字段是图片名） */
	public String img(String name) {
		return base + "/img/" + name + ".png";
	}

	/** 本服务提供的 H5 占位页地址 */
	public String h5(String name) {
		return base + "/h5/" + name + ".html";
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	public static String money(double yuan) {
		return String.format(Locale.US, "%.2f", yuan);
	}

	public static long nowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** 今天之后 days 天的日期 */
	public static String dayAfter(int days) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
				.format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
