/*
 * Drives the in-process backend over real SOAP calls the way the app's client does: each parameter
 * is DES-encrypted (the password twice), posted with a cookie header, and the reply is
 * DES-decrypted and parsed as JSON. One server is started for the whole class and stopped after
 * the last test, so both tests share its state. They check that a correct password yields a
 * session usable on a member call and a wrong one is refused, and that an unknown session is
 * rejected.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsatec.cat.util.Des;

/**
 * 后台替身经由 ksoap2 替身和 Des 的往返，做法与 HttpUtil.Httppost / getReq 相同。
 */
public class BackendServerTest {
	private static BackendServer server;
	private static final Des des = new Des("DES_KEY_PLACEHOLDER");

	@BeforeClass
	public static void start() throws Exception {
		server = new BackendServer();
		// Port 0 leaves the choice of port to the server; url() then reports where it listens.
		server.start(0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** 像 getReq 一样加密参数（密码字段两次），POST，再解密应答 */
	private static JsonObject post(String method, String cookie, String... kv) throws Exception {
		SoapObject request = new SoapObject("http://schemas.xmlsoap.org/wsdl/", method);
		for (int i = 0; i < kv.length; i += 2) {
			String value = des.encrypt(kv[i + 1]);
			// The password is encrypted once here like every value, then a second time; other keys
			// are encrypted only once.
			request.addProperty(kv[i], kv[i].equals("userPassword") ? des.encrypt(value) : value);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.setOutputSoapObject(request);
		ArrayList<HeaderProperty> headers = new ArrayList<HeaderProperty>();
		headers.add(new HeaderProperty("cookie", cookie));
		new HttpTransportSE(server.url(), 5000).call("http://schemas.xmlsoap.org/wsdl/" + method, envelope, headers);
		// The response holds the encrypted body; decrypting it must yield a JSON object or
		// getAsJsonObject throws.
		return JsonParser.parseString(des.decrypt(envelope.getResponse().toString())).getAsJsonObject();
	}

	private static JsonObject login(String password) throws Exception {
		return post("api_public_login", "", "mobileNumber", "13900000001", "userPassword", password,
				"devicesNumber", "test", "devicestype", "Android");
	}

	@Test
	public void loginChecksPasswordAndIssuesSession() throws Exception {
		JsonObject ok = login("1");
		assertEquals(0, ok.getAsJsonObject("Header").get("operTag").getAsInt());
		String session = ok.getAsJsonObject("memberLogin").get("session").getAsString();
		assertFalse(session.isEmpty());
		// 会话可以用在会员接口上（cookie 中的会话同样有效）
		JsonObject prize = post("api_mybank_randPrize", session, "session", "session", "userID", "1001",
				"activeId", "1");
		assertEquals("0", prize.getAsJsonObject("Header").get("operTag").getAsString());

		JsonObject wrong = login("2");
		assertNotEquals(0, wrong.getAsJsonObject("Header").get("operTag").getAsInt());
		assertEquals("密码错误", wrong.getAsJsonObject("Header").get("operDesc").getAsString());
	}

	@Test
	public void unknownSessionFails() throws Exception {
		// No cookie and a phone number where a session belongs; the refusal still names the method
		// in its header.
		JsonObject answer = post("api_mybank_randPrize", "", "session", "13900000004", "userID", "1001",
				"activeId", "1");
		assertNotEquals("0", answer.getAsJsonObject("Header").get("operTag").getAsString());
		assertEquals("api_mybank_randPrize", answer.getAsJsonObject("Header").get("method").getAsString());
	}
}
