/*
 * Shared socket settings: the heartbeat interval in seconds, the read, connect and retry waits in
 * milliseconds, and broadcast action names.
 */
package com.Calvibex.parentApp.socket;

public class Const {
	//心跳间隔（秒）
		public static final int SOCKET_HEART_SECOND = 10;
		
		//socket读取超时时间30000ms
		public static final int SOCKET_READ_TIMOUT = 30000;
		public static final String BC = "com.example.lebaobeiapp.services.BC";//解决后台获取数据广播接收者
		public static final String AC = "com.example.lebaobeiapp.services.AC";//解决后台获取数据广播接收者
		/**
		 * GroupSocketInputThread broadcasts each decoded chunk under this action.
		 */
		public static final String CC = "com.example.lebaobeiapp.services.CC";//解决后台获取数据广播接收者
		
		//未连接时的等待时间
		public static final int SOCKET_SLEEP_SECOND = 5 * 1000;	
		//socket超时时间 connect
		public static final int SOCKET_TIMOUT = 120000;
}
