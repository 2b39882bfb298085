/*
 * Converts JSON response strings into bean objects with Gson. Each method handles one response
 * shape, and no state is shared because every call builds its own Gson. Whole-body methods bind
 * the entire string to a bean. Data-only methods find the top-level "data" key and bind its value.
 * Header-checked methods return a Header when its getOperTag() is not "0" and otherwise go on to
 * bind "data", so callers must test their Object result with instanceof. The advertisement methods
 * instead copy fields into maps and pick image URLs out of an "android" JSON entry.
 */
package com.pelsatec.cat.util;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.pelsatec.cat.bean.AskBean;
import com.pelsatec.cat.bean.BalanceShowBean;
import com.pelsatec.cat.bean.CashQueryBankBean;
import com.pelsatec.cat.bean.CouponsBean;
import com.pelsatec.cat.bean.Detail;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.HomeCenterData;
import com.pelsatec.cat.bean.HomeDetails;
import com.pelsatec.cat.bean.HomeViewPage;
import com.pelsatec.cat.bean.HomepageHead;
import com.pelsatec.cat.bean.HotCatPersonality;
import com.pelsatec.cat.bean.HotIndividualityCatBean;
import com.pelsatec.cat.bean.ImemberBean;
import com.pelsatec.cat.bean.InitCashBean;
import com.pelsatec.cat.bean.InitProvinceBean;
import com.pelsatec.cat.bean.IntegralMallBean;
import com.pelsatec.cat.bean.InvestUserBean;
import com.pelsatec.cat.bean.MemberLogin;
import com.pelsatec.cat.bean.MyBalanceBean;
import com.pelsatec.cat.bean.MyBankBalance;
import com.pelsatec.cat.bean.MybankBean;
import com.pelsatec.cat.bean.OptionBean;
import com.pelsatec.cat.bean.PhoneCode;
import com.pelsatec.cat.bean.Registerbean;
import com.pelsatec.cat.bean.SignBean;
import com.pelsatec.cat.bean.SignInfoBean;
import com.pelsatec.cat.bean.TransDetail;
import com.pelsatec.cat.bean.TransactionRecordData;
import com.pelsatec.cat.bean.VipListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisUtil {
	
	/**
	 * 通用
	 */
	public static Header getHeader(String root){
		// Walks the top-level keys and binds the "Header" value to a Header, or returns null when
		// that key is absent. Every path that can throw leaves obj null, so a JSONException also
		// yields null; a Gson syntax error is not caught here and propagates to the caller.
		Gson gson = new Gson();
		Header obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}

	/**
	 * 交易记录
	 */
	public static Object getTransRecord(String root){
		// Header-checked pattern: a Header whose getOperTag() is not "0" becomes the result, while
		// "0" lets the loop continue so that the "data" value is bound to TransactionRecordData.
		// The check only runs if "Header" is iterated before "data"; otherwise the data bean is
		// returned unchecked. Example: operTag "1" plus data returns the Header, and operTag "0"
		// plus data returns the bean.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 // A null operTag also counts as not "0", so that Header is returned.
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,TransactionRecordData.class);
					return obj;
				}
			}
			// Reached when there is no "data" key, so even a successful "0" header yields null.
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	
	/**
	 * 特权列表
	 */
	public static VipListData getVipListData(String root){
		// Data-only pattern with no header check: getString gives the text of the "data" value,
		// which Gson parses again. A missing "data" key or a JSONException both give null.
		Gson gson = new Gson();
		VipListData obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,VipListData.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	/**
	 * 我的余额
	 */
	public static Object getBalanceData(String root){
		// Same header-checked flow as getTransRecord, binding "data" to MyBalanceBean; callers get
		// a Header, a MyBalanceBean or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,MyBalanceBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * 我的余额
	 */
	public static MyBankBalance getMyBankBalance(String root){
		// Data-only: binds "data" to MyBankBalance, and returns null when the key is missing or
		// the root is not a JSON object.
		Gson gson = new Gson();
		MyBankBalance obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,MyBankBalance.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	
	
	/*************************************投资**************************************************/
	/**
	 * 投资
	 */
	public static Detail getDetail(String root){
		// Data-only: binds "data" to Detail, null otherwise.
		Gson gson = new Gson();
		Detail obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,Detail.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	
	
	
	
	
	/**********************************************交易账户***************************************/
	
	/**
	 * 交易账户
	 */
	public static TransDetail getTransDetail(String root){
		// Data-only: binds "data" to TransDetail, null otherwise.
		Gson gson = new Gson();
		TransDetail obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,TransDetail.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	
	
	
	/**********************************************主页***************************************/
	
	/**
	 * 主页广告
	 */
	public static List<Map<String, Object>> getHomeAdsenceData(String root){
		// Builds one map per element of the "data" array, copying ten fields as raw JSON values
		// (strings, numbers, nested objects or JSONObject.NULL). A missing key makes get throw,
		// and the catch then discards the whole list. An empty array gives an empty list.
		JSONArray obj = null;
		List<Map<String, Object>> list = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					list = new ArrayList<Map<String,Object>>();
					String content = json.getString(node);
					// getString returns the array's JSON text, which is parsed again here into a
					// JSONArray.
					obj = new JSONArray(content);
					for (int i = 0; i < obj.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>(); 
						JSONObject jsonObj =  (JSONObject) obj.opt(i);
						map.put("adId", jsonObj.get("adId"));
						map.put("adTitle", jsonObj.get("adTitle"));
						map.put("adDescrption", jsonObj.get("adDescrption"));
						map.put("adDetail",jsonObj.get("adDetail"));
						map.put("link", jsonObj.get("link"));
						map.put("adType",jsonObj.get("adType"));
						map.put("videoUrl", jsonObj.get("videoUrl"));
						map.put("adImgUrl", jsonObj.get("adImgUrl"));
						map.put("startTime", jsonObj.get("startTime"));
						map.put("stopTime", jsonObj.get("stopTime"));
						list.add(map);
					}
					return list;
				}else{
					list = null;
				}
			}
		} catch (JSONException e) {
			return null;
		}
		// Only reached when there is no "data" key, so list is null here.
		return list;
	}
	
	
	/**
	 * 主页广告
	 */
	public static List<Map<String, Object>> getHomeAdsenceData(String root,Activity activity){
		// Same as the one-argument version, except that adImgUrl is replaced by the entry
		// getImgUrl chooses for this device's screen, or by "false".
		JSONArray obj = null;
		List<Map<String, Object>> list = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					list = new ArrayList<Map<String,Object>>();
					String content = json.getString(node);
					obj = new JSONArray(content);
					for (int i = 0; i < obj.length(); i++) {
						Map<String, Object> map = new HashMap<String, Object>(); 
						JSONObject jsonObj =  (JSONObject) obj.opt(i);
						map.put("adId", jsonObj.get("adId"));
						map.put("adTitle", jsonObj.get("adTitle"));
						map.put("adDescrption", jsonObj.get("adDescrption"));
						map.put("adDetail",jsonObj.get("adDetail"));
						map.put("link", jsonObj.get("link"));
						map.put("adType",jsonObj.get("adType"));
						map.put("videoUrl", jsonObj.get("videoUrl"));
						// toString gives the JSON text of a nested object, which getImgUrl parses
						// again. A missing adImgUrl throws, and the whole call then returns null.
						map.put("adImgUrl", getImgUrl(jsonObj.get("adImgUrl").toString(),activity));
						map.put("startTime", jsonObj.get("startTime"));
						map.put("stopTime", jsonObj.get("stopTime"));
						list.add(map);
					}
					return list;
				}else{
					list = null;
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return list;
	}
	
	/**
	 * 根据屏幕尺寸选取广告图片地址，没有时返回"false"
	 */
	public static String getImgUrl(String string,Activity activity){
		// Returns a whole "key:value" entry of the "android" value, not only the URL. It returns
		// the string "false" when the input is null, is "false", is not JSON or has no matching
		// entry.
		String imgUrl = "false";
		if ((string==null)||"false".equals(string)) {
			return imgUrl;
		}
		try {
			JSONObject json = new JSONObject(string);
			// Stripping backslashes and braces flattens the "android" value into comma-separated
			// entries, but quotes stay. Example: {"android":{"k1":"u1","k5":"u5"}} becomes
			// "k1":"u1","k5":"u5", which splits into two entries.
			String result = json.getString("android").replace("\\", "").replace("{", "").replace("}", "");
			String[] strings = result.split(",");
			// When ScreenUtil.isBig is true, the first entry containing "1" anywhere, in the key
			// or the URL text, is picked; otherwise the first entry containing "5" is picked. In
			// the example above, a big screen gets "k1":"u1" with its quotes.
			if (ScreenUtil.isBig(activity)) {
				for (String entry : strings) {
					if (entry.contains("1")) {
						imgUrl = entry;
						break;
					}
				}
			}else {
				for (String entry : strings) {
					if (entry.contains("5")) {
						imgUrl = entry;
						break;
					}
				}
			}
			return imgUrl;
		} catch (JSONException e) {
			return imgUrl;
		}
	}
	
	/**
	 * 拆分广告图片的大图("big")与小图("lit")地址
	 */
	public static List<Map<String, Object>> getImgUrl(List<Map<String, Object>> list){
		// Splits each ad's adImgUrl into a map holding "lit" and "big" values; a null list gives
		// null. An ad whose adImgUrl is null or "false" maps to {"false": "false"}.
		List<Map<String, Object>> result = null;
		if (list==null) {
			result = null;
		}else {
			result = new ArrayList<Map<String,Object>>();
			for (Map<String, Object> map : list) {
				Map<String, Object> imgmap = new HashMap<String, Object>();
				String str = "false";
				if (map.get("adImgUrl")==null) {
					str = "false";
				}else {
					str = map.get("adImgUrl").toString();
				}
				if ("false".equals(str)) {
					imgmap.put("false", str);
					result.add(imgmap);
					continue;
				}
				// Any exception here, such as unparseable JSON, no "android" key or an entry
				// without a colon, is swallowed and that ad's map is not added. The result can
				// therefore be shorter than the input, with positions no longer matching.
				try {
					JSONObject json = new JSONObject(str);
					String value = json.getString("android").replace("\\", "").replace("{", "").replace("}", "");
					String[] strings = value.split(",");
					for (String entry : strings) {
						String[] parts = entry.split(":",2);
						// A key containing "5" fills "lit" and every other key fills "big"; when
						// several entries match, the last one wins.
						if (parts[0].contains("5")) {
							imgmap.put("lit", parts[1]);
						}else {
							imgmap.put("big", parts[1]);
						}
					}
					result.add(imgmap);
				} catch (Exception e) {
					
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 主页猫中心
	 */
	public static HomeCenterData getHomeCenter(String root){
		// Data-only: binds "data" to HomeCenterData, null otherwise.
		Gson gson = new Gson();
		HomeCenterData obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,HomeCenterData.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	
	/**
	 * Whole-body pattern: binds the entire string to HomeDetails, and any parsing exception,
	 * including Gson syntax errors, gives null.
	 */
	public static HomeDetails getHomeDetails(String root){
		Gson gson = new Gson();
		HomeDetails obj = null;
			try {
				obj = gson.fromJson(root,HomeDetails.class);
			} catch (Exception e) {
				return obj;
			}
		return obj;
	}
	
	
	
	/**
	 * 主页网页
	 */
	public static HomepageHead getHomepageHead(String root){
		// Data-only: binds "data" to HomepageHead, null otherwise.
		Gson gson = new Gson();
		HomepageHead obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,HomepageHead.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	
	/**********************************************登录***************************************/
	public static PhoneCode getPhoneCode(String root){
		// Whole-body: binds the entire string to PhoneCode, null on any exception.
		Gson gson = new Gson();
		PhoneCode obj = null;
		try {
			obj = gson.fromJson(root,PhoneCode.class);
		} catch (Exception e) {
			return obj;
		}
		return obj;
	}
	
	/**
	 * Whole-body: binds the entire string to OptionBean, null on any exception.
	 */
	public static OptionBean getOption(String root){
		Gson gson = new Gson();
		OptionBean obj = null;
		try {
			obj = gson.fromJson(root,OptionBean.class);
		} catch (Exception e) {
			return obj;
		}
		return obj;
	}
	
	/**
	 * Whole-body: binds the entire string to MemberLogin, null on any exception.
	 */
	public static MemberLogin getMemberLogin(String root){
		Gson gson = new Gson();
		MemberLogin obj = null;
		try {
			obj = gson.fromJson(root,MemberLogin.class);
		} catch (Exception e) {
			return obj;
		}
		return obj;
	}
	
	
	/**
	 * Whole-body: binds the entire string to ImemberBean, null on any exception.
	 */
	public static ImemberBean getImemberBean(String root){
		Gson gson = new Gson();
		ImemberBean obj = null;
		try {
			obj = gson.fromJson(root,ImemberBean.class);
		} catch (Exception e) {
			return obj;
		}
		return obj;
	}
	
	/**
	 * 问答
	 */
	public static AskBean getAskBean(String root){
		// Data-only: binds "data" to AskBean, null otherwise.
		Gson gson = new Gson();
		AskBean obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("data".equals(node)){
					String data = json.getString(node);
					 obj = gson.fromJson(data,AskBean.class);
					return obj;
				}else{
					obj = null;
				}
			}
			return null;
		} catch (JSONException e) {
			return obj;
		}
	}
	
	
	
	
	/**
	 * Whole-body: binds the entire string to MybankBean, null on any exception.
	 */
	public static MybankBean getMybankBean(String root){
		Gson gson = new Gson();
		MybankBean obj = null;
		try {
			obj = gson.fromJson(root,MybankBean.class);
		} catch (Exception e) {
			return obj;
		}
		return obj;
	}
	
	/**
	 * Whole-body: binds the entire string to Registerbean, null on any exception.
	 */
	public static Registerbean getRegisterbean(String root){
		Gson gson = new Gson();
		Registerbean obj = null;
		try {
			obj = gson.fromJson(root,Registerbean.class);
		} catch (Exception e) {
			return obj;
		}
		return obj;
	}
	
	/**
	 * 积分商城
	 */
	public static Object getIntegralMall(String root){
		// Header-checked: returns a non-"0" Header, an IntegralMallBean from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,IntegralMallBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 热售猫咪
	 */
	public static Object getHotIndividualityCat(String root){
		// Header-checked: returns a non-"0" Header, a HotIndividualityCatBean from "data", or
		// null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					// Logs the raw "data" text at info level under the tag "main" before binding
					// it.
					Log.i("main", "header:"+data);
					obj = gson.fromJson(data,HotIndividualityCatBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 特质猫咪
	 */
	public static Object getHotCatPersonality(String root){
		// Header-checked: returns a non-"0" Header, a HotCatPersonality from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,HotCatPersonality.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 轮播图
	 */
	public static Object getViewPager(String root){
		// Header-checked, but "data" is wrapped in an object before being bound to HomeViewPage.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					// Wrapping lets Gson bind the array to the bean's "list" property:
					// [{...},{...}] becomes {"list":[{...},{...}]}.
					data = "{\"list\":"+data+"}";
					obj = gson.fromJson(data,HomeViewPage.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 获取账户余额状态，初始化页面提现次数，设定提现最低金额
	 */
	public static Object getInitCash(String root){
		// Header-checked: returns a non-"0" Header, an InitCashBean from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,InitCashBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	
	/**
	 * 地址
	 */
	public static Object getInitCashAddress(String root){
		// Header-checked: "data" is wrapped as {"list":...} and bound to InitProvinceBean.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					data = "{\"list\":"+data+"}";
					obj = gson.fromJson(data,InitProvinceBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 判断是否可进行提现
	 */
	public static Object getCashQueryBank(String root){
		// Header-checked: "data" is wrapped as {"list":...} and bound to CashQueryBankBean.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					data = "{\"list\":"+data+"}";
					obj = gson.fromJson(data,CashQueryBankBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	
	/**
	 * 判断用户是否是新用户、老用户
	 */
	public static Object getInvestUser(String root){
		// Header-checked: returns a non-"0" Header, an InvestUserBean from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,InvestUserBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * 查询账户余额信息
	 */
	public static Object getBalanceShow(String root){
		// Header-checked: returns a non-"0" Header, a BalanceShowBean from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,BalanceShowBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * 获取签到信息
	 */
	public static Object getSignInfo(String root){
		// Header-checked: returns a non-"0" Header, a SignInfoBean from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,SignInfoBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	/**
	 * 签到
	 */
	public static Object getSign(String root){
		// Header-checked: returns a non-"0" Header, a SignBean from "data", or null.
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,SignBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
	
	
	/**
	 * Header-checked: returns a non-"0" Header, a CouponsBean from "data", or null.
	 */
	public static Object getCoupons(String root){
		Gson gson = new Gson();
		Object obj = null;
		try {
			JSONObject json = new JSONObject(root);
			Iterator<?> iterator = json.keys();
			String node = null;
			while(iterator.hasNext()){
				node = iterator.next().toString();
				if("Header".equals(node)){
					String header = json.getString(node);
					 obj = gson.fromJson(header,Header.class);
					 if(!"0".equals(((Header)obj).getOperTag()))
					 return obj;
				}
				if("data".equals(node)){
					String data = json.getString(node);
					obj = gson.fromJson(data,CouponsBean.class);
					return obj;
				}
			}
			return null;
		} catch (JSONException e) {
			return null;
		}
	}
	
}
