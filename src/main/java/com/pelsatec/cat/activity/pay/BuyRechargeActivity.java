/*
 * Runs a recharge before a purchase. On creation it checks the member's authentication status and,
 * when the member is authenticated, fetches the bound bank-card details. On the recharge button it
 * either sends the user to authentication or requests a payment order and hands it to
 * MobileSecurePayer. Every network call runs on its own thread and posts its raw response to
 * mHandler, which tells them apart by msg.what: 102 for authentication, 105 for the bank card, 120
 * for the recharge order and 1 for the payer's result. The handler's parsing fills isAuth and the
 * card fields, and the button reads them, so what happens depends on which responses have arrived
 * by then.
 */
package com.pelsatec.cat.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.llpay.BaseHelper;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;
import com.pelsatec.cat.view.MyDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyRechargeActivity extends Activity implements View.OnClickListener {
    private ImageView imgView;
    private TextView topTv;
    private EditText money;
    private MyDialog dialog;
    /**
     * Order payload taken from the data field of the recharge response; Pay passes it unchanged to
     * MobileSecurePayer.
     */
    private String dataPay;
    /**
     * Extras from the launching intent; investmentAmount is also sent as the recharge money, and
     * toAuth forwards all three together with payType.
     */
    private String investmentAmount, projectId, couponsId;
    private int payType;
    private String mUserID, mSession;
    /**
     * Compared against the exact string "0" on click, so it stays "0" until a parsed
     * authentication response changes it; any other value, including "1" or an empty string, leads
     * to recharge.
     */
    private String isAuth = "0";// 默认未认证
    /**
     * Bank-card details filled by getBankAndInfo from the 105 response; they stay null until it is
     * parsed and are sent as they are by reCharge.
     */
    private String identity, icNumber, name;
    /**
     * Message code for the authentication response; 105 and 120 mark the bank-card and recharge
     * responses, and 1 is the code handed to MobileSecurePayer for its result.
     */
    private int HTTPAUTH = 102;// 认证请求的消息标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_recharge);
        // 初始化
        initView();
        // Session and user ID stored at login; every request in this class sends both.
        mSession = LoginService.getString(BuyRechargeActivity.this, "session", null);
        mUserID = LoginService.getString(BuyRechargeActivity.this, "userID", null);
        Intent intet = getIntent();
        investmentAmount = intet.getStringExtra("investmentAmount");
        projectId = intet.getStringExtra("projectId");
        couponsId = intet.getStringExtra("couponsId");
        payType = intet.getIntExtra("payType", 0);

        // Starts the chain: a parsed authentication response with isAuth "1" triggers the
        // bank-card request.
        httpAuth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the title text set in initView, which runs in onCreate before this;
        // onPause ends the same name so the pair matches.
        MobclickAgent.onPageStart(topTv.getText().toString());// 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(topTv.getText().toString());
        MobclickAgent.onPause(this);
    }

    private void initView() {
        // 返回
        findViewById(R.id.id_action_left_layout).setOnClickListener(this);
        imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
        imgView.setBackgroundResource(R.drawable.arrowleft);
        imgView.setVisibility(View.VISIBLE);
        // title
        topTv = (TextView) findViewById(R.id.id_action_bar_center);
        topTv.setText(R.string.my_recharge_title);

        money = (EditText) findViewById(R.id.id_recharge_edit);
        // 充值
        findViewById(R.id.id_recharge_btn).setOnClickListener(this);
    }

    /**
     * 是否认证
     *
     */
    private void httpAuth() {
        // HttpUtil.post blocks, so it runs off the main thread and its result goes to mHandler; on
        // an exception nothing is sent and isAuth keeps its default "0".
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("session", mSession);
                    map2.put("userID", mUserID);
                    String post = HttpUtil.post("api_member_authentication", map2);
                    Message msg = Message.obtain();
                    msg.obj = post;
                    msg.what = HTTPAUTH;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 获取银行卡信息
     *
     */
    private void httpBankCard() {
        // Only called from getIsAuth when isAuth is "1"; any exception here is swallowed silently,
        // leaving the card fields null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> map1 = new HashMap<String, Object>();
                    map1.put("session", mSession);
                    map1.put("userID", mUserID);
                    String post1 = HttpUtil.post("api_member_bindBank", map1);
                    Message msg = Message.obtain();
                    msg.what = 105;
                    msg.obj = post1;
                    mHandler.sendMessage(msg);

                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Takes the data object out of the response envelope and passes its text to getIsAuth.
     */
    private void getDataAuth(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed, json is still null here, so keys() throws; the handler's catch around
        // this call absorbs it.
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            String objValue = json.optString(objKey);
            if (objKey.equals("data")) {
                getIsAuth(objValue);
            }
        }
    }

    private void getIsAuth(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            String objValue = json.optString(objKey);
            if (objKey.equals("isAuth")) {
                // Trimmed before comparison; this runs on the main thread inside the handler, so
                // httpBankCard is started from there.
                isAuth = objValue.trim();
                if ("1".equals(isAuth)) {
                    // 认证了，获取银行卡信息
                    httpBankCard();
                }

            }
        }
    }

    /**
     * 获取银行卡信息
     *
     */
    private void setBankData(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            String objValue = json.optString(objKey);
            // Unwraps the envelope the same way as getDataAuth; the card fields sit inside data.
            if (objKey.equals("data")) {
                getBankAndInfo(objValue);
            }
        }
    }

    /**
     * 设置数据
     *
     */
    private void getBankAndInfo(String info) {
        // 第二次解析，获取银行卡
        JSONObject json = null;
        try {
            json = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            String objValue = json.optString(objKey);
            // Each key is checked on its own, so a key missing from the response leaves that field
            // at its earlier value.
            if (objKey.equals("identity")) {
                identity = objValue;
            }
            if (objKey.equals("icNumber")) {
                // 银行卡号
                icNumber = objValue.trim();
            }
            if (objKey.equals("name")) {
                name = objValue;
            }

        }
    }

    @Override
    public void onClick(View v) {
        // 统计点击事件
        ClickUtil.onClickEvent(this, "BuyRecharge", "click", String.valueOf(v.getId()));
        // Every click is first reported to ClickUtil with the view id as a string, whichever
        // branch follows.
        switch (v.getId()) {

            case R.id.id_action_left_layout:
                finish();
                overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
                break;
            case R.id.id_recharge_btn: // 去充值
                // When ClickUtil.isFastClick returns true the click does nothing further.
                if (ClickUtil.isFastClick()) {
                    break;
                }
                // Only "0" routes to authentication; because isAuth starts as "0", a click before
                // the authentication response is parsed also goes there.
                if ("0".equals(isAuth)) {
                    // 未认证
                    toAuth();
                } else {
                    reCharge();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 认证页面
     *
     */
    private void toAuth() {

        Toast.makeText(BuyRechargeActivity.this, "请先认证您的账号信息", Toast.LENGTH_SHORT).show();
        // Forwards the same four extras and finishes this activity, so going back from the
        // authentication screen does not return here.
        Intent intent = new Intent(this, BuyAuthenticationActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("couponsId", couponsId);
        intent.putExtra("payType", payType);
        intent.putExtra("investmentAmount", investmentAmount);
        startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
    }

    /**
     * 充值
     *
     */
    private void reCharge() {
        // Built on the main thread at click time, so name, identity and icNumber are whatever the
        // bank-card response has set by then; the Runnable reads the map through this final
        // reference.
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("session", mSession);
        map.put("userID", mUserID);
        map.put("money", investmentAmount);
        map.put("name", name);
        map.put("identity", identity);
        map.put("icNumber", icNumber);
        map.put("intmentRecordId", "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String post = HttpUtil.post("api_member_recharge", map);
                    Message msg = Message.obtain();
                    msg.obj = post;
                    // 120 routes the response to getData, which extracts the order and starts
                    // payment.
                    msg.what = 120;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created as a field on the main thread, so handleMessage runs there and can show dialogs and
     * finish the activity for the worker threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Shared by the 105 and 120 branches; the authentication branch declares its own local
        // instead.
        Header header = null;

        @Override
        public void handleMessage(Message msg) {
            // Only read by the payer-result branch; the other branches call toString on the same
            // object.
            String strRet = (String) msg.obj;
            // Each server branch needs AnalysisUtil.getHeader to return a header with operTag "0"
            // before the body is parsed; a null header ends handling.
            if (msg.what == 105) {
                header = AnalysisUtil.getHeader(msg.obj.toString());
                if (header == null) {
                    return;
                }
                if ("0".equals(header.getOperTag())) {

                    // Parsing errors in the bank-card body are ignored, leaving the card fields as
                    // they were.
                    try {
                        String s = msg.obj.toString();
                        setBankData(s);
                    } catch (Exception e) {
                    }

                }
            }
            if (msg.what == 120) {
                header = AnalysisUtil.getHeader(msg.obj.toString());
                if (header == null) {
                    return;
                }
                if ("0".equals(header.getOperTag())) {
                    String json = msg.obj.toString();
                    // getData's return value is not checked; when it fails, no payment starts and
                    // no message is shown.
                    getData(json);
                }
            }
            if (msg.what == HTTPAUTH) {
                Header header = AnalysisUtil.getHeader(msg.obj.toString());
                if (header == null) {
                    return;
                }
                if ("0".equals(header.getOperTag())) {

                    try {
                        getDataAuth(msg.obj.toString());
                    } catch (Exception e) {
                    }
                }
            }

            // Result from MobileSecurePayer, which was given code 1 in Pay; its JSON carries
            // ret_code, ret_msg and result_pay.
            if (msg.what == 1) {
                JSONObject objContent = BaseHelper.string2JSON(strRet);

                String retCode = objContent.optString("ret_code");
                String retMsg = objContent.optString("ret_msg");
                // 成功
                if ("0000".equals(retCode)) {
                    // ret_code "0000" alone is not enough: the success dialog needs result_pay
                    // SUCCESS, compared ignoring case, and any other result_pay shows ret_msg
                    // instead.
                    String resulPay = objContent.optString("result_pay");// SUCCESS 为成功
                    // ，FAILURE
                    // 为失败，
                    // PROCESSING
                    // 为处理中。
                    // 判断一下交易状态。
                    if ("SUCCESS".equalsIgnoreCase(resulPay)) {
                        // 订单支付成功。
                        dialog = new MyDialog(BuyRechargeActivity.this);
                        dialog.setTitle("恭喜您!");
                        dialog.setMessage("支付成功");
                        dialog.setButtons("确定");
                        dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
                            @Override
                            public void cancel() {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();

                    } else {
                        // 其它应答码做以失败处理
                        showDialog(retMsg);
                    }
                }
                else if ("2008".equals(retCode)) {

                    // 处于支付中状态。
                    String resulPay = objContent.optString("result_pay");// SUCCESS 为成功
                    // ，FAILURE
                    // 为失败，
                    // PROCESSING
                    // 为处理中。
                    if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                        // Under "2008" a message appears only when result_pay is PROCESSING; any
                        // other result_pay under that code shows nothing and the page stays open.
                        showDialog(retMsg);
                    }
                }
                // 失败
                else {
                    // Every other ret_code shows the server's ret_msg and finishes the activity
                    // when dismissed.
                    showDialog(retMsg);
                }
            }
        }
    };

    /**
     * 解析数据
     *
     * @return true 解析成功 false 解析出错
     */
    private boolean getData(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns before Pay, so an unparsable response starts no payment.
            return false;
        }
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            String objValue = json.optString(objKey);
            if (objKey.equals("data")) {
                dataPay = objValue;
            }
        }
        // Pay is called even when no data key was present; dataPay then keeps its previous value,
        // which is null on the first attempt.
        Pay();
        return true;
    }

    /**
     * 支付方法
     *
     */
    private void Pay() {
        MobileSecurePayer msp = new MobileSecurePayer();
        // Passes mHandler and code 1 so the payer's result comes back as a what == 1 message; the
        // returned flag is only logged.
        boolean bRet = msp.pay(dataPay, mHandler, 1, BuyRechargeActivity.this, false);
        Log.i(MybankBuy.class.getSimpleName(), String.valueOf(bRet));
    }

    /**
     * Used for every outcome except full success; dismissing it also finishes the activity, so the
     * user leaves the recharge screen whatever the message.
     */
    private void showDialog(String msg) {
        dialog = new MyDialog(BuyRechargeActivity.this);
        dialog.setTitle("重要信息");
        dialog.setMessage(msg);
        dialog.setButtons("确定");
        dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
            @Override
            public void cancel() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

}
