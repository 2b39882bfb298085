/*
 * Fills a ListView with transaction-record rows read from the caller's list of maps, which the
 * adapter holds without copying. getView recycles rows through a ViewHolder tag and fills four
 * TextViews. When a record has no project name, its type name is shown in the name slot as well.
 * text turns each map value into a string and shows a missing value as blank.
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
 * 交易记录列表的适配器，基于调用方的列表(api_member_transactionRecord的data.list). A row shows
 * "projectName" (the type name when it is null), "money", "opdate" and "typeName".
 */
public class MyTransRecordAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;

	public MyTransRecordAdapter(Context context, List<Map<String, Object>> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_transaction_records, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.id_tran_records_name);
			holder.money = (TextView) convertView.findViewById(R.id.id_tran_records_money);
			holder.time = (TextView) convertView.findViewById(R.id.id_tran_records_time);
			holder.state = (TextView) convertView.findViewById(R.id.id_tran_records_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// 充值、提现等没有项目名，显示类型
		String name = text(map, "projectName");
		// projectName counts as missing when it is absent, null or empty. For example, a record
		// with typeName "提现" and no projectName shows "提现" both here and in the state field below.
		holder.name.setText(name.length() > 0 ? name : text(map, "typeName"));
		holder.money.setText(text(map, "money"));
		holder.time.setText(text(map, "opdate"));
		// The state column always shows typeName, even when the name column already fell back to
		// it.
		holder.state.setText(text(map, "typeName"));
		return convertView;
	}

	/**
	 * Gives "" for a missing or null value. The length check above relies on this, because it
	 * could not be called on a null.
	 */
	private static String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	private class ViewHolder {
		TextView name, money, time, state;
	}
}
