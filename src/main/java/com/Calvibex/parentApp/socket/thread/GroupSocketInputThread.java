package com.Calvibex.parentApp.socket.thread;

import android.content.Intent;

import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.socket.Const;
import com.Calvibex.parentApp.socket.GroupTCPClient;
import com.Calvibex.parentApp.socket.NetManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * While isStart is set and the network is up, reports connection state to the app, waits 5 s if
 * disconnected, then reads from the group client's selector.
 */
public class GroupSocketInputThread extends Thread {

	private static String tag = "socket";
	private boolean isStart = true;

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}
	@Override
	public void run() {
		// isStart is only checked between passes, so clearing it takes effect once readSocket
		// returns.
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
            // select() blocks until a key is ready; this loop ends only when select returns 0 or
            // throws.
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
                    // broadcasts. A chunk ending mid-character fails to decode and is not
                    // broadcast.
                    ByteBuffer buffer = ByteBuffer.allocate(1024);
                    try {
						sc.read(buffer); // 关键不能sleep
					} catch (IOException e) {
						e.printStackTrace();
					}
                    buffer.flip();
                    try {
						String receivedString=Charset.forName("UTF-8").newDecoder().decode(buffer).toString();
						Intent i = new Intent(Const.CC);
						i.putExtra("response2", receivedString);
						YouAnTongApp.s_context.sendBroadcast(i);
					} catch (CharacterCodingException e) {
						e.printStackTrace();
					}
                  buffer.clear();
                  // 为下一次读作准备
                  try {
                		sk.interestOps(SelectionKey.OP_READ);
                		// select() never clears the selected set itself, so handled keys are
                		// removed here.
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
        }        
	
	}
	

}
