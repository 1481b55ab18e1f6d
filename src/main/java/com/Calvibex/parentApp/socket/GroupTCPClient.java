/*
 * A lazily created singleton holding one NIO channel to the chat server, registered for reads on
 * its own selector. isConnect reuses a connected channel or opens a fresh one. On any failure both
 * fields are reset to null, so getSelector returns null until a connect succeeds.
 */
package com.Calvibex.parentApp.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import com.Calvibex.parentApp.YouAnTongApp;

/** 群聊长连接（NIO），GroupSocketInputThread 从 getSelector() 读取 */
public class GroupTCPClient {
	private static GroupTCPClient instance;
	private SocketChannel channel;
	private Selector selector;

	public static synchronized GroupTCPClient instance() {
		if (instance == null) {
			instance = new GroupTCPClient();
		}
		return instance;
	}

	/** 未连接时尝试连接一次 */
	public synchronized boolean isConnect() {
		if (channel != null && channel.isConnected()) {
			return true;
		}
		try {
			channel = SocketChannel.open();
			// Connects in blocking mode with a timeout first and switches to non-blocking only
			// afterwards, because registering with a selector requires non-blocking mode.
			channel.socket().connect(new InetSocketAddress(YouAnTongApp.SOCKET_SERVER, YouAnTongApp.SOCKET_PORT), Const.SOCKET_TIMOUT);
			channel.configureBlocking(false);
			selector = Selector.open();
			channel.register(selector, SelectionKey.OP_READ);
			return true;
		} catch (IOException | IllegalArgumentException e) {
			channel = null;
			selector = null;
			return false;
		}
	}

	public synchronized Selector getSelector() {
		return selector;
	}
}
