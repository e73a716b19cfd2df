/*
 * Turns command bytes into a mono 8-bit PCM AudioTrack. Each byte is chosen by its high nibble and
 * built from small sample tables. prepareTables fills the shared HIGH and LOW levels and the ZERO,
 * ONE, END, STOP and START tables for one samples-per-bit value. resample then maps every buffer
 * byte through encodeNibble or encodeNibbleAlt and joins the pieces. Because the tables are
 * instance state rewritten for every rate, prepareTables must run before each resample. When
 * CardReaderUtil.scaleEnabled is set, the passed buffer is ignored: a payload built for 9600, 4800
 * and 2400 baud is encoded at each of those rates and played back to back.
 */
package com.zalratec.core.protocol.encoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zalratec.core.CardReaderUtil;

import java.util.ArrayList;
import java.util.List;

public final class MultiBaudEncoder extends ToneEncoder {
	/**
	 * Sample values in unsigned 8-bit PCM, where 0x80 is the midpoint. prepareTables may swap HIGH
	 * and LOW, so these starting values only hold until the first encode.
	 */
	byte HIGH = (byte) 0xFF;

	byte SILENCE = (byte) 0x80;

	byte LOW = (byte) 0x01;

	/**
	 * A single midpoint sample that encodeNibble puts between the two halves of every data bit.
	 */
	byte[] STOP = { SILENCE };

	/**
	 * Per-rate tables that stay null until prepareTables first runs and are rebuilt on each call.
	 */
	byte[] encodedZERO = null;

	byte[] encodedONE = null;

	byte[] encodedEND = null;

	/**
	 * Fixed 20-sample ramp returned for high nibble 6. prepareTables rewrites its contents but
	 * never reallocates it.
	 */
	byte[] encodedSTART = new byte[20];

	byte[] encodedSTOP = null;

	@Override
	public final AudioTrack encode(final byte[] buffer) {
		final int sampleRate = settings.sampleRate;
		// This static flag is read once per call and picks between the multi-rate sequence and the
		// single-rate path.
		final boolean multiSpeedMode = CardReaderUtil.scaleEnabled;
		final int baudRate = settings.baudRate;

		byte[] result = null;

		final List<byte[]> encoded = new ArrayList<byte[]>();
		// Samples per bit, rounded. At 48000 Hz and 9600 baud this is 5. Only 3, 5, 10 and 20 have
		// tables, and the multi-rate loop recomputes this value for each rate.
		int spb = (int) Math.round((double) sampleRate / baudRate);

		if (multiSpeedMode) {
			/* Encode the tone data once for each of the three baud rates */
			final int[] baudRates = { 9600, 4800, 2400 };

			for (int i = 0; i < baudRates.length; i++) {
				final int br = baudRates[i];
				// Both the payload and the tables depend on br, so both are rebuilt before
				// resampling. At 48000 Hz the three rates give 5, 10 and 20 samples per bit.
				final byte[] data = CardReaderUtil.buildUniPayCommand(settings, br);
				prepareTables(br);

				spb = (int) Math.round((double) sampleRate / br);
				// An empty payload makes resample return null. That null is stored as is, and the
				// length sum below then throws NullPointerException.
				byte[] newData = resample(data, spb);
				encoded.add(newData);
			}

			// Joins the encodings in list order, 9600 first, into one contiguous clip for the
			// static track.
			if (encoded.size() > 0) {
				int totalSize = 0;
				for (int i = 0; i < encoded.size(); i++) {
					totalSize += encoded.get(i).length;
				}
				result = new byte[totalSize];
				int offset = 0;
				for (int i = 0; i < encoded.size(); i++) {
					System.arraycopy(encoded.get(i), 0, result, offset,
							encoded.get(i).length);
					offset += encoded.get(i).length;
				}
				encoded.clear();
			}

		} else {

			// If buffer is null or empty, result is null here and result.length below throws
			// NullPointerException. An spb without a table already fails inside prepareTables.
			prepareTables(settings.baudRate);

			result = resample(buffer, spb);
		}

		// MODE_STATIC takes the whole clip at construction, so the buffer size equals the encoded
		// length. Each byte is one mono sample at the configured rate.
		final AudioTrack audio = new AudioTrack(
				AudioManager.STREAM_MUSIC, sampleRate,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_8BIT,
				result.length, AudioTrack.MODE_STATIC);

		// A short write releases the track before throwing, so a half-filled clip does not keep
		// its audio resources.
		if (audio.write(result, 0, result.length) != result.length) {
			audio.release();
			throw new RuntimeException();
		}

		// A track that did not initialize is reported as RuntimeException rather than returned.
		if (audio.getState() != AudioTrack.STATE_INITIALIZED)
			throw new RuntimeException();

		return audio;
	}

	private void prepareTables(final int baudRate) {
		final int sampleRate = settings.sampleRate;

		// Clearing these first means an unsupported samples-per-bit value leaves encodedZERO null.
		// The final arraycopy then throws NullPointerException instead of reusing an earlier
		// rate's tables.
		encodedZERO = null;
		encodedONE = null;

		// The polarity setting picks the signal levels and the start ramp
		if (1 == settings.level) {

			// Level 1 inverts the signal, so HIGH becomes the low sample 0x01.
			HIGH = (byte) 0x01;
			LOW = (byte) 0xFF;

			// Ramp climbs 6, 12, ..., 120.
			for (int i = 0; i < 20; i++) {
				encodedSTART[i] = (byte) (6 * (i + 1));
			}

		} else {

			HIGH = (byte) 0xFF;
			LOW = (byte) 0x01;

			// Ramp falls 249, 243, ..., 135.
			for (int i = 0; i < 20; i++) {
				encodedSTART[i] = (byte) (255 - 6 * (i + 1));
			}

		}

		// Must equal the value the caller passes to resample, because the table lengths set here
		// decide the layout that the nibble encoders write.
		int samplesPerBit = (int) Math.round((double) sampleRate / baudRate);

		if (samplesPerBit == 3) {

			// At three samples per bit the tables hold two samples each. encodeNibble adds the
			// one-sample STOP between them, so each data bit takes 2 + 1 + 2 = 5 samples.
			encodedZERO = new byte[3 - 1];
			encodedEND = new byte[3 - 1];
			encodedONE = new byte[3 - 1];
			encodedSTOP = new byte[3 - 1];

			for (int i = 0; i < 3 - 1; i++) {
				encodedZERO[i] = HIGH;
				encodedONE[i] = LOW;
				encodedSTOP[i] = SILENCE;
			}

		} else if (samplesPerBit == 5) {
			// For 5, 10 and 20 each table is one full bit period long, and encodeNibbleAlt writes
			// two of them per data bit.
			encodedZERO = new byte[5];
			encodedEND = new byte[5];
			encodedONE = new byte[5];
			encodedSTOP = new byte[5];

			for (int i = 0; i < 5; i++) {
				encodedZERO[i] = HIGH;
				encodedONE[i] = LOW;
				encodedSTOP[i] = SILENCE;
			}
		} else if (samplesPerBit == 10) {
			encodedZERO = new byte[10];
			encodedEND = new byte[10];
			encodedONE = new byte[10];
			encodedSTOP = new byte[10];

			for (int i = 0; i < 10; i++) {
				encodedZERO[i] = HIGH;
				encodedONE[i] = LOW;
				encodedSTOP[i] = SILENCE;
			}
		} else if (samplesPerBit == 20) {
			encodedZERO = new byte[20];
			encodedEND = new byte[20];
			encodedONE = new byte[20];
			encodedSTOP = new byte[20];

			for (int i = 0; i < 20; i++) {
				encodedZERO[i] = HIGH;
				encodedONE[i] = LOW;
				encodedSTOP[i] = SILENCE;
			}
		}

		// END always ends up as a copy of ZERO, whichever branch ran.
		System.arraycopy(encodedZERO, 0, encodedEND, 0, encodedZERO.length);
	}

	private byte[] resample(final byte[] buffer, final int samplesPerBit) {

		final List<byte[]> resampledData = new ArrayList<byte[]>();

		// Three samples per bit takes the path with STOP separators, and 5, 10 or 20 takes the
		// path without. Any other value adds nothing, so the method returns null.
		if (samplesPerBit == 3) {
			if (buffer != null) {
				// Encode every byte of the buffer
				for (int i = 0; i < buffer.length; i++) {
					final byte[] encodedNibble = encodeNibble(buffer[i]);
					resampledData.add(encodedNibble);
				}
			}
		} else if (samplesPerBit == 5 || samplesPerBit == 10
				|| samplesPerBit == 20) {

			if (buffer != null) {

				for (int i = 0; i < buffer.length; i++) {
					final byte[] dataToWrite = encodeNibbleAlt(buffer[i]);
					resampledData.add(dataToWrite);
				}
			}
		}

		// if we don't have any encoded nibbles return NULL
		if (resampledData.size() <= 0) {
			return null;
		}
		// Copies the pieces in byte order into one array whose length is the sum of their lengths.
		byte[] result = null;
		// try to make single array out of list
		int totalSize = 0;

		for (int i = 0; i < resampledData.size(); i++) {
			totalSize += resampledData.get(i).length;
		}

		result = new byte[totalSize];

		int offset = 0;
		for (int i = 0; i < resampledData.size(); i++) {
			System.arraycopy(resampledData.get(i), 0, result, offset,
					resampledData.get(i).length);
			offset += resampledData.get(i).length;
		}

		resampledData.clear();
		// return result
		return result;
	}

	/**
	 * Output depends on the high nibble. 6 returns the START ramp, 15 the END table and 7 the STOP
	 * table. 0 encodes the four low bits between a leading ONE and a trailing ZERO. Any other high
	 * nibble returns the preallocated array with only the lead-in ONE written and the rest left at
	 * 0.
	 */
	private byte[] encodeNibble(final byte nibble) {
		/* Create output array */
		byte[] resampledData = new byte[5 + encodedZERO.length * 10];

		/* Lead in with an encoded ONE */
		System.arraycopy(encodedONE, 0, resampledData, 0, encodedONE.length);
		// With two-sample tables the array is 5 + 2 × 10 = 25 bytes. The data path writes 2
		// lead-in, 4 × 5 bit and 2 end samples, 24 in all, so the last byte stays 0.
		int outputDataOffset = 0 + encodedONE.length;

		/* Encode current nibble */
		final byte nib = (byte) ((nibble >> 4) & 0x0F);
		byte tmp = nibble;
		// The nibble is masked after shifting, so a negative byte such as 0xF0 still yields 15.
		switch (nib) {
		case 6:
			// These cases replace the array with a copy of one whole table, so their length is
			// that table's length.
			resampledData = new byte[encodedSTART.length];
			for (int i = 0; i < 1; i++) {
				System.arraycopy(encodedSTART, 0, resampledData, 0,
						encodedSTART.length);
			}
			return resampledData;

		case 0:
			/* Write the four low bits, least significant first */
			for (byte i = 0; i < 4; i++) {
				final byte bit = (byte) (tmp & 0x01);

				if (bit == 0) {
					// A 0 bit is ZERO, STOP, ONE and a 1 bit is ONE, STOP, ZERO. Each bit is told
					// apart by which level comes first.
					System.arraycopy(encodedZERO, 0, resampledData,
							outputDataOffset, encodedZERO.length);
					outputDataOffset += encodedZERO.length;
					System.arraycopy(STOP, 0, resampledData,
							outputDataOffset, STOP.length);
					outputDataOffset += STOP.length;
					System.arraycopy(encodedONE, 0, resampledData,
							outputDataOffset, encodedONE.length);
					outputDataOffset += encodedONE.length;
				} else {
					System.arraycopy(encodedONE, 0, resampledData,
							outputDataOffset, encodedONE.length);
					outputDataOffset += encodedONE.length;
					System.arraycopy(STOP, 0, resampledData,
							outputDataOffset, STOP.length);
					outputDataOffset += STOP.length;
					System.arraycopy(encodedZERO, 0, resampledData,
							outputDataOffset, encodedZERO.length);
					outputDataOffset += encodedZERO.length;
				}

				// tmp is the original byte shifted by the pass count, so pass i tests bit i. Only
				// the lowest bit is read, so sign extension does not matter.
				tmp = (byte) (nibble >> (i + 1));
			}

			/* Write ENDbit to output array */
			System.arraycopy(encodedZERO, 0, resampledData, outputDataOffset,
					encodedZERO.length);

			break;

		case 15:

			resampledData = new byte[encodedEND.length];
			for (int i = 0; i < 1; i++) {
				System.arraycopy(encodedEND, 0, resampledData, 0,
						encodedEND.length);
			}
			return resampledData;

		case 7:

			resampledData = new byte[encodedSTOP.length];
			for (int i = 0; i < 1; i++) {
				System.arraycopy(encodedSTOP, 0, resampledData, 0,
						encodedSTOP.length);
			}
			return resampledData;

		default:
			break;
		}

		return resampledData;
	}

	/**
	 * Uses the same nibble dispatch as encodeNibble, but for 5, 10 and 20 samples per bit. Each
	 * data bit is two whole tables back to back with no STOP sample between them.
	 */
	private byte[] encodeNibbleAlt(final byte nibble) {
		/* Create output array */
		byte[] resampledData = new byte[encodedZERO.length * 10];

		/* Lead in with an encoded ONE */
		System.arraycopy(encodedONE, 0, resampledData, 0, encodedONE.length);
		// With five-sample tables the array is 50 bytes and the data path fills it exactly: 5
		// lead-in, 4 × 10 for the bits and 5 for the end bit.
		int outputDataOffset = 0 + encodedONE.length;

		/* Encode current nibble */
		final byte nib = (byte) ((nibble >> 4) & 0x0F);
		byte tmp = nibble;

		switch (nib) {
		case 6:
			resampledData = new byte[encodedSTART.length];
			for (int i = 0; i < 1; i++) {
				System.arraycopy(encodedSTART, 0, resampledData, 0,
						encodedSTART.length);
			}
			return resampledData;

		case 0:
			/* Write the four low bits, least significant first */
			for (byte i = 0; i < 4; i++) {
				final byte bit = (byte) (tmp & 0x01);

				if (bit == 0) {
					// A 0 bit writes HIGH then LOW, and a 1 bit writes LOW then HIGH, using the
					// levels prepareTables set.
					System.arraycopy(encodedZERO, 0, resampledData,
							outputDataOffset, encodedZERO.length);
					outputDataOffset += encodedZERO.length;
					System.arraycopy(encodedONE, 0, resampledData,
							outputDataOffset, encodedONE.length);
					outputDataOffset += encodedONE.length;
				} else {
					System.arraycopy(encodedONE, 0, resampledData,
							outputDataOffset, encodedONE.length);
					outputDataOffset += encodedONE.length;
					System.arraycopy(encodedZERO, 0, resampledData,
							outputDataOffset, encodedZERO.length);
					outputDataOffset += encodedZERO.length;
				}

				tmp = (byte) (nibble >> (i + 1));
			}

			/* Write ENDbit to output array */
			System.arraycopy(encodedZERO, 0, resampledData, outputDataOffset,
					encodedZERO.length);

			break;

		case 15:

			resampledData = new byte[encodedEND.length];
			for (int i = 0; i < 1; i++) {
				System.arraycopy(encodedEND, 0, resampledData, 0,
						encodedEND.length);
			}
			return resampledData;

		case 7:

			resampledData = new byte[encodedSTOP.length];
			for (int i = 0; i < 1; i++) {
				System.arraycopy(encodedSTOP, 0, resampledData, 0,
						encodedSTOP.length);
			}
			return resampledData;

		// Unlisted high nibbles return the full array with only the lead-in written and the rest
		// at 0.
		default:
			break;
		}

		return resampledData;
	}
}
