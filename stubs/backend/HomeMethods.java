// 替身：后台服务 interface.php（无法获得）的首页接口：广告、精选活动、签到、积分商城、
// 个性化养猫标签与推荐、预约理财。
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Store.Member;

public class HomeMethods implements BackendServer.Area {

	/** 每次给出的标签数 */
	static final int TAGS_SHOWN = 8;

	@Override
	public void register(BackendServer server) {
		server.on("api_index_adsence", HomeMethods::adsence);
		server.on("api_public_activity", HomeMethods::activity);
		server.on("api_member_signInfo", HomeMethods::signInfo);
		server.on("api_member_sign", HomeMethods::sign);
		server.on("api_member_malls", HomeMethods::malls);
		server.on("api_member_malls_exchange", HomeMethods::exchange);
		server.on("api_public_tags", HomeMethods::tags);
		server.on("api_member_personality", HomeMethods::personality);
		server.on("api_member_reservationList", HomeMethods::reservationList);
		server.on("api_member_subscribeSubmit", HomeMethods::subscribeSubmit);
	}

	// 首页轮播广告：data 是数组
	static Map<String, Object> adsence(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Advert a : c.store.adverts) {
			list.add(BackendServer.map("adId", a.adId, "adTitle", a.adTitle, "adDescrption", a.adDescrption,
					"adImgUrl", c.store.img(a.img), "h5Url", c.store.h5(a.h5)));
		}
		return c.data(list);
	}

	// 首页精选：每个活动带上它的项目的实时利率、进度和状态
	static Map<String, Object> activity(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Activity a : c.store.activities) {
			Store.Project p = c.store.project(a.projectId);
			if (p != null) {
				list.add(BackendServer.map("title", a.title, "type", a.type, "rate", p.rate, "projectId",
						p.projectId, "projectName", p.projectName, "deadline", p.deadline, "imageUrl",
						c.store.img(a.img), "h5Url", c.store.h5(a.h5), "productCateId", p.productCateId,
						"financingRatio", p.ratio(), "isState", p.state()));
			}
		}
		return c.data(BackendServer.map("list", list));
	}

	/** 当前连续签到天数：最后一次签到是今天或昨天才算连续 */
	static int streak(Member m) {
		return Store.today().equals(m.lastSign) || Store.dayAfter(-1).equals(m.lastSign) ? m.signDays : 0;
	}

	// 签到信息：isTodaySign "0" 今天未签，"1" 已签
	static Map<String, Object> signInfo(Call c) throws Fail {
		Member m = c.member();
		return c.data(BackendServer.map("isTodaySign", Store.today().equals(m.lastSign) ? "1" : "0", "signDays",
				String.valueOf(streak(m))));
	}

	// 签到：每天一次；每次 10 积分，连续满 7 天起每次 20 积分
	static Map<String, Object> sign(Call c) throws Fail {
		Member m = c.member();
		if (Store.today().equals(m.lastSign)) {
			throw new Fail("今天已经签到过了");
		}
		int days = streak(m) + 1;
		Store.SignIn s = new Store.SignIn();
		s.userID = m.userID;
		s.date = Store.today();
		s.scores = days >= 7 ? 20 : 10;
		c.store.signIns.add(s);
		m.signDays = days;
		m.lastSign = s.date;
		m.scores += s.scores;
		c.desc("签到成功");
		return c.data(BackendServer.map("days", String.valueOf(days), "scores", String.valueOf(s.scores)));
	}

	// 积分商城：我的积分（数字）和一页商品（列表里的值都是字符串）
	static Map<String, Object> malls(Call c) throws Fail {
		Member m = c.member();
		List<Object> all = new ArrayList<Object>();
		for (Store.MallItem item : c.store.mallItems) {
			all.add(BackendServer.map("id", item.id, "title", item.title, "scores", String.valueOf(item.scores),
					"stock", String.valueOf(item.stock), "imageUrl", c.store.img(item.img)));
		}
		Map<String, Object> data = BackendServer.map("scores", m.scores);
		data.putAll(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 10)));
		return c.data(data);
	}

	// 兑换：扣积分、减库存、记一笔兑换
	static Map<String, Object> exchange(Call c) throws Fail {
		Member m = c.member();
		String mID = c.need("mID", "请选择要兑换的商品");
		Store.MallItem item = null;
		for (Store.MallItem i : c.store.mallItems) {
			if (i.id.equals(mID)) {
				item = i;
			}
		}
		if (item == null) {
			throw new Fail("商品不存在");
		}
		if (item.stock <= 0) {
			throw new Fail("该商品已兑完");
		}
		if (m.scores < item.scores) {
			throw new Fail("积分不够");
		}
		m.scores -= item.scores;
		item.stock--;
		Store.Exchange e = new Store.Exchange();
		e.id = c.store.newId();
		e.userID = m.userID;
		e.mID = item.id;
		e.title = item.title;
		e.scores = item.scores;
		e.time = Store.now();
		c.store.exchanges.add(e);
		c.desc("兑换成功");
		return c.data(BackendServer.map("scores", String.valueOf(m.scores)));
	}

	// 个性标签：随机顺序的八个；每项第一个键是一位的标签 id（客户端从 toString 取它）
	static Map<String, Object> tags(Call c) {
		List<Store.Tag> all = new ArrayList<Store.Tag>(c.store.tags);
		Collections.shuffle(all, c.store.random);
		List<Object> list = new ArrayList<Object>();
		for (Store.Tag t : all.subList(0, Math.min(TAGS_SHOWN, all.size()))) {
			list.add(BackendServer.map("tagId", t.tagId, "title", t.title));
		}
		return c.data(BackendServer.map("count", String.valueOf(c.store.tagCount), "list", list));
	}

	// 个性推荐：三个标签各指向一个项目，取被指得最多（同票取先选）且在售的那个；productCateId 放项目 id（客户端拿它去申购）
	static Map<String, Object> personality(Call c) throws Fail {
		c.member();
		Set<String> ids = new LinkedHashSet<String>(Arrays.asList(c.need("tags", "请选择三个标签").split(",")));
		if (ids.size() != 3) {
			throw new Fail("请选择三个不同的标签");
		}
		List<String> projects = new ArrayList<String>();
		for (String id : ids) {
			Store.Tag tag = null;
			for (Store.Tag t : c.store.tags) {
				if (t.tagId.equals(id.trim())) {
					tag = t;
				}
			}
			if (tag == null) {
				throw new Fail("标签不存在");
			}
			projects.add(tag.projectId);
		}
		Store.Project best = null;
		int votes = 0;
		for (String id : projects) {
			Store.Project p = c.store.project(id);
			int n = Collections.frequency(projects, id);
			if (p != null && "0".equals(p.state()) && n > votes) {
				best = p;
				votes = n;
			}
		}
		if (best == null) {
			throw new Fail("这几个标签暂无在售的产品，换几个试试");
		}
		c.store.tagCount++;
		return c.data(BackendServer.map("projectName", best.projectName, "rate", best.rate, "deadline",
				best.deadline + "天", "threshold", best.threshold, "purchased", String.valueOf(best.buyers),
				"productCateId", best.projectId));
	}

	/** 预约项目一行 */
	static Map<String, Object> subscriptionItem(Store store, Store.Subscription s) {
		return BackendServer.map("subscribeID", s.subscribeID, "projectName", s.projectName, "imgUrl",
				store.img(s.img), "intro", s.intro, "expectedAnnual", s.expectedAnnual, "investmentPeriod",
				s.investmentPeriod, "startingInvestmentAmount", s.startingInvestmentAmount, "itemAmount",
				s.itemAmount, "endTime", String.valueOf(s.endTime));
	}

	// 可预约的项目：尚未截止的；endTime 为 Unix 秒（倒计时用）
	static Map<String, Object> reservationList(Call c) throws Fail {
		c.member();
		List<Object> list = new ArrayList<Object>();
		for (Store.Subscription s : c.store.subscriptions) {
			if (s.endTime > Store.nowSeconds()) {
				list.add(subscriptionItem(c.store, s));
			}
		}
		return c.data(BackendServer.map("list", list));
	}

	// 预约：每人每个项目一条预约记录（再进页面返回同一条），按起购金额算预期收益，到期日为截止后加投资期限
	static Map<String, Object> subscribeSubmit(Call c) throws Fail {
		Member m = c.member();
		String id = c.need("subscribeID", "预约项目不存在");
		Store.Subscription s = null;
		for (Store.Subscription x : c.store.subscriptions) {
			if (x.subscribeID.equals(id)) {
				s = x;
			}
		}
		if (s == null) {
			throw new Fail("预约项目不存在");
		}
		if (s.endTime <= Store.nowSeconds()) {
			throw new Fail("预约已截止");
		}
		for (Store.Reservation r : c.store.reservations) {
			if (r.userID.equals(m.userID) && r.subscribeID.equals(id)) {
				return c.data(BackendServer.map("intmentRecordId", r.intmentRecordId));
			}
		}
		Store.Reservation r = new Store.Reservation();
		r.intmentRecordId = c.store.newId();
		r.userID = m.userID;
		r.subscribeID = s.subscribeID;
		r.title = s.projectName;
		r.amount = s.startingInvestmentAmount;
		int period = Integer.parseInt(s.investmentPeriod.trim());
		r.expectedReturn = Store.money(Double.parseDouble(r.amount) * Double.parseDouble(s.expectedAnnual.replace("%", "")) / 100
				* period / 365);
		r.maturityDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
				.format(new Date((s.endTime + period * 86400L) * 1000));
		r.createTime = Store.now();
		c.store.reservations.add(r);
		c.desc("预约成功");
		return c.data(BackendServer.map("intmentRecordId", r.intmentRecordId));
	}
}
