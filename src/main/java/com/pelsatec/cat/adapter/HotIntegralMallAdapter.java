/*
 * Fills a ListView with points-mall rows read from the caller's list of maps, which the adapter
 * holds without copying. Each row pairs an image with one TextView. getView recycles rows through
 * a ViewHolder tag, then loads "imageUrl" through AQuery and joins "title" and "scores" into two
 * lines. text shows a missing value as blank.
 */
package com.pelsatec.cat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelsatec.cat.R;

import java.util.List;
import java.util.Map;

/**
 * 积分商城列表的适配器，基于调用方的列表(api_member_malls的data.list). A row shows the item's
 * image ("imageUrl") and its "title" with the points it costs ("scores").
 */
public class HotIntegralMallAdapter extends BaseAdapter {

	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private AQuery aQuery;

	public HotIntegralMallAdapter(Context context, List<Map<String, Object>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		// One AQuery bound to the context serves every row, so image requests all go through the
		// same instance.
		aQuery = new AQuery(context);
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
			convertView = inflater.inflate(R.layout.item_integral_mall, null);
			holder = new ViewHolder();
			holder.face = (ImageView) convertView.findViewById(R.id.id_integral_mall_face);
			holder.state = (TextView) convertView.findViewById(R.id.id_integral_mall_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		// AQuery loads with memory and file caching on and target width 0, so no downsampling is
		// done. It shows the mymoneyisempty drawable if the load fails. A missing imageUrl becomes
		// "".
		aQuery.id(holder.face).image(text(map, "imageUrl"), true, true, 0, R.drawable.mymoneyisempty);
		// Two lines in one TextView: title "Mug" with scores 200 gives "Mug", a line break, then
		// "200积分".
		holder.state.setText(text(map, "title") + "\n" + text(map, "scores") + "积分");
		return convertView;
	}

	private static String text(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}

	private class ViewHolder {
		ImageView face;
		TextView state;
	}
}
