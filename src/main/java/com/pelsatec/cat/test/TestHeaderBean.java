/*
 * Parses fixed server-style responses into Header and TransactionRecordData beans and logs their
 * toString output under the tag main. testHeader gives a bare header object straight to Gson.
 * testJsonToBean first splits the envelope with org.json, then hands each known part to Gson.
 */
package com.pelsatec.cat.test;

import android.test.AndroidTestCase;
import android.util.Log;

import com.google.gson.Gson;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.TransactionRecordData;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHeaderBean extends AndroidTestCase {
	public void testHeader() {
		String json = "{'operTag':0,'operDesc':'操作成功','method':'api_mybank_trading'}";

		Gson gson = new Gson();
		// Gson accepts the single-quoted text because fromJson parses leniently.
		Header fromJson = gson.fromJson(json, Header.class);
		Log.i("main", fromJson.toString());
	}

	public void testJsonToBean() {
		String json = "{'Header':{'operTag':0,'operDesc':'操作成功','method':'api_mybank_trading'},"
				+ "'data':{'page':'0','pageSize':'10','totalPage':'1','totalCount':'4',"
				+ "'list':[{'money':'50000.00','opdate':'2015-06-04','projectName':null,"
				+ "'typeName':'赎回成功'},{'money':'60000.00','opdate':'2015-07-02',"
				+ "'projectName':null,'typeName':'赎回成功'},{'money':'70000.00','opdate':'2015-07-02',"
				+ "'projectName':null,'typeName':'赎回成功'},{'money':'3120.00','opdate':'2015-06-03',"
				+ "'typeName':'收益提现成功','projectName':'招商银行-*****2197'}]}}";
		Gson gson = new Gson();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<?> keys = obj.keys();
			while (keys.hasNext()) {
				// Dispatching on the key name makes the result independent of key order; keys
				// other than Header and data are skipped.
				String key = keys.next().toString();
				if ("Header".equals(key)) {
					// getString on a nested object returns its JSON text, which Gson parses a
					// second time into the bean.
					String header = obj.getString(key);
					Header fromJson = gson.fromJson(header, Header.class);
					Log.i("main", fromJson.toString());
				} else if ("data".equals(key)) {
					String data = obj.getString(key);
					TransactionRecordData fromJson = gson.fromJson(data,
							TransactionRecordData.class);
					Log.i("main", fromJson.toString());
				}
			}
		} catch (JSONException e) {
			// Only org.json errors are caught here; a Gson parse error is unchecked and would
			// propagate out of the test.
			e.printStackTrace();
		}
	}
}
