// A small working replacement, run on this machine, of the app's cloud server (the maker's server can't be
// had), written from the app's request classes (cloud/request/**): each request is a POST of a JSON object to
// /<service>, answered by a JSON object whose "status" is "OK" or one of the error codes the app maps.
// Accounts are keyed by e-mail with the MD5 password the app sends; createProfile hands out a profileID and
// a tokenKey, which every later call must send back with its checkSumKey (MD5 of service, the shared
// checksum key, and the e-mail or profile id, as cloud/net/Crypto and RequestImpl build it). Profiles and
// trainings, with their locations and laps, are kept in memory. The app is pointed at it by the system
// property garrerio.cloud.url (see shared()); main prints that property as a -D flag.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CloudServer {

	/** The checksum key the app and the server share (the app's copy is in cloud/net/Crypto). */
	static final String CHECKSUM_KEY = "abcd1234efgh5678";

	/** An account: its profile as the app sends it (with profileID, tokenKey, loginPassword) and trainings by id. */
	static class Account {
		JSONObject profile;
		final Map<Integer, JSONObject> trainings = new LinkedHashMap<Integer, JSONObject>();
	}

	private final HttpServer http;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<String> resets = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private int nextProfileId = 1, nextTrainingId = 1;

	private CloudServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the port, or on a free one for 0. */
	public static CloudServer start(int port) throws IOException {
		return new CloudServer(port);
	}

	private static CloudServer shared;

	/** The one server of this class loader, started on first call, with garrerio.cloud.url set to it. */
	public static synchronized CloudServer shared() throws IOException {
		if (shared == null)
			shared = start(0);
		System.setProperty("garrerio.cloud.url", shared.url());
		return shared;
	}

	public static void main(String[] args) throws IOException {
		CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("Cloud server on port " + server.getPort() + "; app flag: -Dgarrerio.cloud.url=" + server.url());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	/** The stored profile of the e-mail's account, or null when there is none. */
	public synchronized JSONObject profile(String email) {
		Account a = accounts.get(email);
		return a == null ? null : a.profile;
	}

	/** The stored trainings of the e-mail's account, by the ids the server gave them. */
	public synchronized Map<Integer, JSONObject> trainings(String email) {
		return new LinkedHashMap<Integer, JSONObject>(accounts.get(email).trainings);
	}

	/** The e-mails a password reset was asked and sent for, in order. */
	public synchronized List<String> resets() {
		return new ArrayList<String>(resets);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int code = 200;
		try {
			String service = exchange.getRequestURI().getPath().substring(1);
			body = answer(service, new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8)))
					.toString().getBytes(UTF_8);
		} catch (JSONException e) {
			code = 400;
			body = ("Bad request: " + e.getMessage()).getBytes(UTF_8);
		} catch (IllegalArgumentException e) {
			code = 404;
			body = e.getMessage().getBytes(UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Answers one service call; an unknown service throws IllegalArgumentException. */
	public synchronized JSONObject answer(String service, JSONObject in) throws JSONException {
		switch (service) {
		case "createProfile":
			return createProfile(in);
		case "checkLogin":
			return checkLogin(in);
		case "forgetPassword":
			return forgetPassword(in);
		case "getProfile":
		case "updateProfile":
		case "setNewPasswordRequest":
		case "getTrainingIds":
		case "createTrainings":
		case "getProfileHistory":
		case "deleteTraining":
			break;
		default:
			throw new IllegalArgumentException("No service " + service);
		}
		Account a = null;
		for (Account each : accounts.values())
			if (each.profile.getInt("profileID") == in.optInt("profileID", -1))
				a = each;
		if (!in.optString("checkSumKey").equals(checkSum(service, "" + in.optInt("profileID"))))
			return status("ERROR_CHECKSUM");
		if (a == null || !a.profile.getString("tokenKey").equals(in.optString("tokenKey")))
			return status("ERROR_INVALID_TOKEN");
		switch (service) {
		case "getProfile":
			return ok(a.profile);
		case "updateProfile":
			return updateProfile(a, in);
		case "setNewPasswordRequest":
			if (!isMd5(in.optString("password")))
				return status("ERROR_PASSWORD_INVALID");
			a.profile.put("loginPassword", in.getString("password"));
			return ok(a.profile);
		case "getTrainingIds":
			return status("OK").put("trainingIds", new JSONArray(a.trainings.keySet()));
		case "createTrainings":
			return createTrainings(a, in.getJSONArray("trainings"));
		case "getProfileHistory":
			JSONArray ids = in.getJSONArray("trainingIds"), found = new JSONArray();
			for (int i = 0; i < ids.length(); i++)
				if (a.trainings.containsKey(ids.getInt(i)))
					found.put(a.trainings.get(ids.getInt(i)));
			return status("OK").put("trainings", found);
		default: // deleteTraining
			return status(a.trainings.remove(in.getInt("trainingId")) != null ? "OK" : "ERROR_TRAINING_DOES_NOT_EXIST");
		}
	}

	private JSONObject createProfile(JSONObject in) throws JSONException {
		String email = in.optString("loginEmail");
		if (!in.optString("checkSumKey").equals(checkSum("createProfile", email)))
			return status("ERROR_CHECKSUM");
		if (!email.contains("@"))
			return status("ERROR_EMAIL_INVALID");
		// An account from a Facebook sign-in (facebookMeID given) may have no password.
		if (!isMd5(in.optString("loginPassword")) && in.optString("facebookMeID").isEmpty())
			return status("ERROR_PASSWORD_INVALID");
		Account a = accounts.get(email);
		// The app's Facebook sign-in only creates the profile: the account's own Facebook user is signed in again.
		if (a != null && !in.optString("facebookMeID").isEmpty() && in.optString("facebookMeID").equals(a.profile.optString("facebookMeID")))
			return status("OK").put("profileID", a.profile.getInt("profileID")).put("tokenKey", a.profile.getString("tokenKey"));
		if (a != null)
			return status("ERROR_EMAIL_EXIST");
		a = new Account();
		a.profile = stored(in);
		a.profile.put("profileID", nextProfileId++);
		a.profile.put("tokenKey", new BigInteger(128, random).toString(16));
		accounts.put(email, a);
		return status("OK").put("profileID", a.profile.getInt("profileID")).put("tokenKey", a.profile.getString("tokenKey"));
	}

	private JSONObject checkLogin(JSONObject in) throws JSONException {
		String email = in.optString("loginEmail");
		if (!in.optString("checkSumKey").equals(checkSum("checkLogin", email)))
			return status("ERROR_CHECKSUM");
		Account a = accounts.get(email);
		if (a == null || !in.optString("loginPassword").equals(a.profile.optString("loginPassword")))
			return status("ERROR_INCORRECT_EMAIL_PASSWORD");
		return ok(a.profile);
	}

	private JSONObject forgetPassword(JSONObject in) throws JSONException {
		String email = in.optString("mail");
		if (!in.optString("checkSumKey").equals(checkSum("forgetPassword", email)))
			return status("ERROR_CHECKSUM");
		if (!email.contains("@"))
			return status("ERROR_EMAIL_INVALID");
		if (!accounts.containsKey(email))
			return status("ERROR_EMAIL_DOES_NOT_EXIST");
		resets.add(email);
		return status("OK");
	}

	/** Keeps the profile's new values; its id and token stay, a new e-mail must be free. */
	private JSONObject updateProfile(Account a, JSONObject in) throws JSONException {
		String email = in.optString("loginEmail", a.profile.getString("loginEmail"));
		if (!email.contains("@"))
			return status("ERROR_EMAIL_INVALID");
		if (accounts.containsKey(email) && accounts.get(email) != a)
			return status("ERROR_EMAIL_EXIST");
		JSONObject profile = stored(in);
		profile.put("profileID", a.profile.get("profileID"));
		profile.put("tokenKey", a.profile.get("tokenKey"));
		if (!isMd5(profile.optString("loginPassword")))
			profile.put("loginPassword", a.profile.opt("loginPassword"));
		accounts.remove(a.profile.getString("loginEmail"));
		a.profile = profile;
		accounts.put(email, a);
		return status("OK");
	}

	/**
	 * Stores each training under a new id (or the id it had, when the same training, by its trainingPK, comes
	 * again), with its uploaded "locations" and "laps" kept under the keys a download reads:
	 * "trainingLocations" and "trainingLaps", without the phone's own keys (locationPK, lapPK), so that a
	 * download makes new rows on another phone. Answers each training's trainingPK with its trainingID.
	 */
	private JSONObject createTrainings(Account a, JSONArray trainings) throws JSONException {
		JSONArray answer = new JSONArray();
		for (int i = 0; i < trainings.length(); i++) {
			JSONObject t = trainings.getJSONObject(i);
			int id = nextTrainingId;
			for (JSONObject old : a.trainings.values())
				if (old.getInt("trainingPK") == t.getInt("trainingPK"))
					id = old.getInt("trainingID");
			if (id == nextTrainingId)
				nextTrainingId++;
			t.put("trainingID", id);
			t.put("trainingLocations", t.remove("locations"));
			t.put("trainingLaps", t.remove("laps"));
			JSONArray points = t.optJSONArray("trainingLocations"), laps = t.optJSONArray("trainingLaps");
			for (int j = 0; points != null && j < points.length(); j++)
				points.getJSONObject(j).remove("locationPK");
			for (int j = 0; laps != null && j < laps.length(); j++)
				laps.getJSONObject(j).remove("lapPK");
			a.trainings.put(id, t);
			answer.put(new JSONObject().put("trainingPK", t.getInt("trainingPK")).put("trainingID", id));
		}
		return status("OK").put("trainings", answer);
	}

	/** The profile as kept: what the app sent, without the call's checksum and the phone's own key. */
	private static JSONObject stored(JSONObject in) throws JSONException {
		JSONObject profile = new JSONObject(in.toString());
		profile.remove("checkSumKey");
		profile.remove("profilePK");
		return profile;
	}

	private static JSONObject ok(JSONObject profile) throws JSONException {
		return new JSONObject(profile.toString()).put("status", "OK");
	}

	private static JSONObject status(String status) throws JSONException {
		return new JSONObject().put("status", status);
	}

	private static boolean isMd5(String s) {
		return s.matches("[0-9a-f]{32}");
	}

	static String checkSum(String service, String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest((service + "_" + CHECKSUM_KEY + "_" + key).getBytes(UTF_8));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
