package com.zalratec.core;

import android.content.Context;
import com.lantafen.bluetooth.BtHandler;
import com.lantafen.bluetooth.BtleHandler;
import com.lantafen.protocol.Logger2;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.serial.Rs232Reader;
import com.d.a.usb.UsbReader;
import java.util.Map;

public final class CardReader {
	TerminalEvents callback;
	public static devices.DeviceType deviceType = devices.DeviceType.DEVICE_UNIMAG;
	private DeviceState emvData;
	public static Context context;
	public static boolean aborted;
	static boolean audioVolumeSet;
	public static boolean transacting;
	public static boolean dataAvailable;
	public static boolean emvEnabled;

	public static boolean connected1;
	public static boolean connected2;
	public static boolean connected3;
	static UsbReader cardReader;
	Rs232Reader serialReader = null;
	BtHandler audioTask = null;
	BtleHandler audioReader = null;
	public static boolean inUse;
	private static boolean fallbackAllowed = true;
	private static boolean locked;
	public static int retryCount = 1;
	TagHolder listener;
	public static boolean inCallback, commandPending;
	public static byte[] cachedData;
	public static int defaultRetries = 3;
	private boolean augustaActive = false;
	byte[] lastCommand = null;

	private static void parseEmvFields(Response frame1){
		byte[] data = new byte[frame1.data.length];
		System.arraycopy(frame1.data, 0, data, 0, frame1.data.length);
		if (data.length <= 16) {
			return;
		}
        byte trackType = data[14];
        if (trackType == 0) {
            return;
        }
        int offset = 15;
        if (trackType == 1 || trackType == 2) {
            int pos = 17;
            int len = data[15] + data[16] * 256;
            if(len > 0){
                if (len > data.length - pos) {
                    return;
                }
                byte[] trackBytes = new byte[len];
                int j = 0;
                pos = 17;
                while (j < len) {
                    trackBytes[j] = data[pos];
                    j++;
                    pos++;
                }
            }
            if (pos + 1 >= data.length) {
                return;
            }
            len = data[pos] + data[pos + 1] * 256;
            offset = pos + 2;
            if(len > 0) {
                if (len > data.length - offset) {
                    return;
                }
                byte[] temp = new byte[len];
                int j = 0;
                while (j < len) {
                    temp[j] = data[offset];
                    j++;
                    offset++;
                }
            }
        }
		// position of the two-byte code after the fixed-size fields
		int codePos = offset + 2 + 1 + 2 + 1 + 2;
		if (codePos + 1 >= data.length) {
			return;
		}
        byte[] encBytes = {data[codePos], data[codePos + 1]};
		String errCode = new String(encBytes);
	}

	/**
	 * Polls the reader for the second EMV response and reports the transaction result.
	 */
	public final void processSecondResponse(int timeoutSeconds, int flowMode, Response frame) {
        if (timeoutSeconds <= 0)
            timeoutSeconds = 32;
		Logger2.info("emv_secondResponse", "timeout: " + timeoutSeconds);
		long startTimeMs = System.currentTimeMillis();
		ParseState syncState = new ParseState();
		Response frameList = frame;
		boolean frameReceived = false;
		if (flowMode == 4 || frameList != null) {
			frameReceived = true;
		} else {
			frameList = new Response();
			frameList.resultCode = 0;
		}
		while (flowMode != 4) {
			boolean readOk = false;
			if (frameList == null || frameList.data == null || frameList.data.length <= 10) {
				TaskManager.Result ret = TaskManager.Result.NO_RESPONSE;
				byte[] buffer = null;
				if (lastCommand != null) {
					buffer = new byte[lastCommand.length];
					System.arraycopy(lastCommand, 0, buffer, 0, lastCommand.length);
					lastCommand = null;
                }

				// BTPay readers measure the timeout from each poll
				long waitStartMs;
				if (deviceType != devices.DeviceType.DEVICE_BTPAY && deviceType != devices.DeviceType.DEVICE_BTPAY_USB) {
					waitStartMs = startTimeMs;
				} else {
					waitStartMs = System.currentTimeMillis();
				}
				if (isNotUsbOrBtDevice()) {
					int elapsedSec = (int) ((System.currentTimeMillis() - waitStartMs) / 1000L);
					if (elapsedSec > timeoutSeconds) {
						readOk = false;
					} else if (inUse) {
						inUse = false;
						readOk = false;
					} else {
						if (buffer == null) {
							ret = sendCommandWithTimeout(null, 5, frameList);
						} else {
							if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ
									|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V) {
								byte[] payload = buffer;
								byte[] frame2 = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, payload);
                                String hexStr = CardReaderUtil.encodeHex(frame2);
								ret = sendCommandWithTimeout(hexStr, 5, frameList);
							} else {
								String dataHex = CardReaderUtil.encodeHex(buffer);
								String cmd = "724901" + dataHex;
								ret = sendCommandWithTimeout(cmd, 0, frameList);
							}
						}
						if (ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null) {
							readOk = true;
						} else if (commandPending) {
							readOk = true;
						}
					}
				} else if (isBluetoothMsrDevice()) {
					if (buffer == null) {
						inCallback = true;
						readOk = audioTask.readMessage(timeoutSeconds, waitStartMs, frameList);
						inCallback = false;
					} else {
						String dataHex = CardReaderUtil.encodeHex(buffer);
						String cmd = "724901" + dataHex;
						ret = sendCommandWithTimeout(cmd, 0, frameList);
						if (ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null) {
							readOk = true;
						}
					}
				} else if (isBtleDevice()) {
					if (buffer == null) {
						long nowMs = System.currentTimeMillis();
						inCallback = true;
						readOk = audioReader.readMessage(timeoutSeconds, nowMs, frameList, false);
						inCallback = false;
					} else if (deviceType == devices.DeviceType.DEVICE_VP3300_BT 
                            || deviceType == devices.DeviceType.DEVICE_VP8800_BT || deviceType == devices.DeviceType.DEVICE_NEO2_BT) {
						byte[] frame2 = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, buffer);
                        String hexStr = CardReaderUtil.encodeHex(frame2);
						ret = sendCommand(hexStr);
						readOk = true;
					} else {
						readOk = ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null;
					}
				} else if (isComDevice()) {
					if (buffer == null) {
						inCallback = true;
						readOk = serialReader.readMessage(timeoutSeconds, waitStartMs, frameList);
						inCallback = false;
					} else {
						if (deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
							byte[] frame2 = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, buffer);
                            String hexStr = CardReaderUtil.encodeHex(frame2);
							ret = sendCommand(hexStr);
							readOk = true;
						} else {
							readOk = ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null;
						}
					}
				} else {
					if (buffer == null) {
						inCallback = true;
						readOk = cardReader.waitResponse(timeoutSeconds, waitStartMs, frameList, false);
						inCallback = false;
					} else {
						if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB
								|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB
								|| deviceType == devices.DeviceType.DEVICE_VENDI
								|| deviceType == devices.DeviceType.DEVICE_VP3300_USB
								|| deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB
								|| deviceType == devices.DeviceType.DEVICE_NEO2_USB
								|| deviceType == devices.DeviceType.DEVICE_VP8800
								|| deviceType == devices.DeviceType.DEVICE_VP8800_BT) {
							byte[] frame2 = CardReaderUtil.buildVivoFrame((byte) 97, (byte) 1, buffer);
                            String hexStr = CardReaderUtil.encodeHex(frame2);
							ret = sendCommand(hexStr);
							readOk = true;
						} else {
							byte[] buf = new byte[buffer.length + 3];
							int payloadLen = buffer.length;
							buf[0] = (byte) (payloadLen + 2);
							buf[1] = (byte) (payloadLen & 0xFF);
							buf[2] = (byte) ((payloadLen >> 8) & 0xFF);
							System.arraycopy(buffer, 0, buf, 3, payloadLen);
							String dataHex = CardReaderUtil.encodeHex(buf);
							String cmd = "724901" + dataHex;
							ret = sendCommandWithTimeout(cmd, 5, frameList);
							parseFrame(frameList, 1);
							readOk = ret == TaskManager.Result.SUCCESS && frameList != null && frameList.data != null;
						}
					}
				}
			} else {
				readOk = true;
			}
			if (!readOk) break;
			if ((deviceType == devices.DeviceType.DEVICE_VP3300_AJ
					|| deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB
					|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V
					|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB
					|| deviceType == devices.DeviceType.DEVICE_VP3300_USB
					|| deviceType == devices.DeviceType.DEVICE_VP3300_BT)
					|| deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB
					|| deviceType == devices.DeviceType.DEVICE_NEO2_USB
					|| deviceType == devices.DeviceType.DEVICE_NEO2_BT
					|| deviceType == devices.DeviceType.DEVICE_VP8800
					|| deviceType == devices.DeviceType.DEVICE_VP8800_BT
					|| deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
				if (commandPending) {
                    syncState.frameCount = 18;
					callback.emvTransactionData(syncState);
					transacting = false;
					return;
				}
				if (frameList.data == null || frameList.data.length == 1 && frameList.data[0] == 0) {
					Logger2.info("RDR_Device", "resData.resData == null || resData.resData[0] == 0x00");
					continue;
				}
				if (frameList.data.length > 12) {
					if ((frameList.data[10] == 96 || frameList.data[10] == 2 || frameList.data[10] == 98)
							&& frameList.data[11] != 99) {
						frameList.timeout = timeoutSeconds;
						if (frameList.data[10] == 98) {
							flowMode = 5;
						}
						Logger2.info("RDR_Device", "Got the second response");
						frameReceived = true;
						break;
					}
				}
				if (frameList.data.length > 12 && frameList.data[10] == 97 && frameList.data[11] == 1) {
					frameList.timeout = timeoutSeconds;
					boolean isFinal = false;
					if (frameList.data.length > 14) {
						isFinal = frameList.data[14] == 1 || frameList.data[14] == 2 || frameList.data[14] == 8;
						if (frameList.data.length > 24 && frameList.data[24] == 19) {
							timeoutSeconds = 260;
						}
					}
					showReaderDisplay(frameList);
					if (isFinal) {
						return;
					}
				} else if (frameList.data.length > 12 && frameList.data[10] == 97 && frameList.data[11] == 2) {
					frameList.timeout = timeoutSeconds;
                    parseEmvFields(frameList);
					transacting = false;
					return;
				} else if (frameList.data.length > 12
						&& frameList.data[0] != 86 && frameList.data[1] != 105 && frameList.data[2] != 86) {
					break;
				}
			} else if (frameList.data.length > 1 && frameList.data[0] == 6) {
				frameList.timeout = timeoutSeconds;
				frameReceived = true;
				break;
			} else if (frameList.data.length > 3 && frameList.data[0] == 73 && frameList.data[1] == 114
					&& frameList.data[2] == 1) {
				boolean isFinal = false;
				if (frameList.data.length > 5 && (frameList.data[5] == 1 || frameList.data[5] == 2 || frameList.data[5] == 8)) {
					isFinal = true;
				}
				frameList.timeout = timeoutSeconds;
				showReaderDisplay(frameList);
				if (isFinal) {
					if (deviceType != devices.DeviceType.DEVICE_MINISMART_II)
						transacting = false;
					return;
				}
			} else if (frameList.data.length > 3 && frameList.data[0] == 73 && frameList.data[1] == 114
					&& frameList.data[2] == 3) {
				if (frameList.data.length > 10) {
					byte[] pinBytes = new byte[2];
					System.arraycopy(frameList.data, 7, pinBytes, 0, 2);
					int pinLen = (frameList.data[9] & 255) | ((frameList.data[10] & 255) << 8);
					if (pinLen > 0 && pinLen <= frameList.data.length - 11) {
						byte[] pinData = new byte[pinLen];
						System.arraycopy(frameList.data, 11, pinData, 0, pinLen);
					}
				}
				frameReceived = true;
			}
			frameList = new Response();
		}
		Logger2.info("emv_secondResponse", "resData.resData: " + CardReaderUtil.bytesToHex(frameList.data));
		if (frameReceived == false) {
			frameList.resultCode = 3;
		}
		if (deviceType == devices.DeviceType.DEVICE_BTPAY || deviceType == devices.DeviceType.DEVICE_BTPAY_USB) {
			int offset = frameList.data[0] == 0 ? 0 : 1;
			if (frameList.data[offset] == 0 && frameList.data[offset + 1] == 13 && frameList.data[offset + 2] == 0) {
				frameList.resultCode = 3;
			}
		}
		if (flowMode == 5) {
			parseFrame(frameList, 0);
			transacting = false;
			return;
		} else if (flowMode != 1 && flowMode != 2 && flowMode != 3 && flowMode != 4) {
			frameList.resultCode = 9;
			return;
		}
		int dataOffset = 4;
		if (deviceType == devices.DeviceType.DEVICE_MINISMART_II || deviceType == devices.DeviceType.DEVICE_AUGUSTA) {
			if (frameList.resultCode == 3) {
				syncState.frameCount = 8;
				emvData = new DeviceState();
				CardReaderUtil.parseSwipeData(frameList.data, emvData);
				syncState.deviceInfo = emvData;
				callback.emvTransactionData(clearSensitiveTags(syncState));
				if (deviceType == devices.DeviceType.DEVICE_AUGUSTA && flowMode == 3) {
					augustaActive = false;
				}
				if (deviceType == devices.DeviceType.DEVICE_AUGUSTA) {
					runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
				}
				transacting = false;
				return;
			}
			int encOffset = 0;
			if ((frameList.data[encOffset] & 255) == 2) {
				if (frameList.data[encOffset + 1] == 2) {
                    syncState.frameCount = 0;
				}
				syncState.finished = (frameList.data[encOffset + 1] & 2) != 0;
				syncState.cancelled = (frameList.data[encOffset + 1] & 1) != 0;
			}
			syncState.frameCount = (frameList.data[encOffset + 1] & 252) * 256 + frameList.data[encOffset + 2];
            if (syncState.frameCount != 7 && syncState.frameCount == 17) {
				byte[] newData = new byte[frameList.data.length - 2];
				System.arraycopy(frameList.data, 2, newData, 0, newData.length);
				frameList.data = newData;
			}
		} else if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ
				|| deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == devices.DeviceType.DEVICE_VP3300_USB
				|| deviceType == devices.DeviceType.DEVICE_VP3300_BT
				|| deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == devices.DeviceType.DEVICE_NEO2_USB
				|| deviceType == devices.DeviceType.DEVICE_NEO2_BT
				|| deviceType == devices.DeviceType.DEVICE_VP8800
				|| deviceType == devices.DeviceType.DEVICE_VP8800_BT
				|| deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
			if (frameList.resultCode == 3) {
				syncState.frameCount = 8;
				emvData = new DeviceState();
				if(frameList.data != null)
					CardReaderUtil.parseSwipeData(frameList.data, emvData);
				syncState.deviceInfo = emvData;
				callback.emvTransactionData(clearSensitiveTags(syncState));
				transacting = false;
				return;
			}
			byte[] pattern = new byte[]{(byte) 223, (byte) 238, (byte) 37};
			int offset = CardReaderUtil.indexOfBytes(frameList.data, pattern) + 3;
			int encLen = frameList.data[offset] & 255;
			if (encLen == 2) {
				int encOffset = offset + 1;
				if (frameList.data[encOffset] == 2) {
					syncState.frameCount = 0;
				}
				syncState.finished = (frameList.data[encOffset] & 2) != 0;
				syncState.cancelled = (frameList.data[encOffset] & 1) != 0;
			}
			int codeOffset = offset + 1;
            syncState.frameCount = (frameList.data[codeOffset] & 252) * 256 + frameList.data[offset + 2];
			if (offset == 2) {
                syncState.frameCount = (int)0xEE00 | frameList.data[11];
			}
			dataOffset = codeOffset + encLen;
		} else {
			if (frameList.resultCode == 3) {
				syncState.frameCount = 8;
				callback.emvTransactionData(clearSensitiveTags(syncState));
				transacting = false;
				return;
			}
			syncState.frameCount = frameList.data[1] * 256 + frameList.data[2];
		}

        byte[] tlvData = null;
		if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ
				|| deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == devices.DeviceType.DEVICE_VP3300_USB
				|| deviceType == devices.DeviceType.DEVICE_VP3300_BT
				|| deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == devices.DeviceType.DEVICE_NEO2_USB
				|| deviceType == devices.DeviceType.DEVICE_NEO2_BT
				|| deviceType == devices.DeviceType.DEVICE_VP8800
				|| deviceType == devices.DeviceType.DEVICE_VP8800_BT
				|| deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
            if (frameList.data.length > 13 && frameList.data[11] == 0 && frameList.data.length > dataOffset) {
                Byte byt = frameList.data[13];
                Byte byt2 = frameList.data[12];
                int temp =  byt2.intValue() &  0xff;
                int temp2 = byt.intValue() &  0xff;
				int tlvLen = temp * 256 + temp2 - 1;
				if (tlvLen >= 0 && tlvLen <= frameList.data.length - 15) {
					tlvData = new byte[tlvLen];
					System.arraycopy(frameList.data, 15, tlvData, 0, tlvData.length);
				}
			}
		} else {
            if (syncState.frameCount != 7 && syncState.frameCount != 17
					&& frameList.data[0] != 21
					&& frameList.data.length > dataOffset) {
				tlvData = new byte[frameList.data.length - dataOffset];
				System.arraycopy(frameList.data, dataOffset, tlvData, 0, frameList.data.length - dataOffset);
			}
		}

		if (fallbackAllowed || aborted) {
            if (syncState.frameCount == 16) {
				frameList.resultCode = startEmvTransaction();
				if ((frameList.resultCode & 255) == 99) {
					emvData = new DeviceState();
					CardReaderUtil.parseSwipeData(frameList.data, emvData);
					syncState.deviceInfo = emvData;
				} else {
					if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ ||
							deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB ||
							deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V ||
							deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB ||
							deviceType == devices.DeviceType.DEVICE_VP3300_USB ||
							deviceType == devices.DeviceType.DEVICE_VP3300_BT ||
							deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB ||
							deviceType == devices.DeviceType.DEVICE_NEO2_USB ||
							deviceType == devices.DeviceType.DEVICE_NEO2_BT ||
							deviceType == devices.DeviceType.DEVICE_VP8800 ||
							deviceType == devices.DeviceType.DEVICE_VP8800_BT ||
							deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
                        syncState.frameCount = 20517;
					}
				}
				callback.emvTransactionData(clearSensitiveTags(syncState));
				return;
			}
		}

        byte statusByte = 0;
		if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ
				|| deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB
				|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V
				|| deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB
				|| deviceType == devices.DeviceType.DEVICE_VP3300_USB
				|| deviceType == devices.DeviceType.DEVICE_VP3300_BT
				|| deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB
				|| deviceType == devices.DeviceType.DEVICE_NEO2_USB
				|| deviceType == devices.DeviceType.DEVICE_NEO2_BT
				|| deviceType == devices.DeviceType.DEVICE_VP8800
				|| deviceType == devices.DeviceType.DEVICE_VP8800_BT
				|| deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
			if (frameList.data.length > 14) {
                statusByte = frameList.data[14];
            }
		} else if (frameList.data.length > 3) {
			statusByte = frameList.data[3];
		}
        syncState.statusLow = statusByte & 1;
        syncState.statusHigh = (statusByte >> 1) & 1;

		Map tlv = CardReaderUtil.parseTlv(tlvData);
		if (tlv != null) {
            syncState.tagsA = (Map) tlv.get("tags");
            syncState.tagsB = (Map) tlv.get("encrypted");
            syncState.tagsC = (Map) tlv.get("masked");
        }
		emvData = new DeviceState();
		emvData.attempts = syncState.frameCount;
        if (syncState.frameCount != 7 && syncState.frameCount != 17
				&& syncState.frameCount != 9) {
			if (emvEnabled) {
				if (connected3) {
					syncState.tagsC = null;
					syncState.tagsB = null;
					syncState.tagsA = null;
					connected3 = false;
				} else {
					if(emvData.attempts != 17){
						emvData.attempts = -2147483641;
						CardReaderUtil.parseSwipeData(frameList.data, emvData);
						emvData.attempts = 0;
					}
					else{
						CardReaderUtil.parseSwipeData(frameList.data, emvData);
					}
				}
			}
            else {
				CardReaderUtil.parseSwipeData(frameList.data, emvData);
			}
		}
        else {
			if (frameList.data.length > 3) {
				if (deviceType == devices.DeviceType.DEVICE_MINISMART_II || deviceType == devices.DeviceType.DEVICE_AUGUSTA) {
					if (emvEnabled) {
						byte[] data = new byte[frameList.data.length + 3];
						int lenvarp = frameList.data.length;
                        data[0] = 2;
						data[1] = (byte) (lenvarp & 255);
						data[2] = (byte) ((lenvarp >> 8) & 255);
						System.arraycopy(frameList.data, 0, data, 3, data.length - 3);
                        emvData.attempts = 7;
						CardReaderUtil.parseSwipeData(data, emvData);
					} else {
						byte[] data = new byte[frameList.data.length + 3];
						int lenvarp = frameList.data.length - 3;
                        data[0] = 2;
						data[1] = (byte) (lenvarp & 255);
						data[2] = (byte) ((lenvarp >> 8) & 255);
						System.arraycopy(frameList.data, 3, data, 3, data.length - 6);
						String dataHex = CardReaderUtil.bytesToHex(frameList.data);
						String checksum = CardReaderUtil.sumChecksum(dataHex.substring(6));
						String strlrc = CardReaderUtil.xorChecksum(dataHex.substring(6));
						byte[] bytelrc = CardReaderUtil.parseHexStrict(strlrc);
						byte lrc = (bytelrc == null) ? (byte) 0 : bytelrc[0];
						byte[] bytesum = CardReaderUtil.parseHexStrict(checksum);
						byte sum = (bytesum == null) ? (byte) 0 : bytesum[0];
						data[data.length - 3] = lrc;
						data[data.length - 2] = sum;
						data[data.length - 1] = 3;
						CardReaderUtil.msrParser.parseFrameWithHeader(data, emvData);
						emvData.rawReply = new byte[data.length - 6];
						System.arraycopy(data, 3, emvData.rawReply, 0, data.length - 6);
						emvData.attempts = 0;
					}
				} else {
                    if (deviceType == devices.DeviceType.DEVICE_VP3300_AJ || deviceType == devices.DeviceType.DEVICE_VP3300_AJ_USB
                            || deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V || deviceType == devices.DeviceType.DEVICE_UNIPAY_I_V_USB
                            || deviceType == devices.DeviceType.DEVICE_VP3300_USB || deviceType == devices.DeviceType.DEVICE_VP3300_BT
                            || deviceType == devices.DeviceType.DEVICE_VP3300_BT_USB || deviceType == devices.DeviceType.DEVICE_NEO2_USB
                            || deviceType == devices.DeviceType.DEVICE_NEO2_BT || deviceType == devices.DeviceType.DEVICE_VP8800
                            || deviceType == devices.DeviceType.DEVICE_VP8800_BT
                            || deviceType == devices.DeviceType.DEVICE_VP3300_COM) {
                        if (emvEnabled) {
                            byte[] data = new byte[frameList.data.length];
                            System.arraycopy(frameList.data, 0, data, 0, data.length);
                            emvData.attempts = 7;
                            CardReaderUtil.parseSwipeData(data, emvData);
                            emvData.attempts = 0;
                        } else {
                            byte[] data = new byte[frameList.data.length];
                            System.arraycopy(frameList.data, 0, data, 0, data.length);
                            emvData.attempts = 7;
                            CardReaderUtil.parseSwipeData(data, emvData);
                            emvData.attempts = 0;
                        }
                    } else {
                        byte[] data = new byte[frameList.data.length + 3];
                        int lenvarp = frameList.data.length;
                        data[0] = 2;
                        data[1] = (byte) (lenvarp & 255);
                        data[2] = (byte) ((lenvarp >> 8) & 255);
                        System.arraycopy(frameList.data, 0, data, 3, data.length - 3);
                        emvData.attempts = 7;
                        CardReaderUtil.parseSwipeData(data, emvData);
                    }
                }
			}
		}
        syncState.deviceInfo = emvData;
		if (aborted) {
            if (syncState.frameCount != 4
                    && syncState.frameCount != 16) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
                fillResponseTags(syncState);
            }
        }
        callback.emvTransactionData(clearSensitiveTags(syncState));
		transacting = false;
		if (deviceType == devices.DeviceType.DEVICE_AUGUSTA) {
			if (syncState.frameCount == 4 || syncState.frameCount == 16) {
				if (!locked && !aborted) {
					if (syncState.frameCount == 4) {
						if (flowMode == 2 && frameReceived) {
							augustaActive = false;
						}
					}
				}
				runPhase(CardReaderUtil.EmvPhase.EMV_MIDDLE_TRANSACTION);
			} else {
				if (flowMode == 3) {
					augustaActive = false;
				}
				runPhase(CardReaderUtil.EmvPhase.EMV_AFTER_TRANSACTION);
			}
		}
	}

}
