// 替身：代替 ksoap2-android（org.ksoap2）的 HttpTransportSE：用 HttpURLConnection POST SOAP 信封并解析应答。
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
	/** ksoap2 的调试开关（HttpUtil 打开它）；替身不保留报文 */
	public boolean debug;
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers) throws IOException {
		byte[] request = envelope.write();
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setUseCaches(false);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			// Always sends the SOAP 1.1 content type, whatever the envelope version; ksoap2 sends
			// application/soap+xml for SOAP 1.2 envelopes.
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("SOAPAction", soapAction);
			if (headers != null) {
				for (HeaderProperty h : headers) {
					if (h.getKey() != null && h.getValue() != null) {
						con.setRequestProperty(h.getKey(), h.getValue());
					}
				}
			}
			con.setFixedLengthStreamingMode(request.length);
			OutputStream out = con.getOutputStream();
			out.write(request);
			out.close();
			int status = con.getResponseCode();
			// 500 带的是 SOAP Fault，照常解析；其他非 200 状态直接报错
			InputStream in = status == HttpURLConnection.HTTP_OK ? con.getInputStream()
					: status == HttpURLConnection.HTTP_INTERNAL_ERROR ? con.getErrorStream() : null;
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			envelope.parse(new ByteArrayInputStream(readAll(in)));
		} finally {
			con.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return buf.toByteArray();
		} finally {
			in.close();
		}
	}
}
