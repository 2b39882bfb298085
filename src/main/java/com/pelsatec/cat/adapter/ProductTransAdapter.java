/*
 * Shows transferable products in a list view, one row per ProductItem, and opens a transfer detail
 * screen when a row's button area is tapped. The constructor's size argument chooses the mode:
 * when it is zero, getView returns the empty placeholder layout for every position instead of
 * product rows. Each getView call looks up the row's widgets again from that row view and keeps
 * them in shared fields only until the call ends.
 */
package com.pelsatec.cat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.product.ProductTransferDetail;
import com.pelsatec.cat.bean.ProductItem;

import java.util.List;

public class ProductTransAdapter extends BaseAdapter {
	private List<ProductItem> items;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * These are shared scratch references that are overwritten for each row in getView. The click
	 * listener uses the row's own captured item, not these fields.
	 */
	private TextView txtTitle, txtYqnh, principal, img, threshold;
	private LinearLayout btnLayout;
	/**
	 * Zero switches every row to the empty layout. Any other value shows products.
	 */
	private int size;

	public ProductTransAdapter(Context context, List<ProductItem> item, int size) {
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
	
			if (size != 0 && items != null) {
				if (view == null) {

					view = mInflater.inflate(R.layout.item_product_tranfer, null);
				}
				// 每次都从本行的 view 取控件，复用的行也写进它自己的控件
				btnLayout = (LinearLayout) view.findViewById(R.id.trans_item_button);
				img = (TextView) view.findViewById(R.id.trans_item_button_imgview);
				txtTitle = (TextView) view.findViewById(R.id.trans_item_button_title);
				txtYqnh = (TextView) view.findViewById(R.id.trans_button_leftTopTxt);
				principal = (TextView) view.findViewById(R.id.trans_item_button_centerTopTxt);
				threshold = (TextView) view.findViewById(R.id.id_threshold);
				final ProductItem item = items.get(position);
				txtTitle.setText(item.getProjectName().toString());
				txtYqnh.setText(item.getRate()+"");
				principal.setText(item.getDeadline()+"天");
				threshold.setText(item.getThreshold()+"");
				String state=item.getIsState();
				// Only state "0" shows the on image, and null or any other value shows the off
				// image. Both branches set the background, so a reused row never keeps the image
				// of the item it showed before.
				if(state != null && "0".equals(state)){
					img.setBackgroundResource(R.drawable.trans_img_on);
				}else {
					img.setBackgroundResource(R.drawable.trans_img_off);
				}
				btnLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,ProductTransferDetail.class);
						intent.putExtra("transferId", item.getTransferId());
						intent.putExtra("isState", item.getIsState());
						mContext.startActivity(intent);
					}
				});
			} else {
				view = mInflater.inflate(R.layout.item_empty, null);
			}
			return view;

	}

}
