/*
 * Carries one product category as four strings (id, title, image URL and memo), each with a setter
 * and getter that store and return the value unchanged, null included.
 */
package com.pelsatec.cat.bean1;

public class ProductCateItem {
	private String productCateId;
	private String title;
	private String imageUrl;
	private String memo;
	public void setProductCateId(String productCateId) {
		this.productCateId=productCateId;
	}
	public void setTitle(String title) {
		this.title=title;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl= imageUrl;
	}
	public void setMemo(String memo) {
		this.memo=memo;
	}
	public String getProductCateId() {
		return productCateId;
	}
	public String getTitle() {
		return title;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getMemo() {
		return memo;
	}

}
