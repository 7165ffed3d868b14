// Stand-in for the online translation web service (JSON over HTTP GET), a small server on
// loopback. detect hands on to the optimaize language detector, limited to the app's languages;
// translate is a plain stand-in, as no served package translates offline: it answers the text
// marked with the language pair, HTML-escaped as the service does.
package translateservice;

import com.calreria.language.Languages;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfile;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs detect and translate on a loopback HTTP server: handle decodes the query, answer builds the
 * JSON reply with responseStatus 200 or 400, and the detector knows only languages in
 * Languages.Language.mShortNameToLanguage. Unlike a real translation service, translate does not
 * translate: it returns the text HTML-escaped and prefixed with the pair, so q=a<b with langpair
 * en|de gives "[en|de] a&lt;b".
 */
public class TranslateServer implements HttpHandler {
	private final HttpServer server;
	private final LanguageDetector detector;

	/** Starts the service on a loopback port, 0 for any free one. */
	public static TranslateServer start(int port) throws IOException {
		return new TranslateServer(port);
	}

	private TranslateServer(int port) throws IOException {
		List<LanguageProfile> profiles = new ArrayList<LanguageProfile>();
		for (LanguageProfile profile : new LanguageProfileReader().readAllBuiltIn()) {
			if (Languages.Language.mShortNameToLanguage.containsKey(profile.getLocale().toString())) {
				profiles.add(profile);
			}
		}
		detector = LanguageDetectorBuilder.create(NgramExtractors.standard()).withProfiles(profiles).build();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** @return the base URL of the service, e.g. http://127.0.0.1:8642 */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), query);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String answer(String path, Map<String, String> query) throws JSONException {
		String text = query.get("q");
		JSONObject data = new JSONObject();
		String error = null;
		if (text == null || text.trim().length() == 0) {
			error = "no text";
		} else if (path.endsWith("/detect")) {
			Optional<LdLocale> lang = detector.detect(CommonTextObjectFactories.forDetectingShortCleanText().forText(text));
			if (lang.isPresent()) {
				data.put("language", lang.get().toString());
			} else {
				error = "unknown language";
			}
		} else if (path.endsWith("/translate")) {
			String[] pair = String.valueOf(query.get("langpair")).split("\\|");
			if (pair.length == 2 && Languages.Language.mShortNameToLanguage.containsKey(pair[0])
					&& Languages.Language.mShortNameToLanguage.containsKey(pair[1])) {
				data.put("translatedText", "[" + pair[0] + "|" + pair[1] + "] " + escape(text));
			} else {
				error = "unknown language";
			}
		} else {
			error = "unknown request";
		}
		JSONObject answer = new JSONObject();
		if (error == null) {
			answer.put("responseData", data);
			answer.put("responseStatus", 200);
		} else {
			answer.put("responseData", JSONObject.NULL);
			answer.put("responseDetails", error);
			answer.put("responseStatus", 400);
		}
		return answer.toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}
}
