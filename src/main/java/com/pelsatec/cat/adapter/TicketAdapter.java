/*
 * Lists coupons, and each row shows a value, a use-date line, a type name and a corner label
 * marking the coupon unused, used or expired. Rows reuse a ViewHolder kept on the row tag, and
 * each holder owns one LabelView. setItem replaces the contents of the list held since
 * construction and then redraws the list.
 */
package com.pelsatec.cat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.TicketItem;
import com.pelsatec.cat.view.LabelView.LabelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券适配器
 */
public class TicketAdapter extends BaseAdapter {
	private Context context;
	private List<TicketItem> items;
	private LayoutInflater inflater;

	public TicketAdapter(Context context, List<TicketItem> item) {
		this.context = context;
		this.items = item;
		inflater = LayoutInflater.from(context);
	}

	public List<TicketItem> getItems() {
		return items;
	}

	/**
	 * Clears and refills the same list object that was given to the constructor, so the caller's
	 * list changes too, and null empties it. Passing in the list from getItems clears it before
	 * the copy, so it ends up empty.
	 */
	public void setItem(List<TicketItem> items) {
		if (items == null)
			items = new ArrayList<TicketItem>();
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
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

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_mycoupons, null);
			holder.value = (TextView) convertView.findViewById(R.id.item_ticket_value);
			holder.time = (TextView) convertView.findViewById(R.id.item_ticket_time);
			holder.couponsName = (TextView) convertView.findViewById(R.id.item_ticket_couponsname);
			holder.ticket_laber = (LinearLayout) convertView.findViewById(R.id.item_ticket_laber);
			holder.label = new LabelView(context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TicketItem item = items.get(position);
		holder.value.setText(item.getTitle());
		holder.time.setText("使用日期：" + item.getOverTime());
		holder.couponsName.setText(item.getTypeName());
		// The item's own type name is shown first and is replaced only for ids "1" to "4". Any
		// other id, or null, keeps the item's type name.
		String typeId = item.getTypeId();
		if ("1".equals(typeId)) {
			holder.couponsName.setText("现金券");
		}
		if ("2".equals(typeId)) {
			holder.couponsName.setText("加息券");
		}
		if ("3".equals(typeId)) {
			holder.couponsName.setText("转让券");
		}
		if ("4".equals(typeId)) {
			holder.couponsName.setText("体验券");
		}
		holder.label.setTextColor(context.getResources().getColor(R.color.text_white));
		// This runs on every getView, reused rows included, while the label itself is created only
		// once per holder.
		holder.label.setTargetViewInBaseAdapter(holder.ticket_laber, 60, 5, LabelView.Gravity.RIGHT_TOP);

		// Expiry takes precedence over status: an isExpire other than "0", null included, marks
		// the row expired whatever its status. When isExpire is "0", only status "0" counts as
		// unused. Every branch sets the label text, the background and both text colors, so a
		// reused row never keeps the previous coupon's look.
		if ("0".equals(item.getIsExpire())) {
			if ("0".equals(item.getStatus())) {
				holder.label.setText("未使用");
				holder.label.setBackgroundResource(R.color.item_yellow);
				holder.couponsName.setTextColor(context.getResources().getColor(R.color.text_green));
				holder.value.setTextColor(context.getResources().getColor(R.color.text_black));
			} else {
				holder.label.setText("使用过");
				holder.label.setBackgroundResource(R.color.gray_bg);
				holder.couponsName.setTextColor(context.getResources().getColor(R.color.text_gray));
				holder.value.setTextColor(context.getResources().getColor(R.color.text_gray));
			}
		} else {
			holder.label.setText("已过期");
			holder.label.setBackgroundResource(R.color.gray_bg);
			holder.couponsName.setTextColor(context.getResources().getColor(R.color.text_gray));
			holder.value.setTextColor(context.getResources().getColor(R.color.text_gray));
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView value, time;
		private LinearLayout ticket_laber;
		private LabelView label;
		private TextView couponsName;
	}
}
