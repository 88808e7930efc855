// Stand-in for the organization's Chitrgupt server that ChitrguptUtilities talks to: a small HTTP
// server on 127.0.0.1 that holds organizations, validates devices for them, and keeps the
// check-ins and place updates it is sent.
//   POST /device?action=validate&service=..&organization=<uuid>&device=<id>
//        -> 200 with the organization's JSON, 404 when the organization is unknown
//   POST /checkin?action=create&service=..&organization=<uuid>&grouping=<uuid>&device=<id>
//        body: JSON array of check-ins, each stored by its "id" -> 200 {"created":[ids]}
//   POST /place?action=update&service=..&organization=<uuid>&device=<id>
//        body: JSON array of places, each place's latest status kept by its "id" -> 200 {"updated":[ids]}
// POSTs for an unknown organization answer 404, unknown actions 400.
package com.RenroVo.Chitrgupt;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ChitrguptServerStandIn {
	private HttpServer server;
	private final Map<String, RenroVoAPIOrganization> organizations = new LinkedHashMap<String, RenroVoAPIOrganization>();
	private final Map<String, String> checkins = new LinkedHashMap<String, String>();
	private final Map<String, String> placeStatuses = new LinkedHashMap<String, String>();

	// Starts listening on 127.0.0.1:port (0 picks a free port) and returns the port.
	public synchronized int start(int port) throws IOException {
		ChitrguptJavaUtilities.init();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/device", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleDevice(exchange);
			}
		});
		server.createContext("/checkin", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleStore(exchange, "create", checkins, "created");
			}
		});
		server.createContext("/place", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				handleStore(exchange, "update", placeStatuses, "updated");
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public synchronized void addOrganization(UUID id, String name) {
		RenroVoAPIOrganization org = new RenroVoAPIOrganization();
		org.id = id.toString();
		org.name = name;
		organizations.put(org.id, org);
	}

	// Check-in id -> the check-in's JSON as received.
	public synchronized Map<String, String> getCheckins() {
		return new LinkedHashMap<String, String>(checkins);
	}

	// The latest status sent for the place, or null.
	public synchronized String getPlaceStatus(String placeId) {
		return placeStatuses.get(placeId);
	}

	private void handleDevice(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "{\"error\":\"method not allowed\"}");
				return;
			}
			if (!"validate".equals(query.get("action"))) {
				reply(exchange, 400, "{\"error\":\"unknown action\"}");
				return;
			}
			String json;
			synchronized (this) {
				RenroVoAPIOrganization org = organizations.get(query.get("organization"));
				if (org == null) {
					json = null;
				} else {
					json = ChitrguptJavaUtilities.mapper.writeValueAsString(org);
				}
			}
			if (json == null) {
				reply(exchange, 404, "{\"error\":\"unknown organization\"}");
			} else {
				reply(exchange, 200, json);
			}
		} catch (Exception e) {
			reply(exchange, 500, "{\"error\":\"server error\"}");
		}
	}

	// POST with the expected action stores each element of the JSON array body by its "id": a
	// check-in's JSON, or a place's status.
	private void handleStore(HttpExchange exchange, String expectedAction, Map<String, String> store,
			String replyKey) throws IOException {
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			if (!"POST".equals(exchange.getRequestMethod())) {
				reply(exchange, 405, "{\"error\":\"method not allowed\"}");
				return;
			}
			if (!expectedAction.equals(query.get("action"))) {
				reply(exchange, 400, "{\"error\":\"unknown action\"}");
				return;
			}
			boolean knownOrganization;
			synchronized (this) {
				knownOrganization = organizations.containsKey(query.get("organization"));
			}
			if (!knownOrganization) {
				reply(exchange, 404, "{\"error\":\"unknown organization\"}");
				return;
			}
			JsonNode body;
			try {
				body = ChitrguptJavaUtilities.mapper.readTree(readBody(exchange));
			} catch (IOException e) {
				body = null;
			}
			if (body == null || !body.isArray()) {
				reply(exchange, 400, "{\"error\":\"expected a JSON array\"}");
				return;
			}
			ArrayList<String> ids = new ArrayList<String>();
			synchronized (this) {
				for (JsonNode element : body) {
					JsonNode id = element.get("id");
					if (id == null || id.isNull()) {
						continue;
					}
					if (store == checkins) {
						store.put(id.asText(), ChitrguptJavaUtilities.mapper.writeValueAsString(element));
					} else {
						JsonNode status = element.get("status");
						store.put(id.asText(), (status == null || status.isNull()) ? null : status.asText());
					}
					ids.add(id.asText());
				}
			}
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			answer.put(replyKey, ids);
			reply(exchange, 200, ChitrguptJavaUtilities.mapper.writeValueAsString(answer));
		} catch (Exception e) {
			reply(exchange, 500, "{\"error\":\"server error\"}");
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery == null) {
			return query;
		}
		for (String pair : rawQuery.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return query;
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		InputStream input = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		input.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int code, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream output = exchange.getResponseBody();
		output.write(bytes);
		output.close();
	}
}
