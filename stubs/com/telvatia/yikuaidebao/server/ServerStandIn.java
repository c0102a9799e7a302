// Stand-in for the app's server, which lies outside this code: users and their addresses in memory.
package com.telvatia.yikuaidebao.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's form POSTs: address (add_address, edit_address, del_address), user (type refresh)
 * and prize (an address of the user's confirmed for a prize). A refused request gets status 400.
 */
public class ServerStandIn {
	private static final String[] ADDRESS_FIELDS = { "name", "phone", "province", "city", "area", "detail", "alipay",
			"zfbName" };

	static class User {
		final String userId;
		String deliver_address_default = "";
		final List<Map<String, String>> deliver_address_array = new ArrayList<>();

		User(String userId) {
			this.userId = userId;
		}
	}

	private final Map<String, User> users = new HashMap<>();
	/** The confirmations, each "userId,goodsId,addressId,goodsStage". */
	public final List<String> confirmations = new ArrayList<>();
	private int lastId;
	private final HttpServer server;

	public ServerStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], URLDecoder.decode(nameValue[1], UTF_8));
			}
			String answer = answer(exchange.getRequestURI().getPath().substring(1), form);
			byte[] body = String.valueOf(answer).getBytes(UTF_8);
			exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void addUser(String userId) {
		users.put(userId, new User(userId));
	}

	/** Answers one request: its JSON, or null when it is refused. */
	public synchronized String answer(String path, Map<String, String> form) {
		User user = users.get(form.get("user_id"));
		if (user == null) {
			return null;
		}
		String id = form.get(path.equals("prize") ? "address" : "id");
		Map<String, String> address = user.deliver_address_array.stream().filter(a -> a.get("id").equals(id))
				.findFirst().orElse(null);
		String action = path + " " + form.get(path.equals("user") ? "type" : "action");
		if (action.equals("user refresh")) {
			return new Gson().toJson(user);
		} else if (action.equals("address add_address")) {
			address = new HashMap<>();
			address.put("id", String.valueOf(++lastId));
			user.deliver_address_array.add(address);
		} else if (address == null) {
			return null;
		} else if (path.equals("prize")) {
			confirmations.add(user.userId + "," + form.get("goods_id") + "," + id + "," + form.get("goods_stage"));
			return "{}";
		} else if (action.equals("address del_address")) {
			user.deliver_address_array.remove(address);
			if (id.equals(user.deliver_address_default)) {
				user.deliver_address_default = "";
			}
			return "{}";
		} else if (!action.equals("address edit_address")) {
			return null;
		}
		for (String field : ADDRESS_FIELDS) {
			if (form.containsKey(field)) {
				address.put(field, form.get(field));
			}
		}
		if ("1".equals(form.get("is_default"))) {
			user.deliver_address_default = address.get("id");
		}
		return new Gson().toJson(address);
	}
}
