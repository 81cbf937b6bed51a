package com.raltenex.audio;

/**
 * Sends encoded audio frames out of the phone; the audio session takes one from the platform
 * factory. Its members come with the calls step, which sends the frames.
 */
public interface IAudioSender {
}
