/*
 * Sends requests to server endpoints through HttpUtil.post, one method per endpoint, passing the
 * endpoint name and a parameter map or null. Each call runs on a new worker thread, and the test
 * method returns right after start(). So nothing is asserted about the response: the text is
 * wrapped in a Message and sent to the shared handler, which logs it under the tag main. testDes
 * is the exception, decrypting locally on the test thread.
 */
package com.pelsatec.cat.test;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.test.AndroidTestCase;
import android.util.Log;

import com.pelsatec.cat.util.Des;
import com.pelsatec.cat.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class HttpUtilsTest extends AndroidTestCase {
	/**
	 * Bound to the looper of the thread that constructs the test case, so handleMessage runs
	 * there; msg.obj is cast to String because every sender puts the raw response text in it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String post = (String) msg.obj;
			Log.i("main", "post:" + post);
		}

	};

	/**
	 * 测试接口API_PUBLIC_LOGIN ：用户登录
	 */
	public void testLogin() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("mobileNumber", "13900000001");
					map.put("userPassword", "1");
					map.put("devicesNumber", "Hisense E6210T");
					map.put("devicestype", "Android");
					// The two log lines bracket the blocking post call, so the log shows whether
					// the call returned or threw.
					Log.i("main", "post1:");
					String post = HttpUtil.post("api_public_login", map);
					Log.i("main", "post2:");
					// Message.obtain takes a message from the shared pool instead of allocating
					// one; obj carries the response to handleMessage.
					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 测试接口：api_index_adsence 广告(不带参数)
	 */
	public void httpUtilsNotArgsTest() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Passes null in place of a parameter map for an endpoint called without
					// arguments.
					String post = HttpUtil.post("api_index_adsence", null);
					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 测试接口：api_index_novice 新手标推荐(带参数)
	 */
	public void httpUtilsHaveArgsTest() {
		// Declared final so the anonymous Runnable can capture it; it is filled before the thread
		// starts and not changed afterwards.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("userID", "1047");
	
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_index_novice",
							map);
					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs synchronously and calls fail() on any exception, making it the only method in this
	 * class that can report a failure.
	 */
	public void testDes(){
		Des des=new Des("DES_KEY_PLACEHOLDER");
		String str = "c4ca4238a0b923820dcc509a6f75849b";
		String s = null;
		try {
			 // The input is decrypted twice; if either step throws, s is still null when the error
			 // is logged, and the test fails.
			 s = des.decrypt(des.decrypt(str));
			 Log.i("main", "right:" + s);
		} catch (Exception e) {
			Log.i("main", "error:" + s);
			fail("error:" + e);
		}


	}
	
	/**
	 * API_PUBLIC_PHONE_CODE 获取验证码(带参数)
	 */
	public void testGetCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileNumber", "13900000002");
		map.put("type", "1");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_phone_code", map);

					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
	/**
	 * 测试接口：api_public_register 用户注册
	 */
	public void testRigest() {
		// The verification code is fixed text, sent together with the phone number and password in
		// one map.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileNumber", "13900000002");
		map.put("verifyCode", "5885");
		map.put("userPassword", "1");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_register",
							map);
					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The only request in this class that carries both session and userID, together with activeId.
	 */
	public void testRandPrize() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("session", "13900000004");
		map.put("userID", "1001");
		map.put("activeId", "1");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_mybank_randPrize", map);
					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Repeats the phone code request with another number, and also logs the raw response directly
	 * before handing it to the handler.
	 */
	public void testPhone() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileNumber", "13900000003");
		map.put("type", "1");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_phone_code",map);
					Log.i("main", post);
					Message msg = Message.obtain();
					msg.obj = post;
					handler.sendMessage(msg);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		}).start();
	}
}
