/*
 * Holds four advertisement records as one single-quoted, JSON-like string, joined by commas inside
 * one outer pair of braces. getGson has an empty body, so nothing reads or checks the string.
 */
package com.pelsatec.cat.test;

import android.test.AndroidTestCase;

public class TestGson extends AndroidTestCase {
	/**
	 * Each record has the same keys: id, title, description, detail, link, type, video and image
	 * URL values, and start and stop times written with no space between date and time.
	 */
	String ads = "{{'adId':'1','adTitle':'小猫送钱啦','adDescrption':'小猫送钱啦小猫送钱啦','adDetail':'小猫送钱啦小猫送钱啦小猫送钱啦小猫送钱啦小猫送钱啦','link':'http://www.adsite.example','adType':'2','videoUrl':'false','adImgUrl':'false','startTime':'2015-06-0110:03:07','stopTime':'2016-06-3010:03:09'},"
			+ "{'adId':'2','adTitle':'小猫送钱啦2','adDescrption':'小猫送钱啦小猫送钱啦2','adDetail':'小猫送钱啦小猫送钱啦小猫送钱啦小猫送钱啦小猫送钱啦2','link':'http://www.adsite.example','adType':'4','videoUrl':'false','adImgUrl':'false','startTime':'2015-06-0110:11:40','stopTime':'2016-04-2510:11:42'},"
			+ "{'adId':'3','adTitle':'广告标题','adDescrption':'说明','adDetail':'广告详情','link':'www.baidu.com','adType':'1','videoUrl':'false','adImgUrl':'false','startTime':'2015-08-0100:00:00','stopTime':'2015-09-0100:00:00'},"
			+ "{'adId':'4','adTitle':'广告标题11','adDescrption':'说明11','adDetail':'广告详情11','link':'www.google.com','adType':'2','videoUrl':'false','adImgUrl':'false','startTime':'2015-08-0100:00:00','stopTime':'2015-08-3100:00:00'}}";

	public void getGson() {
	}
}
