/*
 * Shows the user's invite code and shares an invitation to social platforms. onCreate takes the
 * stored phone number as the code, picks the share text by whether a session exists, then builds
 * the share image from an app drawable. The share button opens a board of five platforms. Picking
 * one runs shareBoardlistener, which sends the title, text, image and link to that platform, with
 * umShareListener reporting success, failure or cancel as a toast. onActivityResult passes results
 * back to the share library so it can complete shares that go through another app.
 */
package com.pelsatec.cat.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.pelsatec.cat.R;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.LoginService;

/** 我的邀请码 */
public class MyCodeActivity extends Activity implements View.OnClickListener {
	private String code;
	/** topview */
	private TextView topTv;
	private ImageView imgView;
	/** topview分享按钮 */
	private ImageView shareImg;
	/** 我的推荐码 */
	private TextView code1;

	private String shareText;
	private String session;

	private UMImage image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_code);
		// The invite code shown and shared is the value stored under phonelNumber.
		code = LoginService.getString(this, "phonelNumber", null);
		session = LoginService.getString(this, "session", null);
		// With a session the text names the code; without one it is a plain download invitation
		// that leaves the code out.
		if (session != null) {
			shareText = "我在<小猫理财>的邀请码是：" + code + ",小伙伴们赶快来赚钱吧!";
		} else {

			shareText = "小伙伴们赶快下载“小猫理财”,跟我一起来赚钱吧";
		}

		// initView runs before the image is built; the image is only read once a platform is
		// picked.
		initView();
		// 分享图片
		image = new UMImage(MyCodeActivity.this, BitmapFactory.decodeResource(
				getResources(), R.drawable.catbank_icon));

	}

	@Override
	public void onResume() {
		super.onResume();
		// The title text names the page, the same value onPause passes to onPageEnd, so start and
		// end pair up.
		MobclickAgent.onPageStart(topTv.getText().toString()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) this.findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);

		topTv = (TextView) this.findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.my_code_invite);

		findViewById(R.id.id_action_right_layout).setOnClickListener(this);
		shareImg = (ImageView) this
				.findViewById(R.id.id_action_bar_right_btn);
		shareImg.setBackgroundResource(R.drawable.my_code_share);
		shareImg.setVisibility(View.VISIBLE);

		code1 = (TextView) this.findViewById(R.id.my_code_1);
		// Displays the same code that goes into the share text.
		code1.setText(code);
	}

	@Override
	public void onClick(View v) {
		ClickUtil.onClickEvent(this, "MyCode", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			// 回退按钮
			this.finish();
			this.overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.id_action_right_layout:
			initShare();
			break;
		default:
			break;
		}
	}

	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				// Runs once per platform pick, sending the text fixed in onCreate; umShareListener
				// receives the result.
				new ShareAction(MyCodeActivity.this).setPlatform(share_media)
				.setCallback(umShareListener).withTitle("好友投资你赚钱，猫猫相传惠N年")
				.withText(shareText)
				.setContentList(new ShareContent(), new ShareContent())
				.withMedia(image)
				.withTargetUrl("http://pages.invite-share.example/maomaoxiangchuan-share/share.html")
				.setListenerList(umShareListener,umShareListener).share();
		}
	};

	private void initShare() {
		// Only these five platforms appear on the board; open() shows it, and a tap goes to
		// shareBoardlistener.
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE)

				.setShareboardclickCallback(shareBoardlistener).open();
	}

	private UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(MyCodeActivity.this, " 分享成功", Toast.LENGTH_SHORT)
					.show();
			// Success is logged with the platform name; failure and cancel only show a toast.
			ClickUtil.onClickEvent(MyCodeActivity.this, "kShareCode", "share", "" + platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(MyCodeActivity.this, " 分享失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(MyCodeActivity.this, " 分享取消", Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed on to UMShareAPI so results coming back from the chosen
		// platform reach the share library.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
