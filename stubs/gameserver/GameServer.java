/*
 * Stand-in for the game's own servers: the login server (oauthLoginServer) and the order server
 * (payOrderServer). Each is a small HTTP server on 127.0.0.1 that takes a form POST and accepts
 * only the uapi key and secret it was given; any other request is answered {"status":"fail"}.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class GameServer implements HttpHandler {
	private final HttpServer mServer;
	private final String mKey;
	private final String mSecret;
	private final boolean mOrders;
	private int mCount = 0;

	private GameServer(String key, String secret, boolean orders) throws IOException {
		mKey = key;
		mSecret = secret;
		mOrders = orders;
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	/** Answers a non-empty code with the user derived from it, a new access token and an ext. */
	public static GameServer startLoginServer(String key, String secret) throws IOException {
		return new GameServer(key, secret, false);
	}

	/** Answers product_id, money and user_id with an order id that is new for each order. */
	public static GameServer startOrderServer(String key, String secret) throws IOException {
		return new GameServer(key, secret, true);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String answer = "{\"status\":\"fail\"}";
		if (mKey.equals(form.get("uapi_key")) && mSecret.equals(form.get("uapi_secret"))) {
			String code = form.get("code");
			if (mOrders && form.get("product_id") != null && form.get("money") != null && form.get("user_id") != null) {
				answer = "{\"status\":\"ok\",\"data\":{\"order_id\":"
						+ JSONObject.quote(form.get("user_id") + "-" + (++mCount)) + "}}";
			} else if (!mOrders && code != null && !code.isEmpty()) {
				answer = "{\"status\":\"ok\",\"data\":{\"id\":" + JSONObject.quote("user-" + code)
						+ ",\"access_token\":\"" + UUID.randomUUID() + "\"},\"ext\":"
						+ JSONObject.quote("channel " + form.get("channel")) + "}";
			}
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
