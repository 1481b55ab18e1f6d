// Stand-in for SocketEvent of the TeamTalk IM library (com.mogujie.tt): message-server connection failures posted on EventBus.
package com.mogujie.tt.imservice.event;

public enum SocketEvent {
	REQ_MSG_SERVER_ADDRS_FAILED,
	CONNECT_MSG_SERVER_FAILED
}
