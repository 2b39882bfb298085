// 替身：后台服务 interface.php（无法获得）的账户接口：登录、验证码、是否会员、注册、找回密码，
// 以及 HttpUtilsTest 调用的新手项目和抽奖结果。
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Store.Member;

public class AccountMethods implements BackendServer.Area {

	@Override
	public void register(BackendServer server) {
		server.on("api_public_login", AccountMethods::login);
		server.on("api_public_phone_code", AccountMethods::phoneCode);
		server.on("api_public_imember", AccountMethods::imember);
		server.on("api_public_register", AccountMethods::register);
		server.on("api_member_findpassword", AccountMethods::findPassword);
		server.on("api_index_novice", AccountMethods::novice);
		server.on("api_mybank_randPrize", AccountMethods::randPrize);
	}

	static String phone(Call c) throws Fail {
		String phone = c.need("mobileNumber", "请输入手机号");
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("手机号格式不正确");
		}
		return phone;
	}

	// 登录：核对密码，发新的 session
	static Map<String, Object> login(Call c) throws Fail {
		Member m = c.store.memberByPhone(phone(c));
		if (m == null) {
			throw new Fail("该手机号尚未注册");
		}
		if (!m.password.equals(c.get("userPassword"))) {
			throw new Fail("密码错误");
		}
		m.session = Store.md5(m.userID + System.nanoTime() + c.store.random.nextLong());
		if (c.get("devicesNumber") != null) {
			m.devicesNumber = c.get("devicesNumber");
		}
		if (c.get("devicestype") != null) {
			m.devicestype = c.get("devicestype");
		}
		c.desc("登录成功");
		return BackendServer.map("memberLogin", memberLogin(c.store, m));
	}

	/** 登录应答里的会员信息（MemberLogin.memberLogin 的键，全部为字符串） */
	static Map<String, Object> memberLogin(Store store, Member m) {
		return BackendServer.map("comments", m.comments, "createTime", m.createTime,
				"devicesNumber", m.devicesNumber, "devicestype", m.devicestype, "forzenState", "0",
				"forzenTime", "", "identity", m.identity, "isBlack", "0",
				"isTodaySign", Store.today().equals(m.lastSign) ? "1" : "0", "isVip", m.isVip, "isnew", m.isnew,
				"myCode", m.myCode, "purchased", String.valueOf(store.investmentsOf(m.userID).size()),
				"session", m.session, "signDays", String.valueOf(m.signDays), "telephone", m.telephone,
				"twoDimensionCode", store.img("code" + m.myCode), "updateTime", Store.now(),
				"userID", m.userID, "userName", m.userName, "userPassword", Store.md5(m.password));
	}

	// 发验证码：type 1 注册，2 找回密码；打印在控制台（代替短信网关），并照协议返回
	static Map<String, Object> phoneCode(Call c) throws Fail {
		String phone = phone(c);
		String type = c.need("type", "验证码类型错误");
		boolean member = c.store.memberByPhone(phone) != null;
		if ("1".equals(type) && member) {
			throw new Fail("该手机号已注册");
		} else if ("2".equals(type) && !member) {
			throw new Fail("该手机号尚未注册");
		} else if (!"1".equals(type) && !"2".equals(type)) {
			throw new Fail("验证码类型错误");
		}
		Store.Code code = new Store.Code();
		code.code = String.valueOf(1000 + c.store.random.nextInt(9000));
		code.time = Store.now();
		c.store.codes.put(phone + "/" + type, code);
		System.out.println("【短信】" + phone + " 验证码 " + code.code + "（类型 " + type + "）");
		c.desc("验证码已发送");
		return BackendServer.map("verifyCode", BackendServer.map("code", code.code, "phone", phone, "time", code.time));
	}

	/** 核对并用掉 (手机号, 类型) 的验证码 */
	static void useCode(Call c, String phone, String type) throws Fail {
		Store.Code code = c.store.codes.get(phone + "/" + type);
		if (code == null || !code.code.equals(c.get("verifyCode"))) {
			throw new Fail("验证码错误或已失效");
		}
		c.store.codes.remove(phone + "/" + type);
	}

	// 是否已是会员
	static Map<String, Object> imember(Call c) throws Fail {
		boolean member = c.store.memberByPhone(phone(c)) != null;
		return c.data(BackendServer.map("isMember", member ? "1" : "0"));
	}

	// 注册：核对验证码，建会员；regCode 是推荐人的推荐码或手机号（可空，我的推荐码页分享的是手机号）
	static Map<String, Object> register(Call c) throws Fail {
		String phone = phone(c);
		if (c.store.memberByPhone(phone) != null) {
			throw new Fail("该手机号已注册");
		}
		String password = c.need("userPassword", "请输入密码");
		Member inviter = null;
		if (c.get("regCode") != null) {
			inviter = c.store.memberByPhone(c.get("regCode"));
			for (Member m : c.store.members) {
				if (m.myCode.equalsIgnoreCase(c.get("regCode"))) {
					inviter = m;
				}
			}
			if (inviter == null) {
				throw new Fail("邀请码不存在");
			}
		}
		useCode(c, phone, "1");
		Member m = new Member();
		m.userID = c.store.newId();
		m.telephone = phone;
		m.password = password;
		m.userName = "用户" + phone.substring(7);
		m.myCode = newCode(c.store);
		m.inviter = inviter == null ? "" : inviter.userID;
		m.createTime = Store.now();
		c.store.members.add(m);
		c.desc("注册成功");
		return null;
	}

	/** 新的六位推荐码，不与已有的重复 */
	static String newCode(Store store) {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				sb.append(chars.charAt(store.random.nextInt(chars.length())));
			}
			boolean used = false;
			for (Member m : store.members) {
				used |= m.myCode.equals(sb.toString());
			}
			if (!used) {
				return sb.toString();
			}
		}
	}

	// 找回密码：核对类型 2 的验证码，设新密码
	static Map<String, Object> findPassword(Call c) throws Fail {
		String phone = phone(c);
		Member m = c.store.memberByPhone(phone);
		if (m == null) {
			throw new Fail("该手机号尚未注册");
		}
		String password = c.need("newPwd", "请输入新密码");
		useCode(c, phone, "2");
		m.password = password;
		c.desc("密码重置成功，请用新密码登录");
		return null;
	}

	// 新手项目：在售的新手标；isBuy 表示该用户（新人）能否购买
	static Map<String, Object> novice(Call c) throws Fail {
		Member m = c.get("userID") == null ? null : c.store.memberById(c.get("userID"));
		List<Object> list = new ArrayList<Object>();
		for (Store.Project p : c.store.projects) {
			if ("1".equals(p.isNew) && "0".equals(p.state())) {
				Map<String, Object> item = c.store.projectItem(p);
				item.put("isBuy", m == null || "1".equals(m.isnew) ? "1" : "0");
				list.add(item);
			}
		}
		return c.data(BackendServer.map("list", list));
	}

	// 累计收益活动抽奖：有投资收益的会员每个活动抽一次，中奖发一张现金券；再问答同一结果
	static Map<String, Object> randPrize(Call c) throws Fail {
		Member m = c.member();
		String activeId = c.need("activeId", "活动不存在");
		Store.Activity act = null;
		for (Store.Activity a : c.store.activities) {
			if (a.activeId.equals(activeId) && !a.prize.isEmpty()) {
				act = a;
			}
		}
		if (act == null) {
			throw new Fail("活动不存在");
		}
		Store.Prize prize = null;
		for (Store.Prize p : c.store.prizes) {
			if (p.userID.equals(m.userID) && p.activeId.equals(activeId)) {
				prize = p;
			}
		}
		if (prize == null) {
			double income = 0;
			for (Store.Investment i : c.store.investmentsOf(m.userID)) {
				income += i.income;
			}
			if (income <= 0) {
				c.desc("暂无累计收益，还不能参加抽奖");
				return c.data(BackendServer.map("activeId", activeId, "isWin", "0", "prizeName", ""));
			}
			prize = new Store.Prize();
			prize.userID = m.userID;
			prize.activeId = activeId;
			prize.isWin = c.store.random.nextBoolean() ? "1" : "0";
			prize.prizeName = "1".equals(prize.isWin) ? act.prize : "";
			prize.time = Store.now();
			c.store.prizes.add(prize);
			if ("1".equals(prize.isWin)) {
				Store.Coupon coupon = new Store.Coupon();
				coupon.id = c.store.newId();
				coupon.userID = m.userID;
				coupon.couponsName = coupon.title = act.prize;
				coupon.typeId = "1";
				coupon.typeName = "现金券";
				coupon.value = act.prizeValue;
				coupon.overTime = Store.dayAfter(30);
				c.store.coupons.add(coupon);
			}
		}
		c.desc("1".equals(prize.isWin) ? "恭喜中奖：" + prize.prizeName : "很遗憾，未中奖");
		return c.data(BackendServer.map("activeId", activeId, "isWin", prize.isWin, "prizeName", prize.prizeName));
	}
}
