/*
 * Stand-in for the game's account backend (a sign-in and billing server, not rebuilt here). It
 * listens on the port of the system property bravitor.host, keeps and prints each request, and
 * answers from what the request holds.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBackend {
	/** Each request: "path" and its decoded params. */
	public static final List<Map<String, String>> REQUESTS =
			Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final Map<String, String> UIDS = new HashMap<>();
	private static final Set<String> TURNED = new HashSet<>();
	private static HttpServer server;
	private static int orders;

	public static synchronized void start() throws IOException {
		if (server == null) {
			URI host = URI.create(System.getProperty("bravitor.host"));
			server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
			server.createContext("/", AccountBackend::handle);
			server.start();
		}
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> p = new LinkedHashMap<>();
		p.put("path", path);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		REQUESTS.add(p);
		System.out.println("backend " + p);
		int status = 200;
		JSONObject answer = new JSONObject();
		try {
			answer.put("statusCode", 1);
			if (SdkConfig.ACTIONG_GET_ACCOUNT.endsWith(path)) {
				// A sid is "<UC user>-<session>", and the account is the user's.
				String account = p.get("sid").split("-")[0];
				answer.put("accountId", account).put("nickName", "玩家 " + account);
			} else if (SdkConfig.ACTIONG_REPORTLOGIN.endsWith(path)) {
				String openUserId = p.get("openUserId");
				if (openUserId == null || openUserId.isEmpty()) {
					status = 400;
					answer.put("statusCode", 400).put("message", "openUserId is empty");
				} else {
					if (!UIDS.containsKey(openUserId)) {
						UIDS.put(openUserId, "" + (100000 + UIDS.size()));
					}
					String uid = UIDS.get(openUserId);
					answer.put("uid", uid).put("userName", "yd" + uid).put("openId", "open" + uid)
							.put("authState", 1).put("birthday", "2000-01-01").put("age", 26)
							.put("token", UUID.randomUUID().toString())
							.put("isTurnClient", TURNED.contains(uid) ? 1 : 0);
				}
			} else if (SdkConfig.ACTIONG_GETORDER.endsWith(path)) {
				JSONObject order = new JSONObject(p.get("json"));
				String orderNo = "BT" + (++orders) + "-" + order.getString("orderNo");
				String amount = order.getString("amount");
				answer.put("orderNo", orderNo).put("notifyUrl", SdkConfig.ACTIONG_GETORDER + "/notify")
						.put("orderData", new JSONObject().put("amount", amount)
								.put("callbackInfo", order.optString("reservedParams"))
								.put("sign", SignUtils.getSign16(orderNo + amount, "backend"))
								.put("signType", "MD5"));
			} else if (SdkConfig.ACTIONG_NOTICE.endsWith(path)) {
				answer.put("message", "公告: 欢迎来到 " + p.get("channelId") + " 服");
			} else if (SdkConfig.ACTIONG_TURN_CLIENT.endsWith(path)) {
				TURNED.add(p.get("uid"));
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			answer = new JSONObject(Collections.singletonMap("message", String.valueOf(e)));
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
