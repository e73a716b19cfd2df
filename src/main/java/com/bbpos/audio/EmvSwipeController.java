/*
 * Drives a card reader for an app listener over one of two routes. When sdkSessionActive is set,
 * commands go to the device object built by initDevice (the device path); otherwise they are
 * framed as PadKeys and queued on the audio link through commQueue, audioController and
 * commandDispatcher (the queue path). Each start method checks the phase, plug and busy state,
 * then runs a worker thread that first blocks in ensureSessionKey until a handshake reply,
 * setSessionKey or a COMM_ERROR wakes waitLock. Replies come back through onCommandReceived and
 * the on* callbacks, which log and post listener calls to mainHandler. Every field but emvState is
 * static and is reset by the constructor; startSession must run before commands, and closeSession
 * ends use.
 */
package com.bbpos.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.audio.EmvSwipeController2.BatteryLevel;
import com.bbpos.audio.EmvSwipeController2.CardDetectionState;
import com.bbpos.audio.EmvSwipeController2.CardEntryMode;
import com.bbpos.audio.EmvSwipeController2.CardReadStatus;
import com.bbpos.audio.EmvSwipeController2.DisplayMessage;
import com.bbpos.audio.EmvSwipeController2.EmvSwipeControllerListener;
import com.bbpos.audio.EmvSwipeController2.ErrorCode;
import com.bbpos.audio.EmvSwipeController2.OperationStatus;
import com.bbpos.audio.EmvSwipeController2.OtaError;
import com.bbpos.audio.EmvSwipeController2.PowerStatus;
import com.bbpos.audio.EmvSwipeController2.ReferralResult;
import com.bbpos.audio.EmvSwipeController2.TlvStatus;
import com.bbpos.audio.EmvSwipeController2.TransactionOutcome;
import com.bbpos.audio.EmvSwipeController2.VasResult;
import com.bbpos.audio.KeyManager.KeyListener;
import com.bbpos.bbdevice001.DataInfo;
import com.bbpos.bbdevice001.DeviceController;
import com.bbpos.bbdevice001.x;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Every instance writes the same static fields, so constructing a second controller replaces the
 * listener, handler, link objects and plug receiver of the first; only emvState is held per
 * instance.
 */
class EmvSwipeController {

	/**
	 * Watches headset plug broadcasts, keeps the plug flags that every queue-path guard reads, and
	 * on unplug tears down the device object, cancels queued work and lowers the music stream. It
	 * is built in the constructor with the controller itself as owner, so controller and the
	 * enclosing instance are the same object.
	 */
	private final class HeadsetPlugReceiver extends BroadcastReceiver {
	    
		/**
		 * True only when the last broadcast reported both state and microphone as nonzero; start
		 * methods on the queue path refuse to run while it is false.
		 */
		private boolean headsetPlugged = false;
		/**
		 * Set by the first plug broadcast; resumeAudio adjusts the volume only after one has
		 * arrived, so a stale false headsetPlugged is not acted on.
		 */
		private boolean receivedEvent = false;
		private EmvSwipeController controller;

		/**
		 * The marker byte is ignored; this overload only forwards to the private constructor.
		 */
		HeadsetPlugReceiver(EmvSwipeController owner, byte marker) {
			this(owner);
		}

		private HeadsetPlugReceiver(final EmvSwipeController controller) {
			this.controller = controller;
		}

		@Override
		public final void onReceive(final Context context, Intent intent) {
			// Broadcasts are ignored unless the controller is in PHASE_ONE or PHASE_TWO.
			if (controller.emvState != EmvSwipeController2.Phase.PHASE_TWO && controller.emvState != EmvSwipeController2.Phase.PHASE_ONE) {
				return;
			}
			if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
				this.receivedEvent = true;
				int state = intent.getExtras().getInt("state");
				int microphone = intent.getExtras().getInt("microphone");
				// A jack without a microphone (microphone extra 0) counts as unplugged and takes
				// the teardown branch below.
				headsetPlugged = (state != 0 && microphone != 0);
				final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

				if (headsetPlugged) {
					// Re-reads AudioConfig and refreshes the player or recorder only if their mode
					// values changed.
					EmvSwipeController.updateAudioState(false);
					// volumeAdjusted is set by resumeAudio, so plug and unplug events are
					// forwarded to the listener only after the app has called it.
					if (volumeAdjusted) {
						controller.onDevicePlugged();
					}
					// On the five listed models, an active player is stopped, left idle for 200 ms
					// and started again; a failed restart is swallowed, leaving the player
					// stopped.
					if ((Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID2")
							|| Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("MB612")
							|| Build.MODEL.equalsIgnoreCase("ME525+")) && EmvSwipeController.audioController.active) {
						EmvSwipeController.audioController.stop();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							EmvSwipeController.audioController.start();
						} catch (Exception e) {
						}
					}
					// Applies the target volume on every plug event, after any player restart
					// above.
					adjustVolume();
				} else {
					if (volumeAdjusted) {
						controller.onDeviceUnplugged();
					}

					// With a device-path session open, the device is torn down and the flag
					// cleared first, so the startSession call below takes the queue path and
					// starts recording and playback.
					if (EmvSwipeController.sdkSessionActive) {
						// The mode is read before teardown because device is set to null right
						// after.
						x.w currentMode = device.V();
						sdkSessionActive = false;
						device.O();
						device.W();
						device = null;
						if (currentMode == x.w.AUDIO) {
							emvState = EmvSwipeController2.Phase.PHASE_ONE;
							startSession();
						}
					}
					// Dropping the key makes the next command run the handshake again in
					// ensureSessionKey.
					sessionKey = null;
					// Sets cancelled and empties the queue, so late replies are dropped until the
					// next sendCommand clears the flag.
					EmvSwipeController.this.cancelPending();
					// When AudioConfig.stopped is set the volume is zeroed on a separate thread
					// after 300 ms; otherwise it is set at once.
					if (AudioConfig.stopped) {
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
								DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume: 0 (1)");
							}
						}).start();
					} else {
						// One listed model gets the maximum volume on unplug instead of zero.
						if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
						} else {
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
							DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume: 0 (3)");
						}
					}
					// An AudioConfig operation still running when the reader is unplugged is
					// aborted.
					if (AudioConfig.busy) {
						AudioConfig.abort();
					}
				}
			}
		}
	}

	private static final String LOG_TAG = "com.bbpos.a.j";
	/**
	 * Created in the constructor with the no-argument Handler constructor, so it is bound to the
	 * constructing thread's Looper and every listener callback runs on that thread.
	 */
	private static Handler mainHandler;
	/**
	 * Static, so only the listener of the most recently built controller receives callbacks.
	 */
	protected static EmvSwipeControllerListener listener;
	/**
	 * Queue of outgoing commands for the queue path; sendCommand enqueues, onCommandReceived
	 * re-enqueues or retries, and clearQueue empties it on errors, unplug and cancel.
	 */
	private static AudioRecorder commQueue;
	private static PlaybackController audioController;
	/**
	 * Reset before each queue-path command; dispatchCommand compares its lastCommand with incoming
	 * commands to decide whether to clear the queue.
	 */
	private static devices commandDispatcher;
	private static Context appContext;
	/**
	 * Null once closeSession has run; ensureActive throws in that state.
	 */
	private static HeadsetPlugReceiver headsetReceiver;

	/**
	 * Music volume read at construction; closeSession puts the stream back to it.
	 */
	private static int originalVolume;
	/**
	 * Set by cancelPending and cleared by sendCommand; while set, onCommandReceived and
	 * dispatchCommand discard everything.
	 */
	private static boolean cancelled;
	/**
	 * Stays false until resumeAudio runs; gates plug callbacks and the one-time volume adjustment.
	 */
	private static boolean volumeAdjusted;
	/**
	 * Number of applications offered in the last onRequestSelectApplication; -1 when none has been
	 * offered since construction.
	 */
	private static int selectedAppCount = -1;
	/**
	 * Non-null once a handshake has completed; ensureSessionKey sends the handshake and waits
	 * while it is null, and commands that must start fresh set it back to null.
	 */
	protected static byte[] sessionKey;
	/**
	 * Selects the route for every command: the device object when true, the command queue when
	 * false.
	 */
	protected static boolean sdkSessionActive;
	/**
	 * Used in branches guarded by sdkSessionActive, and by releaseDeviceStatic after a null check.
	 */
	protected static x device;
	/**
	 * Set by initDevice when an AudioConfig operation is running, so shutdownSession and
	 * closeSession leave that operation alone.
	 */
	protected static boolean keepAudio;
	/**
	 * True only while initDevice runs shutdownSession; it skips the OTA calls and, on the queue
	 * path, leaves emvState unchanged.
	 */
	protected static boolean inShutdown;
	/** Version bytes of the reader, from its device info; null until it has answered. */
	protected static byte[] firmwareVersion;

	protected static double volumeLevel = 0;
	/**
	 * Monitor for the handshake wait in ensureSessionKey and stopTransaction; setSessionKey, the
	 * -15 reply branch of onCommandReceived and a COMM_ERROR in onError call notifyAll on it.
	 */
	protected static final Object waitLock = new Object();
	/**
	 * PHASE_ONE until startSession moves it to PHASE_TWO; most commands refuse to run in PHASE_ONE
	 * and report COMM_LINK_UNINITIALIZED.
	 */
	int emvState = EmvSwipeController2.Phase.PHASE_ONE;
	protected static byte[] keyBytes = { 0x43, 0x42, 0x2f, 0x4e, 0x6f, 0x50, 0x61 };

	protected static final byte[] magicBytes = { -30, -104, -30, 49 };
	/**
	 * Set when the queue path asks the listener for an amount; cleared once an amount has been
	 * sent.
	 */
	static boolean amountRequested = false;
	/**
	 * amountValue, otherAmountValue, extraData and amountType are read by buildAmountData and
	 * reset after the amount command is sent.
	 */
	static String amountValue = "0";
	static String otherAmountValue = "0";
	static String extraData = "";
	/**
	 * Zero means no amount is waiting, so onRequestSetAmount asks the listener instead of sending.
	 */
	static int amountType = 0;
	private static byte[] pendingData = null;
	/**
	 * Payload that sendDataBlocks splits into 240-byte blocks.
	 */
	private static byte[] dataBytes = null;
	/**
	 * Count of blocks sent so far, shared by both block senders; each starter sets it to 0 before
	 * the first block.
	 */
	private static int blockIndex = 0;
	/**
	 * Payload that sendNextDataBlock splits into 240-byte blocks; startCapkUpdate fills it.
	 */
	private static byte[] secondaryDataBytes = null;

	protected static List<byte[]> responseList = null;
	protected static boolean waitingForResponse = false;
	/**
	 * Set when a reply with flag -16 arrives; sendCommand and each new reply clear it.
	 */
	protected static boolean pendingResponse = false;
	/**
	 * Batch request keyed by entry id; the device path hands the whole table over at once.
	 */
	protected static Hashtable<Integer, String[]> tlvTable = null;
	/**
	 * Extra hex strings from the batch entry whose operation is "15"; sent one by one after the
	 * main entries if the last main reply ends in 9000.
	 */
	protected static String[] extraHexList = null;
	/**
	 * Sorted entry ids, parallel to hexEntries, so entryIds[i] names the reply to hexEntries[i].
	 */
	private static int[] entryIds;
	private static String[] hexEntries;
	/**
	 * Index of the main entry awaiting a reply; advanced only in onEntryResult.
	 */
	private static int entryIndex;
	/**
	 * Index of the next extra string; advanced on the worker just before that string is sent.
	 */
	private static int extraIndex;
	/**
	 * Replies collected during a batch, keyed by entry id, and handed to the listener when the
	 * batch ends.
	 */
	private static Hashtable<Integer, String> resultTable;
	/**
	 * When true, card-data results are reduced to a masked card number callback instead of the raw
	 * TLV.
	 */
	private static boolean maskPan = false;

	/**
	 * Every static field is reset here, so building a controller discards any session, key, batch
	 * or pending amount left by a previous one. The previous controller's receiver is unregistered
	 * before a new one is registered, so only one receiver gets plug broadcasts.
	 */
	protected EmvSwipeController(Context context, EmvSwipeControllerListener listener) {
		appContext = context.getApplicationContext();
		EmvSwipeController.listener = listener;

		updateAudioState(false);
		DebugLog.init();
		ByteCodec.owner = this;

		mainHandler = new Handler();
		commQueue = new AudioRecorder(this, context);
		audioController = new PlaybackController(this);
		commandDispatcher = new devices(this);

		sessionKey = null;
		sdkSessionActive = false;
		keepAudio = false;
		volumeLevel = 0;
		cancelled = false;
		volumeAdjusted = false;
		selectedAppCount = -1;
		amountRequested = false;
		amountValue = "";
		otherAmountValue = "";
		extraData = "";
		amountType = 0;
		pendingData = null;
		dataBytes = null;
		blockIndex = 0;
		responseList = null;
		waitingForResponse = false;
		pendingResponse = false;
		tlvTable = null;
		extraHexList = null;
		entryIds = null;
		hexEntries = null;
		entryIndex = 0;
		extraIndex = 0;
		resultTable = null;
		maskPan = false;
		// AudioConfig reports back to this instance and drives this instance's recorder and
		// player.
		AudioConfig.listener = this;
		AudioConfig.recorder = commQueue;
		AudioConfig.player = audioController;
		AudioConfig.context = context;

		// unregisterReceiver throws if the receiver is no longer registered, as after
		// closeSession; that exception is swallowed.
		if (headsetReceiver != null) {
			try {
				appContext.unregisterReceiver(headsetReceiver);
			} catch (Exception e) {
			}
		}

		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// Captured before any volume change so closeSession can restore the user's level.
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		DebugLog.logDebug("[BBDeviceController] [Audio] originalVolume : " + originalVolume);

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		headsetReceiver = new HeadsetPlugReceiver(this, (byte) 0);
		appContext.registerReceiver(headsetReceiver, filter);
	}

	/**
	 * Snapshots AudioConfig.altMode and channelMode, lets setReady recompute them, then refreshes
	 * only the player whose mode flipped and reconfigures only the recorder whose channel value
	 * changed. Before the constructor has built them both are null and are skipped.
	 */
	private static void updateAudioState(boolean restartAudio) {
		boolean prevAltMode = AudioConfig.altMode;
		int prevChannelMode = AudioConfig.channelMode;
		AudioConfig.setReady(restartAudio);
		if (audioController != null && prevAltMode != AudioConfig.altMode) {
			audioController.refresh();
		}
		if (commQueue != null && prevChannelMode != AudioConfig.channelMode) {
			commQueue.reconfigure();
		}
	}

	/**
	 * Called on the queue path before touching the receiver; it also drops emvState to PHASE_ONE
	 * before throwing.
	 */
	private void ensureActive() {
		if (headsetReceiver == null) {
			emvState = EmvSwipeController2.Phase.PHASE_ONE;
			throw new IllegalStateException("EmvSwipeController has been deleted already");
		}
	}

	/**
	 * Sets the music stream to max minus AudioConfig.channelMode. For example, with a maximum of
	 * 15 and an offset of 2 the target is 13.
	 */
	private void adjustVolume() {
		// Three cases: while AudioConfig.stopped is set the target is applied 300 ms later from
		// mainHandler; one listed model is driven to zero instead; otherwise the target is applied
		// at once. Whenever the read-back differs, a retry thread keeps applying it.
		final AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		int maxVol;
		int newVol;

		// One listed model is zeroed first, before the branch below sets the real level.
		if (Build.MODEL.equalsIgnoreCase("MI 1SC")) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
		// Posting with a 300 ms delay lets the stream settle before the target is set; the value
		// is read back afterward to decide whether to retry.
		if (AudioConfig.stopped) {
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					int newVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioConfig.channelMode;
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
					DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume: " + newVol + " (2)");
					if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != newVol) {
						new Thread(new Runnable() {
							public void run() {
								int count = 0;
								while (true) {
									// The retry sets the volume up to 10 times, 1 s apart, and
									// stops early once it reads back right. It runs on its own
									// thread, so the handler's thread is not held.
									audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, AudioManager.FLAG_SHOW_UI);
									DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume: " + newVol + " (3)");
									count++;
									if (count >= 10) {
										break;
									}
									try {
										Thread.sleep(1000);
									} catch (Exception e) {
									}
									if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == newVol) {
										break;
									}
								}
							}
						}).start();
					}
				}
			}, 300);
		} else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != 0) {
				mainHandler.post(new Runnable() {
					public void run() {
						audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
					}
				});
			}
		} else {
			// Example: maximum 15 and channelMode 0 give 15; if the read-back differs, the bounded
			// retry thread below runs the same loop as the delayed branch.
			maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			newVol = maxVol - AudioConfig.channelMode;
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0);
			DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume: " + newVol + " (6)");
			if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) != newVol) {
				new Thread(new Runnable() {
					public void run() {
						int count = 0;
						while (true) {
							audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, AudioManager.FLAG_SHOW_UI);
							DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume: " + newVol + " (7)");
							count++;
							if (count >= 10) {
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							if (audio.getStreamVolume(AudioManager.STREAM_MUSIC) == newVol) {
								break;
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Replaces the device object on mainHandler and busy-waits on the caller's thread until the
	 * new device exists and its listener reports ready, then waits another 500 ms. Because the
	 * wait needs the posted runnable to run, calling this from mainHandler's own thread would spin
	 * forever.
	 */
	protected final void initDevice(final Hashtable<String, String> deviceParams) {
		// The field is nulled before posting so the wait loop below ends only when the runnable
		// assigns the new device.
		final x oldDevice = EmvSwipeController.device;
		EmvSwipeController.device = null;

		final DeviceEventListener deviceEventListener = new DeviceEventListener(this);
		mainHandler.post(new Runnable() {
			public void run() {
				// An AudioConfig operation still running is kept alive through the shutdown below.
				if (AudioConfig.busy) {
					keepAudio = true;
				}
				// With inShutdown set, shutdownSession skips its OTA calls and, on the queue path,
				// keeps emvState at PHASE_TWO.
				inShutdown = true;
				// The old device is put back briefly so shutdownSession can reach it on the device
				// path.
				device = oldDevice;
				if (emvState == EmvSwipeController2.Phase.PHASE_TWO) {
					shutdownSession();
				}
				inShutdown = false;
				// The old device is released only after shutdownSession has used it.
				if (oldDevice != null) {
					oldDevice.W();
				}
				// The flag goes up before the new device is built, so commands issued after this
				// method returns use the device path.
				sdkSessionActive = true;
				device = new x(appContext, deviceEventListener);
				device.p(true);
				device.m(deviceParams);
				// A configuration stored by AudioConfig is replayed into the new device; an empty
				// string means none was stored.
				if (!AudioConfig.lastPayload.equals("")) {
					device.m(AudioConfig.lastPayload);
				}
			}
		});

		// Polls every 10 ms; there is no time limit.
		while (device == null || !deviceEventListener.ready) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			Thread.sleep(500); // wait for device controller to be initialized
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing cancelled here is what re-enables reply handling after cancelPending. The result is
	 * the queue's accept flag; callers treat false as DEVICE_BUSY.
	 */
	protected static boolean sendCommand(PadKeys command) {
		audioController.retryCount = 0;
		pendingResponse = false;
		cancelled = false;
		return commQueue.enqueue(command);
	}

	/**
	 * Flag 0; sendDelayedCommand below uses flag -14, which onCommandReceived answers with
	 * retryLast.
	 */
	protected static void sendByteCommand(byte cmd) {
		commQueue.enqueue(new SecretKeys(cmd, (byte) 0));
	}

	protected static void sendDelayedCommand(byte cmd) {
		commQueue.enqueue(new SecretKeys(cmd, (byte) -14));
	}

	/**
	 * Handles one reply by its flag. Replies are dropped while cancelled; during an AudioConfig
	 * operation only -12 causes a retry. Flags -16, -14, -15, -13, -12, -11 and -10 have their own
	 * branches; every other flag is re-enqueued and then triggers the follow-up for its command:
	 * 122 announces waiting for a card, 126 reports a cancelled card check, and 104 sends the next
	 * data block.
	 */
	protected final void onCommandReceived(SecretKeys cmd) {
		pendingResponse = false;
		if (cancelled) {
			return;
		}
		if (AudioConfig.busy) {
			if (cmd.flag == -12) {
				commQueue.retryLast();
			}
			return;
		}

		// -16 only marks a pending reply; nothing is enqueued.
		if (cmd.flag == -16) {
			pendingResponse = true;
			return;
		} else if (cmd.flag == -14) {
			commQueue.retryLast();
			return;
		} else if (cmd.flag == -15) {
			if (sessionKey == null) {
				commQueue.enqueue(cmd);
				sessionKey = ByteCodec.hexToBytes("000000");
				synchronized (waitLock) {
					waitLock.notifyAll();
				}
			} else {
				// With a key already set, CMD_NOT_AVAILABLE is reported only when the command at
				// the head of the queue matches this reply.
				if (commQueue.peekCommand() == cmd.command) {
					onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
					commQueue.enqueue(cmd);
				}
			}
			return;
		} else if (cmd.flag == -13) {
			onError(EmvSwipeController2.ErrorCode.TIMEOUT, "");
			commQueue.enqueue(cmd);
			return;
		} else if (cmd.flag == -12) {
			return;
		} else if (cmd.flag == -11) {
			onBatteryLow(BatteryLevel.LOW);
			commQueue.enqueue(cmd);
			if (cmd.command == 122) {
				onWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
			} else if (cmd.command == 126) {
				onReturnCancelCheckCardResult(true);
			} else if (cmd.command == 104) {
				sendNextDataBlock();
			}
			return;
		} else if (cmd.flag == -10) {
			onBatteryLow(BatteryLevel.CRITICALLY_LOW);
			commQueue.enqueue(cmd);
			return;
		}
		// Command 104 chains: each reply sends one more block through sendNextDataBlock until its
		// chunk size reaches zero.
		commQueue.enqueue(cmd);

		if (cmd.command == 122) {
			onWaitingForCard(CardEntryMode.SWIPE_OR_INSERT);
		} else if (cmd.command == 126) {
			onReturnCancelCheckCardResult(true);
		} else if (cmd.command == 104) {
			sendNextDataBlock();
		}
	}

	/**
	 * Builds the payload of command 4: amount and other amount as 12-digit values, then the
	 * currency bytes from extraData, then one type byte chosen by amountType. The number of
	 * fraction digits comes from ProtocolConverter.tagStatusMap for the currency, default 2.
	 */
	protected static byte[] buildAmountData() {
		String amountStr;
		String otherAmountStr;
		String monetaryStr;
		int type;
		int expLen;
		String amountWhole;
		String amountFrac;
		String otherWhole;
		String otherFrac;
		ByteArrayOutputStream stream;

		amountStr = amountValue;
		otherAmountStr = otherAmountValue;
		monetaryStr = extraData;
		type = amountType;
		// The currency string is both the map key and, converted from hex, the currency bytes
		// written below.
		if (ProtocolConverter.tagStatusMap.containsKey(monetaryStr)) {
			expLen = ProtocolConverter.tagStatusMap.get(monetaryStr);
		} else {
			expLen = 2;
		}
		// Example with 2 fraction digits: "12.5" splits into "12" and "5", pads to "0000000012"
		// and "50", and becomes the hex string "000000001250", which converts to 6 bytes.
		int marker = amountStr.indexOf(".");
		if (marker != -1) {
			amountWhole = amountStr.substring(0, marker);
			amountFrac = amountStr.substring(marker + 1);
		} else {
			amountWhole = amountStr;
			amountFrac = "";
		}
		// Whole digits are left-padded to 12 minus the fraction width, so whole plus fraction
		// digits total 12 as long as neither part is longer than its width.
		while (amountWhole.length() < 12 - expLen) {
			amountWhole = "0" + amountWhole;
		}
		while (amountFrac.length() < expLen) {
			amountFrac = amountFrac + "0";
		}
		byte[] fmt1Amount = ByteCodec.hexToBytes(amountWhole + amountFrac);
		marker = otherAmountStr.indexOf(".");
		if (marker != -1) {
			otherWhole = otherAmountStr.substring(0, marker);
			otherFrac = otherAmountStr.substring(marker + 1);
		} else {
			otherWhole = otherAmountStr;
			otherFrac = "";
		}
		while (otherWhole.length() < 12 - expLen) {
			otherWhole = "0" + otherWhole;
		}
		while (otherFrac.length() < expLen) {
			otherFrac = otherFrac + "0";
		}
		byte[] fmt1Other = ByteCodec.hexToBytes(otherWhole + otherFrac);
		stream = new ByteArrayOutputStream();
		byte[] currencyBytes = ByteCodec.hexToBytes(monetaryStr);
		// amountType picks the trailing byte: CAP_ONE 4, CAP_TWO 8, CAP_THREE 2, CAP_FOUR 6,
		// CAP_FIVE 16, CAP_SIX 18, CAP_SEVEN 20. Any other value writes nothing, giving an empty
		// payload.
		if (type == EmvSwipeController2.DeviceCapability.CAP_ONE) {
			stream.write(fmt1Amount, 0, fmt1Amount.length);
			stream.write(fmt1Other, 0, fmt1Other.length);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(4);
		} else if (type == EmvSwipeController2.DeviceCapability.CAP_TWO) {
			stream.write(fmt1Amount, 0, fmt1Amount.length);
			stream.write(fmt1Other, 0, fmt1Other.length);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(8);
		} else if (type == EmvSwipeController2.DeviceCapability.CAP_THREE) {
			stream.write(fmt1Amount, 0, fmt1Amount.length);
			stream.write(fmt1Other, 0, fmt1Other.length);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(2);
		} else if (type == EmvSwipeController2.DeviceCapability.CAP_FOUR) {
			// CAP_FOUR replaces both amounts with 6 zero bytes each, ignoring the stored strings.
			stream.write(new byte[] { 0, 0, 0, 0, 0, 0 }, 0, 6);
			stream.write(new byte[] { 0, 0, 0, 0, 0, 0 }, 0, 6);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(6);
		} else if (type == EmvSwipeController2.DeviceCapability.CAP_FIVE) {
			stream.write(fmt1Amount, 0, fmt1Amount.length);
			stream.write(fmt1Other, 0, fmt1Other.length);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(16);
		} else if (type == EmvSwipeController2.DeviceCapability.CAP_SIX) {
			stream.write(fmt1Amount, 0, fmt1Amount.length);
			stream.write(fmt1Other, 0, fmt1Other.length);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(18);
		} else if (type == EmvSwipeController2.DeviceCapability.CAP_SEVEN) {
			stream.write(fmt1Amount, 0, fmt1Amount.length);
			stream.write(fmt1Other, 0, fmt1Other.length);
			stream.write(currencyBytes, 0, currencyBytes.length);
			stream.write(20);
		}
		return stream.toByteArray();
	}

	/**
	 * Sends one block of dataBytes per call. On the device path the whole request goes to device.k
	 * instead, with enum options mapped to device values, or with just the data when options is
	 * null. A mapping failure is reported as INPUT_INVALID.
	 */
	protected final void sendDataBlocks(final Hashtable<String, Object> options) {
		int chunkSize = 240;
		// Example with 500 bytes: block 0 is bytes 0..239, block 1 is 240..479, block 2 is the
		// last 20 bytes; a fourth call computes -220 and returns.
		if (blockIndex * 240 + 240 > dataBytes.length) {
			chunkSize = dataBytes.length - blockIndex * 240;
		}
		if (chunkSize <= 0) {
			return;
		}
		// The chunk is copied on the caller's thread, before the worker increments blockIndex.
		final byte[] chunk = new byte[chunkSize];
		System.arraycopy(dataBytes, blockIndex * 240, chunk, 0, chunkSize);
		final int actualLen = chunkSize;
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					if (options != null) {
						try {
							if (options.containsKey("encryptionMethod")) {
								options.put("encryptionMethod",
										ProtocolConverter.toCryptoAlgorithm((EmvSwipeController2.EncryptionMode) options
												.get("encryptionMethod")));
							}
							if (options.containsKey("encryptionKeySource")) {
								options.put("encryptionKeySource",
										ProtocolConverter.toRandomNumberSource((EmvSwipeController2.WorkingKeyMode) options
												.get("encryptionKeySource")));
							}
							if (options.containsKey("encryptionPaddingMethod")) {
								options.put("encryptionPaddingMethod",
										ProtocolConverter.toPaddingMode((EmvSwipeController2.PaddingMode) options
												.get("encryptionPaddingMethod")));
							}
							if (options.containsKey("keyUsage")) {
								options.put("keyUsage",
										ProtocolConverter.toKeyType((EmvSwipeController2.KeyType) options.get("keyUsage")));
							}
							device.k(options);
						} catch (Exception e) {
							e.printStackTrace();
							onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
						}
					} else {
						Hashtable<String, Object> info = new Hashtable<String, Object>();
						info.put("data", dataBytes);
						device.k(info);
					}
				} else {
					// Queue-path frame for command 66: mode code, total block count, 1-based block
					// number, then the block. For 500 bytes the count is ceil(500/240) = 3;
					// write(int) keeps only the low 8 bits of each value.
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					stream.write(AudioConfig.modeCode);

					stream.write((int) Math.ceil((double) dataBytes.length / 240.0));
					stream.write(++blockIndex);
					stream.write(chunk, 0, actualLen);
					commandDispatcher.reset();
					if (!sendCommand(new PadKeys((byte) 66, stream.toByteArray()))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Like sendDataBlocks but for secondaryDataBytes and command 104; onCommandReceived calls it
	 * again after each 104 reply, so a CAPK upload proceeds one block per reply.
	 */
	protected final void sendNextDataBlock() {
		int chunkSize = 240;
		if (blockIndex * 240 + 240 > secondaryDataBytes.length) {
			chunkSize = secondaryDataBytes.length - blockIndex * 240;
		}
		if (chunkSize <= 0) {
			return;
		}
		final byte[] chunk = new byte[chunkSize];
		System.arraycopy(secondaryDataBytes, blockIndex * 240, chunk, 0, chunkSize);
		final int actualLen = chunkSize;

		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				// The device path does not use this block chain and reports CMD_NOT_AVAILABLE.
				if (sdkSessionActive) {
					onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					stream.write(AudioConfig.modeCode);

					// Header as in sendDataBlocks: mode code, total blocks, then 1-based block
					// number from ++blockIndex.
					stream.write((int) Math.ceil((double) secondaryDataBytes.length / 240.0));
					stream.write(++blockIndex);
					stream.write(chunk, 0, actualLen);
					commandDispatcher.reset();
					if (!sendCommand(new PadKeys((byte) 104, stream.toByteArray()))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Sends the batch entry at entryIndex; entryIndex is not advanced here but in onEntryResult
	 * when its reply arrives.
	 */
	private void sendNextHexEntry() {
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					// On the device path the whole batch table goes over in one call, not entry by
					// entry.
					device.l(tlvTable);
				} else {
					commandDispatcher.reset();
					if (!ProtocolConverter.isHexString(hexEntries[entryIndex])) {
						onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid HEX string");
						return;
					}
					// The entry is validated on the worker, so a bad hex string reports
					// INPUT_INVALID and ends the batch without calling the batch result listener.
					byte[] tlvData = ByteCodec.hexToBytes(hexEntries[entryIndex]);
					ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
					outBuf.write(AudioConfig.modeCode);
					// Frame for command 118: mode code, sub-code 0x21, 0xff, two zero bytes,
					// big-endian 2-byte length, then the data. Example: 300 bytes gives length
					// bytes 0x01 0x2C.
					outBuf.write(0x21);
					outBuf.write(0xff);
					outBuf.write(0x00);
					outBuf.write(0x00);
					outBuf.write((tlvData.length >> 8) & 0x00ff);
					outBuf.write((tlvData.length) & 0x00ff);
					outBuf.write(tlvData, 0, tlvData.length);
					if (!sendCommand(new PadKeys((byte) 118, outBuf.toByteArray()))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Sends the next extra string with sub-code 0x1B instead of 0x21; when the list is missing or
	 * used up it reports the collected batch results instead.
	 */
	private void sendNextExtraEntry() {
		if (tlvTable == null || extraHexList == null || extraIndex >= extraHexList.length) {
			onReturnViposBatchExchangeApduResult(resultTable);
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				commandDispatcher.reset();
				ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
				if (!ProtocolConverter.isHexString(extraHexList[extraIndex])) {
					onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid HEX string");
					return;
				}
				// extraIndex is advanced before the frame is sent, so onExtraResult never needs
				// the index of the string it answers.
				byte[] tlv = ByteCodec.hexToBytes(extraHexList[extraIndex]);
				++extraIndex;
				outBuf.write(AudioConfig.modeCode);
				outBuf.write(0x1B);
				outBuf.write(0xff);
				outBuf.write(0x00);
				outBuf.write(0x00);
				outBuf.write((tlv.length >> 8) & 0x00ff);
				outBuf.write((tlv.length) & 0x00ff);
				outBuf.write(tlv, 0, tlv.length);
				if (!sendCommand(new PadKeys((byte) 118, outBuf.toByteArray()))) {
					onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				}
			}
		}).start();
	}

	/**
	 * Records the reply for the current entry and moves on. While entries remain, the next one is
	 * sent; after the last one a reply ending in 9000 starts the extra strings, any other reply
	 * ends the batch. Example with three entries: replies one and two each trigger a send, reply
	 * three decides between extras and reporting.
	 */
	protected final void onEntryResult(String responseHex) {
		resultTable.put(Integer.valueOf(entryIds[entryIndex]), responseHex);
		++entryIndex;
		if (entryIndex < hexEntries.length) {
			sendNextHexEntry();
		}
		if (entryIndex >= hexEntries.length) {
			resultTable.put(Integer.valueOf(entryIds[entryIndex - 1]), responseHex);
			if (!responseHex.endsWith("9000")) {
				onReturnViposBatchExchangeApduResult(resultTable);
			} else {
				sendNextExtraEntry();
			}
		}
	}

	/**
	 * Replies to extra strings are stored under the id of the last main entry, each overwriting
	 * the previous, and a reply not ending in 9000 ends the batch early. With no batch extras, the
	 * reply belongs to a single exchange and goes straight to the listener.
	 */
	protected final void onExtraResult(String responseHex) {
		if (extraHexList != null) {
			resultTable.put(Integer.valueOf(entryIds[entryIndex - 1]), responseHex);
			if (!responseHex.endsWith("9000")) {
				onReturnViposBatchExchangeApduResult(resultTable);
			} else {
				sendNextExtraEntry();
			}
		} else {
			onReturnViposExchangeApduResult(responseHex);
		}
	}

	/**
	 * Returns at once when a key is held. Otherwise it sends the handshake, command 80 with the
	 * mode code, 0x00 and 0xFA, then blocks without a timeout until a notify. Returns true only if
	 * the key is now set; a COMM_ERROR wake-up leaves it null and returns false, and callers then
	 * give up silently.
	 */
	protected final boolean ensureSessionKey() {
		if (sessionKey == null) {
			if (!sendCommand(new PadKeys((byte) 80, new byte[] { AudioConfig.modeCode, 0x00, -6 }))) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return false;
			}

			// waitLock uses notifyAll, so each notify wakes every waiter;
			// ensureSessionKey and stopTransaction share this lock.
			synchronized (waitLock) {
				try {
					// The key is checked again under the lock so a reply that landed between the
					// send and this point does not leave the thread waiting for a notify that
					// already happened.
					if (sessionKey == null) {
						waitLock.wait();
					}
				} catch (InterruptedException e) {
				}
			}
		}
		return (sessionKey != null);
	}

	/**
	 * Completes a handshake from outside the reply path: stores the key, refreshes the audio modes
	 * and wakes every waiting worker.
	 */
	protected static void setSessionKey(byte[] key) {
		sessionKey = key;
		updateAudioState(false);
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}

	/**
	 * Filters commands before commandDispatcher tracks them: nothing passes while cancelled,
	 * command 78 is dropped while the queue has a command pending (peekCommand not -1), and the
	 * queue is cleared when the command differs from the last tracked one or has flag 0.
	 */
	protected static void dispatchCommand(PadKeys cmd) {
		if (cancelled) {
			return;
		}

		if (cmd.command == 78) {
			if (commQueue.peekCommand() != -1) {
				return;
			}
		}
		if (commandDispatcher.lastCommand != cmd.command || cmd.flag == 0) {
			commQueue.clearQueue();
		}
		commandDispatcher.track(cmd);
	}

	/**
	 * Like the callbacks below, it logs and then posts the listener call to mainHandler, so
	 * listener methods run on the thread that built the controller, in posting order.
	 */
	protected final void onWaitingForCard(final CardEntryMode checkCardMode) {
		DebugLog.log("[EmvSwipe] [onWaitingForCard] checkCardMode : " + checkCardMode);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onWaitingForCard(checkCardMode);
			}
		});
	}

	protected final void onOnlineProcessDataDetected() {
		DebugLog.log("[EmvSwipe] [onOnlineProcessDataDetected]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onOnlineProcessDataDetected();
			}
		});
	}

	protected final void onBatchDataDetected() {
		DebugLog.log("[EmvSwipe] [onBatchDataDetected]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onBatchDataDetected();
			}
		});
	}

	protected final void onReversalDataDetected() {
		DebugLog.log("[EmvSwipe] [onReversalDataDetected]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReversalDataDetected();
			}
		});
	}

	/**
	 * Forwards with null decoded data through onReturnCheckCardDecodedResult.
	 */
	protected final void onReturnCheckCardResult(CardReadStatus status) {
		DebugLog.log("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + status);
		onReturnCheckCardDecodedResult(status, null);
	}

	protected final void onReturnEncryptPinResult(final boolean success, final Hashtable<String, String> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnEncryptPinResult] isSuccess : " + success + ", data : "
				+ dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEncryptPinResult(success, dataTable);
			}
		});
	}

	protected final void onReturnEncryptDataResult(final boolean success, final Hashtable<String, String> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : " + success + ", data : "
				+ dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEncryptDataResult(success, dataTable);
			}
		});
	}

	protected final void onReturnCheckCardDecodedResult(final CardReadStatus status,
			final Hashtable<String, String> decodedData) {
		DebugLog.log("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + status + ", decodeData : "
				+ decodedData);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCheckCardResult(status, decodedData);
			}
		});
	}

	protected final void onReturnCancelCheckCardResult(final boolean success) {
		DebugLog.log("[EmvSwipe] [onReturnCancelCheckCardResult] isSuccess : " + success);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCancelCheckCardResult(success);
			}
		});
	}

	protected final void onReturnStartEmvResult(OperationStatus status) {
		DebugLog.log("[EmvSwipe] [onReturnStartEmvResult] result : " + status);
		onReturnStartEmvKsnResult(status, "");
	}

	protected final void onReturnStartEmvKsnResult(final OperationStatus status, final String ksn) {
		DebugLog.log("[EmvSwipe] [onReturnStartEmvResult] result : " + status + ", ksn : "
				+ ksn);
		mainHandler.post(new Runnable() {
			public final void run() {
			}
		});
	}

	/**
	 * Keeps the firmware version bytes from the reply; while an AudioConfig operation runs, the
	 * reply finishes that operation instead of reaching the listener.
	 */
	protected final void onReturnDeviceInfo(final Hashtable<String, String> deviceInfo) {
		DebugLog.log("[EmvSwipe] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfo);
		if (deviceInfo != null && deviceInfo.get("firmwareVersion") != null) {
			firmwareVersion = ByteCodec.hexToBytes(deviceInfo.get("firmwareVersion"));
		}
		if (AudioConfig.busy) {
			commQueue.clearQueue();
			AudioConfig.finish(true);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onReturnDeviceInfo(deviceInfo);
				}
			});
		}
	}

	protected final void onReturnCapkList(final List<DeviceData> dataList) {
		DebugLog.log("[EmvSwipe] [onReturnCAPKList] capkList : " + dataList);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCAPKList(dataList);
			}
		});
	}

	protected final void onReturnCapkDetail(final DeviceData data) {
		DebugLog.log("[EmvSwipe] [onReturnCAPKDetail] capk : " + data);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCAPKDetail(data);
			}
		});
	}

	protected final void onReturnCapkLocation(final String location) {
		DebugLog.log("[EmvSwipe] [onReturnCAPKLocation] location : " + location);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnCAPKLocation(location);
			}
		});
	}

	protected final void onReturnUpdateCapkResult(final boolean success) {
		DebugLog.log("[EmvSwipe] [onReturnUpdateCAPKResult] isSuccess : " + success);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnUpdateCAPKResult(success);
			}
		});
	}

	protected final void onReturnEmvReportList(final Hashtable<String, String> resultTable) {
		DebugLog.log("[EmvSwipe] [onReturnEmvReportList] data : " + resultTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvReportList(resultTable);
			}
		});
	}

	protected final void onReturnEmvReport(final String tlv) {
		DebugLog.log("[EmvSwipe] [onReturnEmvReport] tlv : " + tlv);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvReport(tlv);
			}
		});
	}

	protected final void onReturnTransactionResult(final TransactionOutcome transResult,
			final Hashtable<String, String> data) {
		DebugLog.log("[EmvSwipe] [onReturnTransactionResult] transResult : " + transResult
				+ ", data : " + data);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnTransactionResult(transResult, data);
			}
		});
	}

	protected final void onReturnBatchData(final String tlv) {
		DebugLog.log("[EmvSwipe] [onReturnBatchData] tlv : " + tlv);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnBatchData(tlv);
			}
		});
	}

	protected final void onReturnTransactionLog(final String tlv) {
		DebugLog.log("[EmvSwipe] [onReturnTransactionLog] + tlv : " + tlv);
		mainHandler.post(new Runnable() {
			public final void run() {
			}
		});
	}

	protected final void onReturnReversalData(final String tlv) {
		DebugLog.log("[EmvSwipe] [onReturnReversalData] tlv : " + tlv);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnReversalData(tlv);
			}
		});
	}

	protected final void onReturnPowerOnIccResult(final boolean success, final String atr,
			final String atrData, final int dataLength) {
		DebugLog.log("[EmvSwipe] [onReturnPowerOnIccResult] isSuccess : " + success + ", ksn : "
				+ atr + ", atr : " + atrData + ", atrLength : " + dataLength);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnPowerOnIccResult(success, atr, atrData, dataLength);
			}
		});
	}

	protected final void onReturnPowerOffIccResult(final boolean success) {
		DebugLog.log("[EmvSwipe] [onReturnPowerOffIccResult] isSuccess : " + success);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnPowerOffIccResult(success);
			}
		});
	}

	protected final void onReturnApduResult(final boolean success, final String respData,
			final int respLen) {
		DebugLog.log("[EmvSwipe] [onReturnApduResult] isSuccess : " + success + ", apdu : "
				+ respData + ", apduLength : " + respLen);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnApduResult(success, respData, respLen);
			}
		});
	}

	protected final void onReturnApduResultWithPkcs7Padding(final boolean success,
			final String respData) {
		DebugLog.log("[EmvSwipe] [onReturnApduResultWithPkcs7Padding] isSuccess : " + success
				+ ", apdu : " + respData);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnApduResultWithPkcs7Padding(success, respData);
			}
		});
	}

	protected final void onReturnViposExchangeApduResult(final String response) {
		DebugLog.log("[EmvSwipe] [onReturnViposExchangeApduResult] apdu : " + response);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnViposExchangeApduResult(response);
			}
		});
	}

	protected final void onReturnViposBatchExchangeApduResult(final Hashtable<Integer, String> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnViposBatchExchangeApduResult] data : "
				+ dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnViposBatchExchangeApduResult(dataTable);
			}
		});
	}

	protected final void onReturnEmvCardBalance(final boolean success, final String balance) {
		DebugLog.log("[EmvSwipe] [onReturnEmvCardBalance] isSuccess : " + success + ", tlv : "
				+ balance);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvCardBalance(success, balance);
			}
		});
	}

	/**
	 * With maskPan off the TLV goes to the listener unchanged; with it on the listener gets only a
	 * card number or a failure.
	 */
	protected final void onReturnEmvCardDataResult(final boolean success, final String data) {
		DebugLog.log("[EmvSwipe] [onReturnEmvCardDataResult] isSuccess : " + success + ", tlv : "
				+ data);
		if (!maskPan) {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onReturnEmvCardDataResult(success, data);
				}
			});
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					if (!success) {
						listener.onReturnEmvCardNumber(false, "");
					} else {
						// The TLV is parsed on the handler thread; a missing maskedPAN entry is
						// reported as failure with an empty number.
						Hashtable<String, String> dataTable = parseTlvTable(data);
						String pan = dataTable.get("maskedPAN");
						if (pan == null) {
							listener.onReturnEmvCardNumber(false, "");
						} else {
							// Example: "123456FFFFFF1234FF" becomes "123456XXXXXX1234XX", and the
							// trailing loop trims it to "123456XXXXXX1234".
							pan = pan.replaceAll("f", "X");
							pan = pan.replaceAll("F", "X");
							while (pan.endsWith("X")) {
								pan = pan.substring(0, pan.length() - 1);
							}
							listener.onReturnEmvCardNumber(true, pan);
						}
					}
				}
			});
		}
	}

	protected final void onReturnEmvCardNumber(final boolean success, final String number) {
		DebugLog.log("[EmvSwipe] [onReturnEmvCardNumber] cardNumber : " + number);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvCardNumber(success, number);
			}
		});
	}

	protected final void onReturnEmvLoadLog(final String[] data) {
		DebugLog.log("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : " + data);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvLoadLog(data);
			}
		});
	}

	protected final void onReturnEmvTransactionLog(final String[] transactionLogs) {
		DebugLog.log("[EmvSwipe] [onReturnEmvTransactionLog] transactionLogs : " + transactionLogs);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnEmvTransactionLog(transactionLogs);
			}
		});
	}

	protected static void onReturnPowerOnNfcResult(boolean success, String atr, int dataLength) {
		DebugLog.log("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : " + success + ", response : "
				+ atr + ", responseLength : " + dataLength);
	}

	protected static void onReturnPowerOffNfcResult(boolean success) {
		DebugLog.log("[EmvSwipe] [onReturnPowerOffNfcResult] isSuccess : " + success);
	}

	static void onReturnNfcDataResult(PowerStatus status, String data, int dataLength) {
		DebugLog.log("[EmvSwipe] [onReturnNfcDataResult] nfcDataExchangeStatus : " + status
				+ ", data : " + data + ", dataLength : " + dataLength);
	}

	protected final void onReturnNfcDataExchangeResult(final boolean success,
			final Hashtable<String, String> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnNfcDataExchangeResult] isSuccess : " + success + ", data : "
				+ dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnNfcDataExchangeResult(success, dataTable);
			}
		});
	}

	protected final void onReturnNfcDetectCardResult(final CardDetectionState cardState,
			final Hashtable<String, Object> data) {
		DebugLog.log("[EmvSwipe] [onReturnNfcDetectCardResult] nfcDetectCardResult : " + cardState
				+ ", data : " + data);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnNfcDetectCardResult(cardState, data);
			}
		});
	}

	static void onReturnFelicaCardDataResult(PowerStatus status, String data) {
		DebugLog.log("[EmvSwipe] [onReturnFelicaCardDataResult] nfcDataExchangeStatus : " + status
				+ ", result : " + data);
	}

	protected final void onReturnKsn(final Hashtable<String, String> ksnData) {
		DebugLog.log("[EmvSwipe] [onReturnKsn] ksnTable : " + ksnData);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnKsn(ksnData);
			}
		});
	}

	protected final void onReturnUpdateTerminalSettingResult(final TlvStatus status) {
		DebugLog.log("[EmvSwipe] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + status);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnUpdateTerminalSettingResult(status);
			}
		});
	}

	protected final void onReturnReadTerminalSettingValue(final TlvStatus status, final String value) {
		DebugLog.log("[EmvSwipe] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + status
				+ ", value : " + value);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnReadTerminalSettingResult(status, value);
			}
		});
	}

	protected final void onReturnReadTerminalSettingData(final Hashtable<String, Object> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnReadTerminalSettingResult] data : " + dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnReadTerminalSettingData(dataTable);
			}
		});
	}

	protected final void onReturnUpdateAidResult(final Hashtable<String, TlvStatus> aidTable) {
		DebugLog.log("[EmvSwipe] [onReturnUpdateAIDResult] data : " + aidTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnUpdateAIDResult(aidTable);
			}
		});
	}

	protected final void onReturnReadAidResult(final Hashtable<String, Object> aidTable) {
		DebugLog.log("[EmvSwipe] [onReturnReadAIDResult] data : " + aidTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnReadAIDResult(aidTable);
			}
		});
	}

	/**
	 * Delivered only if the listener also implements KeyListener; otherwise the result is dropped
	 * after logging. The two callbacks below work the same way.
	 */
	protected final void onInjectMasterKeyResult(final boolean success,
			final Hashtable<String, String> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : " + success + ", data : "
				+ dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				if (listener instanceof KeyListener) {
					((KeyListener) listener).injectMasterKeyResult(success, dataTable);
				}
			}
		});
	}

	protected final void onKeyExchangeResult(final boolean success,
			final Hashtable<String, String> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnKeyExchangeResult] isSuccess : " + success + ", data : "
				+ dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				if (listener instanceof KeyListener) {
					((KeyListener) listener).keyExchangeResult(success, dataTable);
				}
			}
		});
	}

	protected final void onIntegrityCheckResult(final boolean valid) {
		DebugLog.log("[EmvSwipe] [onReturnIntegrityCheckResult] isSuccess : " + valid);
		mainHandler.post(new Runnable() {
			public final void run() {
				if (listener instanceof KeyListener) {
					((KeyListener) listener).integrityCheckResult(valid);
				}
			}
		});
	}

	/**
	 * The list size is kept in selectedAppCount before the listener is asked to choose.
	 */
	protected final void onRequestSelectApplication(final ArrayList<String> appList) {
		DebugLog.log("[EmvSwipe] [onRequestSelectApplication] appList : " + appList);
		selectedAppCount = appList.size();
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestSelectApplication(appList);
			}
		});
	}

	/**
	 * Sends the stored amount if the app set one beforehand, otherwise asks the listener for it.
	 */
	protected final void onRequestSetAmount() {
		DebugLog.log("[EmvSwipe] [onRequestSetAmount]");
		// A preset amount goes out as command 4 on a worker after the handshake, and the amount
		// fields are then reset so the next request asks the listener again.
		if (amountType != 0) {
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
			new Thread(new Runnable() {
				public final void run() {
					if (!ensureSessionKey()) {
						return;
					}
					sendCommand(new PadKeys((byte) 4, buildAmountData()));
					amountValue = "0";
					otherAmountValue = "0";
					amountType = 0;
					extraData = "";
					amountRequested = false;
				}
			}).start();
		} else {
			// Only the queue path records that an amount was asked for.
			if (!sdkSessionActive) {
				amountRequested = true;
			}
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onRequestSetAmount();
				}
			});
		}
	}

	protected final void onRequestPinEntry() {
		DebugLog.log("[EmvSwipe] [onRequestPinEntry]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestPinEntry();
			}
		});
	}

	protected final void onRequestVerifyId(final String verifyInfo) {
		DebugLog.log("[EmvSwipe] [onRequestVerifyID] tlv : " + verifyInfo);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestVerifyID(verifyInfo);
			}
		});
	}

	protected final void onRequestCheckServerConnectivity() {
		DebugLog.log("[EmvSwipe] [onRequestCheckServerConnectivity]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestCheckServerConnectivity();
			}
		});
	}

	/**
	 * The debug log is flushed before the listener starts online processing.
	 */
	protected final void onRequestOnlineProcess(final String onlineData) {
		DebugLog.log("[EmvSwipe] [onRequestOnlineProcess] tlv : " + onlineData);
		mainHandler.post(new Runnable() {
			public final void run() {
				DebugLog.flush();
				listener.onRequestOnlineProcess(onlineData);
			}
		});
	}

	protected final void onRequestTerminalTime() {
		DebugLog.log("[EmvSwipe] [onRequestTerminalTime]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestTerminalTime();
			}
		});
	}

	protected final void onRequestDisplayText(final DisplayMessage message) {
		DebugLog.log("[EmvSwipe] [onRequestDisplayText] displayText : " + message);
		// ENTER_AMOUNT and ENTER_PIN are not forwarded; every other message is.
		if (message != DisplayMessage.ENTER_AMOUNT && message != DisplayMessage.ENTER_PIN) {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onRequestDisplayText(message);
				}
			});
		}
	}

	protected final void onRequestClearDisplay() {
		DebugLog.log("[EmvSwipe] [onRequestClearDisplay]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestClearDisplay();
			}
		});
	}

	protected final void onRequestReferProcess(final String pan) {
		DebugLog.log("[EmvSwipe] [onRequestReferProcess] pan : " + pan);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestReferProcess();
			}
		});
	}

	protected final void onRequestAdviceProcess(final String config) {
		DebugLog.log("[EmvSwipe] [onRequestAdviceProcess] resultTable : " + config);
		mainHandler.post(new Runnable() {
			public final void run() {
			}
		});
	}

	protected final void onRequestFinalConfirm() {
		DebugLog.log("[EmvSwipe] [onRequestFinalConfirm]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestFinalConfirm();
			}
		});
	}

	protected final void onBatteryLow(final BatteryLevel batteryStatus) {
		DebugLog.log("[EmvSwipe] [onBatteryLow] batteryStatus : " + batteryStatus);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onBatteryLow(batteryStatus);
			}
		});
	}

	protected final void onNoDeviceDetected() {
		DebugLog.log("[EmvSwipe] [onNoDeviceDetected]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onNoDeviceDetected();
			}
		});
	}

	protected final void onDevicePlugged() {
		DebugLog.log("[EmvSwipe] [onDevicePlugged]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onDevicePlugged();
			}
		});
	}

	/**
	 * When OTA is available, two calls into the ota package run first, with any Throwable
	 * swallowed; the command queue is then emptied before the listener hears of the unplug.
	 */
	protected final void onDeviceUnplugged() {
		DebugLog.log("[EmvSwipe] [onDeviceUnplugged]");
		if (EmvSwipeController2.otaAvailable) {
			try {
				com.bbpos.bbdevice.ota.a.a(null, null);
				com.bbpos.bbdevice.ota.a.a(true, "");
			} catch (Throwable e) {
			}
		}
		commQueue.clearQueue();
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onDeviceUnplugged();
			}
		});
	}

	protected final void onDeviceHere(final boolean isHere) {
		DebugLog.log("[EmvSwipe] [onDeviceHere] isHere : " + isHere);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onDeviceHere(isHere);
			}
		});
	}

	/**
	 * COMM_ERROR also empties the queue and wakes every thread on waitLock, so a waiting
	 * ensureSessionKey returns false and a waiting stopTransaction reports the device absent.
	 */
	protected final void onError(final ErrorCode errorState, final String errorMessage) {
		DebugLog.log("[EmvSwipe] [onError] errorState : " + errorState + ", errorMessage : " + errorMessage);
		if (errorState == EmvSwipeController2.ErrorCode.COMM_ERROR) {
			commQueue.clearQueue();
			synchronized (waitLock) {
				waitLock.notifyAll();
			}
		}
		// With OTA available, each of these error codes is passed into the ota package with an
		// empty message; CMD_NOT_AVAILABLE and TIMEOUT below get their own messages.
		if (EmvSwipeController2.otaAvailable
				&& (errorState == EmvSwipeController2.ErrorCode.COMM_ERROR || errorState == EmvSwipeController2.ErrorCode.CRC_ERROR
						|| errorState == EmvSwipeController2.ErrorCode.DEVICE_BUSY || errorState == EmvSwipeController2.ErrorCode.INPUT_INVALID
						|| errorState == EmvSwipeController2.ErrorCode.UNKNOWN)) {
			try {
				com.bbpos.bbdevice.ota.a.a(null, null);
				com.bbpos.bbdevice.ota.a.a(true, "");
			} catch (Throwable e) {
			}
		}
		if (errorState == EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE && EmvSwipeController2.otaAvailable) {
			try {
				com.bbpos.bbdevice.ota.a.a(null, null);
				com.bbpos.bbdevice.ota.a.a(true, "Device cannot support OTA");
			} catch (Throwable e) {
			}
		}
		if (errorState == EmvSwipeController2.ErrorCode.TIMEOUT && EmvSwipeController2.otaAvailable) {
			try {
				com.bbpos.bbdevice.ota.a.a(null, null);
				com.bbpos.bbdevice.ota.a.a(true, "Device timeout");
			} catch (Throwable e) {
			}
		}
		// The listener hears of every error, whatever OTA handling ran above.
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onError(errorState, errorMessage);
			}
		});
	}

	/**
	 * During an AudioConfig operation this event finishes it with false instead of reaching the
	 * listener; the next three callbacks work the same way.
	 */
	protected final void onPowerDown() {
		DebugLog.log("[EmvSwipe] [onPowerDown]");
		if (AudioConfig.busy) {
			AudioConfig.finish(false);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onPowerDown();
				}
			});
		}
	}

	protected final void onPowerButtonPressed() {
		DebugLog.log("[EmvSwipe] [onPowerButtonPressed]");
		if (AudioConfig.busy) {
			AudioConfig.finish(false);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onPowerButtonPressed();
				}
			});
		}
	}

	protected final void onDeviceReset() {
		DebugLog.log("[EmvSwipe] [onDeviceReset]");
		if (AudioConfig.busy) {
			AudioConfig.finish(false);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onDeviceReset();
				}
			});
		}
	}

	protected final void onEnterStandbyMode() {
		DebugLog.log("[EmvSwipe] [onEnterStandbyMode]");
		if (AudioConfig.busy) {
			AudioConfig.finish(false);
		} else {
			mainHandler.post(new Runnable() {
				public final void run() {
					listener.onEnterStandbyMode();
				}
			});
		}
	}

	protected final void onUsbConnected() {
		DebugLog.log("[EmvSwipe] [onUsbConnected]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onUsbConnected();
			}
		});
	}

	protected final void onUsbDisconnected() {
		DebugLog.log("[EmvSwipe] [onUsbDisconnected]");
		if (EmvSwipeController2.otaAvailable) {
			try {
				com.bbpos.bbdevice.ota.a.a(null, null);
				com.bbpos.bbdevice.ota.a.a(true, "USB disconnected");
			} catch (Throwable e) {
			}
		}
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onUsbDisconnected();
			}
		});
	}

	protected final void onSessionInitialized() {
		DebugLog.log("[EmvSwipe] [onSessionInitialized]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onSessionInitialized();
			}
		});
	}

	protected final void onSessionError(final OtaError sessionError, final String errorMessage) {
		DebugLog.log("[EmvSwipe] [onSessionError] sessionError : " + sessionError + ", errorMessage : "
				+ errorMessage);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onSessionError(sessionError, errorMessage);
			}
		});
	}

	protected final void onReturnVasResult(final VasResult result,
			final Hashtable<String, Object> dataTable) {
		DebugLog.log("[EmvSwipe] [onReturnVasResult] result : " + result + ", data : " + dataTable);
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onReturnVasResult(result, dataTable);
			}
		});
	}

	protected final void onRequestStartEmv() {
		DebugLog.log("[EmvSwipe] [onRequestStartEmv]");
		mainHandler.post(new Runnable() {
			public final void run() {
				listener.onRequestStartEmv();
			}
		});
	}

	/**
	 * Every start method below follows this order: refuse PHASE_ONE; on the queue path check the
	 * controller is open, the reader plugged and no AudioConfig operation running; then do the
	 * work on a new thread after ensureSessionKey succeeds. This one sends command 8 with the mode
	 * code.
	 */
	protected final void startEmvDataRead() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		// The handshake can block, so it and the send run off the calling thread.
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					device.F();
				} else {
					commandDispatcher.reset();
					if (!sendCommand(new PadKeys((byte) 8, new byte[] { AudioConfig.modeCode }))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Uploads a CAPK. The device path converts it to a DataInfo; the queue path validates it,
	 * checks its checksum, builds a TLV string and sends it in 240-byte blocks through
	 * sendNextDataBlock.
	 */
	protected final void startCapkUpdate(final DeviceData data) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					DataInfo dataInfo = ProtocolConverter.toDataInfoFromDevice(data);
					device.b(dataInfo);
				} else {
					if (!ProtocolConverter.isValid(data)) {
						onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
						return;
					}
					// The hash computed over the record must match its checksum field, compared
					// case-insensitively.
					String checkSum = ProtocolConverter.sha1Hash(data);
					if (!checkSum.equalsIgnoreCase(data.checksum)) {
						onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid input. CAPK checksum error");
						return;
					}
					// Each field is left-padded to an even number of hex digits and written as
					// tag, encoded byte length, value. Example: a value "3" becomes "03", one
					// byte, so DF824B is followed by TlvUtil.encodeLength(1) and "03".
					String modHex = data.data;
					if (modHex.length() % 2 != 0) {
						modHex = "0" + modHex;
					}
					String tlvHex = "DF824A" + TlvUtil.encodeLength(modHex.length() / 2) + modHex;
					String expHex = data.code;
					if (expHex.length() % 2 != 0) {
						expHex = "0" + expHex;
					}
					tlvHex += "DF824B" + TlvUtil.encodeLength(expHex.length() / 2) + expHex;
					String ridHex = data.identifier;
					if (ridHex.length() % 2 != 0) {
						ridHex = "0" + ridHex;
					}
					tlvHex += "9F22" + TlvUtil.encodeLength(ridHex.length() / 2) + ridHex;
					String indexHex = data.version;
					if (indexHex.length() % 2 != 0) {
						indexHex = "0" + indexHex;
					}
					tlvHex += "DF824D" + TlvUtil.encodeLength(indexHex.length() / 2) + indexHex;
					String expiryHex = data.expiry;
					if (expiryHex.length() % 2 != 0) {
						expiryHex = "0" + expiryHex;
					}
					tlvHex += "DF8250" + TlvUtil.encodeLength(expiryHex.length() / 2) + expiryHex;
					String hashHex = data.hash;
					if (hashHex.length() % 2 != 0) {
						hashHex = "0" + hashHex;
					}
					tlvHex += "DF824E" + TlvUtil.encodeLength(hashHex.length() / 2) + hashHex;
					String csHex = data.checksum;
					if (csHex.length() % 2 != 0) {
						csHex = "0" + csHex;
					}
					tlvHex += "DF824F" + TlvUtil.encodeLength(csHex.length() / 2) + csHex;
					if (!ProtocolConverter.isHexString(tlvHex)) {
						onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid HEX string");
						return;
					}
					// Only the first block is sent here; each 104 reply sends the next one.
					byte[] tlvData = ByteCodec.hexToBytes(tlvHex);
					secondaryDataBytes = tlvData;
					blockIndex = 0;
					sendNextDataBlock();
				}
			}
		}).start();
	}

	/**
	 * Starts a card check. The mode comes from a CardEntryMode, a String name or defaults to
	 * SWIPE_OR_INSERT; anything unmapped is INPUT_INVALID.
	 */
	protected final void startCheckCardWithOptions(final Hashtable<String, Object> options) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		DeviceController.CardEntryMode checkMode;
		if (options.containsKey("checkCardMode")) {
			Object modeObj = options.get("checkCardMode");
			if (modeObj instanceof CardEntryMode) {
				CardEntryMode entryMode = (CardEntryMode) modeObj;
				checkMode = ProtocolConverter.toDeviceEntryMode(entryMode);
				if (checkMode == null) {
					onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else if (modeObj instanceof String) {
				String modeStr = (String) modeObj;
				if (modeStr.equals("SWIPE")) {
					checkMode = DeviceController.CardEntryMode.SWIPE;
				} else if (modeStr.equals("INSERT")) {
					checkMode = DeviceController.CardEntryMode.INSERT;
				} else if (modeStr.equals("TAP")) {
					checkMode = DeviceController.CardEntryMode.TAP;
				} else if (modeStr.equals("SWIPE_INSERT")) {
					checkMode = DeviceController.CardEntryMode.SWIPE_OR_INSERT;
				} else if (modeStr.equals("SWIPE_TAP")) {
					checkMode = DeviceController.CardEntryMode.SWIPE_OR_TAP;
				} else if (modeStr.equals("INSERT_TAP")) {
					checkMode = DeviceController.CardEntryMode.INSERT_OR_TAP;
				} else if (modeStr.equals("SWIPE_INSERT_TAP")) {
					checkMode = DeviceController.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
				} else if (modeStr.equals("MANUAL_PAN_ENTRY")) {
					checkMode = DeviceController.CardEntryMode.MANUAL_PAN_ENTRY;
				} else if (modeStr.equals("QR_CODE")) {
					checkMode = DeviceController.CardEntryMode.QR_CODE;
				} else {
					onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
					return;
				}
			} else {
				onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
				return;
			}
		} else {
			checkMode = DeviceController.CardEntryMode.SWIPE_OR_INSERT;
		}

		final DeviceController.CardEntryMode selectedMode = checkMode;
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		// Option values are read up front; a value of the wrong type makes a cast throw and is
		// reported as INPUT_INVALID.
		String timeoutStr;
		String randomHex;
		String amountHex;
		String orderHex;
		String pinKey;
		String dataKey;
		String macKey;
		try {
			timeoutStr = ProtocolConverter.toStringOrNull(options.get("checkCardTimeout"));
			orderHex = ProtocolConverter.toStringOrNull(options.get("orderID"));
			randomHex = ProtocolConverter.toStringOrNull(options.get("randomNumber"));
			pinKey = (String) options.get("encPinKey");
			dataKey = (String) options.get("encDataKey");
			macKey = (String) options.get("encMacKey");
			amountHex = ProtocolConverter.toStringValue(options.get("amount"));
		} catch (Exception ex) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
			return;
		}
		// A random number is only accepted together with a timeout.
		if (randomHex != null && timeoutStr == null) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
			return;
		}
		int timeout;
		try {
			// A missing timeout gives parseInt(null), which throws, so a timeout is required on
			// both paths.
			timeout = Integer.parseInt(timeoutStr);
		} catch (Exception e) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "\"checkCardTimeout\" invalid");
			return;
		}
		// The range matches the two bytes the frame has for it.
		if (timeout < 0 || timeout > 0xFFFF) {
			onError(EmvSwipeController2.ErrorCode.INPUT_OUT_OF_RANGE, "\"checkCardTimeout\" out of range");
			return;
		}
		final int timeoutVal = timeout;
		final String timeoutStr_1 = timeoutStr;
		final String randomHex_1 = randomHex;
		final String pinKey_1 = pinKey;
		final String dataKey_1 = dataKey;
		final String macKey_1 = macKey;
		final String amountHex_1 = amountHex;
		final String orderHex_1 = orderHex;
		
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				// The device path receives a copy holding only the recognised, non-null options
				// plus any QR code data.
				if (sdkSessionActive) {
					Hashtable<String, Object> optionsCopy = new Hashtable<String, Object>();
					if (selectedMode != null) {
						optionsCopy.put("checkCardMode", selectedMode);
					}
					if (timeoutStr_1 != null) {
						optionsCopy.put("checkCardTimeout", timeoutStr_1);
					}
					if (orderHex_1 != null) {
						optionsCopy.put("orderID", orderHex_1);
					}
					if (randomHex_1 != null) {
						optionsCopy.put("randomNumber", randomHex_1);
					}
					if (pinKey_1 != null) {
						optionsCopy.put("encPinKey", pinKey_1);
					}
					if (dataKey_1 != null) {
						optionsCopy.put("encDataKey", dataKey_1);
					}
					if (macKey_1 != null) {
						optionsCopy.put("encMacKey", macKey_1);
					}
					if (amountHex_1 != null) {
						optionsCopy.put("amount", amountHex_1);
					}
					if (options.containsKey("qrCodeData")) {
						optionsCopy.put("qrCodeData", options.get("qrCodeData"));
					}
					device.j(optionsCopy);
				} else {
					// The queue-path frame for command 122 carries only mode code, timeout, order
					// ID and random number; mode, keys and amount are used only on the device
					// path.
					commandDispatcher.reset();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					stream.write(AudioConfig.modeCode);
					// Big-endian two bytes: a timeout of 30 is sent as 0x00 0x1E.
					stream.write((byte) (timeoutVal >> 8));
					stream.write((byte) timeoutVal);
					// Each optional field is a length byte followed by its bytes, or a single 0
					// when absent.
					if (orderHex_1 != null) {
						if (!ProtocolConverter.isHexString(orderHex_1)) {
							onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid HEX string");
							return;
						}
						byte[] orderBytes = ByteCodec.hexToBytes(orderHex_1);
						stream.write(orderBytes.length);
						stream.write(orderBytes, 0, orderBytes.length);
					} else {
						stream.write(0);
					}
					if (randomHex_1 != null) {
						byte[] randBytes = ByteCodec.hexToBytes(randomHex_1);
						stream.write(randBytes.length);
						stream.write(randBytes, 0, randBytes.length);
					} else {
						stream.write(0);
					}
					if (!sendCommand(new PadKeys((byte) 122, stream.toByteArray()))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Sends command 126 with the mode code; onCommandReceived turns the 126 reply into
	 * onReturnCancelCheckCardResult(true).
	 */
	protected final void startCardData() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					device.E();
				} else {
					commandDispatcher.reset();
					if (!sendCommand(new PadKeys((byte) 126, new byte[] { AudioConfig.modeCode }))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Sends caller hex data in 240-byte blocks via sendDataBlocks with no options.
	 */
	protected final void startOnlineData(String dataHex) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		// The hex length must be a multiple of 16, that is whole 8-byte units; 32 characters give
		// 16 bytes in one block.
		if ((dataHex.length() % 16) != 0) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
			return;
		}
		if (!ProtocolConverter.isHexString(dataHex)) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid HEX string");
			return;
		}
		dataBytes = ByteCodec.hexToBytes(dataHex);
		blockIndex = 0;
		sendDataBlocks(null);
	}

	/**
	 * Like startOnlineData, but the hex comes from options under "data" and the options travel to
	 * sendDataBlocks for the device path.
	 */
	protected final void startSessionWithData(Hashtable<String, Object> options) {
		String dataHex;
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		if (!options.containsKey("data")) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
			return;
		}
		try {
			// A non-String value makes the cast throw and is reported as INPUT_INVALID.
			dataHex = (String) options.get("data");
		} catch (Exception e) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
			return;
		}
		if (!ProtocolConverter.isHexString(dataHex)) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "Invalid HEX string");
			return;
		}
		dataBytes = ByteCodec.hexToBytes(dataHex);
		blockIndex = 0;
		sendDataBlocks(options);
	}

	/**
	 * Sends command 12 on the queue path; the device path reports CMD_NOT_AVAILABLE.
	 */
	protected final void startRandomNumber() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		// Since rejected is fixed at true, the single payload byte is always 0.
		final boolean rejected = true;
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					byte payloadByte = !rejected ? (byte) 1 : (byte) 0;
					if (!sendCommand(new PadKeys((byte) 12,
							new byte[] { payloadByte }))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Sends command 28 with one result byte on the queue path; the device path reports
	 * CMD_NOT_AVAILABLE.
	 */
	@Deprecated
	protected final void onReturnCheckCardResultDeprecated(final ReferralResult result) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
				} else {
					// APPROVED maps to 0, DECLINED to 1, and any other result to 0.
					byte resultByte = (result == ReferralResult.APPROVED) ? (byte) 0x00 :
						(result == ReferralResult.DECLINED) ? (byte) 0x01 : (byte) 0x00;
					if (!sendCommand(new PadKeys((byte) 28, new byte[] { resultByte }))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * Requires exactly 12 characters, packed into 6 bytes on the caller's thread before the worker
	 * starts; the device path gets the string unchanged.
	 */
	protected final void startNfcDetect(final String pan) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}

		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}

		if (pan.length() != 12) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}
		final byte[] panBytes;
		try {
			// Each pair is parsed as a decimal number: "123456789012" becomes the byte values 12,
			// 34, 56, 78, 90, 12. A non-digit pair throws and is reported as INPUT_INVALID_FORMAT.
			panBytes = new byte[pan.length() / 2];
			for (int i = 0; i < pan.length() - 1; i += 2) {
				panBytes[i / 2] = (byte) (Integer.parseInt(pan.substring(i, i + 2)) & 0xFF);
			}
		} catch (Exception e) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
			return;
		}

		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					device.l(pan);
				} else {
					// Sent as command -128, that is 0x80.
					if (!sendCommand(new PadKeys((byte) -128, panBytes))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	// Each entry holds an operation code, a 14-character index and TLV data;
	// operation "15" may carry further hex strings that are sent afterwards.
	protected final void startViposBatchExchangeApdu(Hashtable<Integer, String[]> data) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		// The table is stored before the empty check, so the device path in sendNextHexEntry
		// always sees the latest request.
		tlvTable = data;
		if (data == null || data.size() == 0) {
			onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
			return;
		}
		extraHexList = null;
		ArrayList<String> hexList = new ArrayList<String>();
		// Keys are sorted so entries go out in ascending id order whatever the table's iteration
		// order.
		Object[] keys = data.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			String[] entry = (String[]) data.get(keys[i]);
			if (entry == null || entry.length < 3) {
				onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
				return;
			}
			// Only an operation "15" entry may have more than three strings; every string must be
			// non-empty, the operation 2 characters, the index 14 and the data an even length.
			if (!entry[0].equalsIgnoreCase("15") && entry.length != 3) {
				onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
				return;
			}
			for (int j = 0; j < entry.length; j++) {
				if (entry[j] == null || entry[j].length() == 0) {
					onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
					return;
				}
			}
			if (entry[0].length() != 2) {
				onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (entry[1].length() != 14) {
				onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
				return;
			}
			if (entry[2].length() % 2 != 0) {
				onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
				return;
			}
			// If several entries use operation "15", the last one's extras replace earlier ones.
			if (entry[0].equalsIgnoreCase("15")) {
				extraHexList = new String[entry.length - 3];
				for (int j = 0; j < extraHexList.length; j++) {
					if (entry[j + 3].length() % 2 != 0) {
						onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
						return;
					}
					extraHexList[j] = entry[j + 3];
				}
			}
			// The wire string is operation, index and data joined, for example "15" plus a
			// 14-character index plus the data hex.
			hexList.add(entry[0] + entry[1] + entry[2]);
		}
		entryIndex = 0;
		extraIndex = 0;
		// entryIds and hexEntries are built in the same sorted order, keeping them parallel.
		entryIds = new int[hexList.size()];
		for (int i = 0; i < keys.length; i++) {
			entryIds[i] = (Integer) keys[i];
		}
		hexEntries = new String[hexList.size()];
		for (int i = 0; i < hexList.size(); i++) {
			hexEntries[i] = hexList.get(i);
		}
		resultTable = new Hashtable<Integer, String>();
		// Starts the chain; onEntryResult sends each following entry as replies arrive.
		sendNextHexEntry();
	}

	/**
	 * Sends command 42 with the mode code; the device path calls device.G.
	 */
	protected final void startDeviceInfo() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					device.G();
				} else {
					commandDispatcher.reset();
					if (!sendCommand(new PadKeys((byte) 42, new byte[] { AudioConfig.modeCode }))) {
						onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					}
				}
			}
		}).start();
	}

	/**
	 * On the audio path the reader's device info comes with its handshake reply, so the key is
	 * dropped and the handshake runs again.
	 */
	protected final void startCheckCard() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public final void run() {
				if (sdkSessionActive) {
					device.G();
				} else {
					// Unlike the other starters, the key is cleared first and the handshake's
					// result is not checked.
					sessionKey = null;
					commandDispatcher.reset();
					ensureSessionKey();
				}
			}
		}).start();
	}

	/**
	 * Works only on the device path and has no phase check; the queue path still runs the
	 * handshake, then reports CMD_NOT_AVAILABLE.
	 */
	protected final void startTerminalSettingWrite(final String terminalSetting) {
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					device.n(terminalSetting);
				} else {
					EmvSwipeController.this.onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
				}
			}
		}).start();
	}

	/**
	 * Device path only; the queue path reports CMD_NOT_AVAILABLE after the handshake.
	 */
	protected final void startNfcPower() {
		if (!sdkSessionActive) {
			ensureActive();
			if (!headsetReceiver.headsetPlugged) {
				onNoDeviceDetected();
				return;
			}
			if (AudioConfig.busy) {
				onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
				return;
			}
		}
		new Thread(new Runnable() {
			public final void run() {
				if (!ensureSessionKey()) {
					return;
				}
				if (sdkSessionActive) {
					device.M();
				} else {
					onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
				}
			}
		}).start();
	}

	/**
	 * On the queue path this only reflects the last plug broadcast, and throws once the controller
	 * is closed.
	 */
	protected final boolean isSessionReady() {
		if (sdkSessionActive) {
			return device.X();
		} else {
			ensureActive();
			return headsetReceiver.headsetPlugged;
		}
	}

	/**
	 * Checks the reader is present. The device path calls device.J; the queue path reruns the
	 * handshake and reports the answer through onDeviceHere.
	 */
	protected final void stopTransaction() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (sdkSessionActive) {
			device.J();
			return;
		}

		ensureActive();
		if (!headsetReceiver.headsetPlugged) {
			onNoDeviceDetected();
			return;
		}

		if (AudioConfig.busy) {
			onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
			return;
		}

		new Thread(new Runnable() {
			public void run() {
				sessionKey = null;
				commandDispatcher.reset();
				// Same handshake bytes as ensureSessionKey, 0xFA being -6.
				if (!sendCommand(new PadKeys((byte) 80, new byte[] { AudioConfig.modeCode, 0x00, (byte) 0xFA }))) {
					onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
					return;
				}
				// Marks the check on the queue before the worker waits.
				commQueue.deviceCheckPending = true;
				synchronized (waitLock) {
					try {
						waitLock.wait();
					} catch (InterruptedException e) {
					}
				}

				// The key was dropped before the send, so only this check's reply makes it
				// non-null; a COMM_ERROR or silent wake-up leaves it null.
				if (sessionKey == null) {
					onDeviceHere(false);
				} else {
					onDeviceHere(true);
				}
			}
		}).start();
	}

	/**
	 * The device path also receives the hex; on both paths, unless an AudioConfig operation is
	 * running, AudioConfig.loadConfig runs it on a worker thread.
	 */
	protected final void resetDeviceSession(final String commandHex) {
		if (sdkSessionActive) {
			device.m(commandHex);
		} else {
			ensureActive();
		}

		if (AudioConfig.busy) {
			onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				AudioConfig.loadConfig(commandHex);
			}
		}).start();
	}

	/**
	 * Clearing lastPayload stops initDevice from replaying a stored configuration into the next
	 * device; AudioConfig is then re-read with restart requested.
	 */
	protected final void cancelSession() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
			return;
		}
		if (sdkSessionActive) {
			device.K();
		} else {
			ensureActive();
		}

		AudioConfig.lastPayload = "";
		updateAudioState(true);
	}

	public static void releaseDevice() {
		if (sdkSessionActive) {
			device.H();
		}
	}

	/**
	 * Valid only in PHASE_TWO. The device path calls device.O and returns to PHASE_ONE; the queue
	 * path stops recording and playback and returns to PHASE_ONE unless initDevice is driving it.
	 */
	protected final void shutdownSession() {
		if (emvState != EmvSwipeController2.Phase.PHASE_TWO) {
			onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
			return;
		}

		if (!inShutdown && EmvSwipeController2.otaAvailable) {
			try {
				com.bbpos.bbdevice.ota.a.a(null, null);
				com.bbpos.bbdevice.ota.a.a(true, "");
			} catch (Throwable e) {
			}
		}
		if (sdkSessionActive) {
			device.O();
			emvState = EmvSwipeController2.Phase.PHASE_ONE;
			return;
		}
		ensureActive();
		commQueue.stopRecording();
		audioController.stop();
		// A running AudioConfig operation is aborted unless initDevice asked to keep it.
		if (AudioConfig.busy && !keepAudio) {
			AudioConfig.abort();
		}
		if (!inShutdown) {
			emvState = EmvSwipeController2.Phase.PHASE_ONE;
		}
	}

	/**
	 * Moves PHASE_ONE to PHASE_TWO before starting, so the plug receiver already accepts events.
	 * The queue path starts recording, then playback; if playback fails, recording is stopped, the
	 * phase rolled back and FAIL_TO_START_AUDIO reported.
	 */
	protected final void startSession() {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			emvState = EmvSwipeController2.Phase.PHASE_TWO;
			if (sdkSessionActive) {
				device.N();
				return;
			}
			ensureActive();
			commQueue.startRecording();
			try {
				audioController.start();
			} catch (Exception e) {
				commQueue.stopRecording();
				emvState = EmvSwipeController2.Phase.PHASE_ONE;
				onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, "");
			}
		} else {
			onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	/**
	 * Same queue-path start as startSession, then stores the given key, so later commands skip the
	 * handshake.
	 */
	protected final void startSessionWithData(byte[] key) {
		if (emvState == EmvSwipeController2.Phase.PHASE_ONE) {
			emvState = EmvSwipeController2.Phase.PHASE_TWO;
			ensureActive();
			commQueue.startRecording();
			try {
				audioController.start();
			} catch (Exception e) {
				commQueue.stopRecording();
				emvState = EmvSwipeController2.Phase.PHASE_ONE;
				onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, "");
			}
			setSessionKey(key);
		} else {
			onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
		}
	}

	/**
	 * Tears down the device by its mode, AUDIO or USB, then clears the field; does nothing when no
	 * device exists.
	 */
	protected static void releaseDeviceStatic() {
		if (device != null) {
			if (device.V() == x.w.AUDIO) {
				device.O();
			} else if (device.V() == x.w.USB) {
				device.U();
			}
			device.W();
			device = null;
		}
	}

	/**
	 * Everything queued is dropped and replies ignored until the next sendCommand clears
	 * cancelled.
	 */
	protected final void cancelPending() {
		if (!sdkSessionActive) {
			ensureActive();
		}
		cancelled = true;
		commQueue.clearQueue();
	}

	/**
	 * The first call adjusts the volume only if a plug broadcast has already reported a reader;
	 * every call sets volumeAdjusted, which from then on lets plug and unplug events reach the
	 * listener.
	 */
	protected final void resumeAudio() {
		ensureActive();
		if (!volumeAdjusted && headsetReceiver.headsetPlugged && headsetReceiver.receivedEvent) {
			adjustVolume();
		}
		volumeAdjusted = true;
	}

	/**
	 * Releases the device or audio link, unregisters the plug receiver, restores the music volume
	 * to its value at construction and nulls headsetReceiver, after which every method that calls
	 * ensureActive throws.
	 */
	protected final void closeSession() {
		if (sdkSessionActive) {
			// A failure releasing the device is rethrown as IllegalStateException before the audio
			// link is stopped.
			try {
				device.W();
				device = null;
			} catch (Exception e) {
				throw new IllegalStateException("EmvSwipeController has been deleted already");
			}
			sdkSessionActive = false;
		} else {
			ensureActive();
		}
		commQueue.stopRecording();
		audioController.stop();
		try {
			// Unregistering is best effort; an exception here is swallowed.
			appContext.unregisterReceiver(headsetReceiver);
		} catch (Exception e) {
		}
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
		DebugLog.logDebug("[BBDeviceController] [Audio] setStreamVolume originalVolume : " + originalVolume);
		headsetReceiver = null;
		if (AudioConfig.busy && !keepAudio) {
			AudioConfig.abort();
		}
	}

	/**
	 * Used by the masked card number path to read the maskedPAN entry from a TLV string.
	 */
	protected static Hashtable<String, String> parseTlvTable(String tlv) {
		return TlvUtil.parseTlv(tlv);
	}

	protected static void onDestroyHook() {
	}
}
