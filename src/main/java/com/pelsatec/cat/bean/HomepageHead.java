/*
 * Wraps one string-to-string map; the getter returns the stored map itself, so edits show through.
 */
package com.pelsatec.cat.bean;

import java.util.Map;

public class HomepageHead {
	
	private Map<String, String> homepagehead;
	
	public Map<String, String> getHomepagehead() {
		return homepagehead;
	}
	public void setHomepagehead(Map<String, String> homepagehead) {
		this.homepagehead = homepagehead;
	}
	
	
}
