/*
 * Fills a ListView with coupon rows read straight from the caller's list of maps. The adapter
 * holds that list by reference, so changes to it appear after notifyDataSetChanged. getView
 * inflates item_coupons only when there is no row to recycle and caches the row's three TextViews
 * in a ViewHolder tag. text turns a map value into a string and shows a missing value as blank.
 */
package com.pelsatec.cat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsatec.cat.R;

import java.util.List;
import java.util.Map;

/**
 * 可用优惠券列表的适配器，基于调用方的列表(api_member_project_coupons的data.list). A row shows
 * "value", "couponsName" and "overTime"; its root id_coupons_layout starts as tj_not_select and
 * the activity switches it to tj_select on a click.
 */
public class CouponsAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public CouponsAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// The id is only the row position, so it is not tied to a coupon and shifts when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// No recycled row, so inflate one and look up its views once; a reused row gives the same
		// holder back through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_coupons, null);
			holder = new ViewHolder();
			holder.money = (TextView) convertView.findViewById(R.id.id_coupons_money);
			holder.name = (TextView) convertView.findViewById(R.id.id_coupons_name);
			holder.deadline = (TextView) convertView.findViewById(R.id.id_coupons_dealine);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		holder.money.setText(text(map, "value"));
		holder.name.setText(text(map, "couponsName"));
		// The date follows a fixed label, so a coupon with no overTime shows just the label.
		holder.deadline.setText("使用日期：" + text(map, "overTime"));
		return convertView;
	}

	/**
	 * Returns the value's toString, or "" when the key is absent or mapped to null, so a missing
	 * field shows as blank rather than failing.
	 */
	private static String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	private class ViewHolder {
		TextView money, name, deadline;
	}
}
