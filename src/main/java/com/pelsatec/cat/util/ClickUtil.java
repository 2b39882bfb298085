/*
 * Accepts at most one click per 4000 ms, showing a toast on rejection, and sends single key/value
 * click events to Umeng analytics.
 */
package com.pelsatec.cat.util;

import android.content.Context;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.activity.MyApplication;

import java.util.HashMap;

public class ClickUtil {
    private static long lastClickTime;
    private static HashMap<String, String> map;
    
    public synchronized static boolean isFastClick() {
            boolean flag = false;
            long time = System.currentTimeMillis();   
            // Rejected taps leave lastClickTime alone: accepted at 10000, a tap at 13000 is
            // rejected and one at 14000 is accepted.
            if ( time - lastClickTime < 4000) {        
                    Toast.makeText(MyApplication.mContext, "请勿重复点击", Toast.LENGTH_SHORT).show();
                    flag = true;
            }else {
                lastClickTime = time; 
            }
            return flag;
    }
    public static void onClickEvent(Context context,String eventId, String key, String value){
        if (map==null) {
                map = new HashMap<String, String>();
        }
        // Clearing the shared map means each event carries exactly one key/value pair.
        map.clear();
        map.put(key, value);
        MobclickAgent.onEventValue(context, eventId, map, 1);
    }
}
