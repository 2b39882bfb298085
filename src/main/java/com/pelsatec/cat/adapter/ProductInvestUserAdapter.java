/*
 * Lists investment records, each a string-keyed map, in item_product_invest_user rows. Each row
 * shows a masked mobile number, the amount, the buy time and the rate. getView reads mobileNumber,
 * investmentAmount, buytime and rate from the map at the position. Missing amounts, times and
 * rates show as empty text, and the mobile number is rewritten before display.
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

/***
 * 产品详情---投资子页面
 * */
public class ProductInvestUserAdapter extends BaseAdapter {

	public Context context;
	public List<Map<String, Object>> mList;
	public LayoutInflater layoutInflater;

	public ProductInvestUserAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.mList = list;
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView phone;
		TextView money;
		TextView time;
		TextView rate;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			// With a null root and attachToRoot false, inflate returns the row itself and leaves
			// attaching it to the list view.
			view = layoutInflater.inflate(R.layout.item_product_invest_user,
					null, false);
			holder = new ViewHolder();
			holder.phone = (TextView) view
					.findViewById(R.id.id_inves_phone);
			holder.money = (TextView) view
					.findViewById(R.id.id_inves_money);
			holder.time = (TextView) view
					.findViewById(R.id.id_inves_time);
			holder.rate = (TextView) view
					.findViewById(R.id.id_inves_rate);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Map<String, Object> map = mList.get(position);
		String number = null;
		StringBuffer sb;
		if(map.get("mobileNumber")!=null){
			number = map.get("mobileNumber").toString();
		}
		
		if(number!=null){
			// The number is split with an empty separator into single characters. Each piece at
			// array index 4 through 7 is replaced by one asterisk and every other piece is
			// appended unchanged, so at most four characters are hidden and the length stays the
			// same.
			String []str = number.split("");
			sb = new StringBuffer();
			for(int i=0;i<str.length;i++){
				if(i<8 && i>3){
					sb.append("*");
				}else{
					sb.append(str[i]);
				}
			}
			number = sb.toString();
		}
		holder.phone.setText(number);
		holder.time.setText(map.get("buytime")==null?"":map.get("buytime").toString());
		holder.rate.setText(map.get("rate")==null?"":map.get("rate").toString());
		holder.money.setText(map.get("investmentAmount")==null?"":map.get("investmentAmount").toString());
		return view;
	}

}
