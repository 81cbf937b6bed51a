package com.raltenex.platform;

import com.raltenex.audio.IAudioReceiver;

import java.util.Hashtable;

import unnamed.Settings2;

/**
 * Audio source with a receiver, start/stop control and resources that can be released.
 */
public interface IAudio {

	void setReceiverListener(String string, Settings2 settings2);

	void releaseResources();

	IAudioReceiver getReceiver();

	Hashtable getParameters();

	void start();

	void stop();
}
