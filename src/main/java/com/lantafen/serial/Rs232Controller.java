/*
 * Drives a card reader over a serial port: it opens the port, writes commands split into 64-byte
 * packets that each start with a flag byte, reads replies back and hands them to an Rs232Listener.
 * Every write goes through writeFrame. Replies come through readFrame, readPacket, readBulk or
 * readResponse, each of which polls available() up to six times 50 ms apart, reads, and rebuilds
 * the reply without the leading flag byte of each packet. DeviceScanner, ResponseThread and
 * ListenThread run these calls in the background. Every stream access raises the shared reading
 * flag, and close() sets closing and waits for reading to drop before releasing the port.
 */
package com.lantafen.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.zalratec.core.DeviceState;
import com.lantafen.protocol.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public final class Rs232Controller {
	// whether an opened serial port may be kept
	static public boolean enabled = true;
	/**
	 * Static, so it is shared by every instance; DeviceScanner skips its attempt while this is set
	 * and sets it around its own openPort call.
	 */
	static boolean scanning = false;
	/**
	 * Null means no open port; every send and read method returns early on null, and openPort only
	 * opens a port when this is null.
	 */
	public SerialPort serialPort = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private Context context = null;

	private Rs232Listener responseCallback = null; // callback to handle responses
													// from a device controller
	private Rs232Monitor deviceCallback = null;

	IntentFilter deviceFilter = null;
	private final String devicePath;
	private final String deviceName;
	private final int flags;
	/**
	 * Receives replies from readResponse in ResponseThread before they are copied out at their
	 * exact length.
	 */
	private byte[] receiveBuffer;
	/**
	 * Holds raw bytes as read from the stream, flag bytes included; readFrame zeroes it before
	 * each use so positions not reached by data read as 0, while readResponse replaces it with a
	 * new array.
	 */
	private byte[] frameBuffer;
	/**
	 * Cap on failed polls in ResponseThread; a failed round costs about 500 ms (100 ms sleep, up
	 * to 300 ms of polling in readResponse, 100 ms sleep), so 200 rounds last roughly 100 seconds.
	 */
	private int maxRetries;
	/**
	 * The send methods refuse to write while this is true, and clear it on refusal so the
	 * following call can go through.
	 */
	public boolean busy = false;
	/**
	 * Raised for the duration of each stream call; close() keeps sleeping until it is false so the
	 * port is not closed under an active read or write.
	 */
	private boolean reading = false;
	/**
	 * Set only by close(); nothing shown clears it, so after close() every read and write method
	 * returns 0 at once.
	 */
	private boolean closing = false;
	/**
	 * Counts failed polls in ResponseThread; the thread never resets it, so a second
	 * ResponseThread resumes from the count the previous one reached.
	 */
	public int retryCount = 0;
	/**
	 * ListenThread sets this back to null when its loop ends.
	 */
	public ListenThread listenThread = null;
	/**
	 * Bound to the main looper, so Runnables posted here, such as attachedNotifier, run on the
	 * main thread.
	 */
	Handler handler = null;

	/**
	 * Both buffers get 4096 bytes, the size the read methods check against; context must be
	 * non-null because its main looper is taken here.
	 */
	public Rs232Controller(Context context, Rs232Listener listener, Rs232Monitor monitor, String path,
			String name) {
		this.context = context;
		devicePath = path;
		deviceName = name;
		flags = 0;
		responseCallback = listener;
		deviceCallback = monitor;
		receiveBuffer = new byte[4096];
		frameBuffer = new byte[4096];
		maxRetries = 200;
		handler = new Handler(context.getMainLooper());
	}

	
	/**
	 * DeviceScanner posts this through handler so onConnected reaches the monitor on the main
	 * thread rather than on the scanner thread.
	 */
	Runnable attachedNotifier = new Runnable() {
		@Override
		public void run() {
			Logger2.info("SDK::RS232 Controller", "Sending attached for device_filter");
			deviceCallback.onConnected();
		}
	};

	/**
	 * One of the two conditions isConnected accepts as connected.
	 */
	public boolean ready = false;

	private BroadcastReceiver attachReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			intent.getAction();
		}
	};

	/**
	 * Opens the serial port and reports whether the device was found.
	 */
	public final boolean findDevice() {
		// openPort returns true straight away when a port is already open, so calling this again
		// after a success does not reopen.
		boolean success = openPort();
		if (success) {
			Logger2.info("SDK::RS232 Controller", "RS232 device is found.");
			return true;
		}
		Logger2.info("SDK::RS232 Controller", "RS232 device is not found.");
		// The monitor hears onReaderReady only on failure; a successful find reports nothing to it
		// here.
		deviceCallback.onReaderReady();
		
		return false;
	}

	/**
	 * Checks if the reader is connected.
	 */
	public final boolean isConnected() {
		// A connection attempt in progress counts as connected and is checked before the ready
		// flag.
		if (CardReader.isConnecting())
			return true;
		if (ready)
			return true;
		
		return false;
	}

	/**
	 * timeout is in seconds and start is a System.currentTimeMillis() value, so time spent before
	 * the call shortens the wait; e.g. timeout 5 with start 4000 ms ago leaves about one second.
	 * Each round costs the readPacket poll (up to about 300 ms) plus a 100 ms sleep. Returns true
	 * when data arrived or the transaction was cancelled, false on timeout or with no port.
	 */
	public final boolean waitForResponse(int timeout, long start,
			DecodeBuffer outputBuffer) {
		if (serialPort == null)
			return false;

		// A one-byte placeholder, so outputBuffer.data is non-null on every exit after the port
		// check, including cancellation and timeout.
		outputBuffer.data = new byte[1];

		int available = 0;
		byte[] buffer = new byte[4096];
		long now = System.currentTimeMillis();
		while ((now - start) <= (1000 * timeout)) {
			// Cancellation returns true with data still the one-byte placeholder and no callback,
			// so a true result alone does not mean a reply arrived.
			if (CardReader.inCallback
					&& (CardReader.commandPending || CardReader.cancelled2)) {
				Log.i("SDK::RS232 Controller", "## Transaction Cancelled ");
				return true;
			}

			available = readPacket(buffer);
			if (available > 0) {
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			now = System.currentTimeMillis();
		}

		// A break leaves now at the value that already passed the loop test, so a packet read in
		// the last round is still returned; only running out of time reaches this false branch.
		if ((now - start) > (1000 * timeout)) {
			return false;
		} else {
			if (available > 0) {
				outputBuffer.data = null;
				outputBuffer.data = new byte[available];
				System.arraycopy(buffer, 0, outputBuffer.data, 0,
						outputBuffer.data.length);

				Logger2.info("**getResponse**",
						CardReaderUtil.bytesToHex(outputBuffer.data));

				// The listener receives the same array that is left in outputBuffer.
				responseCallback.onRawData(outputBuffer.data);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * finished is volatile, so ResponseThread sees it at its next loop test and exits without
	 * calling onClosed unless retries were already used up; busy is cleared so sends are accepted
	 * again.
	 */
	public final void stopPolling() {
		Logger2.info("SDK::RS232 Controller", "SDK stops polling card data from reader.");
		if (responseThread != null) {
			responseThread.finished = true;
		}

		busy = false;
	}

	/**
	 * An already open port returns true at once, without checking enabled.
	 */
	public final boolean openPort() {
		if (this.serialPort == null) {
			if ("/dev/ttyHSL3".length() == 0) {
				return false;
			  }
			try {
				this.serialPort = new SerialPort(
						new File("/dev/ttyHSL3"));
				// When enabled is false the port is opened and closed again at once, so the call
				// fails and serialPort stays null.
				if (enabled == true) {
					inputStream = this.serialPort.a;
					outputStream = this.serialPort.b;
					return true;
				}

				this.serialPort.close();
				this.serialPort = null;
				return false;
			} catch (SecurityException e) {
				this.serialPort = null;
				return false;
			} catch (IOException e) {
				this.serialPort = null;
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes without reading and returns null on every path, with 10 ms pauses on both sides of
	 * the write. For commands of 64 bytes or fewer, writeFrame overwrites command[0] with 0x01, so
	 * the caller's array is changed.
	 */
	public final byte[] sendCommand(byte[] command) {
		if (serialPort == null || busy)
		{
			Logger2.info("SDK::RS232 Controller", "Failed to send a command: ");

			busy = false;
			return null;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The write count is ignored; a failed write looks the same to the caller as a sent one.
		writeFrame(command, command.length);

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Milliseconds slept before writing in sendAndReceive and sendNoReply; postDelay is the pause
	 * after the write before sendAndReceive starts reading, 0 unless set.
	 */
	static public int preDelay = 0;
	static public int postDelay;

	/**
	 * Writes the command and polls readFrame, sleeping 50 ms between empty reads, until a reply
	 * arrives or CardReaderUtil.defaultTimeout seconds pass. Returns a copy of the reply on
	 * success, a one-byte {0} array on timeout, and null when refused or aborted by
	 * CardReader.onError(). The timer starts after the write but before postDelay, so postDelay
	 * counts against the timeout.
	 */
	public final byte[] sendAndReceive(byte[] command) {
		if (serialPort == null || busy)
		{
			Logger2.info("SDK::RS232 Controller", "Failed to send a command: ");
			busy = false;
			return null;
		}

		try {
			Thread.sleep(preDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		byte[] response = new byte[4096];
		int bytesRead = 0;

		if (command != null)
			writeFrame(command, command.length);

		Logger2.info("**send command**", CardReaderUtil.bytesToHex(command));

		long start = System.currentTimeMillis();
		long now = start;

		try {
			Thread.sleep(postDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		while ((now - start) <= CardReaderUtil.defaultTimeout * 1000.0) {
			if (CardReader.onError())
			{
				busy = false;
				return null;
			}
				

			bytesRead = readFrame(response);

			if (bytesRead <= 0) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				now = System.currentTimeMillis();
				continue;
			}

			// readFrame drops the leading flag byte, so reply byte 10 sits where command byte 11
			// sat on the wire; a reply longer than 12 bytes whose byte there differs is discarded
			// and polling continues.
			if (bytesRead > 12 && response[10] != command[11]) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				now = System.currentTimeMillis();
				continue;
			}

			break;
		}

		// A timeout gives a one-byte array instead of null, letting callers tell it apart from a
		// refusal or an error.
		if ((now - start) > CardReaderUtil.defaultTimeout * 1000.0)
			return new byte[] { 0 };
		if (bytesRead > 0) {
			byte[] result = new byte[bytesRead];
			System.arraycopy(response, 0, result, 0, result.length);

			busy = false;

			Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(result));
			responseCallback.onRawData(result);
			return result;
		}

		Logger2.info("**getResponse**", "NULL");
		busy = false;
		return null;
	}

	/**
	 * Same refusal rules and preDelay as sendAndReceive, but it clears busy and returns null right
	 * after writing.
	 */
	public final byte[] sendNoReply(byte[] command) {
		if (serialPort == null || busy) {
			Logger2.info("SDK::RS232 Controller", "Failed to send a command: ");
			busy = false;
			return null;
		}

		try {
			Thread.sleep(preDelay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (command != null)
			writeFrame(command, command.length);

		busy = false;
		return null;
	}

	/**
	 * Gathers raw chunks into frameBuffer until the big-endian length at raw bytes 13–14 plus 16
	 * bytes have arrived, then copies the frame into buffer without the flag byte that starts each
	 * 64-byte packet. Returns the frame length, or 0 on silence, closing, an all-zero packet or a
	 * size that does not fit.
	 */
	private int readFrame(byte[] buffer) {
		if (serialPort == null || inputStream == null)
			return 0;

		Arrays.fill(frameBuffer, (byte) 0);
		int totalBytesRead = 0;
		int payloadSize = 0;
		int bytesRead = 0;
		byte[] chunk = new byte[4096];
		int availBytes = 0;
		int maxPolls = 6;
		int pollCount = 0;
		while (bytesRead != -1) {
			if (closing) {
				return 0;
			}

			reading = true;

			bytesRead = 0;
			availBytes = 0;
			pollCount = 0;
			boolean availFailed = false;
			// About 300 ms of silence (six 50 ms polls) ends the call with 0 even mid-frame,
			// discarding what was gathered; because pollCount is tested after the loop, data first
			// seen on the sixth poll also counts as silence.
			while (availBytes == 0 && (pollCount < maxPolls)) {
				try {
					availBytes = inputStream.available();

					Logger2.info("SDK::RS232 Controller", "availbytes: " + availBytes);
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				} catch (IOException e) {
					availFailed = true;
					break;
				}
				pollCount += 1;
			}

			if (!availFailed) {
				if (pollCount >= maxPolls) {
					reading = false;
					return 0;
				}

				try {
					Arrays.fill(chunk, (byte) 0);

					bytesRead = inputStream.read(chunk);
					Logger2.info("SDK::RS232 Controller", "res: " + bytesRead);
					Logger2.info("SDK::RS232 Controller", "res: " + bytesRead);
				} catch (IOException e) {
					bytesRead = 0;
				}
			}

			reading = false;

			if (bytesRead > 0) {
				// A chunk that would overflow frameBuffer ends the loop with what was already
				// gathered.
				if (totalBytesRead + bytesRead <= frameBuffer.length) {
					System.arraycopy(chunk, 0, frameBuffer, totalBytesRead,
							bytesRead);
					// The length comes from the first chunk only; if that chunk is shorter than 15
					// bytes the zeroed positions give 0 and 16 bytes complete the frame. E.g. a
					// length of 100 keeps the loop reading until at least 116 raw bytes are in.
					if (totalBytesRead == 0)
						payloadSize = ((frameBuffer[13] & 0xFF) << 8)
								| (frameBuffer[14] & 0xFF);
					totalBytesRead += bytesRead;

					if (payloadSize + 16 > totalBytesRead) {
						continue;
					}
				}

				break;
			}
		} // end while

		// Only whole 64-byte packets count; e.g. 150 raw bytes count as 2 packets.
		int packetsRead = totalBytesRead / 64;
		boolean sent = CardReaderUtil.isFrameSent();

		// Packet i gives raw bytes i*64+1 to i*64+63 to buffer offset i*63, and the last packet
		// gives whatever remains of length+16. E.g. a length of 100 makes 116: packet 0 copies 63
		// bytes, packet 1 copies 116-63 = 53 bytes from raw 65 to buffer 63, and 116 is returned.
		if (sent) {
			int length = ((frameBuffer[13] & 0xFF) << 8)
					| (frameBuffer[14] & 0xFF);

			int finalPacketLength = 0;
			if (packetsRead > 0) {
				length += 14;
				length += 2;
				finalPacketLength = length;
			}

			if (packetsRead > 0) {
				for (int i = 0; i < packetsRead; i++) {
					// A single packet made only of zero bytes, the fill value, is treated as no
					// reply.
					if (packetsRead == 1) {
						boolean allZero = true;
						for (int x = 0; x < 64; x++) {
							if (frameBuffer[x] != 0) {
								allZero = false;
							}
						}

						if (allZero) {
							return 0;
						}
					}

					if (i == packetsRead - 1) { // last packet
						if (finalPacketLength <= 4096) {
							int diff = finalPacketLength - (i * 63);

							if (diff > 0
									&& i * 64 + 1 + diff <= frameBuffer.length
									&& i * 63 + diff <= buffer.length) {
								System.arraycopy(frameBuffer, i * 64 + 1,
										buffer, i * 63, diff);
							} else {
								return 0;
							}
						} else {
							return 0;
						}
					} else {
						System.arraycopy(frameBuffer, (i * 64) + 1, buffer,
								i * 63, 63);
					}
				}

				return finalPacketLength;
			}
		}

		// When isFrameSent is false, a single packet yields a fixed 16 bytes taken after its flag
		// byte.
		if (packetsRead == 1) {
			System.arraycopy(frameBuffer, 1, buffer, 0, 16);
			return 16;
		} else if (packetsRead > 1) {
			// PARSE FRAME
			int length = ((frameBuffer[13] & 0xFF) << 8)
					| (frameBuffer[14] & 0xFF);
			// Only the 14 header bytes come from packet 0; when raw byte 74 is 0x44 the data
			// starts at raw 75, 53 bytes fill the rest of packet 1, and later packets add 63 each
			// from offset 67. E.g. a length of 100 becomes 102 after the +2: 53 are copied, 49
			// remain, packet 2 copies those 49 to offset 67, and 116 is returned.
			int finalPacketLength = length + 16;

			if (finalPacketLength > buffer.length) {
				return 0;
			}

			System.arraycopy(frameBuffer, 1, buffer, 0, 14);

			length += 2;
			if (frameBuffer[74] == 0x44) // check the command type byte
			{
				if (length <= 53) {
					System.arraycopy(frameBuffer, 75, buffer, 14, length);
				} else {
					System.arraycopy(frameBuffer, 75, buffer, 14, 53);
					length -= 53;

					int offset = 67;
					for (int i = 2; i < packetsRead; i++) { // skip flag byte
															// (@1)
						if (((63) - length) >= 0) { // partial buffer
							System.arraycopy(frameBuffer, i * 64 + 1, buffer,
									offset, length);
							return finalPacketLength;
						}

						System.arraycopy(frameBuffer, i * 64 + 1, buffer,
								offset, 63);
						length -= 63;
						offset += 63;
					}
				}
			}

			return finalPacketLength;
		}

		return 0;
	}

	/**
	 * Reads 64-byte chunks, keeping bytes 1 to 63 of each, until the stream goes quiet, then trims
	 * trailing zero bytes and returns the count. Before any data arrives, six empty polls (about
	 * 300 ms) return 0; once data has arrived, a single empty available() ends the read without
	 * waiting.
	 */
	private int readBulk(byte[] buffer) {
		if (serialPort == null || inputStream == null)
			return 0;

		Arrays.fill(frameBuffer, (byte) 0);
		int totalBytesRead = 0;
		int bytesRead = 0;
		byte[] chunk = new byte[64];
		int availBytes = 0;
		int maxPolls = 6;
		int pollCount = 0;
		boolean timeout = false;
		while (bytesRead != -1) {
			if (closing) {
				return 0;
			}

			reading = true;

			bytesRead = 0;
			availBytes = 0;
			pollCount = 0;
			boolean availFailed = false;
			while (availBytes == 0 && (pollCount < maxPolls) && !timeout) {
				try {
					availBytes = inputStream.available();

					if (availBytes > 0)
						Logger2.info("SDK::RS232 Controller", "availbytes > 0");

					if (availBytes == 0 && totalBytesRead > 0)
						timeout = true;
					else {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
				} catch (IOException e) {
					availFailed = true;
					break;
				}
				pollCount += 1;
			}

			if (!availFailed) {
				if (timeout) {
					reading = false;
					break;
				}

				if (pollCount >= maxPolls) {
					reading = false;
					return 0;
				}

				try {
					bytesRead = inputStream.read(chunk);
				} catch (IOException e) {
					bytesRead = 0;
				}
			}

			reading = false;

			// A full packet adds exactly 63 bytes; a chunk that would overflow buffer ends the
			// read with what is already held.
			if (bytesRead == 64) {
				if (totalBytesRead + 63 > buffer.length)
					break;
				System.arraycopy(chunk, 1, buffer, totalBytesRead, 63);
				totalBytesRead += 63;
			} else if (bytesRead != -1) {
				if (bytesRead != 0 && bytesRead > 0) {
					if (totalBytesRead + bytesRead > buffer.length)
						break;
					System.arraycopy(chunk, 1, buffer, totalBytesRead, bytesRead);
					totalBytesRead += bytesRead - 1; // first byte is info
				}
			} else {
				break;
			}
		} // end while

		// strip trailing zero bytes
		while (totalBytesRead - 1 >= 0 && buffer[totalBytesRead - 1] == 0) {
			// This also removes real zero bytes at the end of the data, since padding and data
			// cannot be told apart here.
			totalBytesRead--;
		}

		return totalBytesRead;
	}

	/**
	 * Reads one reply as a series of chunks of up to 64 bytes: the first gives the big-endian
	 * length at bytes 13–14, the reply size is that plus 16, and each chunk adds its bytes 1 to 63
	 * until the size is met. E.g. a length of 200 gives 216: 63 bytes from the first chunk, two
	 * more full chunks reach 189, and the last chunk supplies 27. Returns the size, or 0 on
	 * silence, closing or a size over 4096.
	 */
	private int readPacket(byte[] buffer) {
		if (serialPort == null || inputStream == null)
			return 0;

		int bytesRead = 0;
		byte[] chunk = new byte[64];
		int availBytes = 0;
		int maxPolls = 6;
		int pollCount = 0;
		int finalPacketLength = 0;

		if (closing) {
			return 0;
		}

		reading = true;

		bytesRead = 0;
		availBytes = 0;
		pollCount = 0;
		boolean availFailed = false;
		while (availBytes == 0 && (pollCount < maxPolls)) {
			try {
				availBytes = inputStream.available();

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			} catch (IOException e) {
				availFailed = true;
				break;
			}
			pollCount += 1;
		}

		if (!availFailed) {
			if (pollCount >= maxPolls) {
				reading = false;
				return 0;
			}

			try {
				bytesRead = inputStream.read(chunk);
			} catch (IOException e) {
				bytesRead = 0;
			}
		}

		reading = false;

		if (bytesRead > 0) {
			int length = ((chunk[13] & 0xFF) << 8) | (chunk[14] & 0xFF);
			finalPacketLength = length + 16;

			if (finalPacketLength > 63) {
				// read first packet
				System.arraycopy(chunk, 1, buffer, 0, 63);

				// read remaining packets
				int totalBytesRead = 63;
				while ((finalPacketLength - totalBytesRead) > 63) // while remaining
															// bytes bigger than
															// a single packet
				{
					if (closing) {
						return 0;
					}

					reading = true;

					bytesRead = 0;
					availBytes = 0;
					pollCount = 0;
					availFailed = false;
					while (availBytes == 0 && (pollCount < maxPolls)) {
						try {
							availBytes = inputStream.available();

							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
							}
						} catch (IOException e) {
							availFailed = true;
							break;
						}
						pollCount += 1;
					}

					if (!availFailed) {
						if (pollCount >= maxPolls) {
							reading = false;
							return 0;
						}

						try {
							bytesRead = inputStream.read(chunk);
						} catch (IOException e) {
							bytesRead = 0;
						}
					}

					reading = false;

					// The limit is the fixed 4096, not buffer.length; waitForResponse, the caller
					// here, passes a 4096-byte buffer.
					if (totalBytesRead + 63 > 4096) {
						return 0;
					}

					System.arraycopy(chunk, 1, buffer, totalBytesRead, 63);
					totalBytesRead += 63;
				}

				// read last packet

				if (closing) {
					return 0;
				}

				reading = true;

				bytesRead = 0;
				availBytes = 0;
				pollCount = 0;
				availFailed = false;
				while (availBytes == 0 && (pollCount < maxPolls)) {
					try {
						availBytes = inputStream.available();

						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					} catch (IOException e) {
						availFailed = true;
						break;
					}
					pollCount += 1;
				}

				if (!availFailed) {
					if (pollCount >= maxPolls) {
						reading = false;
						return 0;
					}

					try {
						bytesRead = inputStream.read(chunk);
					} catch (IOException e) {
						bytesRead = 0;
					}
				}

				reading = false;

				int difference = finalPacketLength - totalBytesRead;

				if (finalPacketLength > 4096) {
					return 0;
				}

				System.arraycopy(chunk, 1, buffer, totalBytesRead, difference);
			
			} else {
				// Replies of up to 63 bytes fit in the first chunk; e.g. a length of 0 gives a
				// 16-byte reply copied from bytes 1 to 16.
				System.arraycopy(chunk, 1, buffer, 0, finalPacketLength);
				
			}
		}

		return finalPacketLength;
	}

	/**
	 * Makes one read() into a fresh frameBuffer and decodes it by its first byte, a length. A
	 * header frame (byte 1 equal to 2) needs byte 0 to equal the little-endian length at bytes 2–3
	 * plus 6 and to be below 64; e.g. a field of 10 needs byte 0 of 16, then 17 bytes from raw 1
	 * are copied and 16 is returned. Otherwise a first byte under 64 copies that many plus one,
	 * 0xBF starts a multi-packet decode, and other values yield 0.
	 */
	public final int readResponse(byte[] buffer) {
		if (serialPort == null || inputStream == null)
			return 0;

		frameBuffer = new byte[4096];

		int bytesRead = 0;
		int availBytes = 0;
		int maxPolls = 6;
		int pollCount = 0;
		if (closing)
		{
			return 0;
		}
		reading = true;
		bytesRead = 0;
		availBytes = 0;
		pollCount = 0;
		boolean availFailed = false;
		while (availBytes == 0 && (pollCount < maxPolls)) {
			try {
				availBytes = inputStream.available();

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			} catch (IOException e) {
				availFailed = true;
				break;
			}
			pollCount += 1;
		}

		if (!availFailed) {
			if (pollCount >= maxPolls) {
				reading = false;
				return 0;
			}

			try {
				bytesRead = inputStream.read(frameBuffer);
			} catch (IOException e) {
				bytesRead = 0;
			}
		}

		reading = false;

		if (bytesRead > 0) {
			if (frameBuffer[1] == 2) // start of header
			{
				int frameLength = frameBuffer[0] & 0xFF;
				// length byte must equal the header's length field plus six
				if ((frameBuffer[2] & 0xFF) + ((frameBuffer[3] & 0xFF) * 256) + 5 + 1 == frameLength
						&& frameLength < 64)
				{
					for (int i = 0; i < frameLength + 1; i++) {
						buffer[i] = frameBuffer[i + 1];
					}

					return frameLength;
				}
			}

			// BULK TRANSFER
			int length = frameBuffer[0] & 0xFF;
			if (length < 64)
			{
				for (int i = 0; i < length + 1; i++) {
					buffer[i] = frameBuffer[i + 1];
				}

				return length;
			} else {
				int totalLength = 0;
				// Each 64th raw byte is a packet flag: 191 marks a full 63-byte packet, 1 to 63 a
				// final packet of that many bytes, and 0 the end. offset counts data bytes and
				// packetCount the flags skipped, so the raw index is offset+packetCount. E.g.
				// flags 0xBF then 20: 63 bytes are copied, then raw 65 to 84 fill buffer 63 to 82,
				// and 83 is returned.
				if (length == 0xBF) {
					int offset = 0;
					int packetCount = 0;
					while ((offset + packetCount) < 4096) {
						if ((offset + packetCount) % 64 == 0) {
							int packetLength = (frameBuffer[(offset + packetCount)] & 0xFF);
							if (packetLength == 191) {
								totalLength += 63;
							} else {
								if (packetLength < 64 && packetLength > 0) {
									totalLength += packetLength;

									for (int i = 0; i < packetLength; i++) {
										buffer[offset + i] = frameBuffer[offset
												+ i + packetCount + 1];
									}

									return totalLength;
								} else if (packetLength == 0) {
									return totalLength;
								}
							}

							packetCount++;
						}

						buffer[offset] = frameBuffer[offset + packetCount];
						offset++;
					}

					return totalLength;
				}
			}
		}

		return 0;
	}

	/**
	 * Sleeps at least once, then keeps sleeping in 50 ms steps while a read or write holds
	 * reading, and only then closes the port and drops both streams. Always returns true, and
	 * closing stays set.
	 */
	public final boolean close() {
		closing = true;
		do {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (reading);

		if (serialPort != null) {
			serialPort.close();
			serialPort = null;
			inputStream = null;
			outputStream = null;
		}

		System.gc();

		return true;
	}

	/**
	 * Raises reading around the flush so close() waits for it; the result is 0 on every path.
	 */
	public final int flushOutput() {
		if (serialPort == null || outputStream == null)
			return 0;

		if (closing)
			return 0;

		reading = true;

		int res = 0;

		try {
			outputStream.flush();
		} catch (IOException e) {
			res = 0;
		}

		reading = false;

		Logger2.info("**RS232 bulkTransfer**", "write res=" + res);

		return res;
	}

	/**
	 * Commands of 64 bytes or fewer go out as one write with byte 0 replaced by 0x01 in the
	 * caller's array. Longer ones drop byte 0 and split the rest into 63-byte pieces, each behind
	 * a flag byte: 0x02 first, 0x03 middle, 0x04 last. E.g. 130 bytes leave 129 data bytes in 3
	 * pieces, 132 bytes in all, sent as writes of 64, 64 and 4 bytes. Returns the count of the
	 * last write, or 0.
	 */
	private int writeFrame(byte[] buffer, int bytesToSend) {
		if (bytesToSend <= 0)
			return 0;

		if (serialPort == null || outputStream == null) {
			return 0;
		}

		int written = 0;

		if (bytesToSend > 64) {
			// parse into buffers
			int totalSize = (bytesToSend - 1) + (((bytesToSend - 1) / 63) + 1);
			byte[] packets = new byte[totalSize];
			int totalFrames = ((totalSize / 64) + 1);
			for (int i = 0; i < totalFrames; i++) {
				if (i == totalFrames - 1) {
					packets[i * 64] = 0x04;
					System.arraycopy(buffer, (i * 63) + 1, packets,
							(i * 64) + 1, (bytesToSend - 1) - (i * 63));
				} else if (i == 0) {
					packets[0] = 0x02;
					System.arraycopy(buffer, 1, packets, 1, 63);
				} else {
					packets[i * 64] = 0x03;
					System.arraycopy(buffer, (i * 63) + 1, packets,
							(i * 64) + 1, 63);
				}
			}

			// A close() during this loop stops before the next packet, so the packets already
			// written stay sent.
			int packetIndex = 0;
			while ((packetIndex * 64) < totalSize) {
				byte[] packet = new byte[64];
				if ((packetIndex + 1) * 64 > totalSize) {
					System.arraycopy(packets, packetIndex * 64, packet, 0, totalSize
							- (packetIndex * 64));
				} else {
					System.arraycopy(packets, packetIndex * 64, packet, 0, 64);
				}

				// send packet

				if (closing)
					return 0;

				reading = true;

				try {
					if ((packetIndex + 1) * 64 > totalSize)
						written = totalSize - (packetIndex * 64);
					else {
						written = 64;
					}
					outputStream.write(packet, 0, written);
				} catch (IOException e) {
					written = 0;
				}

				reading = false;

				Logger2.info("**RS232 bulkTransfer 1**", "write res=" + written);

				packetIndex++;
			}

		} else {
			if (closing)
				return 0;

			reading = true;

			try {
				buffer[0] = 0x01;
				outputStream.write(buffer, 0, bytesToSend);
				written = bytesToSend;
			} catch (IOException e) {
				written = 0;
			}

			reading = false;

			Logger2.info("**USB bulkTransfer 2**", "write res=" + written);
		}

		Logger2.info("**RS232 SEND**", "write res=" + written);

		return written;
	}

	DeviceScanner scanner;

	/**
	 * Tries openPort every two seconds after a 300 ms start delay until a port is open, then posts
	 * attachedNotifier to the main thread. An attempt is skipped while the static scanning flag
	 * shows another scan in progress.
	 */
	final class DeviceScanner extends Thread {
		boolean done = false;

		@Override
		public final void run() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The loop also ends when another path has opened the port, in which case no attached
			// notice is posted.
			while (!done && serialPort == null) {
				boolean localDone = false;
				if (!scanning) {
					scanning = true;
					boolean success = openPort();
					if (success) {
						Logger2.info("SDK::RS232 Controller", "RS232 device is found.");
						Logger2.info("SDK::RS232 Controller", "Sending attached for device_filter");
						localDone = true;
						handler.post(attachedNotifier);
						scanning = false;
					} else {
						scanning = false;
					}
				}

				done = localDone;

				// sleep
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * stopPolling marks this thread finished to end polling early.
	 */
	public ResponseThread responseThread;

	/*
	 * Polls for the first incoming response.
	 */
	public final class ResponseThread extends Thread {
		public volatile boolean finished = false;

		@Override
		public void run() {
			// Each round sleeps 100 ms and calls readResponse; a failed round counts a retry and
			// sleeps another 100 ms. The first non-empty reply is parsed, passed to onCardData and
			// ends the loop.
			while (retryCount < maxRetries && !finished) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
				int bytesRead = readResponse(receiveBuffer);
				if (bytesRead <= 0) {
					retryCount += 1;
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				} else {
					finished = true;

					DeviceState state = new DeviceState();
					byte[] frame = new byte[bytesRead];
					System.arraycopy(receiveBuffer, 0, frame, 0, frame.length);
					// The reply picks its parser by layout: 0x02 at byte 0 with one of the listed
					// codes at byte 3 goes to parseIsoTracks, the same pattern one byte later goes
					// to parseAltFrame, and anything else goes to parseSimpleTracks.
					if (frame[0] == 0x02
							&& (frame[3] == (byte) 0x80 || frame[3] == (byte) 0x81
									|| frame[3] == (byte) 0x83
									|| frame[3] == (byte) 0x84
									|| frame[3] == (byte) 0x85
									|| frame[3] == (byte) 0x86 || frame[3] == (byte) 0xc0)) {
						CardReaderUtil.MsrFrameParser.parseIsoTracks(frame, state, 0);
					} else if (frame[1] == 0x02
							&& (frame[4] == (byte) 0x80
									|| frame[4] == (byte) 0x81
									|| frame[4] == (byte) 0x83
									|| frame[4] == (byte) 0x84
									|| frame[4] == (byte) 0x85
							|| frame[4] == (byte) 0x86 || frame[4] == (byte) 0xc0)) {

						CardReaderUtil.MsrFrameParser.parseAltFrame(frame, state);
					} else {
						CardReaderUtil.MsrFrameParser.parseSimpleTracks(frame, state);
					}

					Logger2.info("SDK::RS232 Controller",
							"got: " + CardReaderUtil.formatBytes(receiveBuffer));
										

					responseCallback.onCardData(state);

					break;
				}
			}

			// onClosed fires only when retries ran out, not when stopPolling ended the loop; busy
			// and CardReader.transacting are cleared whichever way the loop ended.
			if (retryCount >= maxRetries) {
				finished = true;
				responseCallback.onClosed();
			}

			busy = false;
			CardReader.transacting = false;
		}
	}

	/**
	 * Loops until running is false, choosing each round by CardReader's static flags. During a
	 * firmware update with the reader blocked, no transaction and isFeatureEnabled() false, it
	 * reads bulk data and reports it; when blocked without a firmware update and with no
	 * transaction, it reports swipe data or a status about once a second. Every branch reports
	 * through onCardData.
	 */
	public final class ListenThread extends Thread {
		public boolean running = true;

		public ListenThread() {
		}

		@Override
		public final void run() {
			byte[] readBuffer = new byte[4096];

			while (running) {
				if (CardReader.firmwareUpdate && CardReader.blocked && !CardReader.transacting
						&& !CardReaderUtil.isFeatureEnabled()) {
					// beepOnSwipe stays true while the read runs; the continue paths below skip
					// the reset at the end of this branch, leaving it true into the next round.
					CardReader.beepOnSwipe = true;
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int bytesRead = readBulk(readBuffer);

					if (bytesRead > 0) {
						// Bytes 10 and 11 mark two status replies, which are reported as a state
						// carrying only a status code, with no track parsing.
						if (bytesRead > 12 && readBuffer[10] == 0x2
								&& readBuffer[11] == (byte) 0xA0) {
							DeviceState state = new DeviceState();
							state.statusCode = 61088;
							responseCallback.onCardData(state);

							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							continue;
						} else if (bytesRead > 12 && readBuffer[10] == (byte) 0xEE
								&& readBuffer[11] == (byte) 0xF0) {
							DeviceState state = new DeviceState();
							state.statusCode = 61168;
							responseCallback.onCardData(state);

							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							continue;
						}

						byte[] resultData = new byte[bytesRead];
						System.arraycopy(readBuffer, 0, resultData, 0,
								resultData.length);

						DeviceState state = new DeviceState();
						CardReaderUtil.parseTrackFrame(resultData, state);

						Logger2.info("listenForDataOnThread",
								"got: " + CardReaderUtil.formatBytes(resultData));

						responseCallback.onCardData(state);
					}

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					CardReader.beepOnSwipe = false;
				} else {
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (!CardReader.firmwareUpdate && CardReader.blocked) {
						try {
							Thread.sleep(950);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (!CardReader.transacting) {
							if (CardReader.dataAvailable) {
								DeviceState state = new DeviceState();
								// A fresh array each round matters because writeFrame replaces
								// byte 0 of any command of 64 bytes or fewer.
								final byte[] cmd = CardReaderUtil.hexToByteArray("5669564F7465636832000340000096E2");
								byte[] swipeData = sendAndReceive(cmd);
								int payloadLength = 0;
								// readFrame drops the flag byte, so reply bytes 12–13 hold the
								// big-endian length that sat at raw bytes 13–14. A null or {0}
								// timeout reply leaves the length 0, which is reported as status
								// 61092, the same as the no-data case.
								if (swipeData != null && swipeData.length > 13) {
									payloadLength = ((swipeData[12] & 0xFF) * 256)
											+ (swipeData[13] & 0xFF);
								}

								if (payloadLength > 7) {
									CardReaderUtil.parseSwipeData(swipeData, state);

									Logger2.info("listenForDataOnThread",
											"got: " + CardReaderUtil.formatBytes(swipeData));
									responseCallback.onCardData(state);
								} else {
									state.statusCode = 61092;

									responseCallback.onCardData(state);
								}
							} else {
								DeviceState state = new DeviceState();
								state.statusCode = 61092;
								responseCallback.onCardData(state);
							}
						}
					}
				}
			} // end thread while

			// The owner's reference is cleared only here, after running turns false.
			listenThread = null;
		} // end run method
	}
}
