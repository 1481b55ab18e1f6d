/*
 * Callback contract: implementers receive the app instance whenever dataSetChanged is invoked.
 */
package com.Calvibex.parentApp.entrys;

import com.Calvibex.parentApp.YouAnTongApp;

/**
 * 观察者，数据变化时通过dataSetChanged通知
 */
public interface DatabaseObserver {
	void dataSetChanged(YouAnTongApp app);
}
