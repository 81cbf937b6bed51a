package com.raltenex.audio;

import unnamed.Settings2;

/**
 * The codec a user prefers for calls (setting "audio.preferred_codec").
 */
public enum PreferredCodec {
	/**
	 * ANY has neither name nor settings, so getName and getSettings return null for it.
	 */
	ANY("Any", null, null),
	/**
	 * 5150 is in AMRCodec's bitrate table, so this runs the codec in mode MR515.
	 */
	AMR_5150("AMR 5.15 kbit/s", "AMR", Settings2.create(5150)),
	SPEEX_8000("Speex 8 kbit/s", "SPEEX", new Settings2(8000, "NARROWBAND", "CBR"));

	private final String label;
	private final String name;
	private final Settings2 settings;

	PreferredCodec(final String label, final String name, final Settings2 settings) {
		this.label = label;
		this.name = name;
		this.settings = settings;
	}

	/**
	 * The codec's name, as the codec registry knows it.
	 */
	public String getName() {
		return name;
	}

	public Settings2 getSettings() {
		return settings;
	}

	@Override
	public String toString() {
		return label;
	}
}
