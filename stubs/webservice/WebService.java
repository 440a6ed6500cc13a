package webservice;

import android.content.Context;

import com.belralix.uscan.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the maker's web service: a small HTTP server on the loopback address that does the
 * work of every operation the app calls, keeping its state in memory. It listens on the port of the
 * app's manifest URI (R.string.webclient_manifest_base_uri) and serves the manifest there, the
 * operations under api/, firmware files under files/ and black-box uploads under the app's
 * R.string.webclient_blackbox_root.
 */
public class WebService {

	/** The credentials the app logs in with. */
	public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
	public static final String PRIVATE_KEY = "YOUR_PRIVATE_KEY";

	private static final String[] OPERATION_KEYS = { "login", "logPED", "logVCI", "getWhiteListedVcis",
			"uploadBlackBox", "getActiveBrandList", "getNewSerialNumber", "updateFirmware", "downloadFirmware",
			"downloadFile", "lookupUser", "purchaseProduct", "allPurchasedProductsForUser", "registerUser" };

	private final Gson gson = new Gson();
	private final HttpServer server;
	private final String root;

	private final Set<String> tokens = new HashSet<String>();
	private int logins;
	private int serialCount;
	private int userCount;

	/** Phone (PED) and VCI log entries, registrations and purchases, as the app sent them. */
	public final List<JsonObject> pedLogs = new ArrayList<JsonObject>();
	public final List<JsonObject> vciLogs = new ArrayList<JsonObject>();
	public final List<JsonObject> registrations = new ArrayList<JsonObject>();
	public final List<JsonObject> purchases = new ArrayList<JsonObject>();
	/** The black-box zips uploaded, each as received. */
	public final List<byte[]> blackBoxUploads = new ArrayList<byte[]>();
	/** Serial numbers of the white-listed VCIs. */
	public final Set<String> whiteList = new HashSet<String>();
	/** Brand name to the byte written to the VCI for it. */
	public final Map<String, Integer> brands = new LinkedHashMap<String, Integer>();
	/** File name to content, served under files/. */
	public final Map<String, String> files = new LinkedHashMap<String, String>();
	/** The latest firmware, "major.minor", and its two files. */
	public String firmwareVersion = "1.2";
	public String romFileName = "rom-1.2.hex";
	public String progflashFileName = "ram-1.2.hex";

	public static WebService startFor(Context context) throws IOException {
		return new WebService(URI.create(context.getString(R.string.webclient_manifest_base_uri)),
				URI.create(context.getString(R.string.webclient_blackbox_root)));
	}

	public WebService(URI manifestUri, URI blackBoxRoot) throws IOException {
		root = manifestUri.getScheme() + "://" + manifestUri.getHost() + ":" + manifestUri.getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), manifestUri.getPort()), 0);
		server.createContext(manifestUri.getPath(), this::handleService);
		server.createContext(blackBoxRoot.getPath(), this::handleBlackBox);
		whiteList.add("00001234");
		brands.put("UScan", 0x01);
		brands.put("Bosch", 0x02);
		publishFirmware(firmwareVersion);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Publishes firmware "major.minor" as the latest, with its ROM and RAM files. The ROM image's
	 * first two bytes hold the version, major and minor.
	 */
	public synchronized void publishFirmware(String version) {
		firmwareVersion = version;
		romFileName = "rom-" + version + ".hex";
		progflashFileName = "ram-" + version + ".hex";
		String[] parts = version.split("\\.");
		int major = Integer.parseInt(parts[0]);
		int minor = Integer.parseInt(parts[1]);
		files.put(romFileName, String.format(":020000040000FA\n:02000000%02X%02X%02X\n:00000001FF\n", major, minor,
				(-(2 + major + minor)) & 0xFF));
		files.put(progflashFileName, ":020000040001F9\n:00000001FF\n");
	}

	/** Refuses every token issued so far, as when they expire. */
	public synchronized void expireTokens() {
		tokens.clear();
	}

	public synchronized int getLoginCount() {
		return logins;
	}

	private void handleService(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.endsWith("/manifest")) {
				reply(exchange, 200, manifest(exchange.getRequestURI().getQuery()));
			} else if (path.contains("/files/")) {
				String file;
				synchronized (this) {
					file = files.get(name);
				}
				reply(exchange, file == null ? 404 : 200, file == null ? "" : file);
			} else if (name.equals("login")) {
				reply(exchange, login(readJson(exchange)));
			} else if (!isAuthorized(exchange)) {
				reply(exchange, 401, "");
			} else {
				reply(exchange, operation(name, readJson(exchange)));
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	private String manifest(String query) {
		JsonObject manifest = new JsonObject();
		manifest.addProperty("brand", parameter(query, "brand"));
		manifest.addProperty("version", parameter(query, "version"));
		manifest.addProperty("ttl", 1);
		manifest.addProperty("baseUri", root + "/uscan/api/");
		JsonObject mappings = new JsonObject();
		for (String key : OPERATION_KEYS) {
			mappings.addProperty(key, key);
		}
		manifest.add("uriMappings", mappings);
		return manifest.toString();
	}

	private synchronized JsonObject login(JsonObject credentials) {
		logins++;
		if (!APPLICATION_ID.equals(string(credentials, "applicationId")) || !PRIVATE_KEY.equals(string(credentials, "privateKey"))) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		JsonObject reply = new JsonObject();
		reply.addProperty("token", token);
		return reply;
	}

	private synchronized boolean isAuthorized(HttpExchange exchange) {
		return tokens.contains(exchange.getRequestHeaders().getFirst("AUTH_HEADER_TOKEN"));
	}

	/**
	 * @return the reply, or null when the request names nothing the service holds.
	 */
	private synchronized JsonObject operation(String name, JsonObject request) {
		JsonObject reply = new JsonObject();
		switch (name) {
		case "logPED":
			pedLogs.add(request);
			break;
		case "logVCI":
			vciLogs.add(request);
			break;
		case "registerUser":
			registrations.add(request);
			break;
		case "getWhiteListedVcis":
			reply.add("whiteListedVCIs", gson.toJsonTree(whiteList));
			break;
		case "getActiveBrandList":
			JsonArray brandList = new JsonArray();
			for (Map.Entry<String, Integer> brand : brands.entrySet()) {
				JsonObject item = new JsonObject();
				item.addProperty("name", brand.getKey());
				item.addProperty("byteOffset", brand.getValue());
				brandList.add(item);
			}
			reply.add("brands", brandList);
			break;
		case "getNewSerialNumber":
			serialCount++;
			reply.addProperty("serialNumber", String.format("%02X%06d", request.get("byteOffset").getAsInt(), serialCount));
			break;
		case "updateFirmware":
			reply.addProperty("version", firmwareVersion);
			reply.addProperty("shouldUpdate", compareVersions(firmwareVersion, string(request, "version")) > 0);
			break;
		case "downloadFirmware":
			if (!firmwareVersion.equals(string(request, "version"))) {
				return null;
			}
			reply.addProperty("version", firmwareVersion);
			reply.addProperty("firmwareDownloadURL", root + "/uscan/files/" + romFileName);
			reply.addProperty("progFlashDownloadURL", root + "/uscan/files/" + progflashFileName);
			reply.addProperty("romFileName", romFileName);
			reply.addProperty("progflashFileName", progflashFileName);
			reply.addProperty("forceFlash", false);
			break;
		case "lookupUser":
			String owner = null;
			for (JsonObject purchase : purchases) {
				for (com.google.gson.JsonElement id : request.getAsJsonArray("transactionID")) {
					if (id.getAsString().equals(string(purchase, "transactionID"))) {
						owner = string(purchase, "userID");
					}
				}
			}
			if (owner == null) {
				return null;
			}
			reply.addProperty("userId", owner);
			break;
		case "purchaseProduct":
			if (string(request, "userID") == null) {
				request.addProperty("userID", "user-" + (++userCount));
			}
			purchases.add(request);
			reply.addProperty("userId", string(request, "userID"));
			break;
		case "allPurchasedProductsForUser":
			reply.add("products", productsOf(string(request, "userId")));
			break;
		default:
			return null;
		}
		return reply;
	}

	/**
	 * The products a user holds: each purchase not cancelled by a later refund of the same product
	 * and vehicle.
	 */
	private JsonArray productsOf(String userId) {
		Map<String, JsonObject> held = new LinkedHashMap<String, JsonObject>();
		for (JsonObject purchase : purchases) {
			if (userId == null || !userId.equals(string(purchase, "userID"))) {
				continue;
			}
			String key = string(purchase, "productID") + "/" + string(purchase, "vehicleID");
			if (String.valueOf(string(purchase, "price")).startsWith("-")) {
				held.remove(key);
			} else {
				JsonObject product = new JsonObject();
				product.addProperty("productID", string(purchase, "productID"));
				product.addProperty("vehicleID", string(purchase, "vehicleID"));
				product.addProperty("vehicleName", string(purchase, "vehicleName"));
				product.addProperty("cost", string(purchase, "price"));
				held.put(key, product);
			}
		}
		JsonArray products = new JsonArray();
		for (JsonObject product : held.values()) {
			products.add(product);
		}
		return products;
	}

	private void handleBlackBox(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(exchange.getRequestBody());
		byte[] file = contentType == null ? null : multipartFile(body, contentType);
		if (file == null) {
			reply(exchange, 400, "");
			return;
		}
		synchronized (this) {
			blackBoxUploads.add(file);
		}
		reply(exchange, 200, "");
	}

	/**
	 * @return the content of the part named "file" of a multipart/form-data body, or null.
	 */
	private static byte[] multipartFile(byte[] body, String contentType) {
		int at = contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		byte[] delimiter = ("\r\n--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String boundaryText = new String(delimiter, StandardCharsets.ISO_8859_1);
		int part = text.indexOf(boundaryText.substring(2));
		while (part >= 0) {
			int headersEnd = text.indexOf("\r\n\r\n", part);
			int end = text.indexOf(boundaryText, headersEnd);
			if (headersEnd < 0 || end < 0) {
				return null;
			}
			if (text.substring(part, headersEnd).contains("name=\"file\"")) {
				return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
			}
			part = end + 2;
		}
		return null;
	}

	private JsonObject readJson(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
	}

	private void reply(HttpExchange exchange, JsonObject reply) throws IOException {
		if (reply == null) {
			reply(exchange, 404, "");
		} else {
			reply(exchange, 200, reply.toString());
		}
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static String string(JsonObject object, String name) {
		return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
