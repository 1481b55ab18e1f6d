/*
 * Sends one login command to the chat server: the constructor prepares NetManager and
 * SocketThreadManager, and sendLogin passes the command bytes and the caller's Handler to sendMsg.
 */
package com.Calvibex.parentApp.socket.thread;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.Calvibex.parentApp.YouAnTongApp;
import com.Calvibex.parentApp.socket.NetManager;
import com.Calvibex.parentApp.socket.SocketThreadManager;

/**
 * 登录聊天服务器指令
 */
public class LoginChat {
	private static boolean isSend = false;
	private YouAnTongApp app;
	private Handler handler;

	public LoginChat(Context c, Handler h){
		handler  = h;
		NetManager.instance().init(c);
		SocketThreadManager.sharedInstance();
		app = (YouAnTongApp)c.getApplicationContext();
	}
	
	/**
	 * 发送登陆信息
	 */
	public void sendLogin()
	{
		
		String login = "sid:"+app.getN_id()+"sn:"+app.getUname()+"rid:" + 110 + "rn:"+"服务器"+ "c:" + "login" 
				+ "token:" + "" + "type:";
		// isSend is static, so only the first sendLogin call in the process sends, whichever
		// instance makes it.
		if (!isSend) {
			isSend = true;
			Log.i("LoginChat","消息已发送"+login.getBytes());
			SocketThreadManager.sharedInstance().sendMsg(login.getBytes(),
					handler);
		}
	}
}
