/*
 * Audio backend: initialized with a codec name and settings, started and stopped, then
 * deinitialized; exposes a receiver.
 */
package com.raltenex.platform;

import com.raltenex.audio.IAudioReceiver;

import java.util.Hashtable;

import unnamed.Settings2;

public interface IAudio {

	void initialize(String codec, Settings2 settings);

	void deinitialize();

	IAudioReceiver getReceiver();

	Hashtable getProperties();

	void start();

	void stop();
}
