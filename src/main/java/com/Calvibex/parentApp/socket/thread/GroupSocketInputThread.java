/*
 * Reads GroupTCPClient's socket in the background. While the network is up, run() sets the app's
 * setOutService2 flag to whether the client is disconnected, waits SOCKET_SLEEP_SECOND if it is,
 * and then calls readSocket(). readSocket blocks on the client's selector and broadcasts each
 * UTF-8 chunk with action Const.CC under extra "response2". setStart(false) ends the loop once
 * readSocket returns.
 */
package com.Calvibex.parentApp.socket.thread;

import android.content.Intent;

import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.socket.Const;
import com.Calvibex.parentApp.socket.GroupTCPClient;
import com.Calvibex.parentApp.socket.NetManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class GroupSocketInputThread extends Thread {

	private static String tag = "socket";
	/**
	 * Volatile so that setStart(false) from another thread is seen by the loop in run().
	 */
	private volatile boolean isStart = true;
	private final ByteBuffer readBuffer = ByteBuffer.allocate(1024);
	private final CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder();

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	@Override
	public void run() {
		while (isStart) {
			if (NetManager.instance().isNetworkConnected()) {

				YouAnTongApp app = (YouAnTongApp) YouAnTongApp.s_context.getApplicationContext();
				if (!GroupTCPClient.instance().isConnect()) {			    					
					app.setOutService2(true);
					try {
						sleep(Const.SOCKET_SLEEP_SECOND);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					System.out.println("zzzzzzzzzinput...setoutservice=false");
					app.setOutService2(false);
				}
				readSocket();
			}
		}
	}

	public void readSocket() {	
		Selector s = GroupTCPClient.instance().getSelector();
		if (s ==null) return;
        try {
            // select() blocks until a key is ready; this loop ends when select returns 0 or
            // throws, or when the connection ends.
            while (s.select()>0)
            {
                for (SelectionKey sk: s.selectedKeys())
                {
                	if (sk.isReadable())
                	{
						SocketChannel sc = null;
						try{
                    	 sc = (SocketChannel) sk.channel();
						}catch (Exception e)
						{
							sk.cancel();
						}
                    
                    // Each read takes at most 1024 bytes, so longer text arrives as several
                    // broadcasts. A character split across chunks is kept and completed by the
                    // next read.
                    ByteBuffer buffer = readBuffer;
                    int n;
                    try {
						n = sc.read(buffer); // 关键不能sleep
					} catch (IOException e) {
						e.printStackTrace();
						n = -1;
					}
                    // A negative count means end of stream or a failed read. The key is dropped,
                    // the channel closed, and buffer and decoder reset so a later connection
                    // starts with no leftover bytes, and then readSocket returns to run().
                    if (n < 0) {
                    	sk.cancel();
                    	try {
                    		sc.close();
                    	} catch (IOException e) {
                    		e.printStackTrace();
                    	}
                    	buffer.clear();
                    	decoder.reset();
                    	return;
                    }
                    buffer.flip();
                    try {
						// UTF-8 never yields more chars than bytes, so this capacity is enough; a
						// three-byte Chinese character decodes to one char.
						CharBuffer chars = CharBuffer.allocate(buffer.remaining());
						// Passing false for endOfInput leaves an incomplete trailing sequence in
						// the buffer instead of reporting it as an error.
						CoderResult cr = decoder.decode(buffer, chars, false);
						// Malformed bytes drop the whole remaining chunk and reset the decoder;
						// the catch below logs it and nothing is broadcast.
						if (cr.isError()) {
							buffer.position(buffer.limit());
							decoder.reset();
							cr.throwException();
						}
						chars.flip();
						String receivedString=chars.toString();
						Intent i = new Intent(Const.CC);
						i.putExtra("response2", receivedString);
						YouAnTongApp.s_context.sendBroadcast(i);
					} catch (CharacterCodingException e) {
						e.printStackTrace();
					}
                  // compact() moves undecoded bytes to the front: if the last 2 of 1024 bytes
                  // begin a three-byte character, they land at positions 0 and 1 and the next read
                  // fills from position 2.
                  buffer.compact();
                  // 为下一次读作准备
                  try {
                		sk.interestOps(SelectionKey.OP_READ);
                		s.selectedKeys().remove(sk);
                	}catch (CancelledKeyException e){
                		e.printStackTrace();
                	}
                	}
                }
              }
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
	
	}
	

}
