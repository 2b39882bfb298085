// 替身：代替无法获得的后台服务 interface.php（SOAP over HTTP）。JDK HttpServer，只听 127.0.0.1；
// 用 App 自己的 Des 解密参数、加密应答，把方法分发给各业务区域（AccountMethods 等）登记的处理器。
// 独立运行：mvn -q compile exec:java -Dexec.mainClass=backend.BackendServer -Dcat.port=8080
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelsatec.cat.util.Des;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 后台替身的框架：HTTP、SOAP 信封、Des、按方法名分发。业务接口不写在这里：
 * 每个业务区域一个类（实现 Area，放在 AREAS 里），在 register 中用 on(方法名, 处理器) 登记。
 * 处理器返回 Header 之后的顶层键（通常是 data），失败时抛 Fail；Header 由这里统一加在最前面。
 */
public class BackendServer {

	/** 一个接口方法 */
	public interface Method {
		Map<String, Object> call(Call c) throws Fail;
	}

	/** 一个业务区域：登记自己的接口方法 */
	public interface Area {
		void register(BackendServer server);
	}

	/** 各业务区域的类名（本包内）；尚未写出的跳过 */
	static final String[] AREAS = { "AccountMethods", "HomeMethods", "ProductMethods", "PayMethods",
			"MoneyMethods", "MoreMethods" };

	/** 客户端加密两次的字段（getReq 里的密码字段） */
	static final Set<String> TWICE = new HashSet<String>(
			Arrays.asList("userPassword", "newPwd", "oldpwd", "newpwd", "pwd"));

	static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

	/** 失败：Header 带非 0 的 operTag 和中文说明 */
	public static class Fail extends Exception {
		public final int tag;

		public Fail(String desc) {
			this(1, desc);
		}

		public Fail(int tag, String desc) {
			super(desc);
			this.tag = tag;
		}
	}

	/** 一次调用：方法名、解密后的参数、cookie 里的 session */
	public static class Call {
		public final String method;
		public final Map<String, String> params;
		public final String cookie;
		public final Store store;
		String desc = "操作成功";

		Call(String method, Map<String, String> params, String cookie, Store store) {
			this.method = method;
			this.params = params;
			this.cookie = cookie;
			this.store = store;
		}

		/** 参数值；没有、为空或等于自己的键名（getReq 对缺失值发送键名）时为 null */
		public String get(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() || v.equals(key) ? null : v.trim();
		}

		/** 必填参数，缺失时以 desc 失败 */
		public String need(String key, String desc) throws Fail {
			String v = get(key);
			if (v == null) {
				throw new Fail(desc);
			}
			return v;
		}

		public int num(String key, int def) {
			try {
				return Integer.parseInt(get(key));
			} catch (Exception e) {
				return def;
			}
		}

		/** 当前会员：session 参数，没有时用 cookie；会话无效或与 userID 不符时失败 */
		public Store.Member member() throws Fail {
			String session = get("session");
			Store.Member m = store.memberBySession(session != null ? session : cookie);
			if (m == null) {
				throw new Fail(2, "登录超时，请重新登录");
			}
			String userID = get("userID");
			if (userID != null && !userID.equals(m.userID)) {
				throw new Fail(2, "用户信息不符，请重新登录");
			}
			return m;
		}

		/** 成功时 Header 的说明 */
		public void desc(String desc) {
			this.desc = desc;
		}

		/** {"data": value} */
		public Map<String, Object> data(Object value) {
			return map("data", value);
		}
	}

	/** 按顺序的 Map：map("k1", v1, "k2", v2 ...) */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** rows 的第 page 页（从 1 起），连同每页条数、总页数、总条数 */
	public static Map<String, Object> page(List<?> rows, int page, int pageSize) {
		page = Math.max(1, page);
		pageSize = Math.max(1, pageSize);
		int from = Math.min(rows.size(), (page - 1) * pageSize);
		return map("page", page, "pageSize", pageSize, "totalPage", (rows.size() + pageSize - 1) / pageSize,
				"totalCount", rows.size(),
				"list", new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + pageSize))));
	}

	public final Store store;
	private final Map<String, Method> methods = new HashMap<String, Method>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Des des = new Des("DES_KEY_PLACEHOLDER");
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer http;

	/** 读种子数据，登记各业务区域的方法 */
	public BackendServer() {
		System.setProperty("java.awt.headless", "true");
		store = Store.load();
		for (String name : AREAS) {
			Class<?> area;
			try {
				area = Class.forName("backend." + name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				((Area) area.getDeclaredConstructor().newInstance()).register(this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 登记一个接口方法 */
	public void on(String method, Method handler) {
		methods.put(method, handler);
	}

	/** 在 127.0.0.1:port 上启动（0 取空闲端口），返回实际端口 */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();	// 默认执行器：单个分发线程依次处理，状态不需加锁
		int actual = http.getAddress().getPort();
		store.base = "http://127.0.0.1:" + actual;
		return actual;
	}

	public void stop() {
		http.stop(0);
	}

	/** App 用的接口地址（cat.server 的值） */
	public String url() {
		return store.base + "/v1.0.1/interface.php";
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/img/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", image(path.substring(5, path.length() - 4)));
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/h5/")) {	// H5 页面的占位
				String title = escape(path.substring(4).replace(".html", ""));
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + title + "</h3></body></html>")
						.getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(ex.getRequestMethod()) && path.endsWith("interface.php")) {
				soap(ex);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Server", String.valueOf(e.getMessage())));
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		Element method;
		try (InputStream in = ex.getRequestBody()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);	// 坏请求只答 Fault，不往控制台打印
			Element body = child(builder.parse(in).getDocumentElement(), "Body");
			method = body == null ? null : child(body, null);
		} catch (Exception e) {
			method = null;
		}
		if (method == null) {
			send(ex, 500, "text/xml; charset=utf-8", fault("SOAP-ENV:Client", "请求不是 SOAP 信封"));
			return;
		}
		String name = method.getLocalName();
		Map<String, Object> answer;
		try {
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					String key = n.getLocalName();
					String value = des.decrypt(n.getTextContent());
					params.put(key, TWICE.contains(key) ? des.decrypt(value) : value);
				}
			}
			answer = dispatch(name, params, ex.getRequestHeaders().getFirst("Cookie"));
		} catch (Exception e) {	// 参数不是本密钥的密文
			answer = header(1, "参数错误", name, null);
		}
		String json = gson.toJson(answer);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\""
				+ WSDL_NS + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><SOAP-ENV:Body><ns1:" + name
				+ "Response><return xsi:type=\"xsd:string\">" + des.encrypt(json) + "</return></ns1:" + name
				+ "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** 调用登记的方法；应答为 Header 在前、处理器的各键在后 */
	Map<String, Object> dispatch(String name, Map<String, String> params, String cookie) {
		Method handler = methods.get(name);
		if (handler == null) {
			return header(1, "未知的接口：" + name, name, null);
		}
		Call call = new Call(name, params, cookie, store);
		try {
			Map<String, Object> rest = handler.call(call);
			Map<String, Object> answer = header(0, call.desc, name, null);
			if (rest != null) {
				answer.putAll(rest);
			}
			return answer;
		} catch (Fail f) {
			return header(f.tag, f.getMessage(), name, null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return header(9, "服务器内部错误", name, String.valueOf(e));
		}
	}

	private static Map<String, Object> header(int tag, String desc, String method, String exception) {
		Map<String, Object> h = map("operTag", tag, "operDesc", desc, "method", method);
		if (exception != null) {
			h.put("operException", exception);
		}
		return map("Header", h);
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static byte[] fault(String code, String text) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><SOAP-ENV:Fault>"
				+ "<faultcode>" + code + "</faultcode><faultstring>" + escape(text)
				+ "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** 占位图：一种颜色一张，颜色由名字决定 */
	private byte[] image(String name) throws IOException {
		byte[] png = images.get(name);
		if (png == null) {
			BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
			images.put(name, png);
		}
		return png;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 端口：第一个参数，或系统属性 cat.port，默认 8080 */
	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("cat.port", "8080"));
		BackendServer server = new BackendServer();
		server.start(port);
		System.out.println("后台替身已启动: " + server.url());
	}
}
