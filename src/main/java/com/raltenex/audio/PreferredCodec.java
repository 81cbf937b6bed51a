package com.raltenex.audio;

/**
 * The codec a user prefers for calls (setting "audio.preferred_codec").
 */
public enum PreferredCodec {
	ANY
}
