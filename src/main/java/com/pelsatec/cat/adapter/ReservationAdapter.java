package com.pelsatec.cat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.hotfragment.ReservationRechargeActivity;
import com.pelsatec.cat.bean1.ReservationItem;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows reservation items, each with a countdown to its end time that refreshes once a second
 * through the handler.
 */
public class ReservationAdapter extends BaseAdapter {
	private Context mcontext;
	private List<ReservationItem> items;
	private LayoutInflater mInflater;
	private ImageView imgTop;
	private TextView tvDay, tvHour, tvMin, tvSec;
	private TextView projectName, expectedAnnual, period, starting, itemAmount, intro;
	private Button btn;
	private AQuery aQuery;
	private Handler handler;
	private long diff;

	public ReservationAdapter(Context mcontext, List<ReservationItem> items) {
		this.mcontext = mcontext;
		this.items = items;
		mInflater = LayoutInflater.from(mcontext);
		aQuery = new AQuery(mcontext);
		handler = new Handler();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_reservation, null);
		}
		// 每次都从本行的 convertView 取控件，复用的行也写进它自己的控件
		imgTop = (ImageView) convertView.findViewById(R.id.reservation_img_top);
		tvDay = (TextView) convertView.findViewById(R.id.reservation_tv_day);
		tvHour = (TextView) convertView.findViewById(R.id.reservation_tv_hour);
		tvMin = (TextView) convertView.findViewById(R.id.reservation_tv_minite);
		tvSec = (TextView) convertView.findViewById(R.id.reservation_tv_second);
		projectName = (TextView) convertView.findViewById(R.id.id_item_reservation_name);
		expectedAnnual = (TextView) convertView.findViewById(R.id.id_item_reservation_yqnh);
		period = (TextView) convertView.findViewById(R.id.id_item_reservation_tzqx);
		starting = (TextView) convertView.findViewById(R.id.id_item_reservation_start);
		itemAmount = (TextView) convertView.findViewById(R.id.id_item_reservation_all);
		intro = (TextView) convertView.findViewById(R.id.id_item_reservation_intro);
		btn = (Button) convertView.findViewById(R.id.id_item_reservation_btn);
		final ReservationItem item = items.get(position);

		aQuery.id(imgTop).image(item.getImgUrl());
		expectedAnnual.setText(item.getExpectedAnnual());
		projectName.setText(item.getProjectName());
		period.setText(item.getInvestmentPeriod() + "天");
		starting.setText(item.getStartingInvestmentAmount() + "元");
		itemAmount.setText(item.getItemAmount() + "元");
		intro.setText(item.getIntro());

		// The end time is taken as seconds since the epoch; getTime multiplies it by 1000. The
		// button and the countdown below use this row's end time and views.
		final int time = Integer.valueOf(item.getEndTime());
		final TextView day = tvDay, hour = tvHour, minite = tvMin, second = tvSec;
		final Button button = btn;
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTime sets diff from this row's end time. When it is zero or below, this
				// button is disabled and a toast is shown instead of opening the recharge screen.
				getTime(time, day, hour, minite, second, button);
				if (diff <= 0) {
					v.setClickable(false);
					Toast.makeText(mcontext, "活动结束了！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent =new Intent();
					intent.putExtra("subscribeID", item.getSubscribeID());
					intent.putExtra("startmoney", item.getStartingInvestmentAmount());
					intent.setClass(mcontext, ReservationRechargeActivity.class);
					mcontext.startActivity(intent);	
				}
			}
		});

		// 本行自己的倒计时，记在本行的 tag 上；复用的行先停掉它原来那一行的倒计时
		handler.removeCallbacks((Runnable) convertView.getTag());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				getTime(time, day, hour, minite, second, button);
				// Updates the countdown now, then re-posts itself every 1000 ms until the end time
				// is reached or the screen is closed.
				if (diff > 0 && !((Activity) mcontext).isFinishing()) {
					handler.postDelayed(this, 1000);
				}
			}
		};
		convertView.setTag(runnable);
		runnable.run();
		return convertView;
	}

	class ViewHolder {

	}

	/**
	 * Only a positive time is handled; zero or a negative value leaves the four fields unchanged
	 * and sets diff to 0, as for an ended row.
	 */
	private void getTime(int time, TextView day, TextView hour, TextView minite, TextView second, Button btn) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		diff = 0;
		try {
			if (time > 0) {
				Timestamp ts = new Timestamp((long) time * 1000);
				// Formatting and re-parsing both instants with a whole-second pattern drops
				// milliseconds, so diff is a whole number of seconds. For example, 12:00:00.700
				// becomes 12:00:00.
				Date ptime = df.parse(df.format(ts));
				Date ntime = df.parse(df.format(new Date()));

				diff = ptime.getTime() - ntime.getTime();
				// Once the end is reached, shows all zeros and switches to the "off" button image;
				// the row's runnable then stops ticking.
				if (diff <= 0) {
					day.setText("00");
					hour.setText("00");
					minite.setText("00");
					second.setText("00");
					btn.setBackgroundResource(R.drawable.reservatioin_btn_off);
				} else {
					// Splits diff into days, hours, minutes and seconds. For example, 90061000 ms
					// gives 1, 1, 1, 1.
					long days = diff / (1000 * 60 * 60 * 24);
					long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
					long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
					long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60))
							/ 1000;
					if (days <= 0) {
						day.setText("00");
					} else {
						// Values under 10 get a leading zero; a day count over 99 shows three or
						// more digits.
						day.setText((days < 10 ? "0" : "") + days);
					}
					if (hours <= 0) {
						hour.setText("00");
					} else {
						hour.setText((hours < 10 ? "0" : "") + hours);
					}
					if (minutes <= 0) {
						minite.setText("00");
					} else {
						minite.setText((minutes < 10 ? "0" : "") + minutes);
					}
					if (seconds <= 0) {
						second.setText("00");
					} else {
						second.setText((seconds < 10 ? "0" : "") + seconds);
					}
				} 
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
