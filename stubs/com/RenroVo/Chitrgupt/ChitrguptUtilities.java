// Stand-in for the Chitrgupt library's ChitrguptUtilities: the object kinds, the calls to the
// organization's server (check-in, place and device actions) and photo encryption.
// The server's base URL is the system property "chitrgupt.server" (e.g. http://127.0.0.1:41234),
// read at each call. The check-in and place actions return null when the server refuses and throw
// IOException when it cannot be reached (or is not set); the device action returns null for both.
// Requests: POST <server>/checkin, /place or /device, with action, service, organization (and
// grouping) as query parameters, then the caller's paramString (e.g. "&device=abc").
package com.RenroVo.Chitrgupt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class ChitrguptUtilities {
	public enum RMCOBJECT { RMCTHING, RMCPLACE, RMCCHECKIN }

	// Stand-in key (AES-128); the real library's key is not known here.
	private static final byte[] AES_KEY = "HeliosStandInKey".getBytes(StandardCharsets.US_ASCII);

	public static void init() {
		ChitrguptJavaUtilities.init();
	}

	public static String doCheckinAction(String action, UUID serviceUUID, UUID organizationUUID,
			UUID groupingUUID, String paramString, ArrayList<RenroVoCheckin> checkins) throws IOException {
		init();
		ArrayList<Map<String, Object>> body = new ArrayList<Map<String, Object>>();
		if (checkins != null) {
			for (RenroVoCheckin checkin : checkins) {
				body.add(checkin.toJSONMap());
			}
		}
		String query = "action=" + encode(action) + "&service=" + serviceUUID
				+ "&organization=" + organizationUUID + "&grouping=" + groupingUUID;
		return send("/checkin", query, paramString, ChitrguptJavaUtilities.mapper.writeValueAsString(body));
	}

	public static String doPlaceAction(String action, UUID serviceUUID, UUID organizationUUID,
			String paramString, ArrayList<RenroVoPlace> places) throws IOException {
		init();
		ArrayList<RenroVoAPIPlace> body = new ArrayList<RenroVoAPIPlace>();
		if (places != null) {
			for (RenroVoPlace place : places) {
				body.add(place.toAPIObject());
			}
		}
		String query = "action=" + encode(action) + "&service=" + serviceUUID
				+ "&organization=" + organizationUUID;
		return send("/place", query, paramString, ChitrguptJavaUtilities.mapper.writeValueAsString(body));
	}

	// With action "validate" and paramString "&device=<id>" the reply is the organization's JSON
	// (RenroVoAPIOrganization) when the server knows the organization; otherwise null.
	public static String doDeviceAction(String action, UUID serviceUUID, UUID organizationUUID,
			String paramString) {
		try {
			String query = "action=" + encode(action) + "&service=" + serviceUUID
					+ "&organization=" + organizationUUID;
			return send("/device", query, paramString, "");
		} catch (Exception e) {
			return null;
		}
	}

	// Writes a random IV (16 bytes) and then in's bytes encrypted with AES/CBC/PKCS5Padding.
	public static void encryptViaAES(File in, File out)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IOException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new SecureRandom());
		InputStream input = new FileInputStream(in);
		try {
			OutputStream output = new FileOutputStream(out);
			try {
				output.write(cipher.getIV());
				CipherOutputStream cipherOutput = new CipherOutputStream(output, cipher);
				copy(input, cipherOutput);
				cipherOutput.close();
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	private static String encode(String s) throws IOException {
		return (s == null) ? "" : URLEncoder.encode(s, "UTF-8");
	}

	// POSTs body as JSON; returns the reply body on a 2xx answer, else null.
	private static String send(String path, String query, String paramString, String body) throws IOException {
		String server = System.getProperty("chitrgupt.server");
		if (server == null || server.trim().isEmpty()) {
			throw new IOException("chitrgupt.server is not set");
		}
		server = server.trim();
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		URL url = new URL(server + path + "?" + query + ((paramString == null) ? "" : paramString));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream output = connection.getOutputStream();
			output.write(bytes);
			output.close();
			int code = connection.getResponseCode();
			if (code < 200 || code > 299) {
				return null;
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(input, reply);
			input.close();
			return new String(reply.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private static void copy(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
	}
}
