/*
 * Runs one reader and one writer thread over a single TCP socket to the chat server. The reader
 * connects, publishes the socket under the queue's monitor and wakes waiting writers, then
 * broadcasts each chunk it reads; on disconnect it clears the socket, sleeps and reconnects. The
 * writer takes queued messages in order, waits up to the connect timeout for a socket, writes, and
 * reports through each message's Handler.
 */
package com.Calvibex.parentApp.socket;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.LinkedBlockingQueue;

import android.content.Intent;
import android.os.Handler;

import com.Calvibex.parentApp.YouAnTongApp;

/**
 * 聊天长连接：连接 SOCKET_SERVER:SOCKET_PORT，按顺序发出 sendMsg 的消息（handler 收到 1 和发出的文字，失败收到 0），
 * 收到的每段文字以 Const.BC 广播，附加 "response"。断开后等待重连；再次 startThreads（地址可能变了）时马上重连。
 */
public class SocketThreadManager {
	private static SocketThreadManager instance;
	/**
	 * Each entry is {bytes, Handler}. The queue object is also the lock and wait condition for
	 * socket availability.
	 */
	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	/**
	 * volatile because the reader sets it while startThreads and the writer read it from other
	 * threads.
	 */
	private volatile Socket socket;
	private boolean started;
	private Thread reader;

	public static synchronized SocketThreadManager sharedInstance() {
		if (instance == null) {
			instance = new SocketThreadManager();
		}
		return instance;
	}

	/** 启动读、写线程 */
	public synchronized void startThreads() {
		// Repeat calls start no new threads. Interrupting the reader cuts its reconnect sleep
		// short, and closing the socket ends the current blocking read, so the reader reconnects
		// to the possibly changed address.
		if (started) {
			reader.interrupt();
			Socket s = socket;
			if (s != null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return;
		}
		started = true;
		reader = new Thread("socket-read") {
			@Override
			public void run() {
				readLoop();
			}
		};
		reader.start();
		new Thread("socket-write") {
			@Override
			public void run() {
				writeLoop();
			}
		}.start();
	}

	public void sendMsg(byte[] msg, Handler handler) {
		queue.add(new Object[] { msg, handler });
	}

	private void readLoop() {
		byte[] buffer = new byte[1024];
		while (true) {
			// try-with-resources closes the socket whenever the connect or the inner read loop
			// exits.
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(YouAnTongApp.SOCKET_SERVER, YouAnTongApp.SOCKET_PORT), Const.SOCKET_TIMOUT);
				// A read timeout just loops back to read again, so an idle connection is kept
				// open.
				s.setSoTimeout(Const.SOCKET_READ_TIMOUT);
				synchronized (queue) {
					socket = s;
					queue.notifyAll();
				}
				InputStream in = s.getInputStream();
				while (true) {
					int n;
					try {
						n = in.read(buffer);
					} catch (SocketTimeoutException e) {
						continue;
					}
					// -1 means the server closed the stream; leave the loop to reconnect.
					if (n < 0) {
						break;
					}
					Intent i = new Intent(Const.BC);
					// Each read is broadcast on its own, so one server message may arrive as
					// several broadcasts of up to 1024 bytes.
					i.putExtra("response", new String(buffer, 0, n, "UTF-8"));
					YouAnTongApp.s_context.sendBroadcast(i);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Cleared before sleeping so that writers wait instead of using the closed socket.
			socket = null;
			sleep();
		}
	}

	private void writeLoop() {
		while (true) {
			Object[] item;
			try {
				item = queue.take();
			} catch (InterruptedException e) {
				return;
			}
			byte[] msg = (byte[]) item[0];
			Handler handler = (Handler) item[1];
			Socket s;
			synchronized (queue) {
				// Waits in slices until the connect timeout passes. If no socket appears, s stays
				// null and the write below throws, which is reported as message 0.
				long end = System.currentTimeMillis() + Const.SOCKET_TIMOUT;
				while (socket == null && System.currentTimeMillis() < end) {
					try {
						queue.wait(end - System.currentTimeMillis());
					} catch (InterruptedException e) {
						return;
					}
				}
				s = socket;
			}
			try {
				s.getOutputStream().write(msg);
				if (handler != null) {
					// Success message 1 carries the sent bytes decoded as UTF-8.
					handler.obtainMessage(1, new String(msg, "UTF-8")).sendToTarget();
				}
			} catch (Exception e) {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}
	}

	/** 等待后重连；startThreads 打断等待时马上重连 */
	private static void sleep() {
		try {
			Thread.sleep(Const.SOCKET_SLEEP_SECOND);
		} catch (InterruptedException e) {
			// 马上重连
		}
	}
}
