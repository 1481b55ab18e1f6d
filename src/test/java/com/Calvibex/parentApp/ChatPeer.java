package com.Calvibex.parentApp;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import server.Server;

/** Another user's chat app in tests: a plain socket logged in to the chat server stand-in. */
public class ChatPeer implements AutoCloseable {
	private final Socket socket;
	private final StringBuilder got = new StringBuilder();

	/** Logs in under the user's n_id, as the app does. */
	public ChatPeer(Server server, String nid) throws IOException {
		socket = new Socket("127.0.0.1", Integer.parseInt(server.chat.address().split(":")[1]));
		socket.setSoTimeout(10000);
		send("sid:" + nid + "sn:rid:110rn:服务器c:logintoken:type:");
	}

	public void send(String line) throws IOException {
		socket.getOutputStream().write(line.getBytes(StandardCharsets.UTF_8));
	}

	/** Reads until the text has come (10 s at most) and returns the message that holds it. */
	public String read(String text) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] buf = new byte[1024];
		while (got.indexOf(text) < 0) {
			int n = in.read(buf);
			assertTrue("socket closed: " + got, n > 0);
			got.append(new String(buf, 0, n, StandardCharsets.UTF_8));
		}
		return got.substring(got.lastIndexOf("sid:", got.indexOf(text)));
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
