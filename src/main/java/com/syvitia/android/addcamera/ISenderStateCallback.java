/*
 * Receives a sender's start event, elapsed-time progress and stop event.
 */
package com.syvitia.android.addcamera;

public interface ISenderStateCallback{
	void OnStart();
	void OnSending(int time);
	void OnStop();
}
