/*
 * Shows products, each given as a string-keyed map, in item_my_balance rows. It reads projectName,
 * rate, deadline and purchaseNumber for display, and isNew and projectId when a row is tapped. A
 * null list behaves as empty: getCount returns 0 and getItem returns null. Rows are reused through
 * a ViewHolder kept in the view's tag.
 */
package com.pelsatec.cat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.product.ProductDatailActivity;

import java.util.List;
import java.util.Map;

/***
 * 我的账户，余额宝列表添加
 * */
@SuppressLint("InflateParams")
public class MyBalanceAdapter extends BaseAdapter {

	public Context mContext;
	public List<Map<String, Object>> mList;
	public LayoutInflater mLayoutInflater;

	public MyBalanceAdapter(Context context,
			List<Map<String, Object>> list) {
		this.mContext = context;
		this.mList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private LinearLayout itemLayout;
		private TextView mTxtTitle, mTxtPercent, mTxtDay, mTxtPerson;
		private ImageView mImgState;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = mLayoutInflater.inflate(R.layout.item_my_balance, null);
			holder = new ViewHolder();
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.my_balance_layout_item);
			holder.mTxtTitle = (TextView) view.findViewById(R.id.id_item_balance_name);
			holder.mTxtPercent = (TextView) view.findViewById(R.id.id_item_balance_yqnh);
			holder.mTxtDay = (TextView) view.findViewById(R.id.id_item_balance_day);
			holder.mTxtPerson = (TextView) view.findViewById(R.id.id_item_balance_person);
			holder.mImgState = (ImageView) view.findViewById(R.id.id_item_balance_img);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}
		if (mList != null) {
			final Map<String, Object> map = mList.get(position);
			// A missing or null key shows empty text; otherwise the value's toString() is shown.
			// "天" is appended to the deadline and "人" to the buyer count, so a deadline of 30
			// shows "30天".
			holder.mTxtTitle.setText(map.get("projectName") == null ? "" : map.get("projectName").toString());
			holder.mTxtPercent.setText(map.get("rate") == null ? "" : map.get("rate").toString());
			holder.mTxtDay.setText(map.get("deadline") == null ? "" : map.get("deadline").toString() + "天");
			holder.mTxtPerson.setText(map.get("purchaseNumber") == null ? "" : map.get("purchaseNumber").toString() + "人");
			// The listener is replaced on every bind, so a recycled row opens the map of the
			// position it currently shows.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// isNew and projectId are read only when the row is tapped, and passed to
					// ProductDatailActivity as string extras.
					Intent intent = new Intent(mContext,ProductDatailActivity.class);
					intent.putExtra("isNew", map.get("isNew").toString());
					intent.putExtra("projectId", map.get("projectId").toString());
					mContext.startActivity(intent);
				}
			});
			
		}
		return view;
	}

}
