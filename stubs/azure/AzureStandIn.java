// Stand-in for Microsoft Entra ID and Azure Resource Manager (see the class comment below).
package azure;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Duration;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Microsoft Entra ID (login.microsoftonline.com: the identity library's instance
 * discovery and the client-credentials token request) and Azure Resource Manager
 * (management.azure.com: subscriptions, the resources of a subscription, and Azure Monitor's metric
 * definitions and metrics of a resource). One HTTPS server on 127.0.0.1:443 serves both host names
 * from the data file azure-data.json: tokens go only to the registered client and secret, Resource
 * Manager answers only bearers of a token it issued, and metric values are aggregated per interval
 * from the raw samples in the file.
 *
 * The clients reach it unchanged when the JVM maps both host names to 127.0.0.1
 * (-Djdk.net.hosts.file=stubs/azure/hosts) and trusts the certificate made here with keytool
 * (-Djavax.net.ssl.trustStore=<file>, which start() writes, password "changeit").
 */
public class AzureStandIn {
	private static final String PASS = "changeit";
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final JsonNode data;
	/**
	 * Tokens are only ever added to this set and never expire or get removed, unlike Entra ID
	 * access tokens, which expire after their lifetime and are then refused by Resource Manager;
	 * here a token issued once stays valid until the process stops.
	 */
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private HttpsServer server;

	private AzureStandIn(JsonNode data) {
		this.data = data;
	}

	public static JsonNode readData(Path dataFile) throws IOException {
		return MAPPER.readTree(dataFile.toFile());
	}

	/**
	 * Makes a key pair for both host names in workDir, writes its certificate to the trust store
	 * named by javax.net.ssl.trustStore (else workDir/truststore.p12) and serves dataFile on port.
	 */
	public static AzureStandIn start(Path dataFile, Path workDir, int port) throws Exception {
		Files.createDirectories(workDir);
		Path keyStore = workDir.resolve("standin.p12");
		Path cert = workDir.resolve("standin.cer");
		Path trustStore = Path.of(System.getProperty("javax.net.ssl.trustStore", workDir.resolve("truststore.p12").toString()));
		Files.deleteIfExists(keyStore);
		Files.deleteIfExists(trustStore);
		keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=management.azure.com", "-ext", "SAN=dns:management.azure.com,dns:login.microsoftonline.com",
				"-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASS);
		keytool("-exportcert", "-alias", "standin", "-keystore", keyStore.toString(), "-storepass", PASS, "-file", cert.toString());
		keytool("-importcert", "-noprompt", "-alias", "azure-standin", "-file", cert.toString(),
				"-keystore", trustStore.toString(), "-storetype", "PKCS12", "-storepass", PASS);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		AzureStandIn standIn = new AzureStandIn(readData(dataFile));
		standIn.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		standIn.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		standIn.server.createContext("/", standIn::handle);
		standIn.server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	/** Usage: AzureStandIn [data file] [work dir]; listens on 127.0.0.1:443 until stopped. */
	public static void main(String[] args) throws Exception {
		Path dataFile = Path.of(args.length > 0 ? args[0] : "stubs/azure/azure-data.json");
		Path workDir = Path.of(args.length > 1 ? args[1] : "target/azure-standin");
		start(dataFile, workDir, 443);
		System.out.println("Azure stand-in on 127.0.0.1:443, trust store " + System.getProperty("javax.net.ssl.trustStore", workDir.resolve("truststore.p12").toString()));
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool " + args[0] + " failed: " + out);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// A path starting "//" (the monitor client's resource URIs) parses as an authority.
			URI uri = ex.getRequestURI();
			String path = (uri.getAuthority() == null ? "" : "/" + uri.getAuthority()) + uri.getPath();
			Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
			if (path.endsWith("/discovery/instance")) {
				send(ex, 200, instanceDiscovery(query.get("authorization_endpoint")));
			} else if (path.endsWith("/oauth2/v2.0/token") && "POST".equals(ex.getRequestMethod())) {
				token(ex, path.split("/")[1], parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else if (!tokens.contains(bearer(ex))) {
				send(ex, 401, armError("InvalidAuthenticationToken", "The access token is invalid."));
			} else {
				arm(ex, path, query);
			}
		} catch (Exception e) {
			send(ex, 500, armError("InternalServerError", String.valueOf(e)));
		}
	}

	private static String bearer(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
	}

	private ObjectNode instanceDiscovery(String authorizationEndpoint) {
		// https://login.microsoftonline.com/<tenant>/oauth2/v2.0/authorize -> <tenant>
		String tenant = authorizationEndpoint == null ? "common" : authorizationEndpoint.split("/")[3];
		ObjectNode body = MAPPER.createObjectNode();
		body.put("tenant_discovery_endpoint", "https://login.microsoftonline.com/" + tenant + "/v2.0/.well-known/openid-configuration");
		body.put("api-version", "1.1");
		ObjectNode meta = body.putArray("metadata").addObject();
		meta.put("preferred_network", "login.microsoftonline.com");
		meta.put("preferred_cache", "login.windows.net");
		meta.putArray("aliases").add("login.microsoftonline.com").add("login.windows.net").add("login.microsoft.com").add("sts.windows.net");
		return body;
	}

	private void token(HttpExchange ex, String tenant, Map<String, String> form) throws IOException {
		String error = null;
		String description = null;
		int status = 400;
		JsonNode client = null;
		for (JsonNode c : data.path("clients")) {
			if (c.path("clientId").asText().equals(form.get("client_id"))) {
				client = c;
			}
		}
		// Only the exact tenantId string from the data file is accepted, whereas Entra ID also
		// accepts a tenant's verified domain names and the organizations alias in this path
		// position.
		if (!data.path("tenantId").asText().equals(tenant)) {
			error = "invalid_request";
			description = "AADSTS90002: Tenant '" + tenant + "' not found.";
		} else if (!"client_credentials".equals(form.get("grant_type"))) {
			error = "unsupported_grant_type";
			description = "AADSTS70003: The app requested an unsupported grant type.";
		} else if (client == null) {
			error = "unauthorized_client";
			description = "AADSTS700016: Application with identifier '" + form.get("client_id") + "' was not found in the directory.";
		} else if (!client.path("clientSecret").asText().equals(form.get("client_secret"))) {
			status = 401;
			error = "invalid_client";
			description = "AADSTS7000215: Invalid client secret provided.";
		}
		ObjectNode body = MAPPER.createObjectNode();
		if (error != null) {
			body.put("error", error);
			body.put("error_description", description);
			body.putArray("error_codes").add(Integer.parseInt(description.substring(6, description.indexOf(':'))));
			body.put("trace_id", UUID.randomUUID().toString());
			body.put("correlation_id", UUID.randomUUID().toString());
			send(ex, status, body);
			return;
		}
		// The access token is a random UUID, not a signed JWT as Entra ID issues, so a client that
		// decodes the token's claims would fail on it.
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		body.put("token_type", "Bearer");
		body.put("expires_in", 3599);
		body.put("ext_expires_in", 3599);
		body.put("access_token", token);
		send(ex, 200, body);
	}

	/**
	 * The api-version query parameter is never read here, while Resource Manager rejects requests
	 * that lack it; any or no api-version is served alike.
	 */
	private void arm(HttpExchange ex, String path, Map<String, String> query) throws IOException {
		String lower = path.toLowerCase();
		int insights = lower.indexOf("/providers/microsoft.insights/");
		if (path.equals("/subscriptions")) {
			ObjectNode body = MAPPER.createObjectNode();
			ArrayNode value = body.putArray("value");
			// All subscriptions, and below all resources, go out in one response with no nextLink,
			// unlike Resource Manager, which may page long lists.
			for (JsonNode s : data.path("subscriptions")) {
				ObjectNode sub = value.addObject();
				sub.put("id", "/subscriptions/" + s.path("subscriptionId").asText());
				sub.put("subscriptionId", s.path("subscriptionId").asText());
				sub.put("displayName", s.path("displayName").asText());
				sub.put("state", "Enabled");
				sub.put("tenantId", data.path("tenantId").asText());
			}
			send(ex, 200, body);
		} else if (lower.matches("/subscriptions/[^/]+/resources")) {
			JsonNode sub = subscription(path.split("/")[2]);
			if (sub == null) {
				send(ex, 404, armError("SubscriptionNotFound", "The subscription '" + path.split("/")[2] + "' could not be found."));
				return;
			}
			ObjectNode body = MAPPER.createObjectNode();
			ArrayNode value = body.putArray("value");
			for (JsonNode r : sub.path("resources")) {
				ObjectNode res = value.addObject();
				res.put("id", resourceId(sub, r));
				res.put("name", r.path("name").asText());
				res.put("type", r.path("type").asText());
				res.put("location", r.path("location").asText());
				res.set("tags", r.path("tags"));
			}
			send(ex, 200, body);
		} else if (insights > 0 && lower.endsWith("/metricdefinitions")) {
			String id = path.substring(0, insights);
			JsonNode r = resource(id);
			if (r == null) {
				send(ex, 404, armError("ResourceNotFound", "The Resource '" + id + "' was not found."));
				return;
			}
			ObjectNode body = MAPPER.createObjectNode();
			ArrayNode value = body.putArray("value");
			r.path("metrics").fields().forEachRemaining(m -> {
				ObjectNode def = value.addObject();
				def.put("id", id + "/providers/microsoft.insights/metricdefinitions/" + m.getKey());
				def.put("resourceId", id);
				def.put("namespace", r.path("type").asText());
				def.putObject("name").put("value", m.getKey()).put("localizedValue", m.getKey());
				def.put("isDimensionRequired", false);
				def.put("unit", m.getValue().path("unit").asText());
				def.put("primaryAggregationType", "Average");
				def.putArray("supportedAggregationTypes").add("None").add("Average").add("Minimum").add("Maximum").add("Total").add("Count");
				def.putArray("metricAvailabilities").addObject().put("timeGrain", "PT1M").put("retention", "P93D");
			});
			send(ex, 200, body);
		} else if (insights > 0 && lower.endsWith("/metrics")) {
			metrics(ex, path.substring(0, insights), query);
		} else {
			send(ex, 404, armError("NotFound", "No route for " + ex.getRequestMethod() + " " + path));
		}
	}

	/**
	 * Buckets of the requested interval from the start of the timespan; each holds the requested
	 * aggregations of the samples in [bucket, bucket + interval), or only its time stamp if none.
	 */
	private void metrics(HttpExchange ex, String id, Map<String, String> query) throws IOException {
		JsonNode r = resource(id);
		if (r == null) {
			send(ex, 404, armError("ResourceNotFound", "The Resource '" + id + "' was not found."));
			return;
		}
		String[] span = query.getOrDefault("timespan", "").split("/");
		Instant st = Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(span[0]));
		Instant et = Instant.from(DateTimeFormatter.ISO_DATE_TIME.parse(span[1]));
		Duration interval = Duration.parse(query.getOrDefault("interval", "PT1M"));
		List<String> aggregations = List.of(query.getOrDefault("aggregation", "Average").toLowerCase().split(","));
		ObjectNode body = MAPPER.createObjectNode();
		body.put("cost", 0);
		body.put("timespan", query.get("timespan"));
		body.put("interval", interval.toString());
		body.put("namespace", r.path("type").asText());
		body.put("resourceregion", r.path("location").asText());
		ArrayNode value = body.putArray("value");
		for (String name : query.getOrDefault("metricnames", "").split(",")) {
			JsonNode m = r.path("metrics").get(name);
			if (m == null) {
				send(ex, 400, armError("BadRequest", "Failed to find metric configuration for provider: " + r.path("type").asText() + ", metric: " + name));
				return;
			}
			Instant first = Instant.parse(m.path("start").asText());
			long step = m.path("stepSeconds").asLong(60);
			Map<Long, List<Double>> buckets = new LinkedHashMap<>();
			for (long b = st.getEpochSecond(); b < et.getEpochSecond(); b += interval.getSeconds()) {
				buckets.put(b, new ArrayList<>());
			}
			JsonNode samples = m.path("values");
			for (int i = 0; i < samples.size(); i++) {
				long t = first.getEpochSecond() + i * step;
				if (t >= st.getEpochSecond() && t < et.getEpochSecond()) {
					long b = st.getEpochSecond() + (t - st.getEpochSecond()) / interval.getSeconds() * interval.getSeconds();
					buckets.get(b).add(samples.get(i).asDouble());
				}
			}
			ObjectNode metric = value.addObject();
			metric.put("id", id + "/providers/Microsoft.Insights/metrics/" + name);
			metric.put("type", "Microsoft.Insights/metrics");
			metric.putObject("name").put("value", name).put("localizedValue", name);
			metric.put("unit", m.path("unit").asText());
			// The $filter parameter is never read, so every metric gets exactly one time series
			// with empty metadata values, while Azure Monitor splits series by the dimensions
			// named in $filter.
			ObjectNode series = metric.putArray("timeseries").addObject();
			series.putArray("metadatavalues");
			ArrayNode points = series.putArray("data");
			buckets.forEach((b, vals) -> {
				ObjectNode p = points.addObject();
				p.put("timeStamp", Instant.ofEpochSecond(b).toString());
				if (vals.isEmpty()) {
					return;
				}
				double total = vals.stream().mapToDouble(Double::doubleValue).sum();
				Map<String, Double> agg = new HashMap<>();
				agg.put("average", total / vals.size());
				agg.put("minimum", vals.stream().mapToDouble(Double::doubleValue).min().getAsDouble());
				agg.put("maximum", vals.stream().mapToDouble(Double::doubleValue).max().getAsDouble());
				agg.put("total", total);
				agg.put("count", (double) vals.size());
				agg.forEach((k, v) -> {
					if (aggregations.contains(k)) {
						p.put(k, v);
					}
				});
			});
			metric.put("errorCode", "Success");
		}
		send(ex, 200, body);
	}

	private JsonNode subscription(String subscriptionId) {
		for (JsonNode s : data.path("subscriptions")) {
			if (s.path("subscriptionId").asText().equalsIgnoreCase(subscriptionId)) {
				return s;
			}
		}
		return null;
	}

	private JsonNode resource(String id) {
		for (JsonNode s : data.path("subscriptions")) {
			for (JsonNode r : s.path("resources")) {
				if (resourceId(s, r).equalsIgnoreCase(id)) {
					return r;
				}
			}
		}
		return null;
	}

	public static String resourceId(JsonNode subscription, JsonNode resource) {
		return "/subscriptions/" + subscription.path("subscriptionId").asText() + "/resourceGroups/" + resource.path("resourceGroup").asText()
				+ "/providers/" + resource.path("type").asText() + "/" + resource.path("name").asText();
	}

	private static ObjectNode armError(String code, String message) {
		ObjectNode body = MAPPER.createObjectNode();
		body.putObject("error").put("code", code).put("message", message);
		return body;
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> map = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
		byte[] bytes = MAPPER.writeValueAsBytes(body);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.getResponseHeaders().set("x-ms-request-id", UUID.randomUUID().toString());
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
