/*
 * Fills a ranked list from BillBraoadItem entries, one product_billbroad_listview_item row per
 * entry. Rows are reused through a ViewHolder kept as the view's tag. getView picks the rank badge
 * and stripe colour from the position alone, masks the middle of each telephone number, and copies
 * the amount and income strings unchanged. The list is held by reference, not copied, so changes
 * the caller makes show after the list view refreshes.
 */
package com.pelsatec.cat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean1.BillBraoadItem;

import java.util.List;

public class BillbroadAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller and read directly by getCount, getItem and getView.
	 */
	public List<BillBraoadItem> list;
	private LayoutInflater inflater;
	
	public BillbroadAdapter(Context context, List<BillBraoadItem> itemLists) {
		this.context = context;
		this.list = itemLists;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.product_billbroad_listview_item, null);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.product_billboard_listview_item_layout);
			holder.rank = (TextView) convertView.findViewById(R.id.product_billboard_listview_item_rank);
			holder.account= (TextView) convertView.findViewById(R.id.product_billboard_listview_item_account);
			holder.totel = (TextView) convertView.findViewById(R.id.product_billboard_listview_item_totel);
			holder.income = (TextView) convertView.findViewById(R.id.product_billboard_listview_item_income);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The first three positions show a medal drawable with the text cleared. From position 3
		// on, the badge background is reset to the zero colour and shows the 1-based rank, so
		// position 3 reads "4".
		if (position == 0) {
			holder.rank.setBackgroundResource(R.drawable.product_billbroad_img_1);
			holder.rank.setText("");
		}else if (position == 1) {
			holder.rank.setBackgroundResource(R.drawable.product_billbroad_img_2);
			holder.rank.setText("");
		}else if (position == 2) {
			holder.rank.setBackgroundResource(R.drawable.product_billbroad_img_3);
			holder.rank.setText("");
		}else {
			holder.rank.setText(position+1+"");
			holder.rank.setBackgroundResource(R.color.zero);
		}
		// Odd positions (the 2nd, 4th, ... rows) get the light yellow background and even ones
		// white, giving alternating stripes.
		if (position%2 == 1) {
			holder.layout.setBackgroundResource(R.color.product_billbraod_yellow_bg_light);
		}else {
			holder.layout.setBackgroundResource(R.color.white);
		}
		BillBraoadItem billItem = list.get(position);
		String mPhone = billItem.getTelephone() == null ? null : billItem.getTelephone().trim();
		if (mPhone == null || "".equals(mPhone)) {
			holder.account.setText("");
		}else {
			// Keeps the first three characters and everything from index 9 on, with six asterisks
			// between them, so "12345678901" becomes "123******01".
			String numbers = mPhone.substring(0, 3)+"******"+mPhone.substring(9,mPhone.length());
			holder.account.setText(numbers);
		}
		holder.totel.setText(billItem.getInvestmentAmount());
		holder.income.setText(billItem.getTotalIncome());

		return convertView;
	}
	class ViewHolder{
		LinearLayout layout;
		TextView rank;
		TextView account;
		TextView totel;
		TextView income;
	}
	
}
