// 替身：代替 ksoap2-android（org.ksoap2）的 SoapEnvelope：写出 SOAP 1.0 请求信封，解析应答信封。
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SOAP 信封：bodyOut 是要发送的 SoapObject，bodyIn 是解析出的应答值（String）或 SoapFault。
 */
public class SoapEnvelope {
	public static final int VER10 = 100;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	// SOAP 1.0 时代的 XML Schema 命名空间
	static final String XSD = "http://www.w3.org/1999/XMLSchema";
	static final String XSI = "http://www.w3.org/1999/XMLSchema-instance";

	public Object bodyOut;
	/**
	 * ksoap2's SoapEnvelope stores a parsed kdom Node here for a non-fault body. This keeps only
	 * the text of the response's first child element, so nested elements and attributes are lost.
	 * It is null when the body or the response has no element child.
	 */
	public Object bodyIn;

	/** 只写 SOAP 1.0（VER10）的信封 */
	public SoapEnvelope(int version) {
	}

	/** 写出请求信封（UTF-8）：方法元素在其命名空间里，每个属性一个不带命名空间的子元素 */
	public byte[] write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
				.append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
		sb.append("<v:Header/><v:Body>");
		SoapObject body = (SoapObject) bodyOut;
		sb.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace()))
				.append("\" c:root=\"1\">");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			String name = body.getPropertyName(i);
			Object value = body.getProperty(i);
			if (value == null) {
				sb.append('<').append(name).append(" i:null=\"true\"/>");
			} else {
				sb.append('<').append(name).append(" i:type=\"d:").append(xsdType(value)).append("\">")
						.append(escape(value.toString())).append("</").append(name).append('>');
			}
		}
		sb.append("</n0:").append(body.getName()).append("></v:Body></v:Envelope>");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** 解析应答信封：Body 下第一个元素是 Fault 时记下 SoapFault，否则取应答元素的第一个子元素的文本 */
	public void parse(InputStream in) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			doc = builder.parse(in);
		} catch (Exception e) {
			throw new IOException("SOAP 应答无法解析: " + e.getMessage(), e);
		}
		Element body = firstChild(doc.getDocumentElement(), "Body");
		if (body == null) {
			throw new IOException("SOAP 应答缺少 Body");
		}
		Element response = firstChild(body, null);
		if (response == null) {
			bodyIn = null;
		} else if ("Fault".equals(response.getLocalName()) && ENV.equals(response.getNamespaceURI())) {
			bodyIn = new SoapFault(text(firstChild(response, "faultcode")), text(firstChild(response, "faultstring")));
		} else {
			Element value = firstChild(response, null);
			bodyIn = value == null ? null : value.getTextContent();
		}
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e) {
		return e == null ? "" : e.getTextContent();
	}

	private static String xsdType(Object value) {
		// A Long is tagged int here, whereas ksoap2's serializer tags it long.
		if (value instanceof Integer || value instanceof Long) {
			return "int";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		return "string";
	}

	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
