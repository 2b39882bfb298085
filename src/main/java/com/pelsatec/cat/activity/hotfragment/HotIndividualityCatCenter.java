/*
 * Plays a timed progress animation, then opens HotCatPersonalityShow with the HotCatPersonality
 * taken from the intent and closes itself. MyRun is started once as a thread in onCreate. After
 * that it runs on the main thread through mHandler.postDelayed, and each pass reposts itself and
 * sends message 100. Every message 100 adds 10 to load until load reaches maxProgress, so starting
 * from 0 the bar fills in ten steps about 200 ms apart, and the next message leaves.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.HotCatPersonality;

public class HotIndividualityCatCenter extends Activity {

	private HotCatPersonality mCatBean;
	private MyRun myRun;
	private ProgressBar bar;
	private int maxProgress = 100;
	private int load;
	
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// removeCallbacks stops the reposting loop before leaving, so no further steps run
				// after finish.
				if( maxProgress <= load ){
					mHandler.removeCallbacks(myRun);
					Intent intent = new Intent(HotIndividualityCatCenter.this,HotCatPersonalityShow.class);
					intent.putExtra("personality", mCatBean);
					startActivity(intent);
					HotIndividualityCatCenter.this.finish();
				}else{
					// 正在加载
					load += 10;
					bar.setProgress(load);
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_individuality_cat_center);
		TextView txtView = (TextView) findViewById(R.id.id_action_bar_center);
		txtView.setText("个性猫");
		txtView.setVisibility(View.VISIBLE);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		
		findViewById(R.id.id_action_left_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 返回
				HotIndividualityCatCenter.this.finish();
			}
		});

		Intent intent = getIntent();
		// mCatBean is null when the intent has no such extra; it is passed on unchanged either
		// way.
		mCatBean = (HotCatPersonality) (intent == null ? null : intent.getSerializableExtra("personality"));
		
		bar = (ProgressBar) findViewById(R.id.my_progress);
		myRun = new MyRun();
		myRun.start();
		
	}
	
	// 离开页面时停下进度，回到页面时接着走（第一次显示时由 onCreate 里的 MyRun 线程起步）
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(myRun);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// load stays 0 until the first step, so on the first resume the loop is left to
		// MyRun.start in onCreate rather than being posted a second time.
		if( load > 0 ){
			mHandler.removeCallbacks(myRun);
			mHandler.postDelayed(myRun, 200);
		}
	}
	
	class MyRun extends Thread{
		@Override
		public void run() {
			// Reposting before sending keeps the cycle running; only removeCallbacks on mHandler
			// stops it.
			mHandler.postDelayed(this, 200);
			mHandler.sendEmptyMessage(100);
		}
	}


}
