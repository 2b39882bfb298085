/*
 * Binds HotItem entries into home_list_item rows showing title, project name, rate, deadline in
 * days, an image and a CircleProgressView, and wires two click targets per row. Each row's
 * progress view is created once, added to the row's right-hand layout and kept in its ViewHolder.
 * The progressView field only points at whichever row getView is binding at that moment. Tapping
 * the image opens H5WebViewActivity, while tapping the row background opens a product detail or a
 * product list, depending on whether the item has a project id.
 */
package com.pelsatec.cat.adapter;

import android.annotation.SuppressLint;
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

import com.androidquery.AQuery;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.hotfragment.H5WebViewActivity;
import com.pelsatec.cat.activity.product.ProductDatailActivity;
import com.pelsatec.cat.activity.product.ProductListActivity;
import com.pelsatec.cat.bean1.HotItem;
import com.pelsatec.cat.view.circleprogress.CircleProgressView;

import java.util.List;

@SuppressLint("RtlHardcoded")
public class HotAdapter extends BaseAdapter {
	
	public List<HotItem> list;
	public Context context;
	public LayoutInflater layoutInflater;
	private AQuery aQuery;
	/**
	 * A scratch reference that is reassigned on every getView call; it carries nothing from one
	 * row to the next.
	 */
	private CircleProgressView progressView;
	
	public HotAdapter(Context context,List<HotItem> hotLists){
		this.context = context;
		this.list = hotLists;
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
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.home_list_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.home_list_item_title);
			
			holder.rate = (TextView)convertView.findViewById(R.id.id_top_img_leftTopTxt);
			holder.deadline = (TextView)convertView.findViewById(R.id.id_top_img_centerTopTxt);
			holder.ratio = (TextView)convertView.findViewById(R.id.id_top_img_leftTopTxt);
			holder.projectName = (TextView)convertView.findViewById(R.id.id_item_top_title);
			
			holder.img = (ImageView)convertView.findViewById(R.id.home_list_item_img);
			holder.imgbtn = (ImageView)convertView.findViewById(R.id.hot_list_item_img);
			holder.bg = (RelativeLayout)convertView.findViewById(R.id.hot_list_item_bg);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.hot_list_item_right);
			// Created only when a new row is inflated, so each row owns one progress view however
			// often it is recycled.
			progressView = new CircleProgressView(context);
			
			progressView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			
			holder.layout.addView(progressView);
			holder.progressView = progressView;
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// a recycled row keeps its own progress view
		progressView = holder.progressView;
		final HotItem hot = list.get(position);
		// One Intent per bind, captured by both click listeners below; it is filled and started
		// only when a click happens.
		final Intent intent = new Intent();
		holder.title.setText(hot.getTitle());
		
		holder.projectName.setText(hot.getProjectName());
		holder.rate.setText(hot.getRate());
		
		holder.deadline.setText(hot.getDeadline()+"天");
		// AQuery loads the image URL with memory and file caching on and no target width, and
		// falls back to the mymoneyisempty drawable.
		aQuery.id(holder.img).image(hot.getImageUrl(), true, true, 0, R.drawable.mymoneyisempty);
		final String pre = hot.getFinancingRatio();
		
		final String isState = hot.getIsState();
		progressView.setVisibility(View.VISIBLE);
		// isState "0" draws the selling state from the financing ratio, cut at its first "%" and
		// parsed, so "45%" draws 45. Any other state draws the sell-end ring.
		if ("0".equals(isState)) {//确定进度条画法
			progressView.setSellingState(Integer.valueOf(pre.split("%")[0]));
		}else {
			progressView.setSellEndState();
			
		}
		// Types "1" and "2" choose the new and hot bar backgrounds. Other types set none here, so
		// the row keeps the background it had last.
		if(hot.getType().equals("1")){
			holder.bg.setBackgroundResource(R.drawable.home_list_item_newbar_bg);
		}else if(hot.getType().equals("2")){
			holder.bg.setBackgroundResource(R.drawable.home_list_item_hotbar_bg);
		}
		holder.img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.putExtra("H5Url", hot.getH5Url());
				intent.putExtra("title",hot.getTitle());
				intent.setClass(context, H5WebViewActivity.class);
				context.startActivity(intent);
			}
		});
		holder.bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// An item with a project id opens its detail page with isNew set to "1". Without
				// one, the tap opens the product list for its productCateId and title.
				if(hot.getProjectId()!=null){
					intent.putExtra("isNew", "1");
					intent.putExtra("projectId", hot.getProjectId());
					intent.setClass(context, ProductDatailActivity.class);
					context.startActivity(intent);
				}else{
					intent.putExtra("productCateId", hot.getProductCateId());
					intent.putExtra("title", hot.getTitle());
					intent.setClass(context, ProductListActivity.class);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class  ViewHolder{
		TextView title;
		ImageView img;
		ImageView imgbtn;
		RelativeLayout bg;
		TextView projectName,rate,deadline,ratio;
		LinearLayout layout;
		CircleProgressView progressView;
	}

}
