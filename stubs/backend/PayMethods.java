// 替身：后台服务 interface.php（无法获得）的购买与支付接口：实名认证、银行卡、余额、
// 项目可用的优惠券、申购（余额 / 银行卡）、线下预约购买、充值下单。
// 银行卡支付和充值只生成待支付订单，交给 App 的支付替身 MobileSecurePayer（它回答未支付）。
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Store.Card;
import backend.Store.Coupon;
import backend.Store.Investment;
import backend.Store.Member;
import backend.Store.Order;
import backend.Store.Project;
import backend.Store.Transfer;

public class PayMethods implements BackendServer.Area {

	/** 线下预约购买的最低金额 */
	static final double HOME_BUY_MIN = 10000;
	/** 卡号前六位 → 银行代码（绑卡时据此定银行；查不到的记为"银行卡"） */
	static final String[][] BINS = { { "622202", "01020000" }, { "622848", "01030000" }, { "621661", "01040000" },
			{ "621700", "01050000" }, { "622260", "03010000" }, { "622690", "03020000" }, { "622660", "03030000" },
			{ "622588", "03080000" }, { "622521", "03100000" } };

	@Override
	public void register(BackendServer server) {
		server.on("api_member_authentication", PayMethods::authentication);
		server.on("api_member_bindBank", PayMethods::bindBank);
		server.on("api_mybank_balance", PayMethods::balance);
		server.on("api_member_project_coupons", PayMethods::projectCoupons);
		server.on("api_mybank_buy", PayMethods::buy);
		server.on("api_member_homeBuy", PayMethods::homeBuy);
		server.on("api_member_recharge", PayMethods::recharge);
	}

	/** 已实名认证：有姓名、身份证号和绑定的银行卡 */
	public static boolean isAuth(Member m) {
		return m.card != null && !m.name.isEmpty() && !m.identity.isEmpty();
	}

	// 是否已实名认证
	static Map<String, Object> authentication(Call c) throws Fail {
		return c.data(BackendServer.map("isAuth", isAuth(c.member()) ? "1" : "0"));
	}

	// 绑定的银行卡和身份信息；未绑卡时卡的字段为空
	static Map<String, Object> bindBank(Call c) throws Fail {
		Member m = c.member();
		Card k = m.card != null ? m.card : new Card();
		return c.data(BackendServer.map("name", m.name, "identity", m.identity, "icNumber", str(k.icNumber),
				"icBlankName", str(k.icBlankName), "bankCode", str(k.bankCode), "brabankName", str(k.brabankName),
				"provinceCode", str(k.provinceCode), "cityCode", str(k.cityCode), "balance", Store.money(m.balance),
				"TodayWithdrawalTimes", String.valueOf(m.withdrawalsLeft())));
	}

	// 我的余额，附在售的产品
	static Map<String, Object> balance(Call c) throws Fail {
		Member m = c.member();
		List<Object> list = new ArrayList<Object>();
		for (Project p : c.store.projects) {
			if ("0".equals(p.state())) {
				list.add(BackendServer.map("projectName", p.projectName, "rate", p.rate, "deadline", p.deadline,
						"purchaseNumber", String.valueOf(p.buyers), "isNew", p.isNew, "projectId", p.projectId));
			}
		}
		return c.data(BackendServer.map("balance", Store.money(m.balance), "project", list));
	}

	/** 优惠券能否用在这个项目上：本人的、未用、未过期；isTransfer 时只要转让券，否则不要转让券且分类相符 */
	static boolean usable(Coupon q, Member m, Project p, boolean isTransfer) {
		if (!q.userID.equals(m.userID) || !"0".equals(q.status) || !"0".equals(q.isExpire())) {
			return false;
		}
		if (!q.projectId.isEmpty() && !q.projectId.equals(p.projectId)) {
			return false;
		}
		if (isTransfer) {
			return "3".equals(q.typeId);
		}
		return !"3".equals(q.typeId) && (q.menuId.isEmpty() || q.menuId.equals(p.productCateId));
	}

	// 会员在项目上可用的优惠券（isTransfer 1：转让时可用的）
	static Map<String, Object> projectCoupons(Call c) throws Fail {
		Member m = c.member();
		Project p = project(c, c.get("projectId"));
		boolean isTransfer = "1".equals(c.get("isTransfer"));
		List<Object> all = new ArrayList<Object>();
		for (Coupon q : c.store.coupons) {
			if (usable(q, m, p, isTransfer)) {
				all.add(couponItem(q));
			}
		}
		return c.data(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 20)));
	}

	// 申购：payType 2 用余额立即买入；其余（1 银行卡）生成待支付订单，返回给支付服务的订单
	static Map<String, Object> buy(Call c) throws Fail {
		Member m = c.member();
		Transfer t = null;
		Project p;
		if (c.get("transferId") != null) {
			t = c.store.transfer(c.get("transferId"));
			if (t == null) {
				throw new Fail("转让项目不存在");
			}
			p = project(c, t.projectId);
		} else {
			p = project(c, c.get("projectId"));
		}
		double amount = amount(c, "investmentAmount");
		double min = Double.parseDouble(t != null ? t.threshold : p.threshold);
		double left = t != null ? (t.totalNumber - t.dealNumber) * min : p.remaining();
		if (!"0".equals(t != null ? t.state() : p.state())) {
			throw new Fail("项目已售罄或已截止");
		}
		checkAmount(amount, min);
		if (amount > left + 0.001) {
			throw new Fail("购买金额超过剩余可投金额" + Store.money(left) + "元");
		}
		Coupon q = coupon(c, c.get("couponsId"), m, p);
		bind(c, m);
		boolean balance = "2".equals(c.get("payType"));
		if (!balance) {	// 银行卡支付
			if (!isAuth(m)) {
				throw new Fail("请先实名认证");
			}
			Order o = order(c, m, "buy", amount);
			o.projectId = p.projectId;
			o.transferId = t != null ? t.transferId : "";
			o.couponsId = q != null ? q.id : "";
			return c.data(payOrder(o, m, p.projectName));
		}
		if (amount > m.balance + 0.001) {
			throw new Fail("账户余额不足");
		}
		m.balance -= amount;
		Investment i = new Investment();
		i.mrID = c.store.newId();
		i.userID = m.userID;
		i.projectId = p.projectId;
		i.projectName = p.projectName;
		i.rate = t != null ? t.rate : p.rate;
		i.buyTime = Store.now();
		i.dateOfInterest = Store.dayAfter(1);
		int days = Integer.parseInt((t != null ? t.deadline : p.deadline).trim());
		i.maturityDate = Store.dayAfter(days + 1);
		i.principal = amount;
		double rate = percent(i.rate) + (q != null && "2".equals(q.typeId) ? percent(q.value) : 0);
		i.income = Math.round(amount * rate / 100 * days / 365 * 100) / 100.0;
		if (t != null) {	// 买入债权：成交份数增加，转让人收到款项
			i.transferId = t.transferId;
			t.dealNumber += (int) Math.round(amount / min);
			Member seller = c.store.memberById(t.userID);
			if (seller != null) {
				seller.balance += amount;
				c.store.addRecord(seller, amount, "转让成功", p.projectName);
			}
		} else {
			p.raised += amount;
			p.buyers++;
		}
		if (q != null) {
			q.status = "1";
			i.couponsId = q.id;
		}
		c.store.investments.add(i);
		c.store.addRecord(m, amount, "投资成功", p.projectName);
		m.isnew = "0";
		c.desc("购买成功");
		return c.data(BackendServer.map("mrID", i.mrID, "balance", Store.money(m.balance)));
	}

	// 线下预约购买：一万元起
	static Map<String, Object> homeBuy(Call c) throws Fail {
		Member m = c.member();
		Project p = project(c, c.get("projectId"));
		double amount = amount(c, "applyMoney");
		if (amount < HOME_BUY_MIN) {
			throw new Fail("线下购买不得低于一万元");
		}
		if (amount > p.remaining() + 0.001) {
			throw new Fail("购买金额超过剩余可投金额" + Store.money(p.remaining()) + "元");
		}
		Coupon q = coupon(c, c.get("mCouponsId"), m, p);
		Order o = order(c, m, "homeBuy", amount);
		o.projectId = p.projectId;
		o.couponsId = q != null ? q.id : "";
		c.desc("预约成功");
		return null;
	}

	// 充值：生成待支付订单；第一次充值时绑定姓名、身份证和银行卡
	static Map<String, Object> recharge(Call c) throws Fail {
		Member m = c.member();
		double money = amount(c, "money");
		bind(c, m);
		if (!isAuth(m)) {
			throw new Fail("请先实名认证");
		}
		return c.data(payOrder(order(c, m, "recharge", money), m, "账户充值"));
	}

	// ---- 工具 ----
	/** 优惠券列表一行，项目可用的优惠券和我的优惠券（MoneyMethods）共用 */
	static Map<String, Object> couponItem(Coupon q) {
		return BackendServer.map("id", q.id, "mCouponsId", q.id, "couponsName", q.couponsName, "title", q.title,
				"typeId", q.typeId, "typeName", q.typeName, "value", q.value, "menuId", q.menuId, "overTime",
				q.overTime, "isExpire", q.isExpire(), "status", q.status);
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static Project project(Call c, String projectId) throws Fail {
		Project p = projectId == null ? null : c.store.project(projectId);
		if (p == null) {
			throw new Fail("项目不存在");
		}
		return p;
	}

	/** 金额参数（元），须是正数 */
	static double amount(Call c, String key) throws Fail {
		double v;
		try {
			v = Double.parseDouble(c.need(key, "请输入金额").replace("元", ""));
		} catch (NumberFormatException e) {
			throw new Fail("金额格式不正确");
		}
		if (!(v > 0)) {
			throw new Fail("金额须大于0");
		}
		return v;
	}

	/** 不低于起购金额，且是它的整数倍（按分比较） */
	static void checkAmount(double amount, double min) throws Fail {
		if (amount < min) {
			throw new Fail("不能低于起购金额" + Store.money(min) + "元");
		}
		long cents = Math.round(amount * 100), step = Math.round(min * 100);
		if (step > 0 && cents % step != 0) {
			throw new Fail("购买金额须是" + Store.money(min) + "元的整数倍");
		}
	}

	/** 选用的优惠券；没选为 null；不是本人的、已用、过期或不适用于项目的拒绝 */
	static Coupon coupon(Call c, String id, Member m, Project p) throws Fail {
		if (id == null) {
			return null;
		}
		for (Coupon q : c.store.coupons) {
			if (q.id.equals(id)) {
				if (!usable(q, m, p, false)) {
					throw new Fail("优惠券已使用或不可用");
				}
				return q;
			}
		}
		throw new Fail("优惠券不存在");
	}

	/** 未认证的会员带来姓名、身份证号和卡号时：认证并绑卡 */
	static void bind(Call c, Member m) {
		String name = c.get("name"), identity = c.get("identity"), icNumber = c.get("icNumber");
		if (isAuth(m) || name == null || identity == null || icNumber == null) {
			return;
		}
		m.name = name;
		m.identity = identity;
		Card k = new Card();
		k.bankId = c.store.newId();
		k.icNumber = icNumber;
		k.bankCode = "";
		k.icBlankName = "银行卡";
		for (String[] bin : BINS) {
			Store.Bank b = c.store.bank(bin[1]);
			if (icNumber.startsWith(bin[0]) && b != null) {
				k.bankCode = b.bankCode;
				k.icBlankName = b.name;
			}
		}
		k.createTime = Store.now();
		m.card = k;
	}

	static Order order(Call c, Member m, String kind, double money) {
		Order o = new Order();
		o.orderId = c.store.newId();
		o.userID = m.userID;
		o.kind = kind;
		o.money = money;
		o.createTime = Store.now();
		c.store.orders.add(o);
		return o;
	}

	/** 交给支付服务的订单内容 */
	static Map<String, Object> payOrder(Order o, Member m, String goods) {
		return BackendServer.map("no_order", o.orderId, "dt_order", o.createTime.replaceAll("\\D", ""),
				"money_order", Store.money(o.money), "name_goods", goods, "user_id", m.userID, "acct_name", m.name,
				"id_no", m.identity, "card_no", m.card.icNumber);
	}

	/** "7.5%" → 7.5 */
	static double percent(String s) {
		try {
			return Double.parseDouble(s.replace("%", "").trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
