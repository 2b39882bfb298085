/*
 * Builds encrypted SOAP requests for the app's server API, sends them, and also fetches images
 * over plain HTTP. A call enters through post or post_CeinID, which differ only in the header list
 * they attach. Both hand off to Httppost, which asks getReq to turn the parameter map into a
 * SoapObject whose added values all pass through Des.encrypt, sends it with ksoap2, and runs
 * Des.decrypt over the reply. Headers come from the "phoneid" entry of the "sessionfile" shared
 * preferences, read again on every call. getImg is separate from the SOAP path and returns a
 * decoded Bitmap or null.
 */
package com.pelsatec.cat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelsatec.cat.activity.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * http连接工具类
 */
public class HttpUtil {

	// 通过http 请求返回值
	public static String post(String method, Map<String, Object> paraMap)
			throws Exception {
		// The namespace string also serves as the SOAPAction prefix: for method "api_public_login"
		// the action is this string followed directly by "api_public_login", with no separator
		// added.
		String url = "http://schemas.xmlsoap.org/wsdl/";
		String SoapAction = url + method;
		// The header list holds only the cookie header built from stored preferences; see
		// headercookie.
		ArrayList<HeaderProperty> headlist = headercookie();
		return Httppost(method, SoapAction, paraMap, headlist);
	}

	/**
	 * Same flow as post, except that the headers also carry an orgCeinID header holding the given
	 * value exactly as passed in.
	 */
	public static String post_CeinID(String method, Map<String, Object> paraMap,
									 String orgCeinID) throws Exception {
		String url = "http://schemas.xmlsoap.org/wsdl/";
		String SoapAction = url + method;
		ArrayList<HeaderProperty> headlist = headerCeinID(orgCeinID);
		return Httppost(method, SoapAction, paraMap, headlist);
	}

	/**
	 * Shared send path for both public entry points, and it never returns null. A successful call
	 * yields the decrypted reply, or the raw reply if decryption throws; a failed call yields the
	 * fixed error text. Exceptions raised while getReq builds the request are not caught here and
	 * reach the caller.
	 */
	private static String Httppost(String method, String SoapAction,
									 Map<String, Object> paraMap, ArrayList<HeaderProperty> headlist)
			throws Exception {
		// The request is built before any network work, outside the try below. A null paraMap for
		// a recognised method therefore fails here with a NullPointerException.
		SoapObject request = getReq(method, paraMap);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// With dotNet false, ksoap2 serialises the parameters without its .NET-specific handling.
		envelope.dotNet = false;
		// Both assignments point the envelope's outgoing body at the same request object. It must
		// be in place before ht.call serialises the envelope.
		envelope.bodyOut = request;
		envelope.setOutputSoapObject(request);

		// The endpoint is read from the JVM system property "cat.server" on every call, with a
		// built-in address as the fallback. 5000 is the transport timeout in milliseconds.
		HttpTransportSE ht = new HttpTransportSE(System.getProperty("cat.server", "http://api.service.example:801/v1.0.1/interface.php"),
				5000);


		// With debug on, ksoap2 keeps the request and response dumps on the transport object.
		ht.debug = true;
		// This sets a process-wide property, so it affects every later HTTP connection in the
		// process that reads it, not just this call.
		System.setProperty("http.keepAlive", "false");
		String response = null;
		Des des = null;
		try {
			// The cookie header (and, for post_CeinID, the orgCeinID header) goes with the
			// request. A SOAP fault, timeout or I/O error throws and lands in the catch.
			ht.call(SoapAction, envelope, headlist);
			// getResponse gives the result value of the reply body, and toString gives its text,
			// which the decrypt step below treats as ciphertext.
			response = envelope.getResponse().toString();
			// The decrypting Des is only created once the call and response parsing have both
			// succeeded.
			des = new Des("DES_KEY_PLACEHOLDER");
		} catch (Exception e) {
			// Every failure collapses to this one string with operTag 9999, so callers cannot tell
			// a timeout from a fault. The method name is inserted without quotes; for example,
			// method "api_public_ask" yields 'method':api_public_ask inside the braces.
			response = "{'Header':{'operTag':9999,'operDesc':'网络连接出错','method':"
					+ method + "}}";
		}
		// 解密失败（包括请求出错时des为空）则返回原始内容
		String raw = response;
		try {
			response = des.decrypt(response);
		} catch (Exception e) {
			response = raw;
		}
		// The text returned is therefore decrypted text, raw text that would not decrypt, or the
		// error string, and callers receive no flag saying which.
		return response;
	}

	/**
	 * Returns a new list on each call, holding one "cookie" header. MyApplication.mContext is
	 * dereferenced directly, so it must be set before the first request.
	 */
	public static ArrayList<HeaderProperty> headercookie() {
		SharedPreferences preferences = MyApplication.mContext
				.getSharedPreferences("sessionfile", Context.MODE_PRIVATE);
		// A missing "phoneid" entry gives the empty string, so the cookie header is still sent,
		// just with no value.
		String cookie = preferences.getString("phoneid", "");
		ArrayList<HeaderProperty> headlist = new ArrayList<HeaderProperty>();
		// The preference value is used as the whole header value, with no name=value wrapping
		// added here.
		HeaderProperty ch = new HeaderProperty("cookie", cookie);
		headlist.add(ch);
		return headlist;
	}

	/**
	 * Builds the same cookie header as headercookie and then appends orgCeinID, so the cookie
	 * stays first and the list has exactly two entries.
	 */
	public static ArrayList<HeaderProperty> headerCeinID(String orgCeinID) {
		SharedPreferences preferences = MyApplication.mContext
				.getSharedPreferences("sessionfile", Context.MODE_PRIVATE);
		String cookie = preferences.getString("phoneid", "");
		ArrayList<HeaderProperty> headlist = new ArrayList<HeaderProperty>();
		HeaderProperty ch = new HeaderProperty("cookie", cookie);
		HeaderProperty ch_orgCeinID = new HeaderProperty("orgCeinID", orgCeinID);
		headlist.add(ch);
		headlist.add(ch_orgCeinID);
		return headlist;
	}

	/**
	 * Maps an API method name to its fixed list of SOAP properties. Each value is looked up in
	 * paraMap under the same key, turned into text with toString and encrypted. A missing or null
	 * entry is replaced by a default, which for most keys is the key's own name and for some is
	 * the empty string. An unrecognised method gets a SoapObject with no properties and no error.
	 */
	private static SoapObject getReq(String method, Map<String, Object> paraMap) {
		SoapObject request;
		// The method name becomes the element name of the request body, under the same namespace
		// that Httppost uses for SOAPAction.
		request = new SoapObject("http://schemas.xmlsoap.org/wsdl/", method);

		// One Des instance encrypts every value in this request. It is separate from the instance
		// Httppost creates to decrypt the reply.
		Des des = new Des("DES_KEY_PLACEHOLDER");

		// Branches are tested in order with equals, so method names are case-sensitive, and a name
		// that matches none of them adds nothing. For example, a paraMap without "userID" sends
		// the encryption of the text "userID" itself.
		if ("api_index_novice".equals(method)) {// 新手项目
			request.addProperty(
					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

		} else if ("api_index_novice_detail".equals(method)) {// 新手指定项目
			// This branch and api_index_supermarket_detail send the same single projectId
			// property; only the body element name differs.
			request.addProperty(
					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? "projectId"
							: paraMap.get("projectId").toString()));

        } else if ("api_index_supermarket_detail".equals(method)) {// 项目详情
            request.addProperty(
                    "projectId",
                    des.encrypt(paraMap.get("projectId") == null ? "projectId"
                            : paraMap.get("projectId").toString()));
        } else if ("api_index_supermarket".equals(method)) {// 超市项目
            // Same single-field shape as api_index_novice: a userID, with the key name sent when
            // it is absent.
            request.addProperty(
                    "userID",
                    des.encrypt(paraMap.get("userID") == null ? "userID"
                            : paraMap.get("userID").toString()));

        } else if ("api_index_vip_detail".equals(method)) {// VIP详情
			// Sends transferId alone; a missing value sends the encrypted word "transferId".
			request.addProperty(
					"transferId",
					des.encrypt(paraMap.get("transferId") == null ? "transferId"
							: paraMap.get("transferId").toString()));

		} else if ("api_member_withdrawals".equals(method)) {// 申请提现
			// Unlike most branches, withdrawals falls back to the empty string for every field. A
			// missing money entry therefore sends the encryption of "" rather than of "money".
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "" : paraMap
							.get("session").toString()));

			request.addProperty(
					"userID",
					des.encrypt(paraMap.get("userID") == null ? "" : paraMap
							.get("userID").toString()));

			request.addProperty(
					"money",
					des.encrypt(paraMap.get("money") == null ? "" : paraMap
							.get("money").toString()));

			request.addProperty(
					"provinceCode",
					des.encrypt(paraMap.get("provinceCode") == null ? ""
							: paraMap.get("provinceCode").toString()));

			request.addProperty(
					"cityCode",
					des.encrypt(paraMap.get("cityCode") == null ? "" : paraMap
							.get("cityCode").toString()));

			// The key is read with the spelling "brabankName", so the caller's map must use
			// exactly that spelling or the empty default is sent.
			request.addProperty(
					"brabankName",
					des.encrypt(paraMap.get("brabankName") == null ? ""
							: paraMap.get("brabankName").toString()));

		} else if ("api_memer_personInfo".equals(method)) {
			// 个人中心
			request.addProperty(
					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			// This branch reads lowercase "userid" and "s_userid". A caller that stores "userID"
			// is not matched here, and the literal key name goes out instead.
			request.addProperty(
					"userid",
					des.encrypt(paraMap.get("userid") == null ? "userid"
							: paraMap.get("userid").toString()));

			request.addProperty(
					"s_userid",
					des.encrypt(paraMap.get("s_userid") == null ? "s_userid"
							: paraMap.get("s_userid").toString()));

		} else if ("api_member_logout".equals(method)) {
			// 退出登录
			request.addProperty(
					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			// Logout also reads lowercase "userid", unlike the "userID" key used by most other
			// branches.
			request.addProperty(
					"userid",
					des.encrypt(paraMap.get("userid") == null ? "userid"
							: paraMap.get("userid").toString()));

		} else if ("api_member_changepwd".equals(method)) { // 修改密码

			request.addProperty(
					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(
					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			// Password fields are encrypted twice, with the inner result encrypted again, so a
			// missing value also goes through both passes. The same double pass applies to newpwd,
			// newPwd, pwd in api_member_changePhone and api_public_version, and userPassword in
			// login and register.
			request.addProperty(
					"oldpwd",
					des.encrypt(des.encrypt(paraMap.get("oldpwd") == null ? "oldpwd"
							: paraMap.get("oldpwd").toString())));

			request.addProperty(
					"newpwd",
					des.encrypt(des.encrypt(paraMap.get("newpwd") == null ? "newpwd"
							: paraMap.get("newpwd").toString())));

		} else if ("api_member_feedbak".equals(method)) {

			// The feedback branch sends no session or userID, only contact, content and imgUrl.
			request.addProperty(
					"contact",
					des.encrypt(paraMap.get("contact") == null ? "contact"
							: paraMap.get("contact").toString()));

			request.addProperty(
					"content",
					des.encrypt(paraMap.get("content") == null ? "content"
							: paraMap.get("content").toString()));

			request.addProperty(
					"imgUrl",
					des.encrypt(paraMap.get("imgUrl") == null ? "imgUrl"
							: paraMap.get("imgUrl").toString()));

		} else if ("api_member_findpassword".equals(method)) { // 找回密码

			// Three fields; newPwd is double-encrypted like the other password fields, while
			// mobileNumber and verifyCode are encrypted once.
			request.addProperty(

					"mobileNumber",
					des.encrypt(paraMap.get("mobileNumber") == null ? "mobileNumber"
							: paraMap.get("mobileNumber").toString()));

			request.addProperty(

					"verifyCode",
					des.encrypt(paraMap.get("verifyCode") == null ? "verifyCode"
							: paraMap.get("verifyCode").toString()));

			request.addProperty(

					"newPwd",
					des.encrypt(des.encrypt(paraMap.get("newPwd") == null ? "newPwd"
							: paraMap.get("newPwd").toString())));

		} else if ("api_member_changePhone".equals(method)) { // 更换手机号码

			request.addProperty("session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			// CeinID here is a body property read from paraMap, separate from the orgCeinID header
			// that post_CeinID adds.
			request.addProperty("CeinID",
					des.encrypt(paraMap.get("CeinID") == null ? "CeinID"
							: paraMap.get("CeinID").toString()));

			request.addProperty("pwd",
					des.encrypt(des.encrypt(paraMap.get("pwd") == null ? "pwd"
							: paraMap.get("pwd").toString())));

			request.addProperty("verifyCode",
					des.encrypt(paraMap.get("verifyCode") == null ? "verifyCode"
							: paraMap.get("verifyCode").toString()));

			request.addProperty("newPhone",
					des.encrypt(paraMap.get("newPhone") == null ? "newPhone"
							: paraMap.get("newPhone").toString()));

			request.addProperty("mkTime",
					des.encrypt(paraMap.get("mkTime") == null ? "mkTime"
							: paraMap.get("mkTime").toString()));

			// opwd gets a single encryption, unlike pwd in the same request.
			request.addProperty("opwd",
					des.encrypt(paraMap.get("opwd") == null ? "opwd"
							: paraMap.get("opwd").toString()));

		} else if ("api_mybank_index".equals(method)) { // 我的银行用户详细

			// api_mybank_index defaults to the empty string, while the otherwise identical
			// api_mybank_balance below defaults to the key names.
			request.addProperty(
					"session",
					des.encrypt(paraMap.get("session") == null ? "" : paraMap
							.get("session").toString()));
			request.addProperty(
					"userID",
					des.encrypt(paraMap.get("userID") == null ? "" : paraMap
							.get("userID").toString()));

		}

		else if ("api_mybank_balance".equals(method)) { // 我的余额

			request.addProperty(
					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));
			request.addProperty(
					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

		} else if ("api_member_transactionRecord".equals(method)) { // 交易记录
			// page and pageSize are sent as whatever text the caller's objects produce; an Integer
			// 2 becomes "2" before encryption, and no range is checked.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page" : paraMap
							.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_mybank_buy".equals(method)) { // 冲购买

			// api_mybank_buy sends ten properties in a fixed order. A missing one, such as
			// couponsId when no coupon is chosen, still goes out as its own encrypted name rather
			// than being left out.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? "projectId"
							: paraMap.get("projectId").toString()));

			 request.addProperty(
			
					"name",
					des.encrypt(paraMap.get("name") == null ? "name"
							: paraMap.get("name").toString()));

			 request.addProperty(
			
					"identity",
					des.encrypt(paraMap.get("identity") == null ? "identity"
							: paraMap.get("identity").toString()));

            request.addProperty(

                    "couponsId",
                    des.encrypt(paraMap.get("couponsId") == null ? "couponsId"
                            : paraMap.get("couponsId").toString()));

            request.addProperty("icNumber",
                    des.encrypt(paraMap.get("icNumber") == null ? "icNumber"
                            : paraMap.get("icNumber").toString()));

            request.addProperty("payType",
                    des.encrypt(paraMap.get("payType") == null ? "payType"
                            : paraMap.get("payType").toString()));

            request.addProperty("investmentAmount",
                    des.encrypt(paraMap.get("investmentAmount") == null ? "investmentAmount"
                            : paraMap.get("investmentAmount").toString()));

			request.addProperty(

					"transferId",
					des.encrypt(paraMap.get("transferId") == null ? "transferId"
							: paraMap.get("transferId").toString()));

		} else if ("api_member_homeBuy".equals(method)) { // 冲购买

			// Five properties; the coupon key here is "mCouponsId", not the "couponsId" used by
			// api_mybank_buy.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? "projectId"
							: paraMap.get("projectId").toString()));

			request.addProperty(

					"applyMoney",
					des.encrypt(paraMap.get("applyMoney") == null ? "applyMoney"
							: paraMap.get("applyMoney").toString()));
            request.addProperty(

                    "mCouponsId",
                    des.encrypt(paraMap.get("mCouponsId") == null ? "mCouponsId"
                            : paraMap.get("mCouponsId").toString()));
        } else if ("api_member_recharge".equals(method)) {
			// 首页充值

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			// Recharge sends money rather than applyMoney or investmentAmount, and reads name,
			// identity, icNumber and intmentRecordId under exactly those keys.
			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"money",
					des.encrypt(paraMap.get("money") == null ? "money"
							: paraMap.get("money").toString()));

			 request.addProperty(
			
					"name",
					des.encrypt(paraMap.get("name") == null ? "name"
							: paraMap.get("name").toString()));

			 request.addProperty(
			
					"identity",
					des.encrypt(paraMap.get("identity") == null ? "identity"
							: paraMap.get("identity").toString()));

			 request.addProperty(
			
					"icNumber",
					des.encrypt(paraMap.get("icNumber") == null ? "icNumber"
							: paraMap.get("icNumber").toString()));

			 request.addProperty(
			
					"intmentRecordId",
					des.encrypt(paraMap.get("intmentRecordId") == null ? "intmentRecordId"
							: paraMap.get("intmentRecordId").toString()));

		} else if ("api_mybank_avatarUpload".equals(method)) {
			// 修改头像

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			// Whatever object the caller stores under "avatar" is converted with toString and
			// encrypted like any other field.
			request.addProperty(

					"avatar",
					des.encrypt(paraMap.get("avatar") == null ? "avatar"
							: paraMap.get("avatar").toString()));

		} else if ("api_mybank_bind_bank".equals(method)) { // 绑定银行卡

			// Six fields; the bank name is read under the key "icBlankName", spelled as it stands.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"name",
					des.encrypt(paraMap.get("name") == null ? "name"
							: paraMap.get("name").toString()));

			request.addProperty(

					"icNumber",
					des.encrypt(paraMap.get("icNumber") == null ? "icNumber"
							: paraMap.get("icNumber").toString()));

			request.addProperty(

					"icBlankName",
					des.encrypt(paraMap.get("icBlankName") == null ? "icBlankName"
							: paraMap.get("icBlankName").toString()));

			request.addProperty(

					"telephone",
					des.encrypt(paraMap.get("telephone") == null ? "telephone"
							: paraMap.get("telephone").toString()));

		} else if ("api_mybank_unbind_bank".equals(method)) { // 解绑银行卡

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			// This method identifies the card by bankId, whereas api_member_unBindBank further
			// down sends only session and userID.
			request.addProperty(

					"bankId",
					des.encrypt(paraMap.get("bankId") == null ? "bankId"
							: paraMap.get("bankId").toString()));

		} else if ("api_mybank_bankList".equals(method)) {
			// 银行卡列表

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			// Bank list paging uses the same four-field session, userID, page, pageSize shape as
			// the coupon and mall lists.
			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_mybank_vip_apply".equals(method)) { // 我的vip申请

			// Sends only the session and userID pair.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		}

		else if ("api_mybank_bespeak".equals(method)) { // 预约新手标

			// Five fields, carrying both projectId and transferId; absent ones become their own
			// names.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? "projectId"
							: paraMap.get("projectId").toString()));

			request.addProperty(

					"transferId",
					des.encrypt(paraMap.get("transferId") == null ? "transferId"
							: paraMap.get("transferId").toString()));

			request.addProperty(

					"applyMoney",
					des.encrypt(paraMap.get("applyMoney") == null ? "applyMoney"
							: paraMap.get("applyMoney").toString()));

		} else if ("api_member_project_coupons".equals(method)) {
			// 我的投资项目列表 可用的优惠券

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			// In this branch only isTransfer defaults to the empty string; the other five fields
			// default to their key names.
			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? "projectId"
							: paraMap.get("projectId").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

			request.addProperty(

					"isTransfer",
					des.encrypt(paraMap.get("isTransfer") == null ? ""
							: paraMap.get("isTransfer").toString()));

		} else if ("api_member_coupons".equals(method)) { // 我的优惠券

			// Plain paging shape with no extra filter field.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_member_investmentDetails".equals(method)) {

			// type is a fifth field on top of the usual session, userID and paging set.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

			request.addProperty(

					"type",
					des.encrypt(paraMap.get("type") == null ? "type"
							: paraMap.get("type").toString()));

		} else if ("api_public_investments".equals(method)) { // 我的投资收益

			// accountIncome is sent alongside the session and userID pair.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"accountIncome",
					des.encrypt(paraMap.get("accountIncome") == null ? "accountIncome"
							: paraMap.get("accountIncome").toString()));
		} else if ("api_member_authentication".equals(method)) { // 我是否认证

			// Only the session and userID pair is sent; the same holds for the next two branches.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		} else if ("api_member_bindBank".equals(method)) { // 我是否绑定银行卡
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		}

		else if ("api_member_unBindBank".equals(method)) { // 解绑银行卡
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		}

		else if ("api_mybank_randPrize".equals(method)) { // 累计收益活动是否中奖
			// activeId selects the activity, and a missing value sends the word "activeId".
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"activeId",
					des.encrypt(paraMap.get("activeId") == null ? "activeId"
							: paraMap.get("activeId").toString()));

		} else if ("api_mybank_presentList".equals(method)) { // 累计收益自己的中奖信息

			// Same four-field paging shape as api_member_coupons.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_member_reservationList".equals(method)) { // 认购预约首页

			// Session and userID only.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

		} else if ("api_member_subscribeSubmit".equals(method)) { // 认购预约

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			// subscribeID is the one field added to the session and userID pair.
			request.addProperty(

					"subscribeID",
					des.encrypt(paraMap.get("subscribeID") == null ? "subscribeID"
							: paraMap.get("subscribeID").toString()));
		} else if ("api_member_reservationDetailed".equals(method)) { // 认购预约列表

			// Paging shape again, with no subscribeID.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_member_transfer_bespeak".equals(method)) { // 预约债权标

			// Five fields; the coupon key is "mCouponsId" and the record key is "mrID", read with
			// exactly that casing.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? "projectId"
							: paraMap.get("projectId").toString()));

			request.addProperty(

					"mrID",
					des.encrypt(paraMap.get("mrID") == null ? "mrID"
							: paraMap.get("mrID").toString()));

			request.addProperty(

					"mCouponsId",
					des.encrypt(paraMap.get("mCouponsId") == null ? "mCouponsId"
							: paraMap.get("mCouponsId").toString()));

		} else if ("api_member_billboard".equals(method)) {

			// No session is sent, only userID and days; for example, days 7 goes out as the
			// encryption of "7".
			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"days",
					des.encrypt(paraMap.get("days") == null ? "days"
							: paraMap.get("days").toString()));
		}

		/** 登录 */
		else if ("api_public_login".equals(method)) {

			// devicesNumber and devicestype are read with exactly that casing; userPassword below
			// is double-encrypted.
			request.addProperty(
					"mobileNumber",
					des.encrypt(paraMap.get("mobileNumber") == null ? "mobileNumber"
							: paraMap.get("mobileNumber").toString()));

			request.addProperty(
					"userPassword",
					des.encrypt(des.encrypt(paraMap.get("userPassword") == null ? "userPassword"
							: paraMap.get("userPassword").toString())));
			request.addProperty(
					"devicesNumber",
					des.encrypt(paraMap.get("devicesNumber") == null ? "devicesNumber"
							: paraMap.get("devicesNumber").toString()));
			request.addProperty(
					"devicestype",
					des.encrypt(paraMap.get("devicestype") == null ? "devicestype"
							: paraMap.get("devicestype").toString()));

		} else if ("api_public_phone_code".equals(method)) {
			// The type value is passed through as text and is not checked here.
			request.addProperty(
					"mobileNumber",
					des.encrypt(paraMap.get("mobileNumber") == null ? "mobileNumber"
							: paraMap.get("mobileNumber").toString()));

			request.addProperty(
					"type",
					des.encrypt(paraMap.get("type") == null ? "type" : paraMap
							.get("type").toString()));

		} else if ("api_public_version".equals(method)) {

			// Sends CeinID and pwd, with pwd double-encrypted, together with system and version.
			request.addProperty(

					"CeinID",
					des.encrypt(paraMap.get("CeinID") == null ? "CeinID"
							: paraMap.get("CeinID").toString()));

			request.addProperty(

					"pwd",
					des.encrypt(des.encrypt(paraMap.get("pwd") == null ? "pwd"
							: paraMap.get("pwd").toString())));
			request.addProperty(
					"system",
					des.encrypt(paraMap.get("system") == null ? "system"
							: paraMap.get("system").toString()));

			request.addProperty(

					"version",
					des.encrypt(paraMap.get("version") == null ? "version"
							: paraMap.get("version").toString()));

		} else if ("api_public_register".equals(method)) {

			// Four fields; only userPassword receives the double encryption.
			request.addProperty(
					"mobileNumber",
					des.encrypt(paraMap.get("mobileNumber") == null ? "mobileNumber"
							: paraMap.get("mobileNumber").toString()));

			request.addProperty(

					"verifyCode",
					des.encrypt(paraMap.get("verifyCode") == null ? "verifyCode"
							: paraMap.get("verifyCode").toString()));
			request.addProperty(
					"userPassword",
					des.encrypt(des.encrypt(paraMap.get("userPassword") == null ? "userPassword"
							: paraMap.get("userPassword").toString())));
			request.addProperty(
					"regCode",
					des.encrypt(paraMap.get("regCode") == null ? "regCode"
							: paraMap.get("regCode").toString()));

		} else if ("api_public_imember".equals(method)) {

			// A single mobileNumber field.
			request.addProperty(

			"mobileNumber",
					des.encrypt(paraMap.get("mobileNumber") == null ? "mobileNumber"
							: paraMap.get("mobileNumber").toString()));

		} else if ("api_public_ask".equals(method)) {

			// Paging without session or userID, so it can be sent without a login.
			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_public_blank".equals(method)) {

			// A single icNumber field with the key name as its default.
			request.addProperty(

					"icNumber",
					des.encrypt(paraMap.get("icNumber") == null ? "icNumber"
							: paraMap.get("icNumber").toString()));

		} else if ("api_public_tags".equals(method)) {

			// Session and userID only, as in the two sign-related branches that follow.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		} else if ("api_member_signInfo".equals(method)) { // 签到的信息

			// Same two fields as api_member_sign below; the method name alone tells them apart.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		} else if ("api_member_sign".equals(method)) {

			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));
		} else if ("api_public_project".equals(method)) {

			// productCateId and mCouponsId are sent around the paging fields, all defaulting to
			// their names.
			request.addProperty(

					"productCateId",
					des.encrypt(paraMap.get("productCateId") == null ? "productCateId"
							: paraMap.get("productCateId").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

            request.addProperty("mCouponsId",
                    des.encrypt(paraMap.get("mCouponsId") == null ? "mCouponsId"
                            : paraMap.get("mCouponsId").toString()));

		} else if ("api_public_transfer_project".equals(method)) {

			// Paging only, with no session.
			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_member_malls".equals(method)) {

			// Four-field paging shape for the mall list.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "session"
							: paraMap.get("session").toString()));

			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "userID"
							: paraMap.get("userID").toString()));

			request.addProperty(

					"page",
					des.encrypt(paraMap.get("page") == null ? "page"
							: paraMap.get("page").toString()));

			request.addProperty(

					"pageSize",
					des.encrypt(paraMap.get("pageSize") == null ? "pageSize"
							: paraMap.get("pageSize").toString()));

		} else if ("api_public_project_detail".equals(method)) { // 项目详情

			// Empty-string default here, whereas api_index_supermarket_detail sends the word
			// "projectId" when the key is missing.
			request.addProperty(

					"projectId",
					des.encrypt(paraMap.get("projectId") == null ? ""
							: paraMap.get("projectId").toString()));
		} else if ("api_public_transfer_detail".equals(method)) { // 债权项目详情

			// Empty-string default, unlike api_index_vip_detail, which also sends transferId but
			// falls back to its name.
			request.addProperty(

					"transferId",
					des.encrypt(paraMap.get("transferId") == null ? ""
							: paraMap.get("transferId").toString()));
		} else if ("api_member_personality".equals(method)) { // 个人性格特征

			// All three fields default to the empty string. If the caller stores a collection
			// under "tags", its toString form is what gets encrypted.
			request.addProperty(

					"session",
					des.encrypt(paraMap.get("session") == null ? "" : paraMap
							.get("session").toString()));
			request.addProperty(

					"userID",
					des.encrypt(paraMap.get("userID") == null ? "" : paraMap
							.get("userID").toString()));
			request.addProperty("tags",
					des.encrypt(paraMap.get("tags") == null ? "" : paraMap.get("tags").toString()));
		} else if ("api_public_areaCode".equals(method)) {
			// 地区代码

			request.addProperty("code",
					des.encrypt(paraMap.get("code") == null ? "" : paraMap.get("code").toString()));
		} else if ("api_public_queryBranch".equals(method)) {
			// 查询网点支行列表

			request.addProperty("brabankName",
					des.encrypt(paraMap.get("brabankName") == null ? "" : paraMap.get("brabankName").toString()));
			// All three branch-query fields default to the empty string; brabankName comes first.
			request.addProperty("cityCode",
					des.encrypt(paraMap.get("cityCode") == null ? "" : paraMap.get("cityCode").toString()));
			request.addProperty("bankCode",
					des.encrypt(paraMap.get("bankCode") == null ? "" : paraMap.get("bankCode").toString()));
		} else if ("api_member_malls_exchange".equals(method)) {
			// 我的积分商城兑换

			request.addProperty("session",
					des.encrypt(paraMap.get("session") == null ? "" : paraMap.get("session").toString()));
			// Exchange falls back to empty strings for session, userID and mID alike.
			request.addProperty("userID",
					des.encrypt(paraMap.get("userID") == null ? "" : paraMap.get("userID").toString()));
			request.addProperty("mID",
					des.encrypt(paraMap.get("mID") == null ? "" : paraMap.get("mID").toString()));
        }else if ("api_public_investment_user".equals(method)){//投资人列表

            // Paging fields come before projectId here, unlike api_member_project_coupons, where
            // projectId precedes them; all three default to the empty string.
            request.addProperty("page", des.encrypt(paraMap.get("page") == null ? "" : paraMap.get("page").toString()));
            request.addProperty("pageSize", des.encrypt(paraMap.get("pageSize") == null ? "" : paraMap.get("pageSize").toString()));
            request.addProperty("projectId",des.encrypt(paraMap.get("projectId") == null ? "" : paraMap.get("projectId").toString()));
        }

		// Each call builds a fresh SoapObject, so no properties carry over between requests.
		return request;
	}

	/**
	 * 通过网络获取图片，路径在服务器端
	 */
	public static Bitmap getImg(String img) {
		try { // 网络请求
			URL aURL=null;
			// The whole argument is percent-encoded as UTF-8, and then slashes and colons are
			// restored while encoded double quotes are dropped. For example, the segment a b"c.png
			// becomes a+bc.png, so a space turns into + rather than %20.
			String imgURl=URLEncoder.encode(img, "utf-8");
			imgURl=imgURl.replace("%2F", "/");
			imgURl=imgURl.replace("%3A", ":");
			imgURl=imgURl.replace("%22", "");
			// Characters such as ?, = and & stay escaped as %3F, %3D and %26, so a query string
			// inside img reaches the server as part of the path.
			aURL = new URL(imgURl);

			// openConnection does not connect yet; the settings below must all be made before
			// connect().
			HttpURLConnection con = (HttpURLConnection) aURL.openConnection();
			// Only the connect timeout is set; no read timeout is configured here.
			con.setConnectTimeout(5000);
			con.setRequestMethod("GET");
			con.setDoInput(true);
			// Turning caches off makes each call download the image again.
			con.setUseCaches(false);
			con.connect(); // 连接
			// Any status other than 200 returns null without reading the body.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is); // 利用缓冲流
				// decodeStream itself returns null when the bytes are not a decodable image, so a
				// 200 reply can still yield null.
				Bitmap bitmap = BitmapFactory.decodeStream(bis); // 用于创建位图的函数
				// The streams are closed once decoding has finished, because the returned Bitmap
				// no longer depends on them.
				bis.close();
				is.close();
				return bitmap;
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Failures are only printed and then fall through to this null, so callers must check the
		// result before using it.
		return null;
	}
}
