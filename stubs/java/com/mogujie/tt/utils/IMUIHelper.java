// Stand-in for IMUIHelper of the TeamTalk IM library (com.mogujie.tt): error-tip string ids (framework strings, the
// library's own are not here) and the chat-opening call, which only records the request (there is no chat screen).
package com.mogujie.tt.utils;

import android.content.Context;

import com.mogujie.tt.imservice.event.LoginEvent;
import com.mogujie.tt.imservice.event.SocketEvent;

public class IMUIHelper {

	private static final Logger logger = Logger.getLogger(IMUIHelper.class);

	/** 最近一次 openChatActivity 的参数 */
	public static String lastSessionKey;
	public static int lastPeerId;
	public static String lastName;

	public static int getLoginErrorTip(LoginEvent event) {
		return android.R.string.httpErrorBadUrl;
	}

	public static int getSocketErrorTip(SocketEvent event) {
		return android.R.string.httpErrorBadUrl;
	}

	public static void openChatActivity(Context context, String sessionKey, int peerId, String name) {
		lastSessionKey = sessionKey;
		lastPeerId = peerId;
		lastName = name;
		logger.d("openChatActivity %s %d %s", sessionKey, peerId, name);
	}
}
