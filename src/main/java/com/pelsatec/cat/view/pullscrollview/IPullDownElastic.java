package com.pelsatec.cat.view.pullscrollview;

import android.view.View;
import android.view.animation.Animation;

/**
 * 
 * 
 * 下拉松手刷新的ui object
 * 
 */
public interface IPullDownElastic {

	/**
	 * 刷新ui状态 ：pull to refresh
	 */
	public static final int PULL_To_REFRESH = 1;

	/**
	 * 刷新ui状态 ：releasing refresh
	 */
	public static final int RELEASE_To_REFRESH = 0;

	/**
	 * 刷新ui状态 ：refreshing
	 */
	public static final int REFRESHING = 2;

	/**
	 * 刷新ui状态 ：done
	 */
	public static final int DONE = 3;
	
	/**
	 * 返回 弹动ui 界面
	 * @return 界面view
	 */
	public View getElasticLayout();
	
	/**
	 * 改变弹动state
	 * @param mState 状态
	 * @param bArrowup 箭头是否朝上
	 */
	public void changeElasticState(int mState,boolean bArrowup);
	
	/**
	 * 箭头显隐
	 * @param visibility 
	 */
	public void showArrow(int visibility);
	
	/**
	 * 进度显隐
	 * @param visibility
	 */
	public void showProgressBar(int visibility);
	
	/**
	 * 动画
	 * @param animation
	 */
	public void startAnimation(Animation animation);
	
	/**
	 * 最后更新文字显隐
	 * @param visibility
	 */
	public void showLastUpdate(int visibility);
	
	/**
	 * 设置最后更新文字
	 * @param strLabel
	 */
	public void setLastUpdateText(String strLabel);
	
	/**
	 * 获取弹动界面高度
	 * @return
	 */
	public int getElasticHeight();
	
	/**
	 * Sets the tip text on the elastic layout.
	 */
	public void setTips(String tips);
	
	/**
	 * Counterpart of startAnimation, so a running animation can be stopped.
	 */
	public void clearAnimation();
	
}
