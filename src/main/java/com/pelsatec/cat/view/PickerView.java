/*
 * Binds the generic picker to ProvinceBean items. Each row shows getName(), and whichever item
 * settles in the centre goes to the listener if one is set, including the first item after
 * setData.
 */
package com.pelsatec.cat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.pelsatec.cat.bean.ProvinceBean;

import java.util.List;

/**
 * 省、市滚轮选择器：显示ProvinceBean的名称，停在中间的一项通过onSelectListener报告.
 */
public class PickerView extends BasePickerView<ProvinceBean> {

	public interface onSelectListener {
		void onSelect(ProvinceBean item);
	}

	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	/** 设置数据，并报告居中的第一项 */
	public void setData(List<ProvinceBean> datas) {
		setItems(datas);
	}

	@Override
	String getLabel(ProvinceBean item) {
		return item.getName();
	}

	@Override
	void onSelected(ProvinceBean item) {
		// Without a listener, selections are dropped, including the report that setData triggers.
		if (mSelectListener != null) {
			mSelectListener.onSelect(item);
		}
	}
}
