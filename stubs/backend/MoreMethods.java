// 替身：后台服务 interface.php（无法获得）的“更多”与账户接口：会话检查、银行卡列表与解绑、
// 修改登录密码、意见反馈、常见问题。
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.Store.Card;
import backend.Store.Member;

public class MoreMethods implements BackendServer.Area {

	@Override
	public void register(BackendServer server) {
		server.on("api_mybank_vip_apply", MoreMethods::vipApply);
		server.on("api_mybank_bankList", MoreMethods::bankList);
		server.on("api_member_unBindBank", MoreMethods::unBindBank);
		server.on("api_mybank_unbind_bank", MoreMethods::unBindBank);
		server.on("api_member_changepwd", MoreMethods::changePwd);
		server.on("api_member_feedbak", MoreMethods::feedback);
		server.on("api_public_ask", MoreMethods::ask);
	}

	// “更多”页的会话检查：会话有效只答 Header；会话失效答失败的 Header（页面据此退出登录）
	static Map<String, Object> vipApply(Call c) throws Fail {
		c.member();
		return null;
	}

	// 我的银行卡：绑定的卡（最多一张）；第一张的字段也放在 data 上（MyBankActivity 直接读 data）
	static Map<String, Object> bankList(Call c) throws Fail {
		Member m = c.member();
		List<Object> all = new ArrayList<Object>();
		Map<String, Object> data = BackendServer.map();
		if (m.card != null) {
			Card card = m.card;
			Store.Bank bank = c.store.bank(card.bankCode);
			String logo = c.store.img(bank != null ? bank.img : "bank_" + card.bankCode);
			all.add(BackendServer.map("userID", m.userID, "bankCode", card.bankCode, "type", "借记卡",
					"name", bank != null ? bank.name : card.icBlankName, "logo", logo, "icNumber", card.icNumber,
					"bankId", card.bankId, "createTime", card.createTime, "icBlankName", card.icBlankName));
			data.put("icBlankName", card.icBlankName);
			data.put("icNumber", card.icNumber);
			data.put("logo", logo);
		}
		data.putAll(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 10)));
		return c.data(data);
	}

	// 解绑银行卡：删掉会员的卡（api_mybank_unbind_bank 用 bankId 指明是哪张）
	static Map<String, Object> unBindBank(Call c) throws Fail {
		Member m = c.member();
		if (m.card == null || c.get("bankId") != null && !c.get("bankId").equals(m.card.bankId)) {
			throw new Fail("您还没有绑定银行卡");
		}
		m.card = null;
		c.desc("解绑成功");
		return null;
	}

	// 修改登录密码：核对原密码，换成新密码
	static Map<String, Object> changePwd(Call c) throws Fail {
		Member m = c.member();
		String oldpwd = c.need("oldpwd", "请输入原始密码");
		String newpwd = c.need("newpwd", "请输入新密码");
		if (!m.password.equals(oldpwd)) {
			throw new Fail("原始密码错误");
		}
		m.password = newpwd;
		c.desc("密码修改成功");
		return null;
	}

	// 意见反馈：存下来，并打印在控制台
	static Map<String, Object> feedback(Call c) throws Fail {
		Store.Feedback f = new Store.Feedback();
		f.contact = c.need("contact", "请填写联系方式");
		f.content = c.need("content", "内容不能为空");
		f.imgUrl = c.get("imgUrl") == null ? "" : c.get("imgUrl");
		f.time = Store.now();
		c.store.feedbacks.add(f);
		System.out.println("【意见反馈】" + f.time + " " + f.contact + "：" + f.content);
		c.desc("感谢您的反馈");
		return null;
	}

	// 常见问题：种子里的问答，分页
	static Map<String, Object> ask(Call c) throws Fail {
		List<Object> all = new ArrayList<Object>();
		for (Store.Question q : c.store.questions) {
			all.add(BackendServer.map("ask", q.ask, "answer", q.answer));
		}
		return c.data(BackendServer.page(all, c.num("page", 1), c.num("pageSize", 4)));
	}
}
