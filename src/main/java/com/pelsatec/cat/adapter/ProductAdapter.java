/*
 * Shows product categories from ProductCateItem entries in item_product_list rows, each with a
 * title, a memo and an image fetched by URL through AQuery. Rows are recycled through a ViewHolder
 * stored as the view's tag. Every bind overwrites all three views, so nothing carries over from a
 * reused row.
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
import com.pelsatec.cat.bean1.ProductCateItem;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	public Context context;
	public List<ProductCateItem> list;
	public LayoutInflater layoutInflater;
	private AQuery aQuery;

	public ProductAdapter(Context context, List<ProductCateItem> cateLists) {
		this.context = context;
		this.list = cateLists;
		layoutInflater = LayoutInflater.from(this.context);
		aQuery = new AQuery(this.context);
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
			convertView = layoutInflater.inflate(R.layout.item_product_list,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.product_cate_title);
			holder.memo = (TextView) convertView
					.findViewById(R.id.product_cate_memo);
			holder.img = (ImageView) convertView
					.findViewById(R.id.product_cate_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductCateItem item = list.get(position);
		holder.title.setText(item.getTitle());
		holder.memo.setText(item.getMemo());
		// AQuery fetches the URL and sets the result on the holder's ImageView, so the image can
		// appear after getView has returned.
		aQuery.id(holder.img).image(item.getImageUrl());
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView memo;
		ImageView img;
	}
}
