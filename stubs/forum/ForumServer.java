// A stand-in for the forum site's server, for this machine: answers the app's forum requests (README.md) from a data file.
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ForumServer {
	static final int MAX_UPLOAD = 1048576;
	final HttpServer http;
	/** Every record of the data file, split at '|'; user records are changed in place (password, sex). */
	final List<String[]> recs = new ArrayList<>();
	final Map<String, String[]> keys = new HashMap<>();
	final Map<String, String> portraits = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final SecureRandom rnd = new SecureRandom();

	ForumServer(int port, String dataFile) throws IOException {
		for (String l : Files.readAllLines(Path.of(dataFile), UTF_8))
			if (!l.isBlank() && !l.startsWith("#"))
				recs.add(l.split("\\|", -1));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static ForumServer start(int port, String dataFile) {
		try {
			return new ForumServer(port, dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		ForumServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800,
				args.length > 1 ? args[1] : "stubs/forum/forum-data.txt");
		System.out.println("forum stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		byte[] out;
		int status = 200;
		if (path.startsWith("/file/")) {
			out = files.get(path.substring(6));
			String ext = path.substring(path.lastIndexOf('.') + 1);
			type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif"
					: ext.matches("jpe?g") ? "image/jpeg" : "application/octet-stream";
			if (out == null) {
				status = 404;
				type = "text/plain";
				out = "not found".getBytes(UTF_8);
			}
		} else {
			String r;
			try {
				Map<String, String> q = form(x.getRequestURI().getRawQuery());
				byte[] body = x.getRequestBody().readAllBytes(), bin = null;
				String ct = x.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/"))
					bin = multipart(body, ct, q);
				else
					q.putAll(form(new String(body, UTF_8)));
				String host = x.getRequestHeaders().getFirst("Host");
				r = path.equals("/api") ? answer(q, bin, "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/")
						: err("9", "unknown action");
			} catch (RuntimeException e) {
				r = err("8", "bad request");
			}
			out = r.getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		x.sendResponseHeaders(status, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	String answer(Map<String, String> q, byte[] bin, String base) {
		String a = q.getOrDefault("a", "");
		String[] me = keys.get(q.get("securityKey"));
		if (a.matches("setSex|changePassword|uploadPortrait|myFollows|myTags|myCollect|myReplies") && me == null)
			return err("2", "not logged in");
		String s = q.get("sex"), np = q.get("newPassword"), uid = me == null ? null : me[3];
		StringBuilder l = new StringBuilder("[");
		switch (a) {
		case "login":
			String[] u = find("user", 1, q.get("username"));
			if (u == null || !u[2].equals(q.get("password")))
				return err("1", "wrong user name or password");
			String k = token();
			keys.put(k, u);
			String[] n = find("notifier", 0, "notifier"), im = find("im", 0, "im");
			return ok("uid", Long.valueOf(u[3]), "username", u[1], "securityKey", k, "sex", Integer.valueOf(u[4]),
					"portrait", portraits.getOrDefault(u[3], ""), "imOpenId", u[5], "imSecretToken", token(),
					"imRegistered", u[6].equals("1"), "imAppKey", im[1], "imDomain", im[2],
					"notifierId", Long.valueOf(n[1]), "notifierName", n[2]);
		case "checkIM":
			String o = q.get("openId");
			u = find("user", 5, o);
			if (u == null && find("notifier", 1, o) == null)
				return err("3", "unknown IM account");
			return ok("registered", u == null || u[6].equals("1"));
		case "setSex":
			if (!"0".equals(s) && !"1".equals(s))
				return err("8", "sex must be 0 or 1");
			me[4] = s;
			return ok("sex", Integer.valueOf(s));
		case "changePassword":
			if (!me[2].equals(q.get("oldPassword")))
				return err("4", "old password is wrong");
			if (np == null || np.isEmpty())
				return err("5", "new password is empty");
			me[2] = np;
			return ok();
		case "uploadPortrait":
			if (bin == null)
				return err("8", "no file");
			if (bin.length > MAX_UPLOAD)
				return err("6", "file too large");
			String f = q.getOrDefault("bin.name", ""), ext = f.substring(f.lastIndexOf('.') + 1).toLowerCase();
			f = "p" + uid + "-" + (files.size() + 1) + "." + (ext.matches("[a-z0-9]{1,5}") ? ext : "jpg");
			files.put(f, bin);
			portraits.put(uid, base + "file/" + f);
			return ok("url", base + "file/" + f);
		// Page actions: each answers {"code":"0","list":[...]} (post: the post with its replies).
		case "myFollows":
			for (String[] r : recs)
				if (is(r, "follow", 1, uid) && (u = find("user", 3, r[2])) != null)
					add(l, "uid", Long.valueOf(u[3]), "name", u[1]);
			return ok("list", l.append(']'));
		case "myTags":
			for (String[] r : recs)
				if (is(r, "tag", 1, uid))
					add(l, "name", r[2]);
			return ok("list", l.append(']'));
		case "myCollect":
			for (String[] r : recs)
				if (is(r, "collect", 1, uid))
					post(l, find("post", 1, r[2]));
			return ok("list", l.append(']'));
		case "userPosts":
			if ((u = find("user", 3, q.get("uid"))) == null)
				return err("7", "no such user");
			for (String[] r : recs)
				if (is(r, "post", 2, u[3]))
					post(l, r);
			return ok("name", u[1], "list", l.append(']'));
		case "myReplies":
			for (String[] r : recs)
				if (is(r, "reply", 2, uid) && (u = find("post", 1, r[1])) != null)
					add(l, "id", Long.valueOf(u[1]), "title", u[3], "text", r[3]);
			return ok("list", l.append(']'));
		case "post":
			String[] p = find("post", 1, q.get("id"));
			if (p == null)
				return err("7", "no such post");
			for (String[] r : recs)
				if (is(r, "reply", 1, p[1]))
					add(l, "author", name(r[2]), "text", r[3]);
			return ok("id", Long.valueOf(p[1]), "title", p[3], "text", p[4], "author", name(p[2]), "replies", l.append(']'));
		default:
			return err("9", "unknown action");
		}
	}

	static boolean is(String[] r, String kind, int i, String v) {
		return r[0].equals(kind) && r.length > i && r[i].equals(v);
	}

	String[] find(String kind, int i, String v) {
		for (String[] r : recs)
			if (is(r, kind, i, v))
				return r;
		return null;
	}

	String name(String uid) {
		String[] u = find("user", 3, uid);
		return u != null ? u[1] : "unknown";
	}

	void post(StringBuilder l, String[] p) {
		if (p != null)
			add(l, "id", Long.valueOf(p[1]), "title", p[3], "author", name(p[2]));
	}

	String token() {
		byte[] b = new byte[16];
		rnd.nextBytes(b);
		return java.util.HexFormat.of().formatHex(b);
	}

	static void add(StringBuilder l, Object... kv) {
		l.append(l.length() > 1 ? "," : "").append(obj("", kv));
	}

	static String ok(Object... kv) {
		return obj("\"code\":\"0\"", kv);
	}

	static String err(String code, String msg) {
		return obj("\"code\":" + str(code), "msg", msg);
	}

	/** A JSON object: String values are quoted, others (numbers, booleans, StringBuilder lists) written as they are. */
	static String obj(String first, Object... kv) {
		StringBuilder b = new StringBuilder("{").append(first);
		for (int i = 0; i < kv.length; i += 2)
			b.append(b.length() > 1 ? "," : "").append(str((String) kv[i])).append(':')
					.append(kv[i + 1] instanceof String ? str((String) kv[i + 1]) : kv[i + 1]);
		return b.append('}').toString();
	}

	static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 32 ? String.format("\\u%04x", (int) c) : "" + c);
		return b.append('"').toString();
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s != null)
			for (String p : s.split("&"))
				if (!p.isEmpty()) {
					int e = p.indexOf('=');
					m.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), UTF_8),
							e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), UTF_8));
				}
		return m;
	}

	/** Puts the text parts into q and returns the bytes of part "bin" (its file name as q's "bin.name"). */
	static byte[] multipart(byte[] body, String ct, Map<String, String> q) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find())
			return null;
		byte[] bin = null;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + bm.group(1)))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find())
				continue;
			String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (n.group(1).equals("bin")) {
				bin = v.getBytes(ISO_8859_1);
				q.put("bin.name", f.find() ? f.group(1) : "");
			} else
				q.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
		return bin;
	}
}
