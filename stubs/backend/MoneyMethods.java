// 替身：后台服务 interface.php（无法获得）的"我的"资产接口：资产总览、提现（地区、支行）、交易记录、
// 投资明细与单笔投资、申请转让、我的优惠券、我的预约。
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Store.Coupon;
import backend.Store.Investment;
import backend.Store.Member;
import backend.Store.Project;
import backend.Store.Record;
import backend.Store.Reservation;

public class MoneyMethods implements BackendServer.Area {

	@Override
	public void register(BackendServer server) {
		server.on("api_mybank_index", MoneyMethods::index);
		server.on("api_public_areaCode", MoneyMethods::areaCode);
		server.on("api_public_queryBranch", MoneyMethods::queryBranch);
		server.on("api_member_withdrawals", MoneyMethods::withdrawals);
		server.on("api_member_transactionRecord", MoneyMethods::transactionRecord);
		server.on("api_member_investmentDetails", MoneyMethods::investmentDetails);
		server.on("api_public_investments", MoneyMethods::investment);
		server.on("api_member_transfer_bespeak", MoneyMethods::transferBespeak);
		server.on("api_member_coupons", MoneyMethods::coupons);
		server.on("api_member_reservationDetailed", MoneyMethods::reservations);
	}

	// 资产总览：总资产 = 余额 + 持有中投资的本金与已得收益；今日收益、累计收益按天计息
	static Map<String, Object> index(Call c) throws Fail {
		Member m = c.member();
		String today = Store.today(), yesterday = Store.dayAfter(-1);
		double total = m.balance, todayIncome = 0, totalIncome = 0;
		for (Investment i : c.store.investmentsOf(m.userID)) {
			double earned = earned(i, today);
			if ("1".equals(i.type)) {
				total += i.principal + earned;
			}
			todayIncome += earned - earned(i, yesterday);
			totalIncome += earned;
		}
		return c.data(BackendServer.map("totalMoney", Store.money(total), "todayIncome", Store.money(todayIncome),
				"totalIncome", Store.money(totalIncome)));
	}

	/** 到 day 为止这笔投资得到的收益：起息日起按年化每天计息，不超过预期收益；已回款的为全部收益 */
	static double earned(Investment i, String day) {
		if ("2".equals(i.type)) {
			return i.income;
		}
		long days = days(i.dateOfInterest, day);
		double rate = PayMethods.percent(i.rate) / 100;
		return days <= 0 ? 0 : Math.min(i.income, Math.round(i.principal * rate / 365 * days * 100) / 100.0);
	}

	/** 两个日期（取前 10 位 yyyy-MM-dd）相差的天数 */
	static long days(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Date a = f.parse(from.substring(0, 10)), b = f.parse(to.substring(0, 10));
			return Math.round((b.getTime() - a.getTime()) / 86400000.0);
		} catch (ParseException | RuntimeException e) {
			return 0;
		}
	}

	// 省份（code 为空）或某省的城市
	static Map<String, Object> areaCode(Call c) {
		String parent = c.get("code");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Area a : c.store.areas) {
			if (a.parent.equals(parent == null ? "" : parent)) {
				list.add(BackendServer.map("name", a.name, "code", a.code));
			}
		}
		return c.data(list);
	}

	// 某银行在某城市、名字含输入文字的支行；没选城市或银行时为空
	static Map<String, Object> queryBranch(Call c) {
		String name = c.get("brabankName"), city = c.get("cityCode"), bank = c.get("bankCode");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Store.Branch b : c.store.branches) {
			if (b.bankCode.equals(bank) && b.cityCode.equals(city) && (name == null || b.brabank_name.contains(name))) {
				list.add(BackendServer.map("brabank_name", b.brabank_name, "prcptcd", b.prcptcd));
			}
		}
		return c.data(list);
	}

	// 提现到绑定的银行卡：每笔 100 元起，不超过余额，每天有次数限制；扣余额、记流水
	static Map<String, Object> withdrawals(Call c) throws Fail {
		Member m = c.member();
		if (m.card == null) {
			throw new Fail("请先绑定银行卡");
		}
		double money;
		try {
			money = Double.parseDouble(c.need("money", "请输入提现金额"));
		} catch (NumberFormatException e) {
			throw new Fail("请输入正确的提现金额");
		}
		if (!(money >= 100)) {
			throw new Fail("每笔提现金额100元起");
		}
		money = Math.round(money * 100) / 100.0;
		if (money > m.balance + 0.001) {
			throw new Fail("账户余额不足");
		}
		if (m.withdrawalsLeft() <= 0) {
			throw new Fail("本日提现次数已用完，请明天再来");
		}
		if (!Store.today().equals(m.withdrawDate)) {
			m.withdrawDate = Store.today();
			m.withdrawTimes = 0;
		}
		m.withdrawTimes++;
		m.balance = Math.round((m.balance - money) * 100) / 100.0;
		c.store.addRecord(m, money, "提现成功", "");
		c.desc("提现成功，资金将转入尾号" + tail(m.card.icNumber) + "的银行卡");
		return null;
	}

	static String tail(String icNumber) {
		return icNumber.length() > 4 ? icNumber.substring(icNumber.length() - 4) : icNumber;
	}

	// 交易记录，新的在前
	static Map<String, Object> transactionRecord(Call c) throws Fail {
		Member m = c.member();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Record r : c.store.records) {
			if (r.userID.equals(m.userID)) {
				all.add(BackendServer.map("money", Store.money(r.money), "opdate", r.opdate, "projectName", r.projectName,
						"typeName", r.typeName));
			}
		}
		Collections.reverse(all);
		return c.data(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 10)));
	}

	// 某一类投资：1 持有中，2 已回款，3 已转让；新的在前
	static Map<String, Object> investmentDetails(Call c) throws Fail {
		Member m = c.member();
		String type = c.get("type") == null ? "1" : c.get("type");
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Investment i : c.store.investmentsOf(m.userID)) {
			if (type.equals(i.type)) {
				Project p = c.store.project(i.projectId);
				all.add(0, BackendServer.map("projectId", i.projectId, "projectName", i.projectName, "rate", i.rate,
						"principal", Store.money(i.principal), "expectedReturn", Store.money(i.income),
						"maturityDate", i.maturityDate, "accountIncome", i.mrID, "isNew", p == null ? "0" : p.isNew));
			}
		}
		return c.data(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 60)));
	}

	/** 会员自己的一笔投资（accountIncome 即 mrID） */
	static Investment own(Call c, Member m, String mrID) throws Fail {
		for (Investment i : c.store.investmentsOf(m.userID)) {
			if (i.mrID.equals(mrID)) {
				return i;
			}
		}
		throw new Fail("没有这笔投资");
	}

	/** 能否申请转让：持有中、不是新手专享项目 */
	static boolean transferable(Store store, Investment i) {
		Project p = store.project(i.projectId);
		return "1".equals(i.type) && (p == null || !"1".equals(p.isNew));
	}

	// 单笔投资的详情
	static Map<String, Object> investment(Call c) throws Fail {
		Member m = c.member();
		Investment i = own(c, m, c.need("accountIncome", "没有这笔投资"));
		String today = Store.today();
		double earned = earned(i, today);
		return c.data(BackendServer.map("projectId", i.projectId, "projectName", i.projectName, "mrID", i.mrID,
				"currentAssets", Store.money("1".equals(i.type) ? i.principal + earned : 0),
				"accumulatedIncome", Store.money(earned), "principal", Store.money(i.principal),
				"anticipatedIncome", Store.money(i.income),
				"yesterdayIncome", Store.money(earned(i, Store.dayAfter(-1)) - earned(i, Store.dayAfter(-2))),
				"dateOfInterest", i.dateOfInterest, "maturityDate", i.maturityDate,
				"estimatedArrivalTime", next(i.maturityDate), "expectedAnnualRate", i.rate, "buyTime", i.buyTime,
				"bankCode", m.card == null ? "" : m.card.icBlankName + "(尾号" + tail(m.card.icNumber) + ")",
				"contractUrl", c.store.h5("contract_" + i.mrID), "isShow", "1",
				"whetherToTransfer", transferable(c.store, i) ? "1" : "0", "transferStatus", i.transferStatus));
	}

	/** 到期日的下一天（到账日） */
	static String next(String day) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			return f.format(new Date(f.parse(day.substring(0, 10)).getTime() + 86400000L));
		} catch (ParseException | RuntimeException e) {
			return day;
		}
	}

	// 申请转让一笔持有中的投资（可用一张转让券）：转让状态变为审核中
	static Map<String, Object> transferBespeak(Call c) throws Fail {
		Member m = c.member();
		Investment i = own(c, m, c.need("mrID", "没有这笔投资"));
		String projectId = c.get("projectId");
		if (projectId != null && !projectId.equals(i.projectId)) {
			throw new Fail("项目与投资不符");
		}
		if (!transferable(c.store, i)) {
			throw new Fail("该项目暂时不支持转让");
		}
		if (!"0".equals(i.transferStatus) && !"5".equals(i.transferStatus)) {
			throw new Fail("该投资已申请过转让");
		}
		String couponsId = c.get("mCouponsId");
		if (couponsId != null) {
			Coupon coupon = null;
			for (Coupon k : c.store.coupons) {
				if (k.id.equals(couponsId) && k.userID.equals(m.userID)) {
					coupon = k;
				}
			}
			if (coupon == null || !"3".equals(coupon.typeId) || !"0".equals(coupon.status)
					|| !"0".equals(coupon.isExpire())) {
				throw new Fail("该优惠券不可用");
			}
			coupon.status = "1";
		}
		i.transferStatus = "1";
		c.desc("转让申请已提交，请等待审核");
		return null;
	}

	// 我的优惠券（含已用、已过期）
	static Map<String, Object> coupons(Call c) throws Fail {
		Member m = c.member();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Coupon k : c.store.coupons) {
			if (k.userID.equals(m.userID)) {
				all.add(PayMethods.couponItem(k));
			}
		}
		return c.data(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 20)));
	}

	// 我的预约（首页认购预约提交的记录），新的在前
	static Map<String, Object> reservations(Call c) throws Fail {
		Member m = c.member();
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Reservation r : c.store.reservations) {
			if (r.userID.equals(m.userID)) {
				all.add(0, BackendServer.map("intmentRecordId", r.intmentRecordId, "title", r.title, "amount", r.amount,
						"expectedReturn", r.expectedReturn, "maturityDate", r.maturityDate, "createTime", r.createTime));
			}
		}
		return c.data(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 20)));
	}
}
