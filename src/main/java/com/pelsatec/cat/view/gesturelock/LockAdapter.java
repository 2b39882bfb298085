/*
 * Feeds a 3x3 GridView with nine small images for positions 0 to 8. A position is highlighted when
 * its digit appears anywhere in the key string, and setKey redraws the grid.
 */
package com.pelsatec.cat.view.gesturelock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelsatec.cat.R;

/**
 * 手势预览：GridView里的3x3小点，key里的点高亮(locked_2)，其余为空心圈.
 */
public class LockAdapter extends BaseAdapter {

	private Context mContext;
	private String mKey = "";

	public LockAdapter(Context context) {
		mContext = context;
	}

	/** 设置要高亮的手势，""清空 */
	public void setKey(String key) {
		mKey = key == null ? "" : key;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 9;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(mContext);
			int size = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			// New views get a 12 dp square; recycled views keep the size they already have.
			img.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}
		// Example: key "0148" lights positions 0, 1, 4 and 8; the order of the points is not
		// shown.
		boolean on = mKey.indexOf(String.valueOf(position)) >= 0;
		img.setImageResource(on ? R.drawable.locked_2 : R.drawable.hollow_circle);
		return img;
	}
}
