/*
 * Binds the generic picker to map rows. Each row shows its "brabank_name" value, and whichever row
 * settles in the centre, including the first after setData, is passed whole to the listener if one
 * is set.
 */
package com.pelsatec.cat.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;
import java.util.Map;

/**
 * 支行滚轮选择器：显示每项的"brabank_name"，停在中间的一项通过onSelectListenerTwo报告.
 */
public class PickerViewTwo extends BasePickerView<Map<String, Object>> {

	public interface onSelectListenerTwo {
		void onSelect(Map<String, Object> item);
	}

	private onSelectListenerTwo mSelectListener;

	public PickerViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSelectListener(onSelectListenerTwo listener) {
		mSelectListener = listener;
	}

	/** 设置数据，并报告居中的第一项 */
	public void setData(List<Map<String, Object>> datas) {
		setItems(datas);
	}

	@Override
	String getLabel(Map<String, Object> item) {
		// String.valueOf turns a missing key into the text "null" rather than throwing.
		return String.valueOf(item.get("brabank_name"));
	}

	@Override
	void onSelected(Map<String, Object> item) {
		if (mSelectListener != null) {
			mSelectListener.onSelect(item);
		}
	}
}
