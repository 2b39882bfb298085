/*
 * Shows ProductItem entries in item_shop rows and opens a detail screen when a row is tapped. It
 * works in one of two modes fixed at construction: regular products or transfers. The isTransfer
 * flag decides which views a row shows and which activity a tap starts, while isNew and isState
 * pick the badge, progress ring and transfer image within a mode. Each row gets one
 * CircleProgressView when it is inflated, stored in its ViewHolder, and the progressView field
 * only points at the row being bound. setItem replaces the contents of the held list and refreshes
 * the list view.
 */
package com.pelsatec.cat.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.product.ProductDatailActivity;
import com.pelsatec.cat.activity.product.ProductTransferDetail;
import com.pelsatec.cat.bean.ProductItem;
import com.pelsatec.cat.view.circleprogress.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	private Context context;
	/**
	 * The caller's list, kept by reference; setItem clears and refills this same list, so the
	 * caller sees its contents change.
	 */
	private List<ProductItem> items;
	private LayoutInflater inflater;
	private CircleProgressView progressView;
	private boolean isTransfer = false;
	
	public ProductListAdapter(Context context,List<ProductItem> items,boolean isTrans){
		this.context = context;
		this.items = items;
		isTransfer = isTrans;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ProductItem> getItems() {
		return items;
	}

	/**
	 * A null argument empties the list. notifyDataSetChanged then makes the list view call getView
	 * again for the new contents.
	 */
	public void setItem(List<ProductItem> items) {
		if(items == null){
			items = new ArrayList<ProductItem>();
		}
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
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
		
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_shop, null);
			holder.topImg = (ImageView) convertView.findViewById(R.id.id_item_top_img);
			holder.proName = (TextView) convertView.findViewById(R.id.id_item_top_title);
			holder.rate = (TextView) convertView.findViewById(R.id.id_top_img_leftTopTxt);
			holder.deadline = (TextView) convertView.findViewById(R.id.id_top_img_centerTopTxt);
			holder.purchased = (TextView) convertView.findViewById(R.id.id_top_img_rightTopTxt);
			holder.ysg = (TextView) convertView.findViewById(R.id.shop_ysg);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.item_shop_linearlayout);
			holder.threshold = (TextView) convertView.findViewById(R.id.shop_qitou);
			holder.transImg = (ImageView) convertView.findViewById(R.id.id_item_button_transfer);
			holder.toDetail = (RelativeLayout) convertView.findViewById(R.id.id_to_product_detial);
			holder.newUser = (TextView) convertView.findViewById(R.id.id_shop_gv);
			
			// Made once per inflated row and added to the row's linear layout, so a recycled row
			// reuses the ring it already holds.
			progressView = new CircleProgressView(context);
			progressView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			holder.layout.addView(progressView);
			holder.progressView = progressView;
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// a recycled row keeps its own progress view
		progressView = holder.progressView;
		final ProductItem item = items.get(position);
		holder.toDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// In transfer mode, a tap opens ProductTransferDetail with the project id sent as
				// transferId, plus the state. In regular mode it opens ProductDatailActivity with
				// isNew and projectId.
				if(isTransfer){
					Intent intent = new Intent(context,ProductTransferDetail.class);
					intent.putExtra("transferId", item.getProjectId());
					intent.putExtra("isState", item.getIsState());
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,ProductDatailActivity.class);
					intent.putExtra("isNew", item.getIsNew());
					intent.putExtra("projectId", item.getProjectId());
					context.startActivity(intent);
				}
			}
		});
		holder.proName.setText(item.getProjectName());
		holder.rate.setText(item.getRate());
		
		holder.deadline.setText(item.getDeadline()+"天");
		holder.purchased.setText(item.getPurchased()+"人");
		holder.threshold.setText(item.getThreshold());
		
		String isNew = item.getIsNew();
		
		String isState = item.getIsState();
		String pre = item.getFinancingRatio();
		String isHot = item.getIshot();//是否热销
		/**
		 * 已售罄页面无左上角图片
		 */
		if(!isTransfer){
			// isNew "1" shows the buyer count, the selling_new badge and the newUser label, and
			// hides the ring. isNew "0" hides the count and label, shows the selling_img badge and
			// shows the ring. Any other value changes no visibility here, so the row keeps what it
			// last showed.
			if(isNew.equals("1")){
				holder.ysg.setVisibility(View.VISIBLE);
				holder.purchased.setVisibility(View.VISIBLE);
				holder.topImg.setVisibility(View.VISIBLE);
				holder.topImg.setBackgroundResource(R.drawable.selling_new);
				progressView.setVisibility(View.GONE);
				
				holder.newUser.setVisibility(View.VISIBLE);
				
			}else if(isNew.equals("0")){
				holder.ysg.setVisibility(View.GONE);
				holder.purchased.setVisibility(View.GONE);
				holder.topImg.setVisibility(View.VISIBLE);
				holder.newUser.setVisibility(View.GONE);
				if("1".equals(isHot)){
					holder.topImg.setBackgroundResource(R.drawable.selling_img);
				}
				holder.topImg.setBackgroundResource(R.drawable.selling_img);
				progressView.setVisibility(View.VISIBLE);
				// isState "1" draws the sell-end ring and makes the badge invisible while keeping
				// its space. Any other state parses the ratio up to its first "%", so "80%" draws
				// 80.
				if(!isState.equals("1")){//确定进度条画法
					progressView.setSellingState(Integer.valueOf(pre.split("%")[0]));
				}else{
					progressView.setSellEndState();
					holder.topImg.setVisibility(View.INVISIBLE);
				}
			}
		}else{
			progressView.setVisibility(View.GONE);
			holder.ysg.setVisibility(View.GONE);
			holder.purchased.setVisibility(View.GONE);
			holder.topImg.setVisibility(View.GONE);
			holder.transImg.setVisibility(View.VISIBLE);
			
			// In transfer mode, isState "0" shows trans_img_on and any other state shows
			// trans_img_off.
			if("0".equals(isState)){
				holder.transImg.setBackgroundResource(R.drawable.trans_img_on);
			}else{
				holder.transImg.setBackgroundResource(R.drawable.trans_img_off);
			}
		}
		return convertView;
	}
	private class ViewHolder{
		private ImageView topImg,transImg;
		private TextView proName;
		private TextView rate;
		private TextView deadline;
		private TextView purchased;
		private TextView ysg;
		private TextView newUser;
		private TextView threshold;
		private LinearLayout layout;
		private RelativeLayout toDetail;
		private CircleProgressView progressView;
	}
}
