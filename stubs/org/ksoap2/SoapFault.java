// 替身：代替 ksoap2-android（org.ksoap2）的 SoapFault：服务端返回 SOAP Fault 时由 getResponse 抛出。
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
	}
}
