// 替身：代替 ksoap2-android（org.ksoap2）的 SoapSerializationEnvelope：设置请求体，取应答的单个返回值。
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET 风格（属性带命名空间）；本替身只写不带命名空间的属性 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** 应答的单个返回值（文本）；服务端答 SOAP Fault 时抛出 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		// Returns the parsed body itself, whereas ksoap2 returns the first property of the body
		// object.
		return bodyIn;
	}
}
