/*
 * Launch screen that uses two preference files to decide what the user sees first. On a first
 * launch it records that the guide has been shown and presents three swipeable guide pages; a
 * button on the last page opens MainActivity. On later launches it shows a splash image, swaps it
 * for a second image after two seconds and plays an animation. When that animation ends it opens
 * either MainActivity or the gesture lock check, depending on the stored gesture flag. Analytics
 * page start and end are recorded in onResume and onPause.
 */
package com.pelsatec.cat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.view.gesturelock.CheckoutGestureLockActivity;

import java.util.ArrayList;
import java.util.List;

public class IndexActivity extends Activity {
	/**
	 * The splash image and its animation are only set in the later-launch branch of onCreate, and
	 * the guide branch never touches them.
	 */
	private ImageView mImgView;
	private Animation anim;
	private boolean gesture;
	// 手势密码
	private SharedPreferences sp;
	// 启动页我只想只有第一次进去用
	private SharedPreferences mShared;
	private SharedPreferences.Editor mEditor;

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private List<View> mData;
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		// Only message 100 is handled. The runnable posted in onCreate sends it two seconds later,
		// and it swaps in the second image and starts the animation whose end drives navigation.
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				mImgView.setImageResource(R.drawable.startimg2);
				mImgView.startAnimation(anim);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// When the key is absent, the gesture flag falls back to
		// MyApplication.GESTURE_SET.
		sp = getSharedPreferences("my_gesure", MODE_PRIVATE);
		gesture = sp.getBoolean("Myapplication",
				MyApplication.GESTURE_SET);

		// 启动页只想用一次
		mShared = getSharedPreferences("isindex", MODE_PRIVATE);
		// The key defaults to true, so a fresh install takes the guide branch. The flag is written
		// false and committed before the guide is built, so a user who leaves the guide partway
		// sees the splash on the next launch.
		if (mShared.getBoolean("indexStart", true)) {
			setContentView(R.layout.index_main);
			mEditor = mShared.edit();
			mEditor.putBoolean("indexStart", false);
			mEditor.commit();

			init();

		} else {
			setContentView(R.layout.mystart);
			mImgView = (ImageView) findViewById(R.id.start_screen_image);
			mImgView.setImageResource(R.drawable.startimg1);
			anim = AnimationUtils.loadAnimation(this, R.anim.activity_start);
			uiHandler.postDelayed(new Runnable() {

				public void run() {
					uiHandler.sendEmptyMessage(100);
				}
			}, 2000);// 延迟2.0秒
			anim.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				// Navigation waits for the animation to end, not a timer, so the splash lasts two
				// seconds plus the animation's length. With no gesture set the activity finishes;
				// with one it starts the lock check without finishing.
				public void onAnimationEnd(Animation animation) {
					if (!gesture) {
						Intent intent = new Intent(IndexActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					} else if (gesture) {
						Intent intent = new Intent(IndexActivity.this,
								CheckoutGestureLockActivity.class);
						startActivity(intent);
					}
				}
			});
		}

	}

	/**
	 * Builds the guide from three inflations of the same item layout that differ only in
	 * background, and shows the start button only on the third page.
	 */
	@SuppressLint("InflateParams")
	private void init() {

		mViewPager = (ViewPager) findViewById(R.id.id_viewpager_index);
		mData = new ArrayList<View>();
		LayoutInflater mInflater = LayoutInflater.from(this);
		View view1 = mInflater.inflate(R.layout.item_index, null);
		view1.setBackgroundResource(R.drawable.index_frist);
		View view2 = mInflater.inflate(R.layout.item_index, null);
		view2.setBackgroundResource(R.drawable.index_second);
		View view3 = mInflater.inflate(R.layout.item_index, null);
		view3.setBackgroundResource(R.drawable.index_thrid);

		ImageView img = (ImageView) view3.findViewById(R.id.id_img_index);

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The button is placed from the screen size: on a 1080 by 1920 display the bottom margin
		// is (int)(1920 / 7.8) = 246 px and each side margin is 1080 / 6 = 180 px.
		DisplayMetrics dms = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dms);
		param.bottomMargin = (int) (dms.heightPixels / 7.8);
		param.leftMargin = dms.widthPixels / 6;
		param.rightMargin = dms.widthPixels / 6;

		param.alignWithParent = true;
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		img.setLayoutParams(param);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IndexActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		mData.add(view1);
		mData.add(view2);
		mData.add(view3);
		// All three views stay alive in mData. instantiateItem attaches a position's view and
		// returns that same view as its key, so isViewFromObject can compare by identity and
		// destroyItem only detaches the view.
		mAdapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				View view = mData.get(position);
				container.removeView(view);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mData.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mData.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * Draws the launcher icon at the top-left corner of src. A mutable input is drawn on in place
	 * and returned. An immutable one is first copied to a mutable RGB_565 bitmap, so the caller
	 * gets a new bitmap and the original stays unchanged. The decoded icon is recycled after
	 * drawing.
	 */
	public Bitmap diejia(Bitmap src) {
		/**
		 * 粘贴图片的上左边
		 */
		if (!src.isMutable()) {
			src = src.copy(Bitmap.Config.RGB_565, true);
		}

		Canvas canvas = new Canvas(src);// 建立画布

		Bitmap icon = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);// 贴上图片
		canvas.drawBitmap(icon, 0, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		icon.recycle();
		return src;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("启动页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("启动页");
		MobclickAgent.onPause(this);
	}
}
