/*
 * Builds a 48 kHz stereo 8-bit AudioTrack from a command buffer. The bytes become a '0' and '1'
 * string, frameBits wraps each nibble in start and end characters around four bit pairs, and
 * encodeBits renders the result as level-coded samples. Compared with PreambleEncoder, it has no
 * lead-in, a shorter preamble and a longer gap before the data. A single-byte buffer of 0 or 5
 * plays a fixed 1 kHz or 8 kHz tone instead.
 */
package com.zalratec.core.protocol.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalratec.core.CardReaderUtil;

import java.math.BigInteger;

public final class SimpleEncoder extends ToneEncoder {

	@Override
	public final AudioTrack encode(byte[] buffer) {
		short polarity = settings.level;
		String hex = CardReaderUtil.encodeHex(buffer);

		String bits = "";
		// Each pair of hex digits becomes eight bits, most significant first, zero-padded on the
		// left.
		for (int i = 0; i < hex.length() / 2; i++) {
			String temp = new BigInteger(hex.substring(i * 2, i * 2 + 2), 16)
					.toString(2);
			while (temp.length() < 8)
				temp = "0" + temp;
			bits += temp;
		}
		bits = frameBits(bits);

		if (buffer != null) {
			byte[] encoded =null;
			// Only a one-byte buffer holding 0 or 5 picks a fixed tone; everything else is encoded
			// as data.
			if (buffer.length == 1 && buffer[0] == 0)
				encoded = toneBuffer(polarity);
			else if (buffer.length == 1 && buffer[0] == 5)
				encoded = fastToneBuffer(polarity);
			else
				encoded = encodeBits(bits, polarity);

		
			// Two bytes per stereo frame at 48000 Hz is the basis for every byte count in the
			// generators below.
			final AudioTrack audio = new AudioTrack(AudioManager.STREAM_MUSIC,
					48000,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT, encoded.length,
					AudioTrack.MODE_STATIC);

			if (audio.write(encoded, 0, encoded.length) != encoded.length) {
				audio.release();
				throw new RuntimeException();
			}

			if (audio.getState() != AudioTrack.STATE_INITIALIZED)
				throw new RuntimeException();

			return audio;
		} else
			return null;
	}

	/**
	 * One second of 1 kHz square wave: 96-byte periods of 48 frames, with each half led by a
	 * midpoint frame.
	 */
	private static byte[] toneBuffer(int polarity) {
		byte[] buf = new byte[96000];

		int on = (polarity != 0) ? 1 : -1;
		int off = (polarity != 0) ? -1 : 1;
		for (int i = 0; i < 96000; i += 96) {
			for (int j = 0; j < 96; j += 2) {
				if (j < 48) {
					if (j == 0) {
						buf[i + j] = (byte) 0x80;
						buf[i + j + 1] = (byte) 0x80;
					} else {
						buf[i + j] = (byte) off;
						buf[i + j + 1] = (byte) off;
					}
				} else {
					if (j == 48) {
						buf[i + j] = (byte) 0x80;
						buf[i + j + 1] = (byte) 0x80;
					} else {
						buf[i + j] = (byte) on;
						buf[i + j + 1] = (byte) on;
					}
				}
			}
		}

		return buf;
	}

	/**
	 * Five seconds of 8 kHz square wave: 12-byte periods of six frames.
	 */
	private static byte[] fastToneBuffer(int polarity) {
		byte[] buf = new byte[480000];

		int on = (polarity != 0) ? 1 : -1;
		int off = (polarity != 0) ? -1 : 1;
		for (int i = 0; i < 480000; i += 12) {
			for (int j = 0; j < 12; j += 2) {
				if (j < 6) {
					if (j == 0) {
						buf[i + j] = (byte) 0x80;
						buf[i + j + 1] = (byte) 0x80;
					} else {
						buf[i + j] = (byte) off;
						buf[i + j + 1] = (byte) off;
					}
				} else {
					if (j == 6) {
						buf[i + j] = (byte) 0x80;
						buf[i + j + 1] = (byte) 0x80;
					} else {
						buf[i + j] = (byte) on;
						buf[i + j + 1] = (byte) on;
					}
				}
			}
		}

		return buf;
	}

	/**
	 * Lays out a 9600-byte preamble, silence up to byte 28800, then the data. One command byte
	 * yields 20 framed bits, which gives 200 + 1922 = 2122 data bytes and a 30922-byte buffer.
	 */
	private static byte[] encodeBits(String bits, int polarity) {
		int dataLength = bits.length() * 10 + 2 + 1920;

		byte encoded[] = new byte[dataLength + 28800];

		int polarityOn = (polarity != 0) ? 1 : -1;
		int polarityOff = (polarity != 0) ? -1 : 1;

		// 0.1 s of 2 kHz square wave made of 48-byte periods, each half opening with a midpoint
		// frame.
		for (int i = 0; i < 9600; i += 48) {
			for (int j = 0; j < 48; j += 2) {
				if (j < 24) {
					if (j == 0) {
						encoded[i + j] = (byte) 0x80;
						encoded[i + j + 1] = (byte) 0x80;
					} else {
						encoded[i + j] = (byte) polarityOff;
						encoded[i + j + 1] = (byte) polarityOff;
					}
				} else {
					if (j == 24) {
						encoded[i + j] = (byte) 0x80;
						encoded[i + j + 1] = (byte) 0x80;
					} else {
						encoded[i + j] = (byte) polarityOn;
						encoded[i + j + 1] = (byte) polarityOn;
					}
				}
			}

		}

		// Silence between the preamble and the data
		for (int i = 9600; i < 28800; i++)
			encoded[i] = (byte) 0x80;

		int dataStart = 28800;
		byte[] data = new byte[dataLength];

		// The first slot is fixed at the off level, matching the leading '0' of each framed
		// nibble.
		for (int i = 0; i < 10; i++)
			data[i] = (byte) polarityOff;

		// Each bit gets 10 bytes at its level. A change of level from the previous slot puts a
		// 0x80 frame at the start of the slot.
		for (int i = 1; i < bits.length(); i++) {
			if (bits.charAt(i) == '0') {
				int ofs = i * 10;
				if (data[ofs - 1] == polarityOff) {
					data[ofs] = (byte) polarityOff;
					data[ofs + 1] = (byte) polarityOff;
				} else if (data[ofs - 1] == polarityOn) {
					data[ofs] = (byte) 0x80;
					data[ofs + 1] = (byte) 0x80;
				}
				for (int j = ofs + 2; j < ofs + 10; j++)
					data[j] = (byte) polarityOff;
			} else if (bits.charAt(i) == '1') {
				int ofs = i * 10;
				if (data[ofs - 1] == polarityOn) {
					data[ofs] = (byte) polarityOn;
					data[ofs + 1] = (byte) polarityOn;
				} else if (data[ofs - 1] == polarityOff) {
					data[ofs] = (byte) 0x80;
					data[ofs + 1] = (byte) 0x80;
				}
				for (int j = ofs + 2; j < ofs + 10; j++)
					data[j] = (byte) polarityOn;
			}
		}

		// The final 1922 bytes hold the on level after the last bit slot.
		for (int i = data.length - 1920 - 2; i < data.length; i++)
			data[i] = (byte) polarityOn;

		System.arraycopy(data, 0, encoded, dataStart, dataLength);

		return encoded;
	}

	/**
	 * Expands each four characters to ten: a '0', the bits last-to-first as '10' or '01', and a
	 * '1'. For example, 0101 becomes 0011001101.
	 */
	private static String frameBits(final String data) {
		String result = "";
		for (int i = 0; i < data.length(); i += 4) {
			String temp = "0";
			for (int j = i + 3; j >= i; j--) {
				if (data.charAt(j) == '0')
					temp += "10";
				else if (data.charAt(j) == '1')
					temp += "01";
			}
			temp += "1";
			result += temp;
		}
		return result;
	}
}
