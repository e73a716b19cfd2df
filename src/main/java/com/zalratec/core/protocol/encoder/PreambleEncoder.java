/*
 * Builds a 48 kHz stereo 8-bit AudioTrack from a command buffer. The bytes become a string of '0'
 * and '1' characters, and frameBits expands each nibble to ten. encodeBits renders the result as
 * an optional silent lead-in, a square-wave preamble, a short gap, the level-coded bits and a
 * closing steady level. A single-byte buffer of 0 or 5 instead selects one of two fixed
 * square-wave tones. settings.level decides whether 0x01 or 0xFF is the on level.
 */
package com.zalratec.core.protocol.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalratec.core.CardReaderUtil;

import java.math.BigInteger;

public final class PreambleEncoder extends ToneEncoder {

	@Override
	public final AudioTrack encode(byte[] buffer) {
		short polarity = settings.level;
		// Only whether this exceeds 200 matters: encodeBits turns it into either 28800 bytes of
		// lead-in or none.
		short leadInLength = settings.effectiveTimeout();
		String hex = CardReaderUtil.encodeHex(buffer);
		String bits = "";
		// Each pair of hex digits becomes eight bits, most significant first, left-padded with
		// zeros. For example, 0x05 gives 00000101.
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
			// Only a buffer of exactly one byte equal to 0 or 5 selects a fixed tone. Longer
			// buffers starting with 0 still go through encodeBits.
			if (buffer.length == 1 && buffer[0] == 0)
				encoded = toneBuffer(polarity);
			else if (buffer.length == 1 && buffer[0] == 5)
				encoded = fastToneBuffer(polarity);
			else
				encoded = encodeBits(bits, polarity, leadInLength);

			// Stereo 8-bit means each frame is two bytes, which is why every generator writes
			// samples in pairs. The byte counts below assume this 48000 Hz rate.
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
	 * 96000 bytes are 48000 frames, one second. Each 96-byte period of 48 frames gives a 1 kHz
	 * square wave, with one midpoint frame leading the off half and one leading the on half.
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
	 * 480000 bytes are five seconds. Each 12-byte period is six frames, giving 8 kHz, and each
	 * half is one midpoint frame plus two level frames.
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
	 * Lays out the lead-in, a 19200-byte preamble, a 960-byte gap and the data. For example, a
	 * two-byte command gives 40 framed bits, so data is 400 + 2 + 1920 = 2322 bytes. With no
	 * lead-in the buffer is 19200 + 960 + 2322 = 22482 bytes.
	 */
	private static byte[] encodeBits(String bits, int polarity,
			int leadInLength) {
		int polarityOn = (polarity != 0) ? 1 : -1;
		int polarityOff = (polarity != 0) ? -1 : 1;
		// Silent lead-in only for long lead-in settings
		leadInLength = (leadInLength > 200) ? 28800 : 0;
		final int dataLength = bits.length() * 10 + 2 + 1920;
		final int preambleEnd = leadInLength + 19200;
		final int dataStart = preambleEnd + 960;
		byte encoded[] = new byte[dataStart + dataLength];

		for (int i = 0; i < leadInLength; i++)
			encoded[i] = (byte) 0x80;

		// Repeats a 48-byte period of 24 frames, a 2 kHz square wave, for 0.2 s. Each half opens
		// with a midpoint frame.
		for (int i = leadInLength; i < preambleEnd; i += 48) {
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
		for (int i = preambleEnd; i < dataStart; i++)
			encoded[i] = (byte) 0x80;

		byte[] data = new byte[dataLength];

		// The first bit slot is always written at the off level, matching the '0' that frameBits
		// puts at the start of every nibble.
		for (int i = 0; i < 10; i++)
			data[i] = (byte) polarityOff;

		// Each bit fills 10 bytes, five frames, which is 9600 bits per second. When the level
		// changes from the previous slot, the slot's first frame is 0x80, so the change passes
		// through the midpoint.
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

		// The 1922 bytes after the last bit slot hold the on level, the same level as the closing
		// '1' of the last nibble.
		for (int i = data.length - 1920 - 2; i < data.length; i++)
			data[i] = (byte) polarityOn;

		System.arraycopy(data, 0, encoded, dataStart, dataLength);

		return encoded;
	}

	/**
	 * Turns each group of four characters into ten: a '0', then the four bits last-to-first as
	 * '10' for 0 or '01' for 1, then a '1'. For example, 1010 becomes 0100110011. The input length
	 * must be a multiple of four, which the eight-per-byte strings always are.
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
