/*
 * Shows reservation records as read-only rows with amount, expected return, maturity date and
 * title, and has no click handling. A row's text views are found once, when the row is first
 * inflated, and kept in a ViewHolder on the row's tag, so reused rows skip the lookups.
 */
package com.pelsatec.cat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean1.ReservationListItem;

import java.util.List;

public class ReservationListAdapter extends BaseAdapter {
	private Context context;
	private List<ReservationListItem> items;
	private LayoutInflater inflater;

	public ReservationListAdapter(Context context, List<ReservationListItem> item) {
		this.context = context;
		this.items = item;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_reservation_list, null);
			holder.amount = (TextView) convertView.findViewById(R.id.reservation_list_leftTopTxt);
			holder.expectedReturn = (TextView) convertView.findViewById(R.id.reservation_list_centerTopTxt);
			holder.maturityDate = (TextView)convertView.findViewById(R.id.reservation_list_offdate);
			holder.title =(TextView) convertView.findViewById(R.id.reservation_list_title);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries a holder, because every inflated row gets one before
			// it is returned.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// All four fields are rewritten on each call, so no text from the row's previous item
		// stays visible.
		ReservationListItem reItem = items.get(position);
		holder.amount.setText(reItem.getAmount());
		holder.expectedReturn.setText(reItem.getExpectedReturn());
		holder.maturityDate.setText(reItem.getMaturityDate());
		holder.title.setText(reItem.getTitle());
		
		return convertView;
	}

	class ViewHolder {
		private TextView title, expectedReturn, amount, maturityDate;
	}
}
