// 替身：后台服务 interface.php（无法获得）的产品接口：产品分类、项目列表、转让专区、项目与转让详情、
// 投资用户、投资排行。只读 Store 的状态：购买（PayMethods）改动的项目、投资在这里直接看到。
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Store.Category;
import backend.Store.Investment;
import backend.Store.Member;
import backend.Store.Project;
import backend.Store.Transfer;

public class ProductMethods implements BackendServer.Area {

	@Override
	public void register(BackendServer server) {
		server.on("api_public_product", ProductMethods::product);
		server.on("api_public_project", ProductMethods::project);
		server.on("api_public_transfer_project", ProductMethods::transferProject);
		server.on("api_public_project_detail", ProductMethods::projectDetail);
		server.on("api_public_transfer_detail", ProductMethods::transferDetail);
		server.on("api_public_investment_user", ProductMethods::investmentUser);
		server.on("api_member_billboard", ProductMethods::billboard);
	}

	// 产品分类：最后一个是债权转让专区
	static Map<String, Object> product(Call c) {
		List<Object> list = new ArrayList<Object>();
		for (Category cat : c.store.categories) {
			list.add(BackendServer.map("productCateId", cat.productCateId, "title", cat.title, "imageUrl",
					c.store.img(cat.img), "memo", cat.memo));
		}
		return c.data(BackendServer.map("list", list));
	}

	/** 一页：pageSize 默认 10；totalPage 至少为 1（空列表时 TicketListActivity 才显示空布局，而不提示“没有更多”） */
	static Map<String, Object> page(Call c, List<Map<String, Object>> rows) {
		Map<String, Object> data = BackendServer.page(rows, c.num("page", 1), c.num("pageSize", 10));
		data.put("totalPage", Math.max(1, (Integer) data.get("totalPage")));
		return data;
	}

	// 一个分类下的项目，分页
	static Map<String, Object> project(Call c) throws Fail {
		String cateId = c.need("productCateId", "请选择产品分类");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Project p : c.store.projects) {
			if (cateId.equals(p.productCateId)) {
				rows.add(c.store.projectItem(p));
			}
		}
		return c.data(page(c, rows));
	}

	// 转让专区：全部转让，已成交完或已截止的 isState 为 "1"
	static Map<String, Object> transferProject(Call c) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Transfer t : c.store.transfers) {
			Project p = c.store.project(t.projectId);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("projectId", t.projectId);
			m.put("projectName", p == null ? "" : p.projectName);
			m.put("rate", t.rate);
			m.put("deadline", t.deadline);
			m.put("threshold", t.threshold);
			m.put("returnName", t.returnModeName);
			m.put("transferId", t.transferId);
			m.put("isNew", "0");
			m.put("isState", t.state());
			m.put("earningsTime", t.earningsTime);
			m.put("purchased", String.valueOf(t.dealNumber));
			m.put("financingRatio", t.ratio());
			rows.add(m);
		}
		return c.data(page(c, rows));
	}

	// 项目详情：已购人数、已募金额、剩余金额、进度与状态都按当前的购买情况
	static Map<String, Object> projectDetail(Call c) throws Fail {
		Project p = c.store.project(c.need("projectId", "请选择项目"));
		if (p == null) {
			throw new Fail("项目不存在");
		}
		return c.data(BackendServer.map("projectId", p.projectId, "projectName", p.projectName, "rate", p.rate,
				"deadline", p.deadline, "threshold", p.threshold, "returnModeName", p.returnModeName,
				"generalSituation", p.generalSituation, "introduction", p.introduction,
				"safeGuardMeasures", p.safeGuardMeasures, "guarantee", p.guarantee, "companyName", p.companyName,
				"ishot", p.ishot, "grantAmount", p.grantAmount, "accountTime", p.accountTime,
				"earningsTime", p.earningsTime, "earningsTime_show", p.earningsTime_show,
				"overTime", String.valueOf(p.overTime), "surplusAmount", Store.money(p.remaining()),
				"historyNumber", String.valueOf(p.buyers), "historyAmount", Store.money(p.raised),
				"isState", p.state(), "financialSigns", p.financialSigns, "financingRatio", p.ratio()));
	}

	// 转让详情：transferAmount 为整数金额（份数×每份金额）
	static Map<String, Object> transferDetail(Call c) throws Fail {
		Transfer t = c.store.transfer(c.need("transferId", "请选择转让项目"));
		if (t == null) {
			throw new Fail("转让项目不存在");
		}
		Project p = c.store.project(t.projectId);
		return c.data(BackendServer.map("transferId", t.transferId, "projectId", t.projectId, "projectName",
				p == null ? "" : p.projectName, "rate", t.rate, "deadline", t.deadline, "threshold", t.threshold,
				"returnModeName", t.returnModeName, "earningsTime", t.earningsTime,
				"transferAmount", String.valueOf((long) t.transferAmount()), "overTime", String.valueOf(t.overTime),
				"userID", t.userID, "createTime", t.createTime, "financingRatio", t.ratio(),
				"totalNumber", String.valueOf(t.totalNumber), "dealNumber", String.valueOf(t.dealNumber),
				"isState", t.state()));
	}

	// 一个项目的投资用户，新的在前；手机号由客户端打码
	static Map<String, Object> investmentUser(Call c) throws Fail {
		String projectId = c.need("projectId", "请选择项目");
		List<Investment> found = new ArrayList<Investment>();
		for (Investment i : c.store.investments) {
			if (projectId.equals(i.projectId)) {
				found.add(i);
			}
		}
		found.sort(Comparator.comparing((Investment i) -> i.buyTime).reversed());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Investment i : found) {
			Member m = c.store.memberById(i.userID);
			rows.add(BackendServer.map("mobileNumber", m == null ? "" : m.telephone, "buytime", i.buyTime,
					"rate", i.rate, "investmentAmount", Store.money(i.principal)));
		}
		return c.data(page(c, rows));
	}

	/** 排行榜的一行：一位会员在时段内的投资合计 */
	static class Rank {
		Member member;
		double amount, income;
	}

	// 投资排行：days "0" 总榜，"1" 近 7 日（含今天），"2" 今日；按投资额从高到低
	static Map<String, Object> billboard(Call c) {
		String days = c.get("days");
		String since = "1".equals(days) ? Store.dayAfter(-6) : "2".equals(days) ? Store.today() : "";
		Map<String, Rank> ranks = new LinkedHashMap<String, Rank>();
		double platform = 0;
		for (Investment i : c.store.investments) {
			platform += i.principal;
			Member m = c.store.memberById(i.userID);
			if (m == null || i.buyTime == null || i.buyTime.compareTo(since) < 0) {
				continue;
			}
			Rank r = ranks.get(m.userID);
			if (r == null) {
				r = new Rank();
				r.member = m;
				ranks.put(m.userID, r);
			}
			r.amount += i.principal;
			r.income += i.income;
		}
		List<Rank> sorted = new ArrayList<Rank>(ranks.values());
		sorted.sort(Comparator.comparingDouble((Rank r) -> r.amount).reversed());
		List<Object> mylist = new ArrayList<Object>();
		for (Rank r : sorted) {
			mylist.add(BackendServer.map("telephone", r.member.telephone, "investmentAmount", Store.money(r.amount),
					"totalIncome", Store.money(r.income)));
		}
		String userID = c.get("userID");
		Rank mine = userID == null ? null : ranks.get(userID);
		Map<String, Object> my = BackendServer.map("myRank",
				mine == null ? "未上榜" : String.valueOf(sorted.indexOf(mine) + 1), "accumulatedInvestment",
				Store.money(mine == null ? 0 : mine.amount), "expectedReturn", Store.money(mine == null ? 0 : mine.income));
		return c.data(BackendServer.map("userTotal", String.valueOf(c.store.members.size()),
				"platAccumulatedInvestment", Store.money(platform), "list",
				BackendServer.map("my", my, "mylist", mylist)));
	}
}
