// 替身：代替 ksoap2-android（org.ksoap2，仓库不提供）的 HeaderProperty，只有 HttpUtil 用到的成员。
package org.ksoap2;

/**
 * 一个 HTTP 请求头（名, 值）。
 */
public class HeaderProperty {
	private final String key;
	private final String value;

	public HeaderProperty(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
