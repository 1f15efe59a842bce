/*
 * Routes each request by path inside one synchronized handler, so all requests take turns on the
 * shared merchants, users and counter. Library requests carry form bodies: the ZooZAppKey header
 * picks the merchant, and ZooZUDID picks or creates the user; a request without that header may
 * only use pay. Any IllegalArgumentException becomes ResponseStatus 1 with its message, and any
 * other result becomes ResponseStatus 0. One counter numbers preapproval keys, orders, PayPal
 * sources and transactions alike, so their numbers interleave. An approved savedPay moves a PayPal
 * preapproval into the user's fund sources, and an approved securedPay stores the card's last four
 * digits as a new source.
 */
package example.payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the checkout's payment server, a small HTTP server on a loopback port. It answers
 * the checkout's commands (LibraryServlet, LibrarySecuredServlet) from what they send and what it
 * keeps in memory: the merchants by app key, each user's saved fund sources by device id, PayPal
 * preapprovals and security patterns. It also serves the providers' logos (ImageServlet) and the
 * "what's this" page.
 *
 * It is a billing stand-in: it approves no payment. Every payment is declined with an error
 * message, unless a test's own call (setApprove) tells it to approve.
 *
 * Run it as its own program: java example.payments.PaymentServer [port] [app key ...]
 */
public final class PaymentServer {
	/** The methods a merchant offers: name, screen id, type. */
	private static final String[][] METHODS = { { "Credit Card", "2", "CreditCard" }, { "PayPal", "0", "PayPal" },
			{ "Klarna Invoice", "10", "Klarna" }, { "ELV", "16", "ELV" }, { "Qiwi", "12", "Qiwi" }, { "Dwolla", "7", "Dwolla" } };
	private static final String[] PROVIDER_LOGOS = { "Klarna", "Dwolla", "PayPal", "Qiwi" };

	private final HttpServer server;
	private final Map<String, Map<String, Object>> merchants = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private volatile boolean approve;
	private int counter;

	/** What the server keeps of a user, by device id. */
	private static final class User {
		final List<Map<String, Object>> fundSources = new ArrayList<>();
		final Map<Long, Map<String, Object>> preapprovals = new HashMap<>();
		long lastSaved;
		boolean pinSet;
	}

	/** A server on the port (0 for any free one) that knows the merchants of the app keys. */
	public PaymentServer(int port, String... appKeys) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		for (String appKey : appKeys) {
			addMerchant(appKey, "Merchant " + appKey, "Payoneer", "CreditCard", "PayPal", "Klarna", "ELV", "Qiwi", "Dwolla", "CarrierBilling");
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		PaymentServer server = new PaymentServer(port, args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] { "demo-app-key" });
		server.start();
		System.out.println("Payment server stand-in at " + server.getUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL, which the setting com.elnerio.android.lib.host takes. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/** Makes the server approve payments from now on (true) or decline them (false). */
	public void setApprove(boolean approve) {
		this.approve = approve;
	}

	/** Registers a merchant that supports the given payment method types. */
	public synchronized void addMerchant(String appKey, String name, String provider, String... types) {
		Map<String, Object> merchant = new LinkedHashMap<>();
		merchant.put("name", name);
		merchant.put("logo", png(new Color(0x2E7D32), 60));
		merchant.put("country", "DE");
		merchant.put("eid", String.valueOf(Math.abs(appKey.hashCode() % 10000)));
		Map<String, Object> settings = new HashMap<>();
		settings.put("merchant", merchant);
		settings.put("provider", provider);
		settings.put("types", Arrays.asList(types));
		settings.put("pinRequired", false);
		merchants.put(appKey, settings);
	}

	/** Makes the merchant require a security pattern after each payment. */
	public synchronized void setPinRequired(String appKey, boolean required) {
		merchants.get(appKey).put("pinRequired", required);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/mobile/ImageServlet/")) {
			String provider = path.substring("/mobile/ImageServlet/".length()).replace(".png", "");
			boolean known = Arrays.asList(PROVIDER_LOGOS).contains(provider);
			reply(exchange, known ? 200 : 404, "image/png", known ? Base64.getDecoder().decode(png(new Color(provider.hashCode() & 0xFFFFFF), 40)) : new byte[0]);
		} else if (path.equals("/mobile/whatsthis.html")) {
			reply(exchange, 200, "text/html", ("<html><body><h1>What's this?</h1><p>Your payment is handled by a secure checkout."
					+ " Your card details go to the payment server only, never to the app.</p></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/qiwi/")) {
			String order = query(exchange.getRequestURI().getRawQuery()).get("order");
			String pay = approve ? "http://success.checkout.example?merchant_order=" + order + "&status=captured" : "http://failure.checkout.example";
			reply(exchange, 200, "text/html", ("<html><body><h1>Qiwi</h1><a href=\"" + pay
					+ "\">Pay</a> <a href=\"http://failure.checkout.example\">Cancel</a></body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/mobile/LibraryServlet") || path.equals("/mobile/LibrarySecuredServlet")) {
			Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Map<String, Object> merchant = merchants.get(exchange.getRequestHeaders().getFirst("ZooZAppKey"));
			String udid = exchange.getRequestHeaders().getFirst("ZooZUDID");
			Object result;
			try {
				if (merchant == null) {
					throw new IllegalArgumentException("Unknown app key: " + exchange.getRequestHeaders().getFirst("ZooZAppKey"));
				}
				result = command(form, merchant, udid == null ? null : users.computeIfAbsent(udid, id -> new User()));
			} catch (IllegalArgumentException e) {
				result = e;
			}
			String json = result instanceof Exception ? "{\"ResponseStatus\":1,\"ResponseObject\":" + json(Map.of("errorMessage", ((Exception) result).getMessage())) + "}"
					: "{\"ResponseStatus\":0,\"ResponseObject\":" + json(result) + "}";
			reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** Runs one command; an IllegalArgumentException carries the message the checkout shows. */
	private Map<String, Object> command(Map<String, String> form, Map<String, Object> merchant, User user) {
		String command = form.get("cmd");
		Map<String, Object> reply = new LinkedHashMap<>();
		if (user == null && !"pay".equals(command)) {
			throw new IllegalArgumentException("The command " + command + " needs the secured servlet.");
		}
		switch (command) {
		case "signIn":
		case "signUp":
			return signIn(form, merchant, user);
		case "saveCard":
			if (!Boolean.parseBoolean(form.get("remember"))) {
				user.fundSources.removeIf(fs -> fs.get("id").equals(user.lastSaved));
			}
			return reply;
		case "deleteFundSource":
			if (!user.fundSources.removeIf(fs -> fs.get("id").toString().equals(form.get("fundSourceId")))) {
				throw new IllegalArgumentException("Unknown fund source.");
			}
			return reply;
		case "preapprovalKey":
			reply.put("preapprovalKey", "PA-" + (++counter));
			return reply;
		case "savePayPalSource":
			long id = ++counter;
			user.preapprovals.put(id, source(id, "PayPal", "PayPal", "email", ""));
			reply.put("id", id);
			return reply;
		case "setPin":
			if (form.getOrDefault("pattern", "").length() < 4) {
				throw new IllegalArgumentException("The pattern needs at least four points.");
			}
			user.pinSet = true;
			return reply;
		case "paymentPage":
			reply.put("status", "Pending");
			reply.put("url", getUrl() + "/qiwi/external?order=" + (++counter));
			reply.put("token", "DW-" + counter);
			reply.put("transactionId", "TRX-" + counter);
			reply.put("displayId", String.valueOf(counter));
			return reply;
		case "pay":
		case "securedPay":
		case "savedPay":
			return pay(command, form, merchant, user);
		default:
			throw new IllegalArgumentException("Unknown command: " + command);
		}
	}

	private Map<String, Object> signIn(Map<String, String> form, Map<String, Object> merchant, User user) {
		List<String> types = (List<String>) merchant.get("types");
		List<Object> methods = new ArrayList<>();
		for (String[] method : METHODS) {
			if (types.contains(method[2])) {
				methods.add(Map.of("name", method[0], "id", Integer.parseInt(method[1])));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		user.lastSaved = 0;
		String operator = form.getOrDefault("mobileOperatorName", "");
		if (types.contains("CarrierBilling") && !operator.isEmpty()) {
			methods.add(Map.of("name", operator, "id", 1));
			double amount = Double.parseDouble(form.getOrDefault("amount", "0"));
			reply.put("carrierBilling", Map.of("name", operator, "phoneNumber", "8800", "textMessage", "PAY",
					"amount", Boolean.parseBoolean(form.get("setPriceByCarrierBilling")) ? Math.ceil(amount) : amount,
					"currency", form.getOrDefault("currencyCode", "")));
		}
		Map<String, Object> userInfo = new LinkedHashMap<>();
		for (Map.Entry<String, String> field : form.entrySet()) {
			if (field.getKey().matches("firstName|lastName|email|phoneNumber|gender|(billing|shipping)\\..*")) {
				userInfo.put(field.getKey(), field.getValue());
			}
		}
		reply.put("symmetricKey", form.getOrDefault("symmetricKey", UUID.randomUUID().toString()));
		reply.put("isFirstTime", "signIn".equals(form.get("cmd")));
		reply.put("isPinRequired", merchant.get("pinRequired"));
		reply.put("isPinSet", user.pinSet);
		reply.put("merchant", merchant.get("merchant"));
		reply.put("paymentMethods", methods);
		reply.put("supportedPaymentMethods", types);
		reply.put("acceptedCardTypes", List.of("VISA", "MasterCard", "AmericanExpress", "Discover"));
		reply.put("fundSources", user.fundSources);
		reply.put("configuration", Map.of("PAYPAL_APPLICATION_ID", "YOUR_PAYPAL_SANDBOX_APP_ID"));
		reply.put("paymentProvider", merchant.get("provider"));
		reply.put("userInfo", userInfo);
		return reply;
	}

	private Map<String, Object> pay(String command, Map<String, String> form, Map<String, Object> merchant, User user) {
		String type = form.get("fundSourceType");
		if (!((List<String>) merchant.get("types")).contains(type)) {
			throw new IllegalArgumentException("This merchant does not take " + type + ".");
		}
		Map<String, Object> saved = null;
		if (command.equals("savedPay")) {
			long id = Long.parseLong(form.get("fundSourceId"));
			saved = user.preapprovals.get(id);
			for (Map<String, Object> fs : user.fundSources) {
				saved = fs.get("id").equals(id) ? fs : saved;
			}
			if (saved == null) {
				throw new IllegalArgumentException("Unknown fund source.");
			}
		}
		if (!approve) {
			throw new IllegalArgumentException("The payment was declined.");
		}
		long id = ++counter;
		if (command.equals("securedPay")) {
			String number = form.getOrDefault("cardNumber", "");
			Map<String, Object> fs = source(id, type, form.getOrDefault("holderName", type), "lastFourDigits",
					number.substring(Math.max(0, number.length() - 4)));
			fs.put("accountNumber", form.getOrDefault("accountNumber", ""));
			fs.put("label", form.getOrDefault("mobileOperatorName", ""));
			user.fundSources.add(fs);
			user.lastSaved = id;
		} else if (saved != null && user.preapprovals.values().remove(saved)) {
			user.fundSources.add(saved);
		}
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("status", "Succeed");
		reply.put("transactionId", "TRX-" + id);
		reply.put("displayId", String.valueOf(id));
		return reply;
	}

	private static Map<String, Object> source(long id, String type, String name, String field, String value) {
		Map<String, Object> fs = new LinkedHashMap<>();
		fs.put("id", id);
		fs.put("type", type);
		fs.put("name", name);
		fs.put("status", "APPROVED");
		fs.put(field, value);
		return fs;
	}

	/** A square PNG in the colour, as Base64. */
	private static String png(Color color, int size) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", bytes);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	private static Map<String, String> query(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static String json(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Iterator<Map.Entry<?, ?>> it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry<?, ?> entry = it.next();
				out.append(json(entry.getKey().toString())).append(':').append(json(entry.getValue())).append(it.hasNext() ? "," : "");
			}
			return out.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Iterator<?> it = ((List<?>) value).iterator(); it.hasNext();) {
				out.append(json(it.next())).append(it.hasNext() ? "," : "");
			}
			return out.append(']').toString();
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		StringBuilder out = new StringBuilder("\"");
		for (char c : value.toString().toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
