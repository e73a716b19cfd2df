/*
 * Sends hex command strings to a card reader over the transport that the static deviceType
 * selects. Devices that isNotUsbOrBtDevice accepts go through the TaskManager. Classic Bluetooth
 * goes through audioTask, BLE through audioReader, RS232 through comChannel, and every other
 * device through the static USB cardReader. sendCommandWithTimeout waits and copies the reply into
 * a Response, while sendCommand only writes. readData and readRawData are built on the waiting
 * path: they check the active and enabled flags and device readiness, set transacting, wait in
 * resetState while blocked is set, then send a device-specific read command and slice the payload
 * out of the reply. Most state is static, so deviceType, the flags and
 * CardReaderUtil.defaultTimeout are shared by every instance.
 */
package com.zalratec.core;

import java.util.Arrays;

import com.zalratec.core.DeviceInfo.DeviceType;
import com.lantafen.bluetooth.BleReaderController;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.CommManager;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.protocol.flow.TaskManager.Result;
import com.lantafen.serial.Rs232Reader;
import com.d.a.usb.UsbReader;

/**
 * Controls card reader devices over their supported connections.
 */
public final class CardReader {
	
	/**
	 * Set to true before every send on the VP3300_AJ and UNIPAY_I_V path of both send methods;
	 * nothing in this class clears it.
	 */
	private static boolean ajPending = false;
	
	/**
	 * Enable/disable the CardReader
	 */
	public static boolean enabled = true;
	/**
	 * Total retry count if AJ no response
	 */
	public static int retryCount = 1;

	static boolean ready = true;

	/**
	 * Static USB reader used by the final branch of both send methods, shared by all instances; it
	 * must be assigned before a USB device command is sent.
	 */
	static UsbReader cardReader;
	
	/**
	 * resetState polls this every 100 ms while it is true, so code elsewhere must clear it or
	 * readData and readRawData never proceed.
	 */
	public static boolean blocked = false;

	static boolean audioVolumeSet = false;

	/**
	 * Set to true at the start of readData and readRawData and cleared on every return path after
	 * resetState.
	 */
	public static boolean transacting = false;

	public static boolean beepOnSwipe = false;

	/**
	 * For devices other than MINISMART_II, resetState waits on blocked only while this is true.
	 */
	public static boolean dataAvailable = false;

	/**
	 * For MINISMART_II, resetState waits on blocked only while this is true.
	 */
	public static boolean augustaMode = false;

	/**
	 * Selects the transport, framing, default timeout and reply slicing in every method below.
	 */
	public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;

	public static boolean connected2 = false;

	/**
	 * RS232 channel; its connected flag decides whether either send method writes anything.
	 */
	Rs232Reader comChannel = null;

	/**
	 * Classic Bluetooth handler; when its ready flag is false, neither send method writes to it.
	 */
	BtHandler audioTask = null;

	/**
	 * BLE handler; the waiting path sends through it, while the no-wait path writes through its
	 * controller.
	 */
	BtleHandler audioReader = null;

	boolean paused = false;

	/**
	 * When false, readData and readRawData return before any I/O.
	 */
	private boolean active = true;

	/**
	 * Its deviceState, when present, supplies the command delay passed to buildCommand.
	 */
	final CommManager codec;

	final TaskManager taskManager;

	/**
	 * Receives a copy of each outgoing frame through dataInOutMonitor before it is written; every
	 * branch calls it, so it must not be null.
	 */
	TerminalEvents callback;

	/**
	 * Sends a command message to the device with a specific timeout value to
	 * wait for the response.
	 *
	 * @param request
	 *            The hex string for the command.
	 * @param timeout
	 *            The time (in seconds) to wait before aborting the transaction immediately.
	 * @param response
	 *            The response from the reader
	 * @return One of the Result status values
	 */
	public TaskManager.Result sendCommandWithTimeout(String request, int timeout, Response response) {

		// UNIMAG_PRO is rejected before any shared state or timeout is touched.
		if (deviceType == DeviceType.DEVICE_UNIMAG_PRO) {
			return TaskManager.Result.NOT_SUPPORTED;
		}
		// Any branch that does not overwrite this returns NO_RESPONSE, for example a disconnected
		// RS232 or USB channel.
		TaskManager.Result ret = Result.NO_RESPONSE;
		if (isNotUsbOrBtDevice()) {
			// Records the time of this exchange; a timeout of 0 is stored as a 5 second default.
			CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
			if (timeout == 0) {
				CardReaderUtil.defaultTimeout = 5;
			} else {
				CardReaderUtil.defaultTimeout = timeout;
			}
			short ms;
			// Uses the device's own command delay when known, else 200 ms; only the generic
			// buildCommand branch uses it.
			if (codec.deviceState != null) {
				ms = codec.deviceState.getCommandDelay();
			} else {
				ms = 200;
			}
			if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK) { // unimag
				// Converts the hex string directly to bytes, with no framing added.
				byte[] bar = CardReaderUtil.hexToBytes(request);
				callback.dataInOutMonitor(bar, false);
				ret = taskManager.sendCommand(bar, response);
			} else if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_UNIPAY_I_V) {

				ajPending = true;
				if (request == null) {
					callback.dataInOutMonitor(null, false);
					ret = taskManager.sendCommand(null, response);
				} else {
					// The request is padded by padSync before the strict hex parse; a null request
					// is passed to the TaskManager as null.
					request = CardReaderUtil.padSync(request); // 동기화
					byte[] output = CardReaderUtil.parseHexStrict(request);
					callback.dataInOutMonitor(output, false);
					ret = taskManager.sendCommand(output, response);
				}
				
			} else {
				// The command bytes are built from the request plus the delay in ms.
				byte[] bar = CardReaderUtil.buildCommand(request, ms);
				callback.dataInOutMonitor(bar, false);
				ret = taskManager.sendCommand(bar, response);
			}
			// SDK_BUSY is kept; any other status, even SUCCESS, becomes NO_RESPONSE when no reply
			// data arrived, so SUCCESS here implies response.data is set.
			if (ret == Result.SDK_BUSY) {
				ret = Result.SDK_BUSY;
			} else if (response.data == null) {
				ret = Result.NO_RESPONSE;
			}
		} else if (isBluetoothMsrDevice()) {
			byte[] input = null;
			byte[] output = null;
			/* Sends via Bluetooth */
			input = CardReaderUtil.buildFramedHex(request);
			callback.dataInOutMonitor(input, false);
			if (this.audioTask.ready) {
				// setDisconnected is called on the controller before every readResponse on this
				// path.
				this.audioTask.controller.setDisconnected();
				input = CardReaderUtil.buildFramedHex(request);
				Logger2.info("**sendCommand**",
						CardReaderUtil.bytesToHex(input) + " timeout: " + timeout);
				output = this.audioTask.controller.readResponse(input, timeout);
			}
			if (output != null) {
				// The reply is copied into a new array so that response.data does not share the
				// controller's array.
				response.data = new byte[output.length];
				System.arraycopy(output, 0, response.data, 0, output.length);
				ret = Result.SUCCESS;
			} else {
				ret = Result.NO_RESPONSE;
			}
		} else if (isBtleDevice()) {
			byte[] input = null;
			byte[] output = null;

			input = CardReaderUtil.buildFramedHex(request);
			// Frames over 2048 bytes return BLE_CMD_OVERFLOW before anything is monitored or sent.
			if (input.length > 2048) {
				ret = Result.BLE_CMD_OVERFLOW;
			} else {
				/* Sends via BluetoothLE */
				callback.dataInOutMonitor(input, false);
				// The BLE handler receives the original hex string and timeout; the framed bytes
				// are used only for the size check and the monitor.
				output = this.audioReader.sendCommand(request, timeout);
				if (output != null) {
					response.data = new byte[output.length];
					System.arraycopy(output, 0, response.data, 0, output.length);
					ret = Result.SUCCESS;
				} else {
					ret = Result.NO_RESPONSE;
				}
			}
		} else if (isComDevice()) { /* For RS232 */
			byte[] slice = null;
			// This local shadows the field of the same name and records only whether the RS232
			// channel was connected.
			boolean active = true;
			// For VP3300_COM, a timeout of 0 becomes 3 in both defaultTimeout and the local value;
			// on this path the timeout is only logged and is not passed to sendAndReceive.
			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				if (timeout == 0) {
					CardReaderUtil.defaultTimeout = 3;
					timeout = 3;
				} else {
					CardReaderUtil.defaultTimeout = timeout;
				}
			}
			byte[] input = CardReaderUtil.buildFramedHex(request);

			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				// The monitor receives the frame without its first byte, so a 10-byte frame is
				// reported as the 9 bytes from index 1; other COM devices report null because
				// slice is still null here.
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				callback.dataInOutMonitor(slice, false);
			}
			// A null frame means there is nothing to write: onReaderReady is called and SUCCESS is
			// returned without any exchange.
			if (input == null) {
				this.comChannel.onReaderReady();
				ret = Result.SUCCESS;
			} else {
				if (this.comChannel.connected) {
					// For partner devices, comChannel is stopped for the exchange and started
					// again after the reply, in that order.
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.stop();
					}
					// Clearing first drops bytes left from earlier traffic so that they are not
					// read as this command's reply.
					comChannel.controller.clearBuffer();
					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: " + timeout);
					slice = comChannel.controller.sendAndReceive(input);
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.start();
					}
				} else
					active = false;

				// When the channel was disconnected, ret keeps its NO_RESPONSE default.
				if (active == true) {
					if (slice != null) {
						response.data = new byte[slice.length];
						System.arraycopy(slice, 0, response.data, 0, slice.length);
						ret = Result.SUCCESS;
					} else {
						ret = Result.NO_RESPONSE;
					}
				}
			}
		} else { /* For USB */
			boolean exit = false;
			byte[] slice = null;

			// Timeout rules for USB: these eight types and the VP8800 pair turn 0 into 3 and store
			// the value in defaultTimeout. AUGUSTA and MINISMART_II change only the local 0 to 3,
			// and other types keep the value passed in. For example, NEO2_USB with 7 stores 7, and
			// AUGUSTA with 0 passes 3 to sendAndReceive.
			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				if (timeout == 0) {
					CardReaderUtil.defaultTimeout = 3;
					timeout = 3;
				} else {
					CardReaderUtil.defaultTimeout = timeout;
				}
			} else if (deviceType == DeviceType.DEVICE_VP8800 ||
					deviceType == DeviceType.DEVICE_VP8800_BT) {
				if (timeout == 0) {
					CardReaderUtil.defaultTimeout = 3;
					timeout = 3;
				} else {
					CardReaderUtil.defaultTimeout = timeout;
				}
			} else if (deviceType != DeviceType.DEVICE_MINISMART_II) {
				if (deviceType == DeviceType.DEVICE_AUGUSTA && timeout == 0) {
					timeout = 3;
				}
			} else if (deviceType == DeviceType.DEVICE_MINISMART_II
					&& timeout == 0) {
				timeout = 3;
			}

			byte[] input = CardReaderUtil.buildFramedHex(request);
			// The same eight types report the frame without its first byte; all other USB types
			// report a full copy of the frame.
			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				if (input != null && input.length > 0) {
					byte[] toBeOutput = new byte[input.length];
					System.arraycopy(input, 0, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			}
			// A null frame triggers writeNothing and SUCCESS, with no reply expected.
			if (input == null) {
				cardReader.writeNothing();
				ret = Result.SUCCESS;
			} else {
				if (cardReader.connected) {
					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.stop();
					}
					// SECUREMAG and SECUREMAG_KB keep their buffer before the exchange; this check
					// reads CardReaderUtil.getDeviceType(), not the static field.
					if (CardReaderUtil.getDeviceType() == DeviceType.DEVICE_SECUREMAG
							|| CardReaderUtil.getDeviceType() == DeviceType.DEVICE_SECUREMAG_KB) {
					} else {
						cardReader.controller.clearBuffer();
					}
					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: " + timeout);

					// Unlike RS232, the USB exchange receives the adjusted timeout.
					slice = cardReader.controller.sendAndReceive(input, timeout);
					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.start();
					}
				} else
					exit = true;

				if (exit == false) {
					if (slice != null) {
						response.data = new byte[slice.length];
						System.arraycopy(slice, 0, response.data, 0,
								slice.length);
						ret = Result.SUCCESS;
					} else {
						ret = Result.NO_RESPONSE;
					}
				}
			}
		}
		// SUCCESS is returned only with a freshly copied response.data or for a null frame.
		return ret;
	}

	/**
	 * Sends a command without waiting for the response.
	 */
	private Result sendCommand(String request) {
		// Same rejection as the waiting variant, so UNIMAG_PRO never writes.
		if (deviceType == DeviceType.DEVICE_UNIMAG_PRO) {
			return TaskManager.Result.NOT_SUPPORTED;
		}
		TaskManager.Result ret = Result.NO_RESPONSE;
		if (isNotUsbOrBtDevice()) {
			CardReaderUtil.lastEventTime = CardReaderUtil.getTimeMillis();
			// With no timeout parameter, this path always records a 5 second default.
			CardReaderUtil.defaultTimeout = 5;

			short ms;
			if (codec.deviceState != null) {
				ms = codec.deviceState.getCommandDelay();
			} else {
				ms = 200;
			}
			if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK) { /* Only for unimag */
				byte[] bar = CardReaderUtil.hexToBytes(request);
				callback.dataInOutMonitor(bar, false);
				// sendCommandNoWait returns at once; the reply is never read by this method.
				ret = taskManager.sendCommandNoWait(bar);

			} else if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_UNIPAY_I_V) { /* Only for AJ */

				ajPending = true;

				if (request == null) {
					callback.dataInOutMonitor(null, false);
					ret = taskManager.sendCommandNoWait((byte[]) null);

				} else {
					request = CardReaderUtil.padSync(request); // padding sync
					byte[] output = CardReaderUtil.parseHexStrict(request);
					callback.dataInOutMonitor(output, false);
					ret = taskManager.sendCommandNoWait(output);
				}

			} else {
				byte[] bar = CardReaderUtil.buildCommand(request, ms);
				callback.dataInOutMonitor(bar, false);
				ret = taskManager.sendCommandNoWait(bar);
				
			}
			
			// Unlike the waiting variant, there is no check for missing reply data.
			if (ret == Result.SDK_BUSY) {
				ret = Result.SDK_BUSY;
			}
		} else if (isBluetoothMsrDevice()) {
			byte[] input = null;
			input = CardReaderUtil.buildFramedHex(request);
			callback.dataInOutMonitor(input, false);

			// When audioTask is not ready, SUCCESS is returned without a write, although the frame
			// was already reported to the monitor.
			if (audioTask.ready == false) {
				return Result.SUCCESS;
			}

			audioTask.controller.setDisconnected();
			input = CardReaderUtil.buildFramedHex(request);
			Logger2.info("**sendCommand**",
					CardReaderUtil.bytesToHex(input) + " timeout: 5");
			// The write is done without waiting for a reply, and SUCCESS follows regardless.
			audioTask.controller.sendCommand(input);

			ret = Result.SUCCESS;
		} else if (isBtleDevice()) {
			byte[] input = null;

			input = CardReaderUtil.buildFramedHex(request);
			if (input.length > 2048) {
				ret = Result.BLE_CMD_OVERFLOW;
			} else {
				/* Sends via BluetoothLE */
				callback.dataInOutMonitor(input, false);
				
				// When audioReader is not ready, SUCCESS is returned without writing.
				if (audioReader.ready == false) {
					return Result.SUCCESS;
				}
				
				// Swipe is disabled on the BLE controller before every no-wait write.
				this.audioReader.controller.disableSwipe();
				input = CardReaderUtil.buildFramedHex(request);
				Logger2.info("**sendCommand**",
						CardReaderUtil.bytesToHex(input) + " timeout: 5");
				// Writes the command only when connected and not busy
				BleReaderController controller = this.audioReader.controller;
				// connected is static on BleReaderController while busy belongs to this
				// controller; both reply buffers are emptied before the write so later reads start
				// empty. A failed or skipped write is only logged and busy is set to false, and
				// the result is still SUCCESS.
				if (BleReaderController.connected && !controller.busy) {
					controller.responseBuffer.clear();
					controller.dataBuffer.clear();
					if (!controller.writeCommand(input)) {
						Logger2.error("BTLE_Controller", "Failed to write the command.");
					} else {
						controller.busy = false;
					}
				} else {
					Logger2.info("BTLE_Controller", "Failed to send a command: ");
					controller.busy = false;
				}
				ret = Result.SUCCESS;
			}
		} else if (isComDevice()) { /* For RS232 */
			byte[] slice = null;

			// VP3300_COM always records a 5 second default here.
			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				CardReaderUtil.defaultTimeout = 5;
			}

			byte[] input = CardReaderUtil.buildFramedHex(request);

			if (deviceType == DeviceType.DEVICE_VP3300_COM) {
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0,
							toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				callback.dataInOutMonitor(slice, false);
			}

			if (input == null) {
				this.comChannel.onReaderReady();
				ret = Result.SUCCESS;
			} else {
				// When the channel is disconnected, nothing is written but SUCCESS is still
				// returned.
				if (comChannel.connected) {
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.stop();
					}
					comChannel.controller.clearBuffer();
					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: 5");
					comChannel.controller.send(input);
					if (CardReaderUtil.isPartnerDevice()) {
						this.comChannel.start();
					}
				}

				ret = Result.SUCCESS;
			}
		} else { /* For USB */
			byte[] slice = null;

			// These USB types record a 5 second default; MINISMART_II and AUGUSTA change nothing.
			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				CardReaderUtil.defaultTimeout = 5;
			} else if (deviceType == DeviceType.DEVICE_VP8800 ||
					deviceType == DeviceType.DEVICE_VP8800_BT) {
				CardReaderUtil.defaultTimeout = 5;
			} else if (deviceType == DeviceType.DEVICE_MINISMART_II) {

			} else if (deviceType == DeviceType.DEVICE_AUGUSTA) {

			}

			byte[] input = CardReaderUtil.buildFramedHex(request);

			if (deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
					deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB ||
					deviceType == DeviceType.DEVICE_KIOSK_III ||
					deviceType == DeviceType.DEVICE_VENDI ||
					deviceType == DeviceType.DEVICE_VP3300_USB ||
					deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
					deviceType == DeviceType.DEVICE_VP2000 ||
					deviceType == DeviceType.DEVICE_NEO2_USB) {
				if (input != null && input.length > 1) {
					byte[] toBeOutput = new byte[input.length - 1];
					System.arraycopy(input, 1, toBeOutput, 0, toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			} else {
				if (input != null && input.length > 0) {
					byte[] toBeOutput = new byte[input.length];
					System.arraycopy(input, 0, toBeOutput, 0, toBeOutput.length);
					callback.dataInOutMonitor(toBeOutput, false);
				} else
					callback.dataInOutMonitor(slice, false);
			}

			if (input == null) {
				cardReader.writeNothing();
				ret = Result.SUCCESS;
			} else {
				if (cardReader.connected) {
					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.stop();
					}
					// Unlike the waiting USB path, the buffer is cleared for SECUREMAG types as
					// well.
					cardReader.controller.clearBuffer();

					input = CardReaderUtil.buildFramedHex(request);
					Logger2.info("**sendCommand**",
							CardReaderUtil.bytesToHex(input)
									+ " timeout: 5");

					cardReader.controller.send(input);

					if (CardReaderUtil.isPartnerDevice()) {
						cardReader.start();
					}
				}

				// SUCCESS is returned whether or not cardReader was connected.
				ret = Result.SUCCESS;
			}
		}
		return ret;
	}

	/**
	 * Waits while the reader is blocked.
	 */
	private static void resetState() {

		// MINISMART_II waits only in augustaMode, and all other devices wait only when
		// dataAvailable is set. Each wait polls every 100 ms with no limit, and an interrupt is
		// printed and ignored, so the wait ends only when blocked becomes false.
		if (deviceType == DeviceType.DEVICE_MINISMART_II) {
			if (CardReader.augustaMode) {
				while (CardReader.blocked == true) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (CardReader.dataAvailable) {
			while (CardReader.blocked == true) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads card data into builder and returns a status code. It returns 29696 when inactive or
	 * disabled and 1 when isDeviceReady fails, before any I/O. Otherwise it returns a code from
	 * toResultCode, or 21 or 3 from the framed retry loop, and it appends data to builder only on
	 * success.
	 */
	public final int readData(StringBuilder builder) {
		if (!active || !enabled)
			return 29696;
		if (!isDeviceReady())
			return 1;

		TaskManager.Result ret = Result.NO_RESPONSE;
		Response response = new Response();
		int returnCommand;
		// transacting is set before the wait in resetState, and every return below clears it.
		transacting = true;
		resetState();
		// These types strip two bytes at each end of the reply: a 20-byte reply yields indices 2
		// to 17, or 16 bytes, which are passed through bytesToPrintable.
		if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK || deviceType == DeviceType.DEVICE_BTMAG) {
			ret = sendCommandWithTimeout("0252220371", 0, response);
			returnCommand = toResultCode(ret, response);

			if (returnCommand == 0) {
				byte[] msg = response.data;
				int len = response.data.length;
				if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK || deviceType == DeviceType.DEVICE_BTMAG)
					builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 2, len - 2)));
				else
					builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 4, len - 3)));
			}

			transacting = false;
			return returnCommand;
		} else if (deviceType == DeviceType.DEVICE_SECUREMAG || deviceType == DeviceType.DEVICE_SECUREMAG_KB) {
			// SECUREMAG types wait up to 3 seconds and append the whole reply as a String in the
			// platform default charset.
			ret = sendCommandWithTimeout("0252220371", 3, response);
			returnCommand = toResultCode(ret, response);
			if (returnCommand == 0) {
				builder.append(new String(response.data));
			}
			transacting = false;
			return returnCommand;
		} else if (deviceType == DeviceType.DEVICE_VP3300_AJ
				|| deviceType == DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == DeviceType.DEVICE_KIOSK_III
				|| deviceType == DeviceType.DEVICE_VENDI
				|| deviceType == DeviceType.DEVICE_VP3300_USB
				|| deviceType == DeviceType.DEVICE_VP3300_COM
				|| deviceType == DeviceType.DEVICE_VP3300_BT
				|| deviceType == DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == DeviceType.DEVICE_VP2000
				|| deviceType == DeviceType.DEVICE_NEO2_USB
				|| deviceType == DeviceType.DEVICE_NEO2_BT
				|| deviceType == DeviceType.DEVICE_VP8800
				|| deviceType == DeviceType.DEVICE_VP8800_BT) {
			// The command is a frame with ins 41 and p1 0 and no data, hex-encoded, and it is sent
			// up to retryCount times.
			byte[] bs = CardReaderUtil.buildVivoFrame((byte) 41, (byte) 0, new byte[0]); // ins, p1, datas[]
			String ascii = CardReaderUtil.encodeHex(bs);
			// These start values keep the loop condition true until a reply has 41 at byte 10 and
			// 0 at byte 11.
			byte c = 41;
			byte d = 9;
			int loopCnt = 0;
			do {
				ret =  sendCommandWithTimeout(ascii, 0, response);
				
				loopCnt++;
				
				if(ret == Result.SUCCESS)
				{
					// A SUCCESS with no data returns 21, and a single zero byte returns 3; both
					// end the loop early.
					if (response.data == null) {
						transacting = false;
						return 21;
					}
	
					if(response.data.length == 1)
					{
						if(response.data[0] == 0x00)
						{
							transacting = false;
							return 3;
						}
					}
	
					// Only replies longer than 13 bytes are inspected. On a match, byte 13 is read
					// as an unsigned length and that many bytes are copied from index 14; for
					// example, 0x85 copies 133 bytes. The reply must hold 14 plus that length, or
					// arraycopy throws.
					if(response.data.length > 13)
					{
						d = response.data[11];
						c = response.data[10];
						
						if((d == 00) && (c == 41))
						{
							int dataLen = response.data[13];
							dataLen = dataLen & 0xff;
							byte[] dataRecv = new byte[dataLen];
							System.arraycopy(response.data, 14, dataRecv, 0, dataLen);
							String data = CardReaderUtil.bytesToAscii(dataRecv);
							builder.append(data);
						}
					} else {
						// A short reply forces d to 9 so that another attempt is made while
						// attempts remain.
						d = 9;
					}
				}
					
						
				// The 100 ms pause happens only when another attempt will follow, so with
				// retryCount 1 there is a single send and no sleep.
				if( (loopCnt < retryCount) && ((d != 00) || (c != 41)) )
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}while( (loopCnt < retryCount) && ((d != 00) || (c != 41)) );
			
			transacting = false;
			// The final code comes from the last attempt's status and response, even after data
			// was appended.
			return toResultCode(ret, response);
			
		} else {
			// All remaining types send this command; on success their reply loses 4 leading and 3
			// trailing bytes, so a 20-byte reply yields indices 4 to 16, or 13 bytes.
			ret = sendCommandWithTimeout("784601", 0, response);
		}
		returnCommand = toResultCode(ret, response);

		if (returnCommand == 0) {
			byte[] msg = response.data;
			int len = response.data.length;
			if (deviceType == DeviceType.DEVICE_UNIMAG || deviceType == DeviceType.DEVICE_UNIJACK
					|| deviceType == DeviceType.DEVICE_BTMAG)
				builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 2, len - 2)));
			else
				builder.append(CardReaderUtil.bytesToPrintable(Arrays.copyOfRange(msg, 4, len - 3)));
		}

		transacting = false;
		return returnCommand;

	}

	/**
	 * Reads the raw card data from the device.
	 */
	private byte[] readRawData() {
		// Failures here return null instead of the status codes that readData uses.
		if (!active || !enabled)
			return null;
		if (!isDeviceReady())
			return null;

		TaskManager.Result ret = Result.NO_RESPONSE;
		Response response = new Response();
		transacting = true;
		resetState();
		if (deviceType == DeviceType.DEVICE_UNIMAG
				|| deviceType == DeviceType.DEVICE_UNIJACK
				|| deviceType == DeviceType.DEVICE_BTMAG) {
			// Same command and slicing as readData, but the raw bytes are returned without the
			// printable conversion.
			ret = sendCommandWithTimeout("0252220371", 0, response);
			byte[] outByteData = null;
			if (toResultCode(ret, response) == 0) {
				byte[] msg = response.data;
				int len = response.data.length;
				if (deviceType == DeviceType.DEVICE_UNIMAG
						|| deviceType == DeviceType.DEVICE_UNIJACK
						|| deviceType == DeviceType.DEVICE_BTMAG)
					outByteData = Arrays.copyOfRange(msg, 2, len - 2);
				else
					outByteData = Arrays.copyOfRange(msg, 4, len - 3);
			}
			transacting = false;
			return outByteData;
		} else if (deviceType == DeviceType.DEVICE_VP3300_AJ
				|| deviceType == DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == DeviceType.DEVICE_KIOSK_III
				|| deviceType == DeviceType.DEVICE_VENDI
				|| deviceType == DeviceType.DEVICE_VP3300_USB
				|| deviceType == DeviceType.DEVICE_VP3300_COM
				|| deviceType == DeviceType.DEVICE_VP3300_BT
				|| deviceType == DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == DeviceType.DEVICE_VP2000
				|| deviceType == DeviceType.DEVICE_NEO2_USB
				|| deviceType == DeviceType.DEVICE_NEO2_BT
				|| deviceType == DeviceType.DEVICE_VP8800
				|| deviceType == DeviceType.DEVICE_VP8800_BT) {
			byte[] bs = CardReaderUtil.buildVivoFrame((byte) 41, (byte) 0, new byte[0]); // ins, p1, datas[]
			String ascii = CardReaderUtil.encodeHex(bs);
			byte[] outByteData = null;
			byte c = 41;
			byte d = 9;
			int loopCnt = 0;
			do {
				ret = sendCommandWithTimeout(ascii, 0, response);
				loopCnt++;
				
				if (ret == Result.SUCCESS) {
					// A SUCCESS with no data, or a single zero byte, returns null at once.
					if (response.data == null) {
						transacting = false;
						return null;
					}

					if (response.data.length == 1) {
						if (response.data[0] == 0x00) {
							transacting = false;
							return null;
						}
					}
					if (response.data.length > 13) {
						d = response.data[11];
						c = response.data[10];
						// Here a payload is taken when byte 10 is 9: byte 16 gives an unsigned
						// length, and the data is copied from index 17. For example, a length of
						// 0x20 copies 32 bytes from indices 17 to 48. outByteData keeps the last
						// payload found across attempts.
						if ((d == 00) && (c == 9)) {
							int dataLen = response.data[16];
							dataLen = dataLen & 0xff;
							byte[] dataRecv = new byte[dataLen];
							System.arraycopy(response.data, 17, dataRecv, 0,
									dataLen);
							outByteData = dataRecv;
						}
					} else {
						d = 9;
					}
				}
				// Retries follow the same test on bytes 10 and 11 as readData, with a 100 ms pause
				// between attempts.
				if ((loopCnt < retryCount) && ((d != 00) || (c != 41))) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			} while ((loopCnt < retryCount) && ((d != 00) || (c != 41)));
			transacting = false;
			return outByteData;
		} else {
			// All remaining types send this command and use the same 4-byte and 3-byte slicing as
			// readData.
			ret = sendCommandWithTimeout("7831", 0, response);
		}

		byte[] outByteData = null;
		if (toResultCode(ret, response) == 0) {
			byte[] msg = response.data;
			int len = response.data.length;
			if (deviceType == DeviceType.DEVICE_UNIMAG
					|| deviceType == DeviceType.DEVICE_UNIJACK
					|| deviceType == DeviceType.DEVICE_BTMAG)
				outByteData = Arrays.copyOfRange(msg, 2, len - 2);
			else
				outByteData = Arrays.copyOfRange(msg, 4, len - 3);
		}
		transacting = false;
		return outByteData;
	}

}
