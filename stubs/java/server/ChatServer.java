/*
 * Part of the backend stand-in (see Server): the chat server's text socket on 127.0.0.1 (GetIP1021 hands out its
 * address). It speaks the app's socket text protocol: labelled fields with no separators, one message per write.
 * A login ("c:login...") is answered "send: ok"; a chat message ("sid:..sn:..rid:..rn:..c:..token:..type:..") is
 * kept in the table chat_messages and passed to its receiver as "sid:..sn:..sc:..st:..type:..rm:<id>" while the
 * receiver is online, else when it logs in; the receiver's ack ("c:<rm>...type:ran^dom1") marks it delivered.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {
	private static final String[] LABELS = {"sid:", "sn:", "rid:", "rn:", "c:", "token:", "type:"};

	private final Server s;
	private final ServerSocket listener;
	/** uid -> its connection */
	private final Map<String, Socket> online = new ConcurrentHashMap<String, Socket>();
	private final List<Socket> all = new ArrayList<Socket>();

	ChatServer(Server s) throws IOException {
		this.s = s;
		listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "chat-server");
		t.setDaemon(true);
		t.start();
	}

	public String address() {
		return "127.0.0.1:" + listener.getLocalPort();
	}

	public boolean isOnline(String uid) {
		return online.containsKey(uid);
	}

	void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (all) {
			for (Socket c : all) {
				close(c);
			}
		}
	}

	private void accept() {
		while (!listener.isClosed()) {
			try {
				Socket c = listener.accept();
				synchronized (all) {
					all.add(c);
				}
				Thread t = new Thread(() -> serve(c), "chat-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket c) {
		String uid = null;
		byte[] buf = new byte[4096];
		try (InputStream in = c.getInputStream()) {
			for (int n; (n = in.read(buf)) > 0;) {
				// writes that came together: each message starts with "sid:"
				for (String msg : new String(buf, 0, n, StandardCharsets.UTF_8).split("(?=sid:)")) {
					if (msg.startsWith("sid:")) {
						uid = handle(c, uid, msg);
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		}
		if (uid != null) {
			online.remove(uid, c);
		}
		close(c);
	}

	/** One message from a client; returns the uid the connection belongs to. */
	private String handle(Socket c, String uid, String msg) {
		String[] f = fields(msg);
		String type = f[6].contains("comid:") ? f[6].substring(0, f[6].indexOf("comid:")) : f[6];
		Socket to = null;
		List<String> out = new ArrayList<String>();
		synchronized (s) {
			if (f[4].startsWith("login")) {
				Map<String, String> u = user(f[0]);
				if (u == null) {
					return uid;
				}
				uid = u.get("uid");
				online.put(uid, c);
				to = c;
				out.add("send: ok");
				for (Map<String, String> m : s.find("chat_messages", "receiveid", uid, "delivered", "0")) {
					out.add(line(m));
				}
			} else if (type.startsWith("ran^dom")) {
				Map<String, String> m = s.first("chat_messages", "id", f[4]);
				if (m != null) {
					m.put("delivered", "1");
				}
			} else {
				Map<String, String> r = user(f[2]);
				Map<String, String> m = s.insert("chat_messages", "sendid", uid != null ? uid : f[0], "sendname", f[1],
						"receiveid", r == null ? f[2] : r.get("uid"), "type", type, "scontent", f[4], "sendtime",
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "delivered", "0");
				to = online.get(m.get("receiveid"));
				out.add(line(m));
			}
		}
		for (String text : out) {
			if (to != null) {
				write(to, text);
			}
		}
		return uid;
	}

	/** A user by uid or n_id. */
	private Map<String, String> user(String id) {
		Map<String, String> u = s.first("users", "uid", id);
		return u != null ? u : s.first("users", "n_id", id);
	}

	private static String line(Map<String, String> m) {
		return "sid:" + m.get("sendid") + "sn:" + m.get("sendname") + "sc:" + m.get("scontent") + "st:"
				+ m.get("sendtime") + "type:" + m.get("type") + "rm:" + m.get("id");
	}

	/** The values of the labelled fields, in LABELS order ("" when missing). */
	private static String[] fields(String msg) {
		String[] out = new String[LABELS.length];
		int from = 0;
		for (int i = 0; i < LABELS.length; i++) {
			int at = msg.indexOf(LABELS[i], from);
			if (at < 0) {
				out[i] = "";
				continue;
			}
			int start = at + LABELS[i].length();
			int end = msg.length();
			for (int j = i + 1; j < LABELS.length; j++) {
				int next = msg.indexOf(LABELS[j], start);
				if (next >= 0) {
					end = next;
					break;
				}
			}
			out[i] = msg.substring(start, end);
			from = end;
		}
		return out;
	}

	/** One message per write; the app reads each write as one message, so writes are spaced out. */
	private static void write(Socket c, String text) {
		synchronized (c) {
			try {
				c.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
				c.getOutputStream().flush();
				Thread.sleep(150);
			} catch (IOException | InterruptedException e) {
				// the client went away
			}
		}
	}

	private static void close(Socket c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
