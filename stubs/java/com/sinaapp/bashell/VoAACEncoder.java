// Stand-in for VoAACEncoder (com.sinaapp.bashell, a native AAC encoder not served by any registry): there is no codec
// here, so Enc passes the PCM bytes through unchanged.
package com.sinaapp.bashell;

import java.util.Arrays;

public class VoAACEncoder {

	private int sampleRate;
	private int bitRate;
	private short channels;
	private short adts;

	public void Init(int sampleRate, int bitRate, short channels, short adts) {
		this.sampleRate = sampleRate;
		this.bitRate = bitRate;
		this.channels = channels;
		this.adts = adts;
	}

	public byte[] Enc(byte[] pcm) {
		return Arrays.copyOf(pcm, pcm.length);
	}

	public void Uninit() {
	}
}
