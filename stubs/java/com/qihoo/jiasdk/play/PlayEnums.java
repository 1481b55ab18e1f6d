// Stand-in for PlayEnums of the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served by any registry): the player states reported to PlayerCallback.
package com.qihoo.jiasdk.play;

public class PlayEnums {

	public enum PlayStatus {
		Unknown, MasterConnecting, MasterFailed, PlayerConnecting, PlayerWaiting, PlayerFailed, Playing, CameraOffline, SoftSwitchOff
	}
}
