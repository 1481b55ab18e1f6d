// Stand-in for PlayerCallback of the Qihoo 360 camera SDK (com.qihoo.jiasdk, not served by any registry): what the player reports to the app.
package com.qihoo.jiasdk.play;

public interface PlayerCallback {

	void updatePlayStatus(PlayEnums.PlayStatus playStatus, String msg);

	void updateQualityMode(int quality);

	void updateStreamFlow(int dkbps, int dvfps);

	void updatePlayTime(long playTime);

	void updateRecordStatus(boolean isRecord, int errorno, String errorMsg, String filePath);

	void updateRecordTime(int time);

	void updateVolume(float value);

	void notifyStreamBrake();

	void updateSnapShot(int errorNo, String errorMsg, String imagePath);
}
