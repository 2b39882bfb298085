/*
 * Fills a list view with investment rows showing project name, principal, expected return and
 * maturity date, and opens an investment detail screen when a row's button area is tapped. A size
 * of zero from the constructor makes every position show the empty placeholder layout instead. The
 * context must be an Activity, because a tap casts it in order to play the slide-in transition.
 */
package com.pelsatec.cat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.mymoneyfragment.InvestDetailSingleActivity;
import com.pelsatec.cat.bean1.InvestItem;

import java.util.List;

public class TransAdapter extends BaseAdapter {
	private List<InvestItem> items;
	private Context mContext;
	private LayoutInflater mInflater;
	private TextView txtTitle, txtYqnh, principal, offdate;
	private LinearLayout btnLayout;
	private int size;

	public TransAdapter(Context context, List<InvestItem> item, int size) {
		this.mContext = context;
		this.items = item;
		this.size = size;
		mInflater = LayoutInflater.from(mContext);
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
			// With size zero, a new empty row is inflated on every call and any view passed in is
			// not reused.
			if (size != 0 && items != null) {
				if (view == null) {

					view = mInflater.inflate(R.layout.item_button, null);
				}
				// 每次都从本行的 view 取控件，复用的行也写进它自己的控件
				btnLayout = (LinearLayout) view.findViewById(R.id.id_item_button);
				offdate = (TextView) view.findViewById(R.id.id_button_offdate);
				txtTitle = (TextView) view.findViewById(R.id.id_item_button_title);
				txtYqnh = (TextView) view.findViewById(R.id.id_button_leftTopTxt);
				principal = (TextView) view.findViewById(R.id.id_button_centerTopTxt);
				final InvestItem item = items.get(position);
				txtTitle.setText(item.getProjectName().toString());
				// The field names and the values shown differ: txtYqnh shows the principal, and
				// principal shows the expected return.
				txtYqnh.setText(item.getPrincipal().toString());
				principal.setText(item.getExpectedReturn().toString());
				offdate.setText(item.getMaturityDate().toString());
				btnLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only accountIncome and isNew are passed on. The item is captured for
						// each row, so each listener opens the details of its own position.
						Intent intent = new Intent(mContext,InvestDetailSingleActivity.class);
						intent.putExtra("accountIncome", item.getAccountIncome());
						intent.putExtra("isNew", item.getIsNew());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
					}
				});
			} else {
				view = mInflater.inflate(R.layout.item_empty, null);
			}
			return view;

	}

	class ViewHolder {
		private TextView txtTitle, offdate, txtYqnh, principal;
		private LinearLayout btnLayout;
	}
}
