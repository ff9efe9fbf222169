/*
 * A small working replacement of the MyLoc app's server, for runs and tests: not the real server,
 * which cannot be had. JDK only, so that it also runs on its own:
 *   java -cp <classes> server.ReplacementServer [socketPort=7070] [httpPort=80]
 *
 * Socket port: one DataOutputStream.writeUTF line per connection, as MapaFiles.envia_socket sends
 * it ("999,999,WORD,field,...;"); what the lines say is kept.
 * HTTP port, any host, by page name: Android_Actual, Android_Amigos(2), Percursos(20),
 * PercursosMy(20), Android_Noti_My, consultar_solic_amizade (.php), the web views' HTML pages
 * consultar_locreq_android and consultar_mess_android (.php) and the path icons
 * Imagens/Icons/<Colour>Icons/markerNN.png. Every answer is computed from the received lines.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ReplacementServer {

	private static final Pattern ICON = Pattern.compile(".*/Imagens/Icons/(Red|Blue|Green|Yellow)Icons/marker\\d+\\.png");
	private static final Map<String, Integer> COLOURS = new HashMap<String, Integer>();
	static {
		COLOURS.put("Red", 0xFF0000);
		COLOURS.put("Blue", 0x0000FF);
		COLOURS.put("Green", 0x00FF00);
		COLOURS.put("Yellow", 0xFFFF00);
	}

	private int socketPort;
	private int httpPort;
	private ServerSocket socketServer;
	private HttpServer httpServer;
	private boolean echo;

	// What the socket received; guarded by this.
	private final List<String> lines = new ArrayList<String>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Fix> fixes = new ArrayList<Fix>();
	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private final List<Note> notes = new ArrayList<Note>();
	private final List<Zone> zones = new ArrayList<Zone>();
	private int lastRequestId;

	public ReplacementServer(int socketPort, int httpPort) {
		this.socketPort = socketPort;
		this.httpPort = httpPort;
	}

	public void start() throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		final ServerSocket listener = new ServerSocket(socketPort, 50, local);
		HttpServer http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		http.createContext("/", this::answer);
		synchronized (this) {
			socketServer = listener;
			httpServer = http;
			socketPort = listener.getLocalPort();
			httpPort = http.getAddress().getPort();
		}
		// One connection after the other, so that lines are kept in the order the app sent them.
		daemon(() -> {
			while (true) {
				try {
					read(listener.accept());
				} catch (IOException e) {
					return; // closed by stop()
				}
			}
		});
		// The HTTP server's dispatcher thread is a daemon when a daemon thread starts it.
		try {
			daemon(http::start).join();
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		}
	}

	public synchronized int socketPort() {
		return socketPort;
	}

	public synchronized int httpPort() {
		return httpPort;
	}

	public void stop() {
		ServerSocket listener;
		HttpServer http;
		synchronized (this) {
			listener = socketServer;
			http = httpServer;
			socketServer = null;
			httpServer = null;
		}
		if (listener != null) {
			try {
				listener.close();
			} catch (IOException e) {
				// already closed
			}
		}
		if (http != null) {
			http.stop(0);
		}
	}

	public synchronized List<String> lines() {
		return new ArrayList<String>(lines);
	}

	public String awaitLine(String word, long timeoutMillis) throws InterruptedException {
		return awaitLine(word, 0, timeoutMillis);
	}

	public synchronized String awaitLine(String word, int index, long timeoutMillis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			int seen = 0;
			for (String line : lines) {
				String[] f = fields(line);
				if (f.length > 2 && f[2].equals(word) && seen++ == index) {
					return line;
				}
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			wait(left);
		}
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 7070,
				args.length > 1 ? Integer.parseInt(args[1]) : 80);
		server.echo = true;
		server.start();
		System.out.println("ReplacementServer: socket port " + server.socketPort() + ", HTTP port " + server.httpPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---------------------------------------------------------------- socket

	private static Thread daemon(Runnable job) {
		Thread thread = new Thread(job);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private void read(Socket connection) {
		try (Socket c = connection; DataInputStream in = new DataInputStream(c.getInputStream())) {
			c.setSoTimeout(5000);
			while (true) {
				receive(in.readUTF());
			}
		} catch (IOException e) {
			// the app closes the connection after its line
		}
	}

	private static String[] fields(String line) {
		return (line.endsWith(";") ? line.substring(0, line.length() - 1) : line).split(",");
	}

	private static String at(String[] f, int i) {
		return i < f.length ? f[i] : "";
	}

	private static String join(String[] f, int from, int to) {
		return from < to ? String.join(",", Arrays.asList(f).subList(from, to)) : "";
	}

	private synchronized void receive(String line) {
		lines.add(line);
		notifyAll();
		if (echo) {
			System.out.println(line);
		}
		try {
			apply(fields(line));
		} catch (RuntimeException e) {
			// a line without the fields its word needs is only kept in lines
		}
	}

	private void apply(String[] f) {
		switch (at(f, 2)) {
		case "MYLOCNEW": // user (the USER<digits> password), imei, email, language
			User user = user(f[4]);
			user.password = f[3];
			user.email = at(f, 5);
			user.language = at(f, 6);
			break;
		case "MYLOCEMAIL": // email, imei, 0 (first) | 1 (change)
			user(f[4]).email = f[3];
			break;
		case "MYLOCVER": // version, imei
			user(f[4]).version = f[3];
			break;
		case "MYLOC584_LOAD":
		case "MYLOC584_UNLOAD":
		case "MYLOCGPS":
			fixes.add(new Fix(f));
			break;
		case "MYLOCFYF": // to email, from imei
			requests.add(new Request(++lastRequestId, f[3], f[4]));
			break;
		case "MYLOCFRI": // accepting imei, requester imeis a*b*, request ids 1*2*
			for (String requester : at(f, 4).split("\\*")) {
				if (!requester.isEmpty()) {
					link(f[3], requester);
				}
			}
			List<String> ids = Arrays.asList(at(f, 5).split("\\*"));
			requests.removeIf(r -> ids.contains(String.valueOf(r.id)));
			break;
		case "MYLOCNDU": // friend email, my imei
			String other = imeiOf(f[3]);
			if (other != null) {
				friendsOf(f[4]).remove(other);
				friendsOf(other).remove(f[4]);
			}
			break;
		case "MYLOCNRL": // friend email, my imei, 0
			notes.add(new Note(f[3], 0, f[4], ""));
			break;
		case "MYLOCNMG": // friend email, my imei, 99, message (which may hold commas)
			notes.add(new Note(f[3], 2, f[4], join(f, 6, f.length)));
			break;
		case "MYLOCCLEAR": // imei, tipo
			String email = emailOf(f[3]);
			int tipo = Integer.parseInt(f[4]);
			notes.removeIf(n -> n.tipo == tipo && n.toEmail.equalsIgnoreCase(email));
			break;
		case "MYLOCPASS": // follow-me password, imei
			user(f[4]).followPassword = f[3];
			break;
		case "MYLOCCLUBE": // club code, imei
			user(f[4]).club = f[3];
			break;
		case "MYLOCZONA": // 0, (lat*lon)(lat*lon)..., for whom, zone name, imei to warn
			int n = f.length;
			zones.add(new Zone(f[4], join(f, 5, n - 2), f[n - 2], f[n - 1]));
			break;
		default:
			break;
		}
	}

	private User user(String imei) {
		User user = users.get(imei);
		if (user == null) {
			user = new User();
			users.put(imei, user);
		}
		return user;
	}

	private String emailOf(String imei) {
		User user = users.get(imei);
		return user == null || user.email == null ? "" : user.email;
	}

	private String imeiOf(String email) {
		String found = null;
		for (Map.Entry<String, User> e : users.entrySet()) {
			if (email != null && email.equalsIgnoreCase(e.getValue().email)) {
				found = e.getKey();
			}
		}
		return found;
	}

	private Set<String> friendsOf(String imei) {
		Set<String> set = friends.get(imei);
		if (set == null) {
			set = new LinkedHashSet<String>();
			friends.put(imei, set);
		}
		return set;
	}

	private void link(String a, String b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	// ---------------------------------------------------------------- HTTP

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (echo) {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		}
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		Matcher icon = ICON.matcher(path);
		if (icon.matches()) {
			type = "image/png";
			body = png(COLOURS.get(icon.group(1)));
		} else {
			String name = path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			String text = page(name, query);
			if (text == null) {
				type = "text/html; charset=UTF-8";
				text = notesPage(name, query.get("imei"));
			}
			if (text == null) {
				status = 404;
				type = "text/plain; charset=UTF-8";
				text = "Not found";
			}
			body = text.getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					// the app does not encode its values: keep a '+' of an e-mail
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), "UTF-8"));
				}
			}
		}
		return query;
	}

	private synchronized String page(String name, Map<String, String> query) {
		String imei = query.get("imei");
		String email = query.get("email");
		List<String> rows = new ArrayList<String>();
		switch (name) {
		case "Android_Actual.php": {
			Fix last = lastFix(imei);
			if (last != null) {
				rows.add(row(last, last));
			}
			break;
		}
		case "Android_Amigos.php":
		case "Android_Amigos2.php": {
			Fix me = lastFix(imei);
			for (String friend : friendsOf(imei)) {
				Fix last = lastFix(friend);
				if (last != null) {
					rows.add(row(last, me));
				}
			}
			break;
		}
		case "Percursos.php":
		case "Percursos20.php":
		case "PercursosMy.php":
		case "PercursosMy20.php": {
			List<Fix> history = new ArrayList<Fix>();
			for (Fix fix : fixes) {
				if (name.startsWith("PercursosMy") ? fix.imei.equals(imei) : emailOf(fix.imei).equalsIgnoreCase(email)) {
					history.add(fix);
				}
			}
			for (Fix fix : history) {
				rows.add(row(fix, history.get(history.size() - 1)));
			}
			break;
		}
		case "Android_Noti_My.php": {
			int[] counts = new int[3];
			String mine = emailOf(imei);
			for (Note note : notes) {
				if (note.toEmail.equalsIgnoreCase(mine)) {
					counts[note.tipo]++;
				}
			}
			for (Request request : requests) {
				if (request.toEmail.equalsIgnoreCase(mine)) {
					counts[1]++;
				}
			}
			for (int tipo = 0; tipo < 3; tipo++) {
				rows.add("{\"tipo\":" + tipo + ",\"cantidad\":" + counts[tipo] + "}");
			}
			break;
		}
		case "consultar_solic_amizade.php": {
			String mine = emailOf(imei);
			for (Request request : requests) {
				if (request.toEmail.equalsIgnoreCase(mine)) {
					rows.add("{\"fecha\":" + str(request.date) + ",\"email\":" + str(emailOf(request.fromImei))
							+ ",\"de_imei\":" + str(request.fromImei) + ",\"recebedor\":" + str(String.valueOf(request.id)) + "}");
				}
			}
			break;
		}
		default:
			return null;
		}
		return "[" + String.join(",", rows) + "]";
	}

	// The web views' pages: the location requests (tipo 0) or messages (tipo 2) still held for the
	// user of imei, each with the sender's e-mail and, for a message, its text.
	private synchronized String notesPage(String name, String imei) {
		int tipo;
		if (name.equals("consultar_locreq_android.php")) {
			tipo = 0;
		} else if (name.equals("consultar_mess_android.php")) {
			tipo = 2;
		} else {
			return null;
		}
		String mine = emailOf(imei);
		StringBuilder list = new StringBuilder("<html><body><ul>");
		for (Note note : notes) {
			if (note.tipo == tipo && note.toEmail.equalsIgnoreCase(mine)) {
				list.append("<li>").append(html(emailOf(note.fromImei)));
				if (tipo == 2) {
					list.append(": ").append(html(note.text));
				}
				list.append("</li>");
			}
		}
		return list.append("</ul></body></html>").toString();
	}

	// HTML text, ASCII only, as str() does for JSON.
	private static String html(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '&' || c == '<' || c == '>' || c == '"' || c > 0x7e) {
				b.append("&#").append((int) c).append(';');
			} else {
				b.append(c);
			}
		}
		return b.toString();
	}

	private Fix lastFix(String imei) {
		for (int i = fixes.size() - 1; i >= 0; i--) {
			if (fixes.get(i).imei.equals(imei)) {
				return fixes.get(i);
			}
		}
		return null;
	}

	// A position row: the fix, the e-mail of its phone, and the asking phone's last position.
	private String row(Fix fix, Fix me) {
		return "{\"latitude\":" + fix.latGps + ",\"longitude\":" + fix.lonGps
				+ ",\"data\":" + str(fix.date) + ",\"hora\":" + str(fix.time)
				+ ",\"E_conv\":" + str(emailOf(fix.imei))
				+ ",\"lat_net\":" + fix.latNet + ",\"lon_net\":" + fix.lonNet
				+ ",\"my_lat\":" + (me == null ? 0.0 : me.lat()) + ",\"my_lon\":" + (me == null ? 0.0 : me.lon()) + "}";
	}

	// JSON string, ASCII only, so that any reader's charset gets it right.
	private static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}

	// A 32x32 PNG of one colour (8-bit RGB, no filter).
	private static byte[] png(int rgb) throws IOException {
		int size = 32;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.writeInt(data.length);
		out.write(name);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- what is kept

	private static double number(String s) {
		try {
			double d = Double.parseDouble(s);
			return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static class User {
		String email;
		String password;
		String language;
		String version;
		String followPassword;
		String club;
	}

	// latGPS, lonGPS, 0, IMEI, latNET, lonNET, date, time, altitude
	private static class Fix {
		final double latGps;
		final double lonGps;
		final String imei;
		final double latNet;
		final double lonNet;
		final String date;
		final String time;
		final double altitude;

		Fix(String[] f) {
			latGps = number(at(f, 3));
			lonGps = number(at(f, 4));
			imei = at(f, 6);
			latNet = number(at(f, 7));
			lonNet = number(at(f, 8));
			date = at(f, 9);
			time = at(f, 10);
			altitude = number(at(f, 11));
		}

		// as the app reads a row: GPS when it has one, else the network position
		double lat() {
			return latGps != 0 ? latGps : latNet;
		}

		double lon() {
			return latGps != 0 ? lonGps : lonNet;
		}
	}

	private static class Request {
		final int id;
		final String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		final String toEmail;
		final String fromImei;

		Request(int id, String toEmail, String fromImei) {
			this.id = id;
			this.toEmail = toEmail;
			this.fromImei = fromImei;
		}
	}

	// tipo 0: location request, 2: message
	private static class Note {
		final String toEmail;
		final int tipo;
		final String fromImei;
		final String text;

		Note(String toEmail, int tipo, String fromImei, String text) {
			this.toEmail = toEmail;
			this.tipo = tipo;
			this.fromImei = fromImei;
			this.text = text;
		}
	}

	private static class Zone {
		final String coordinates;
		final String forWhom;
		final String name;
		final String imeiToWarn;

		Zone(String coordinates, String forWhom, String name, String imeiToWarn) {
			this.coordinates = coordinates;
			this.forWhom = forWhom;
			this.name = name;
			this.imeiToWarn = imeiToWarn;
		}
	}
}
