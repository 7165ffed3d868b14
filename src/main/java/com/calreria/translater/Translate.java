package com.calreria.translater;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the translation web service: JSON answers to HTTP GET requests. The service's base
 * URL is the setting calreria.translate.url (a system property).
 */
public class Translate {
	private static final String DEFAULT_URL = "http://127.0.0.1:8642";

	/**
	 * @return the service code of the language of text, e.g. "en"
	 */
	public static String detectText(String text) throws Exception {
		return call("/detect?v=1.0&q=" + URLEncoder.encode(text, "UTF-8")).getString("language");
	}

	/**
	 * @return text translated from one language into another, HTML entities as the service sends
	 *         them
	 */
	public static String translate(String text, String from, String to) throws Exception {
		return call("/translate?v=1.0&q=" + URLEncoder.encode(text, "UTF-8") + "&langpair="
				+ URLEncoder.encode(from + "|" + to, "UTF-8")).getString("translatedText");
	}

	/** Sends one request and returns its responseData; an error answer throws. */
	private static JSONObject call(String request) throws Exception {
		URL url = new URL(System.getProperty("calreria.translate.url", DEFAULT_URL) + request);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int i;
			while ((i = in.read(buf)) > 0) {
				body.write(buf, 0, i);
			}
			in.close();
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			if (answer.getInt("responseStatus") != 200) {
				throw new Exception(answer.optString("responseDetails"));
			}
			return answer.getJSONObject("responseData");
		} finally {
			connection.disconnect();
		}
	}
}
