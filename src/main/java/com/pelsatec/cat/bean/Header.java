/*
 * Holds a response header of four strings (tag, description, method name and exception text), with
 * an empty constructor and one that sets all four.
 */
package com.pelsatec.cat.bean;

public class Header {

	private String operTag;
	private String operDesc;
	private String method;
	private String operException;
	public Header() {}
	/**
	 * Assigns arguments by position; since all four are Strings, swapped arguments still compile
	 * and land in the wrong fields.
	 */
	public Header(String operTag, String operDesc, String method,
			String operException) {
		super();
		this.operTag = operTag;
		this.operDesc = operDesc;
		this.method = method;
		this.operException = operException;
	}
	public String getOperTag() {
		return operTag;
	}
	public void setOperTag(String operTag) {
		this.operTag = operTag;
	}
	public String getOperDesc() {
		return operDesc;
	}
	public void setOperDesc(String operDesc) {
		this.operDesc = operDesc;
	}
	public String getMethod() {
		return method;
	}
	public void setMethod(String method) {
		this.method = method;
	}
	public String getOperException() {
		return operException;
	}
	public void setOperException(String operException) {
		this.operException = operException;
	}
	@Override
	public String toString() {
		// Joins the four fields in order, and concatenation prints unset ones as null, e.g.
		// operTag=0, operDesc=ok, method=m, operException=null.
		return "operTag=" + operTag + ", operDesc="
				+ operDesc + ", method=" + method + ", operException="
				+ operException;
	}
	
}
