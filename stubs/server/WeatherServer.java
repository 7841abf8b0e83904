// A small working replacement, run on this machine, of the two weather services that SWWeather calls: the
// place lookup (flickr.places.findByLatLon, answered as JSONP) finds the nearest place of its own small table
// to the latitude and longitude, and the forecast (forecastrss?w=<woeid>) computes that place's weather now
// from its own climate data, the season, the hour and a few days' weather cycle. The app is pointed at it by
// the system property garrerio.weather.url; main prints it as a -D flag.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WeatherServer {

	/** A place and its climate: yearly mean and seasonal swing in °C, mean humidity in %, mean wind in km/h. */
	static class Place {
		final int woeid;
		final String city, region, country;
		final double latitude, longitude, meanTemp, swing, humidity, wind;

		Place(int woeid, String city, String region, String country, double latitude, double longitude,
				double meanTemp, double swing, double humidity, double wind) {
			this.woeid = woeid;
			this.city = city;
			this.region = region;
			this.country = country;
			this.latitude = latitude;
			this.longitude = longitude;
			this.meanTemp = meanTemp;
			this.swing = swing;
			this.humidity = humidity;
			this.wind = wind;
		}
	}

	static final Place[] PLACES = {
			new Place(1001, "Paris", "Ile-de-France", "France", 48.86, 2.35, 12.5, 8, 75, 12),
			new Place(1002, "London", "England", "United Kingdom", 51.51, -0.13, 11.5, 7, 78, 15),
			new Place(1003, "Berlin", "Berlin", "Germany", 52.52, 13.40, 10, 9.5, 72, 13),
			new Place(1004, "Madrid", "Madrid", "Spain", 40.42, -3.70, 15, 10, 58, 10),
			new Place(1005, "New York", "NY", "United States", 40.71, -74.01, 13, 12, 63, 16),
			new Place(1006, "San Francisco", "CA", "United States", 37.77, -122.42, 14.5, 3, 75, 18),
			new Place(1007, "Tokyo", "Tokyo", "Japan", 35.68, 139.69, 16, 10, 65, 12),
			new Place(1008, "Beijing", "Beijing", "China", 39.90, 116.41, 12.5, 15, 55, 10),
			new Place(1009, "Sydney", "NSW", "Australia", -33.87, 151.21, 18, 5, 68, 17),
			new Place(1010, "Cape Town", "Western Cape", "South Africa", -33.92, 18.42, 17, 4.5, 72, 20),
			new Place(1011, "Rio de Janeiro", "Rio de Janeiro", "Brazil", -22.91, -43.17, 24, 3, 78, 11) };

	/** How far from the asked point a place is still found; the app rounds the point to whole degrees. */
	static final double REACH_KM = 300;

	private final HttpServer http;

	private WeatherServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the port, or on a free one for 0. */
	public static WeatherServer start(int port) throws IOException {
		return new WeatherServer(port);
	}

	public static void main(String[] args) throws IOException {
		WeatherServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Weather services on port " + server.getPort() + "; flag: -Dgarrerio.weather.url="
				+ server.url());
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value of garrerio.weather.url that points the app at this server. */
	public String url() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				params.put(URLDecoder.decode(pair.substring(0, equals), UTF_8),
						URLDecoder.decode(pair.substring(equals + 1), UTF_8));
		}
		try {
			switch (exchange.getRequestURI().getPath()) {
			case "/services/rest/":
				if ("flickr.places.findByLatLon".equals(params.get("method")))
					reply(exchange, 200, "application/json", findByLatLon(Double.parseDouble(params.get("lat")),
							Double.parseDouble(params.get("lon"))));
				else
					reply(exchange, 200, "application/json",
							"jsonFlickrApi({\"stat\":\"fail\",\"code\":112,\"message\":\"Method not found\"})");
				break;
			case "/forecastrss":
				Place place = null;
				for (Place p : PLACES)
					if (String.valueOf(p.woeid).equals(params.get("w")))
						place = p;
				if (place == null)
					reply(exchange, 404, "text/plain", "City not found");
				else
					reply(exchange, 200, "text/xml", forecast(place, Calendar.getInstance(TimeZone.getTimeZone("UTC"))));
				break;
			default:
				reply(exchange, 404, "text/plain", "Not found");
			}
		} catch (NumberFormatException | NullPointerException e) {
			reply(exchange, 400, "text/plain", "Bad request: " + e);
		}
	}

	/** The nearest place within reach, as the place service answers it; no place when none is near. */
	static String findByLatLon(double lat, double lon) {
		Place nearest = null;
		double nearestKm = REACH_KM;
		for (Place place : PLACES) {
			double km = kilometres(lat, lon, place.latitude, place.longitude);
			if (km <= nearestKm) {
				nearest = place;
				nearestKm = km;
			}
		}
		String found = nearest == null ? "" : String.format(Locale.US,
				"{\"place_id\":\"p%d\",\"woeid\":\"%d\",\"latitude\":\"%.3f\",\"longitude\":\"%.3f\","
						+ "\"place_url\":\"/%s/%s\",\"place_type\":\"locality\",\"name\":\"%s, %s, %s\"}",
				nearest.woeid, nearest.woeid, nearest.latitude, nearest.longitude, nearest.country, nearest.city,
				nearest.city, nearest.region, nearest.country);
		return String.format(Locale.US, "jsonFlickrApi({\"places\":{\"place\":[%s],\"latitude\":\"%s\",\"longitude\":"
				+ "\"%s\",\"accuracy\":\"16\",\"total\":%d},\"stat\":\"ok\"})", found, lat, lon, nearest == null ? 0 : 1);
	}

	/**
	 * The place's weather at the time: the season swings the mean temperature (the other way in the south),
	 * the local hour adds a day's swing, and a weather cycle of some five days moves humidity, pressure and
	 * wind, from which the condition follows.
	 */
	static String forecast(Place place, Calendar utc) {
		int day = utc.get(Calendar.DAY_OF_YEAR);
		double hours = (day - 1) * 24 + utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0;
		double localHour = ((utc.get(Calendar.HOUR_OF_DAY) + place.longitude / 15) % 24 + 24) % 24;
		double season = Math.cos(2 * Math.PI * (day - 200) / 365.25) * Math.signum(place.latitude);
		double cycle = Math.sin(2 * Math.PI * hours / (24 * 5.3) + place.woeid);
		int temp = (int) Math.round(place.meanTemp + place.swing * season + 4 * Math.cos(2 * Math.PI * (localHour - 15) / 24));
		int humidity = (int) Math.max(20, Math.min(100, Math.round(place.humidity + 15 * cycle - 2 * (temp - place.meanTemp))));
		int pressure = (int) Math.round(1013 - 12 * cycle);
		int wind = (int) Math.round(place.wind * (1 + 0.5 * Math.abs(cycle)));
		int direction = (int) ((place.woeid * 47L + day * 11L + utc.get(Calendar.HOUR_OF_DAY) * 3L) % 360);
		boolean daytime = localHour >= 7 && localHour < 19;
		int code;
		String text;
		if (humidity >= 90) {
			code = temp <= 1 ? 16 : 12;
			text = temp <= 1 ? "Snow" : "Rain";
		} else if (humidity >= 80) {
			code = temp <= 1 ? 14 : 11;
			text = temp <= 1 ? "Light Snow Showers" : "Showers";
		} else if (humidity >= 70) {
			code = 26;
			text = "Cloudy";
		} else if (humidity >= 60) {
			code = daytime ? 30 : 29;
			text = "Partly Cloudy";
		} else {
			code = daytime ? 32 : 31;
			text = daytime ? "Sunny" : "Clear";
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy h:mm a z", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = format.format(utc.getTime());
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n"
				+ "<title>Weather - " + place.city + "</title>\n"
				+ "<yweather:location city=\"" + place.city + "\" region=\"" + place.region + "\" country=\""
				+ place.country + "\"/>\n"
				+ "<yweather:wind chill=\"" + temp + "\" direction=\"" + direction + "\" speed=\"" + wind + "\"/>\n"
				+ "<yweather:atmosphere humidity=\"" + humidity + "\" visibility=\"10\" pressure=\"" + pressure
				+ "\" rising=\"0\"/>\n<item>\n<title>Conditions for " + place.city + " at " + date + "</title>\n"
				+ "<yweather:condition text=\"" + text + "\" code=\"" + code + "\" temp=\"" + temp + "\" date=\""
				+ date + "\"/>\n<description><![CDATA[<img src=\"/img/" + code + ".gif\"/><br/><b>Current Conditions:</b> "
				+ text + ", " + temp + " C]]></description>\n</item>\n</channel>\n</rss>\n";
	}

	/** Great-circle distance in km. */
	static double kilometres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
