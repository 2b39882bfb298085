/*
 * Feeds AnalysisUtil response strings shaped as a Header object plus a data field. A nonzero
 * operTag yields the Header itself so callers can show operDesc. operTag 0 makes it parse data
 * into the result bean, and text that is not JSON yields null. The ad image helper splits each
 * ad's image string into big and small URLs.
 */
package com.pelsatec.cat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsatec.cat.bean.CashQueryBankBean;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.InitProvinceBean;
import com.pelsatec.cat.bean.TransactionRecordData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** "先 Header 后 data" 的解析：非 0 返回 Header，0 继续读 data，坏 JSON 返回 null */
public class AnalysisUtilTest {

	@Test
	public void transRecordBranches() {
		// operTag 1 stops parsing at the header, and the message a caller would show is its
		// operDesc.
		Object error = AnalysisUtil.getTransRecord(
				"{\"Header\":{\"operTag\":1,\"operDesc\":\"登录超时\",\"method\":\"api_member_transactionRecord\"},\"data\":{}}");
		assertTrue(error instanceof Header);
		assertEquals("登录超时", ((Header) error).getOperDesc());

		// With operTag 0 the data is read: page and totalPage arrive as strings and come back as
		// ints, and list entries stay maps keyed by field name.
		Object ok = AnalysisUtil.getTransRecord("{\"Header\":{\"operTag\":0,\"operDesc\":\"操作成功\"},"
				+ "\"data\":{\"page\":\"1\",\"totalPage\":\"2\",\"list\":[{\"money\":\"50.00\",\"typeName\":\"充值成功\"}]}}");
		TransactionRecordData data = (TransactionRecordData) ok;
		assertEquals(1, data.getPage());
		assertEquals(2, data.getTotalPage());
		assertEquals("充值成功", data.getList().get(0).get("typeName"));

		// The network-error text is not JSON, so the result is null and no exception is thrown.
		assertNull(AnalysisUtil.getTransRecord("网络连接出错"));
	}

	/** 提现页只接受 InitProvinceBean：支行查询结果须是它的子类，列表项为 brabank_name/prcptcd 的 Map */
	@Test
	public void branchQueryIsProvinceBeanWithMapList() {
		// The branch query result is a CashQueryBankBean that is also an InitProvinceBean, since
		// the cash page only takes the latter.
		Object obj = AnalysisUtil.getCashQueryBank("{\"Header\":{\"operTag\":0},"
				+ "\"data\":[{\"brabank_name\":\"工商银行深圳分行\",\"prcptcd\":\"102584000002\"}]}");
		assertTrue(obj instanceof InitProvinceBean);
		List<Map<String, Object>> list = ((CashQueryBankBean) obj).getList();
		assertEquals("工商银行深圳分行", list.get(0).get("brabank_name"));
		assertEquals("102584000002", list.get(0).get("prcptcd"));
	}

	/** 广告图片拆成大图和小图：每条广告一个 Map，次序与广告相同 */
	@Test
	public void adImagesGiveOneMapPerAd() {
		// The ad's android entry lists two images keyed 640 and 750; the first becomes big and the
		// second lit. The second ad has no image field at all, yet it still yields a map whose
		// false key holds "false", so the output keeps one entry per ad in order.
		Map<String, Object> ad = Collections.<String, Object>singletonMap("adImgUrl",
				"{\"android\":\"{640:http://img/a.png,750:http://img/b.png}\"}");
		List<Map<String, Object>> urls = AnalysisUtil.getImgUrl(Arrays.asList(ad, Collections.<String, Object>emptyMap()));
		assertEquals(2, urls.size());
		assertEquals("http://img/a.png", urls.get(0).get("big"));
		assertEquals("http://img/b.png", urls.get(0).get("lit"));
		assertEquals("false", urls.get(1).get("false"));
	}
}
