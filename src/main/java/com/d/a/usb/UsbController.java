/*
 * Drives a USB card reader through the Android USB host API: it finds the device by vendor and
 * product id, opens it and claims the interrupt endpoints of its last interface, then writes
 * commands and reads replies in 64-byte packets whose framing depends on the device type from
 * CardReaderUtil.getDeviceType(). transceive is the main send-and-wait path; for two device types
 * it sends HID feature reports instead and waits for CommandResponseThread, which clears the
 * shared commandPending flag when done. CardReadThread and ListenThread poll for unsolicited card
 * data and pass it to the UsbListener and UsbMonitor callbacks, and DeviceMonitorThread retries
 * connectDevice every 2 seconds. While CardReader.isConnecting() is true, reads and writes go to
 * CardReader instead of the hardware. disconnect sets stopRequested and waits for the reading flag
 * to drop before it releases the interface.
 */
package com.d.a.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.zalratec.core.CaptureTypes;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.zalratec.core.DeviceState;
import com.zalratec.core.ParserCallback;
import com.lantafen.protocol.Logger2;

import java.util.Arrays;

public final class UsbController {
   public Context context;
   public PendingIntent permissionIntent;
   public boolean attached;
   public BroadcastReceiver permissionReceiver;
   public BroadcastReceiver detachReceiver;
   public ListenThread listenThread;
   public IntentFilter intentFilter;
   /**
    * Milliseconds slept before each write in transceive and sendRaw; static, so one value applies
    * to every controller instance.
    */
   public static int sendDelayMs;
   /**
    * Milliseconds slept after the write in transceive, for the nine-type group only, before
    * polling for the reply starts.
    */
   public static int responseDelayMs;
   CardReadThread cardReadThread;
   UsbDeviceConnection connection;
   /**
    * True while a feature-report command waits for CommandResponseThread; transceive, sendCommand
    * and sendRaw refuse to send while it is set, and most of their exit paths clear it.
    */
   boolean commandPending;
   /**
    * Set only for the duration of each bulkTransfer call, so disconnect can wait until no transfer
    * is in progress before it releases the interface.
    */
   boolean reading;
   /**
    * Set by disconnect and checked before every transfer, so read and write loops return 0 at
    * their next check; a successful connectDevice clears it again.
    */
   boolean stopRequested;
   /**
    * Counts CardReadThread polls against maxPolls; when it reaches that limit the thread reports
    * onError.
    */
   int retryCount;
   UsbManager usbManager;
   UsbEndpoint outEndpoint;
   Handler handler;
   private DeviceMonitorThread monitorThread;
   private CommandResponseThread commandThread;
   private final int vendorId;
   private final int productId;
   private UsbDevice device;
   private UsbInterface usbInterface;
   private UsbEndpoint inEndpoint;
   private UsbListener readerCallback;
   private UsbMonitor cardListener;
   private ParserCallback readerConfig;
   /**
    * Reply buffer for CardReadThread, 4096 bytes at first; the feature-report path of that thread
    * replaces it with a fresh 1024-byte array on each read.
    */
   private byte[] readBuffer;
   /**
    * Holds the latest 8-byte input report read by CommandResponseThread through a control
    * transfer; isStatusUnchanged compares it with previousStatus.
    */
   private byte[] statusBuffer;
   /**
    * Scratch area where readBulk and readUntilEmpty reassemble packets; readResponse swaps in a
    * new 4096-byte array on each call.
    */
   private byte[] bulkBuffer;
   private int maxPolls;
   /**
    * The last distinct status report seen; null means none has been seen since transceive reset it
    * for the current command.
    */
   private byte[] previousStatus;
   /**
    * Polls made by CommandResponseThread for the current command; the thread gives up at 80.
    */
   private int pollCount;
   /**
    * Reply built by CommandResponseThread and copied out by transceive; null after a reply it
    * could not recognise, a single zero byte after 80 polls.
    */
   private byte[] finalResponse;
   /**
    * Kind of the command in flight on the feature-report path; 6 gets a 1000 ms settle time before
    * polling, every other value gets 500 ms.
    */
   private int commandType;
   /**
    * Hex text of each distinct 8-byte report, appended in arrival order; extractResponse parses
    * the whole string back into bytes.
    */
   private String responseHex;
   /**
    * Static guard across instances, so only one DeviceMonitorThread pass runs connectDevice at a
    * time; a pass that finds it set counts as not found.
    */
   static boolean polling;
   PermissionCallback permissionCallback;
   /**
    * Posted to the main-looper handler, so cardListener.onConnected runs on the main thread rather
    * than on the monitor thread.
    */
   Runnable attachedNotifier;

   /**
    * Stores the listeners and config, fixes the vendor id, and creates 4096-byte read buffers, an
    * 8-byte status buffer and a 200-poll budget. It also builds the permission and detach
    * receivers; their registration is not done here. The handler is bound to the main looper,
    * which is how attachedNotifier reaches the main thread.
    */
   public UsbController(Context context, UsbListener listener, UsbMonitor cardListener, int productId, ParserCallback readerConfig) {
      this.usbManager = null;
      this.device = null;
      this.usbInterface = null;
      this.connection = null;
      this.inEndpoint = null;
      this.outEndpoint = null;
      this.context = null;
      this.readerCallback = null;
      this.cardListener = null;
      this.permissionCallback = null;
      this.intentFilter = null;
      this.readerConfig = null;
      this.commandPending = false;
      this.reading = false;
      this.stopRequested = false;
      this.retryCount = 0;
      this.listenThread = null;
      this.handler = null;
      this.commandType = -1;
      this.pollCount = 0;
      this.responseHex = "";
      this.previousStatus = null;
      this.finalResponse = null;
      this.attachedNotifier = new Runnable() {
         @Override
         public final void run() {
            Logger2.info("SDK::USB Controller", "Sending attached for device_filter");
            UsbController.this.cardListener.onConnected();
         }
      };
      this.attached = false;
      // The callback given to this receiver only logs, so a denied-permission broadcast produces a
      // log line and nothing more.
      this.permissionReceiver = new UsbController.PermissionReceiver(new PermissionCallback() {
         @Override
         public final void onPermissionRequired(UsbDevice device) {
            Logger2.info("SDK::USB Controller", "Permission denied on " + device.getDeviceId());
         }
      });
      this.detachReceiver = new BroadcastReceiver() {
         @Override
         public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only detach broadcasts for this controller's vendor and product id pass;
            // onDisconnected is sent only when both listeners were supplied.
            if(action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
               UsbDevice detachedDevice = (UsbDevice)intent.getParcelableExtra("device");
               if(detachedDevice != null && detachedDevice.getVendorId() == UsbController.this.vendorId && detachedDevice.getProductId() == UsbController.this.productId) {
                  Logger2.info("SDK::USB Controller", "USB device detached: " + detachedDevice.getVendorId());
                  if(UsbController.this.cardListener != null && UsbController.this.readerCallback != null) {
                     UsbController.this.cardListener.onDisconnected();
                  }
               }
            }

         }
      };
      this.readerConfig = readerConfig;
      this.context = context;
      // The vendor id is fixed and only the product id comes from the caller, so connectDevice and
      // the detach filter both match this vendor alone.
      this.vendorId = 2765;
      this.productId = productId;
      this.readerCallback = listener;
      this.cardListener = cardListener;
      this.readBuffer = new byte[4096];
      this.statusBuffer = new byte[8];
      this.bulkBuffer = new byte[4096];
      this.maxPolls = 200;
      // "usb" is the value of Context.USB_SERVICE; connectDevice fetches the manager again if this
      // lookup left it null.
      this.usbManager = (UsbManager)this.context.getSystemService("usb");
      this.handler = new Handler(context.getMainLooper());
   }

   // Returns true once the 8-byte status report repeats, i.e. the response is complete.
   static boolean isStatusUnchanged(UsbController usb) {
      // The first report after a reset is stored and counts as changed, so completion needs at
      // least two consecutive polls that return identical bytes.
      if(usb.previousStatus == null) {
         usb.previousStatus = new byte[8];
         System.arraycopy(usb.statusBuffer, 0, usb.previousStatus, 0, 8);
         return false;
      } else {
         for(int i = 0; i < 8; ++i) {
            if(usb.previousStatus[i] != usb.statusBuffer[i]) {
               // A differing report becomes the new baseline, and the caller appends it to
               // responseHex.
               System.arraycopy(usb.statusBuffer, 0, usb.previousStatus, 0, 8);
               return false;
            }
         }

         return true;
      }
   }

   // Strips trailing zero padding from an ACK/NAK response and trims it after the ETX and checksum when the checksum matches.
   static byte[] extractResponse(byte[] data) {
      // The first byte must be ACK (6) or NAK (21); any other start returns null, which
      // CommandResponseThread logs as a wrong response.
      if(data[0] != 6 && data[0] != 21) {
         return null;
      } else if(data.length > 1 && (data[0] == 6 || data[0] == 21) && data[1] != 2) {
         return new byte[]{data[0]};
      } else {
         int end;
         // Walks back over the zero padding left by the fixed-size reports, e.g.
         // [6,2,0x41,3,0x44,0,0] stops at index 4 and trimmed becomes the first five bytes.
         for(end = data.length - 1; end >= 0 && data[end] == 0; --end) {
         }

         byte[] trimmed = new byte[end + 1];
         System.arraycopy(data, 0, trimmed, 0, trimmed.length);

         // Moves end back to the last ETX (3); in the example above it stops at index 3.
         while(end >= 0 && data[end] != 3) {
            --end;
         }

         // If the checksum byte itself equals 3, the scan above lands on it, so stepping back one
         // byte puts end on the real ETX.
         if(end > 0 && data[end - 1] == 3) {
            --end;
         }

         // body runs from the STX through the ETX (trimmed[1..end]); in the example end is 3, so
         // body is [2,0x41,3] and its checksum is compared with trimmed[4].
         if(trimmed.length > 1 && (trimmed[0] == 6 || trimmed[0] == 21) && trimmed[1] == 2 && end > 2 && end + 1 < trimmed.length) {
            byte[] body = new byte[end];
            System.arraycopy(trimmed, 1, body, 0, body.length);
            byte checksum = CardReaderUtil.xorChecksumBytes(body);
            // On a match the frame is cut right after the checksum byte, which drops any nonzero
            // bytes that followed it.
            if(checksum == trimmed[end + 1]) {
               byte[] frame = new byte[end + 2];
               System.arraycopy(trimmed, 0, frame, 0, frame.length);
               return frame;
            }
         }

         // A short frame or a checksum mismatch still returns the reply, with only the trailing
         // zeros removed.
         return trimmed;
      }
   }

   /**
    * Tries one connection with DeviceConnectCallback, which asks the user for permission when it
    * is missing. Returns true at once while CardReader.isConnecting(); when no usable device is
    * found it calls cardListener.onReaderReady and returns false.
    */
   public final boolean ensureDevicePresent() {
      if(CardReader.isConnecting()) {
         return true;
      } else {
         this.permissionCallback = new UsbController.DeviceConnectCallback();
         if(this.connectDevice(this.permissionCallback)) {
            Logger2.info("SDK::USB Controller", "USB-HID device is found.");
            return true;
         } else {
            Logger2.info("SDK::USB Controller", "USB-HID device is not found.");
            this.cardListener.onReaderReady();
            return false;
         }
      }
   }

   /**
    * Starts a DeviceMonitorThread that retries the connection in the background; nothing starts
    * while CardReader.isConnecting() is true.
    */
   public final void startMonitoring() {
      if(!CardReader.isConnecting()) {
         Logger2.info("SDK::USB Controller", "SDK starts monitoring if reader is connected.");
         this.monitorThread = new UsbController.DeviceMonitorThread();
         this.monitorThread.start();
      }
   }

   /**
    * Reports the attached field, or true whenever CardReader.isConnecting() is true.
    */
   public final boolean isAttached() {
      return CardReader.isConnecting()?true:this.attached;
   }

   /**
    * Waits up to timeoutSeconds for one frame read by readFrame, polling every 100 ms. Returns
    * true when a frame arrived or the transaction was cancelled, and false on timeout or when
    * there is no connection. The frame goes to readerCallback.onData; output.data receives the
    * whole frame for the nine-type group and only the payload for other types.
    */
   public final boolean receiveResponse(int timeoutSeconds, long startTime, DecodeBuffer output, boolean filterANSI) {
      if(this.connection == null && !CardReader.isConnecting()) {
         return false;
      } else {
         if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_KIOSK_III && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VENDI && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP2000 && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_NEO2_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP8800) {
            // Default answer left in output.data when no frame arrives: {21, -127, 0} for types
            // outside the group, one zero byte for the group.
            byte[] nack = new byte[3];
            nack[0] = 21;
            nack[1] = -127;
            output.data = nack;
         } else {
            output.data = new byte[1];
         }

         byte[] frame = new byte[4096];
         long now = System.currentTimeMillis();
         int length = 0;
         long elapsed;
         long timeout;

         while(true) {
            elapsed = now - startTime;
            // The multiplication is done in int milliseconds, e.g. 5 seconds gives 5000.
            timeout = (long)(timeoutSeconds * 1000);
            if(elapsed > timeout) {
               break;
            }

            // A cancellation seen while CardReader is in a callback returns true with output.data
            // still holding the default set above.
            if(CardReader.inCallback && (CardReader.commandPending || CardReader.cancelled2)) {
               Log.i("SDK::USB Controller", "## Transaction Cancelled ");
               return true;
            }

            // readFrame waits at most 300 ms per packet, so each empty pass takes up to about 400
            // ms including the sleep.
            length = this.readFrame(frame);
            if(length <= 0) {
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               now = System.currentTimeMillis();
               continue;
            }

            // With filterANSI set, for the one device type named here, a frame longer than 12
            // bytes whose bytes 10 and 11 are 97 and 1 is discarded and waiting goes on; any other
            // frame ends the loop.
            if(!filterANSI || CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_NEO2_USB || length <= 12 || frame[10] != 97 || frame[11] != 1) {
               break;
            }

            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            length = 0;
            now = System.currentTimeMillis();
         }

         // A frame ends the loop before the timeout check fails, so elapsed exceeds timeout only
         // on the timeout path.
         if(elapsed > timeout) {
            return false;
         } else {
            if(length > 0) {
               output.data = null;
               if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_KIOSK_III || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VENDI || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP2000 || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800) {
                  output.data = new byte[length];
                  System.arraycopy(frame, 0, output.data, 0, output.data.length);
                  Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(output.data));
                  this.readerCallback.onData(output.data);
                  return true;
               }

               // Removes three header bytes and three trailing bytes, e.g. a 20-byte frame gives
               // 14 bytes copied from index 3, while onData still receives all 20.
               int dataLength = length - 6;
               output.data = new byte[dataLength];
               byte[] fullFrame = new byte[length];
               System.arraycopy(frame, 3, output.data, 0, dataLength);
               System.arraycopy(frame, 0, fullFrame, 0, length);
               Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(fullFrame));
               this.readerCallback.onData(fullFrame);
               return true;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Tells the running CardReadThread to finish after its current poll and clears commandPending
    * so the next command can be sent.
    */
   public final void stopPolling() {
      Logger2.info("SDK::USB Controller", "SDK stops polling card data from reader.");
      if(this.cardReadThread != null) {
         this.cardReadThread.done = true;
      }

      this.commandPending = false;
   }

   /**
    * Searches the attached devices for the first one matching both ids. When permission is missing
    * it calls the callback and still carries on to open the device. It uses the last interface,
    * claims it, and records its interrupt IN and OUT endpoints. Returns false when no device
    * matches, openDevice returns null, or no IN endpoint exists; on success it clears
    * stopRequested.
    */
   public final boolean connectDevice(UsbController.PermissionCallback callback) {
      if(CardReader.isConnecting()) {
         return true;
      } else {
         if(this.usbManager == null) {
            this.usbManager = (UsbManager)this.context.getSystemService("usb");
         }

         // Reset first, so a previously found device is not reused when it is no longer in the
         // list.
         this.device = null;

         for(UsbDevice candidate : this.usbManager.getDeviceList().values()) {
            if(candidate.getVendorId() == this.vendorId && candidate.getProductId() == this.productId) {
               if(!this.usbManager.hasPermission(candidate)) {
                  callback.onPermissionRequired(candidate);
               }

               this.device = candidate;
               break;
            }
         }

         if(this.device == null) {
            return false;
         } else {
            this.usbInterface = this.device.getInterface(this.device.getInterfaceCount() - 1);
            this.connection = this.usbManager.openDevice(this.device);
            if(this.connection == null) {
               return false;
            } else {
               // force=true asks Android to detach any kernel driver bound to the interface before
               // claiming it.
               this.connection.claimInterface(this.usbInterface, true);

               for(int index = 0; index < this.usbInterface.getEndpointCount(); ++index) {
                  // Type 3 is an interrupt endpoint; direction 128 is device-to-host (IN) and 0 is
                  // host-to-device (OUT).
                  if(this.usbInterface.getEndpoint(index).getType() == 3) {
                     if(this.usbInterface.getEndpoint(index).getDirection() == 128) {
                        this.inEndpoint = this.usbInterface.getEndpoint(index);
                     } else if(this.usbInterface.getEndpoint(index).getDirection() == 0) {
                        this.outEndpoint = this.usbInterface.getEndpoint(index);
                     }
                  }
               }

               // Only the IN endpoint is required here; outEndpoint may still be null or left over
               // from an earlier connection.
               if(this.inEndpoint == null) {
                  return false;
               } else {
                  // Clears the stop flag left by an earlier disconnect, otherwise every read and
                  // write would return 0 at once.
                  this.stopRequested = false;
                  return true;
               }
            }
         }
      }
   }

   /** Drops what the reader sent that nobody read, so the next reply read is the command's own. */
   public final void clearBuffer() {
      if(this.connection != null && !CardReader.isConnecting()) {
         this.readUntilEmpty(new byte[4096]);
      }
   }

   /**
    * Writes the command with a 10 ms pause before and after and never waits for a reply; every
    * path returns null. The send is refused while commandPending is set.
    */
   public final byte[] sendCommand(byte[] command) {
      if((this.connection != null || CardReader.isConnecting()) && !this.commandPending) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         this.writeBytes(command, command.length);

         try {
            Thread.sleep(10L);
            return null;
         } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
         }
      } else {
         Logger2.info("SDK::USB Controller", "Failed to send a command: ");
         this.commandPending = false;
         return null;
      }
   }

   /**
    * Sends one command and waits for the reply, in one of three ways by device type. The nine-type
    * group polls readBulk every 50 ms up to defaultTimeout seconds, and returns one zero byte on
    * timeout. Other bulk types poll every 100 ms. The two feature-report types write through
    * control transfers and wait for CommandResponseThread. A reply is copied, passed to
    * readerCallback.onData and returned; no reply gives null.
    */
   public final byte[] transceive(byte[] command, int commandType) {
      if((this.connection != null || CardReader.isConnecting()) && !this.commandPending) {
         try {
            Thread.sleep((long)sendDelayMs);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         byte[] response = new byte[4096];
         // The two feature-report types are skipped here because their command goes out through
         // control transfers further down.
         if(command != null && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_SECUREMAG && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            this.writeBytes(command, command.length);
         }

         long start = System.currentTimeMillis();
         int length;
         // The nine-type group; the same list appears in receiveResponse, readBulk and readFrame,
         // and those methods choose the packet framing by it.
         if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_KIOSK_III || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VENDI || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP2000 || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800) {
            try {
               Thread.sleep((long)responseDelayMs);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            long now = start;
            length = 0;
            double elapsed;

            while(true) {
               elapsed = (double)(now - start);
               // defaultTimeout is in seconds and is compared in milliseconds, e.g. 3.0 allows
               // 3000 ms of polling.
               if(!(elapsed <= CardReaderUtil.defaultTimeout * 1000.0D)) {
                  break;
               }

               // When CardReader reports an error, the wait is abandoned, commandPending is
               // cleared and null is returned.
               if(CardReader.onError()) {
                  this.commandPending = false;
                  return null;
               }

               // For the two types named here, while CardReader.blocked is set, the endpoint is
               // drained with readUntilEmpty; otherwise one framed reply is read with readBulk.
               length = CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_KIOSK_III && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VENDI || !CardReader.blocked?this.readBulk(response):this.readUntilEmpty(response);
               if(length <= 0) {
                  try {
                     Thread.sleep(50L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  now = System.currentTimeMillis();
               } else {
                  // NEO2 frames answering another command are skipped
                  if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_NEO2_USB || length <= 12 || response[10] == command[11]) {
                     // Accepted when the reply is 12 bytes or shorter or its byte 10 equals the
                     // command's byte 11; the frame is then returned below.
                     break;
                  }

                  try {
                     Thread.sleep(50L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  now = System.currentTimeMillis();
               }
            }

            // A timeout returns one zero byte, not null, so callers can tell silence apart from an
            // error or an abort.
            if(elapsed > CardReaderUtil.defaultTimeout * 1000.0D) {
               return new byte[]{0};
            }
         } else if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_SECUREMAG && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            length = 0;

            long now;
            // Polls with readBulk every 100 ms until a reply arrives or defaultTimeout seconds
            // pass.
            for(now = start; (double)(now - start) <= CardReaderUtil.defaultTimeout * 1000.0D; now = System.currentTimeMillis()) {
               length = this.readBulk(response);
               if(length > 0) {
                  break;
               }

               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // On timeout, only the two types named here get the {21, -127, 0} answer; the other
            // types fall through to the length check and get null.
            if((double)(now - start) > CardReaderUtil.defaultTimeout * 1000.0D && (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_MINISMART_II || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_AUGUSTA)) {
               byte[] nack = new byte[3];
               nack[0] = 21;
               nack[1] = -127;
               return nack;
            }
         } else {
            // Feature reports need a real connection; this path is not routed to CardReader.
            if(this.connection == null) {
               Logger2.info("SDK::USB Controller", "Failed to send a command: ");
               return null;
            }

            // Only one CommandResponseThread may poll at a time, because it shares pollCount,
            // responseHex and previousStatus with this method.
            if(this.commandThread != null && this.commandThread.isAlive()) {
               Logger2.info("SDK::USB Controller", "Failed to send a command: ");
               return null;
            }

            this.commandType = commandType;
            // SecureMag commands go out as 8-byte HID feature reports
            if(command.length > 8) {
               int chunks;
               // Rounds up to whole reports, e.g. 19 bytes gives 2 full reports plus one report
               // carrying the last 3 bytes.
               if(command.length % 8 != 0) {
                  chunks = command.length / 8 + 1;
               } else {
                  chunks = command.length / 8;
               }

               for(int chunk = 0; chunk < chunks; ++chunk) {
                  byte[] report = new byte[8];
                  int size;
                  if(chunk == chunks - 1) {
                     size = command.length - chunk * 8;
                  } else {
                     size = 8;
                  }

                  System.arraycopy(command, chunk * 8, report, 0, size);
                  // HID SET_REPORT: request type 0x21 (class request to the interface), request 9,
                  // value 0x0300 (feature report, id 0), timeout 0 meaning no limit; the last
                  // chunk is sent with its actual size.
                  this.connection.controlTransfer(33, 9, 768, 0, report, size, 0);
               }
            } else {
               this.connection.controlTransfer(33, 9, 768, 0, command, command.length, 0);
            }

            // Settle time before polling starts: 1000 ms for commandType 6, 500 ms for everything
            // else.
            if(this.commandType == 6) {
               try {
                  Thread.sleep(1000L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            } else {
               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // Shared state is reset and commandPending set before start, so the thread begins with
            // empty hex, zero polls and no baseline, and the wait loop below cannot exit before
            // the thread runs.
            this.commandThread = new UsbController.CommandResponseThread();
            this.commandPending = true;
            this.responseHex = "";
            this.pollCount = 0;
            this.previousStatus = null;
            this.commandThread.start();

            // Blocks the calling thread until CommandResponseThread clears commandPending;
            // interrupts are ignored, so only the thread can end this wait.
            while(this.commandPending) {
               try {
                  Thread.sleep(50L);
               } catch (InterruptedException e) {
               }
            }

            // A copy of finalResponse is returned, so later commands that overwrite the field
            // cannot change what the caller holds.
            byte[] result = null;
            if(this.finalResponse != null && this.finalResponse.length > 0) {
               result = new byte[this.finalResponse.length];
               System.arraycopy(this.finalResponse, 0, result, 0, this.finalResponse.length);
            }

            return result;
         }

         // Common exit for both bulk paths: a copy sized to the reply is logged, sent to onData
         // and returned.
         if(length > 0) {
            byte[] result = new byte[length];
            System.arraycopy(response, 0, result, 0, result.length);
            this.commandPending = false;
            Logger2.info("**getResponse**", CardReaderUtil.bytesToHex(result));
            this.readerCallback.onData(result);
            return result;
         } else {
            Logger2.info("**getResponse**", "NULL");
            this.commandPending = false;
            return null;
         }
      } else {
         Logger2.info("SDK::USB Controller", "Failed to send a command: ");
         this.commandPending = false;
         return null;
      }
   }

   /**
    * Writes the bytes after the sendDelayMs pause and returns without reading; every path returns
    * null and clears commandPending.
    */
   public final byte[] sendRaw(byte[] bytes) {
      if((this.connection != null || CardReader.isConnecting()) && !this.commandPending) {
         try {
            Thread.sleep((long)sendDelayMs);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         if(bytes != null) {
            this.writeBytes(bytes, bytes.length);
         }

         this.commandPending = false;
         return null;
      } else {
         Logger2.info("SDK::USB Controller", "Failed to send a command: ");
         this.commandPending = false;
         return null;
      }
   }

   // Reads one response from the IN endpoint and reassembles it from 64-byte packets into readBuffer.
   private int readBulk(byte[] readBuffer) {
      // While CardReader.isConnecting() is true, the data comes from CardReader.onData and the
      // endpoint is not touched.
      if(CardReader.isConnecting()) {
         return CardReader.onData(readBuffer);
      } else if(this.connection == null) {
         return 0;
      } else {
         int result = 0;
         // Zeroed first so header bytes left from an earlier, longer read are not mistaken for
         // part of this reply.
         Arrays.fill(this.bulkBuffer, (byte)0);
         byte[] packet = new byte[64];
         int chunk = 2;
         // Three framings: the two types below read 64-byte packets with a 4-byte header, other
         // non-group types use one 1024-byte read, and the nine-type group reads packets whose
         // length sits in bytes 13-14.
         if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_KIOSK_III && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VENDI && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP2000 && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_NEO2_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP8800) {
            if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_AUGUSTA || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_MINISMART_II) {
               int status = 0;
               int offset = 0;
               int dataLength = 0;
               int count = 0;

               // Only a -1 result (nothing within 1000 ms) stops the loop; shorter reads are
               // retried, and a full reply breaks out early.
               while(status != -1) {
                  Arrays.fill(packet, (byte)0);
                  if(this.stopRequested) {
                     return 0;
                  }

                  this.reading = true;
                  status = this.connection.bulkTransfer(this.inEndpoint, packet, 64, 1000);
                  this.reading = false;
                  Logger2.info("**USB READ**", "Read res=" + status);
                  // Only whole 64-byte packets are stored; any other non-negative count is ignored
                  // and the read repeated.
                  if(status != 64) {
                     continue;
                  }

                  if(offset + 64 > this.bulkBuffer.length) {
                     break;
                  }

                  System.arraycopy(packet, 0, this.bulkBuffer, offset, 64);
                  // First-packet header: byte 0 is the packet length, byte 1 is STX, bytes 2-3 are
                  // the payload length low byte first, e.g. 0x10,0x00 gives 16.
                  if(offset == 0 && this.bulkBuffer[1] == 2) {
                     dataLength = (this.bulkBuffer[2] & 255) + (this.bulkBuffer[3] & 255) * 256;
                  }

                  offset += 64;
                  ++count;
                  // Stops once the payload, six framing bytes and one header byte per packet fit,
                  // e.g. a 100-byte payload needs 107 bytes: 64 after one packet is short, 128
                  // after two is enough.
                  if(dataLength + 6 + count <= offset) {
                     break;
                  }
               }

               if(offset > 0) {
                  if(this.bulkBuffer[1] == 2) {
                     int length = this.bulkBuffer[0] & 255;
                     int total = (this.bulkBuffer[2] & 255) + (this.bulkBuffer[3] & 255) * 256 + 6;
                     // A single short packet whose length byte equals payload plus six; the bytes
                     // after the length byte are copied and the length byte's value is returned.
                     if(length == total && length < 64) {
                        for(int index = 0; index < length + 1; ++index) {
                           readBuffer[index] = this.bulkBuffer[index + 1];
                        }

                        return length;
                     }

                     // Length byte 191 (0xBF) marks a multi-packet reply; the header byte at each
                     // 64-byte boundary is skipped, so readBuffer[63] comes from bulkBuffer[65].
                     // The copy stops once the source index reaches 1024.
                     if(length == 191 && total <= readBuffer.length) {
                        int skip = 0;

                        for(int index = 0; index + skip < 1024; ++index) {
                           if((index + skip) % 64 == 0) {
                              ++skip;
                           }

                           readBuffer[index] = this.bulkBuffer[index + skip];
                        }

                        return total;
                     }

                     return 0;
                  }

                  // Without STX: a run of 0xBF-led packets gives 63 bytes each, then a final
                  // packet whose first byte is its data count, e.g. two 0xBF packets and a final
                  // 10 give 136 bytes.
                  int outPos = 0;
                  int index;

                  for(index = 0; index + 64 <= this.bulkBuffer.length && this.bulkBuffer[index] == -65; index += 64) {
                     if(outPos + 63 > readBuffer.length) {
                        return 0;
                     }

                     System.arraycopy(this.bulkBuffer, index + 1, readBuffer, outPos, 63);
                     outPos += 63;
                  }

                  // A final header byte of 128 or more is negative as a Java byte; it, or any copy
                  // that would overrun either buffer, returns 0.
                  if(index >= this.bulkBuffer.length || this.bulkBuffer[index] < 0 || index + 1 + this.bulkBuffer[index] > this.bulkBuffer.length || outPos + this.bulkBuffer[index] > readBuffer.length) {
                     return 0;
                  }

                  System.arraycopy(this.bulkBuffer, index + 1, readBuffer, outPos, this.bulkBuffer[index]);
                  return outPos + this.bulkBuffer[index];
               } else {
                  return 0;
               }
            } else if(this.stopRequested) {
               return 0;
            } else {
               this.reading = true;
               // One read of up to 1024 bytes with a 2300 ms timeout, parsed with the same two
               // header cases as above.
               int status = this.connection.bulkTransfer(this.inEndpoint, this.bulkBuffer, 1024, 2300);
               this.reading = false;
               if(status > 0 && this.bulkBuffer[1] == 2) {
                  int length = this.bulkBuffer[0] & 255;
                  int total = (this.bulkBuffer[2] & 255) + (this.bulkBuffer[3] & 255) * 256 + 6;
                  if(length == total && length < 64) {
                     for(int index = 0; index < length + 1; ++index) {
                        readBuffer[index] = this.bulkBuffer[index + 1];
                     }

                     return length;
                  }

                  if(length == 191 && total <= readBuffer.length) {
                     int skip = 0;

                     for(int index = 0; index + skip < 1024; ++index) {
                        if((index + skip) % 64 == 0) {
                           ++skip;
                        }

                        readBuffer[index] = this.bulkBuffer[index + skip];
                     }

                     return total;
                  }
               }

               return 0;
            }
         } else {
            // Nine-type group framing: each 64-byte packet has one leading byte and 63 data bytes,
            // and the payload length is big-endian in bytes 13-14 of the first packet.
            int status = 0;
            int offset = 0;
            int count = 0;
            int dataLength = 0;

            while(status != -1) {
               if(this.stopRequested) {
                  return 0;
               }

               this.reading = true;
               status = this.connection.bulkTransfer(this.inEndpoint, packet, 64, 300);
               this.reading = false;
               if(status != 64) {
                  continue;
               }

               if(offset + 64 > this.bulkBuffer.length) {
                  break;
               }

               System.arraycopy(packet, 0, this.bulkBuffer, offset, 64);
               if(offset == 0) {
                  // For example, bytes 13 and 14 of 0x00 and 0x64 give a payload of 100, so 116
                  // bytes are expected.
                  dataLength = (this.bulkBuffer[13] & 255) << 8 | this.bulkBuffer[14] & 255;
               }

               offset += 64;
               ++count;
               // Same stop rule with 16 framing bytes: a 100-byte payload stops after two packets,
               // because 100+16+2 = 118 fits in 128.
               if(dataLength + 16 + count <= offset) {
                  break;
               }
            }

            // When CardReaderUtil.isFrameSent() is true, 63 bytes are taken from each packet after
            // its leading byte; the last packet supplies the remainder, e.g. 116 total gives 63
            // plus 53.
            if(CardReaderUtil.isFrameSent()) {
               int frameDataLength = (this.bulkBuffer[13] & 255) << 8 | this.bulkBuffer[14] & 255;
               int total;
               if(count > 0) {
                  total = frameDataLength + 14 + 2;
               } else {
                  total = 0;
               }

               if(count > 0) {
                  for(int packetIndex = 0; packetIndex < count; ++packetIndex) {
                     if(count == 1) {
                        // A single packet that is all zeros counts as no data, and result is still
                        // 0.
                        boolean empty = true;

                        for(int index = 0; index < 64; ++index) {
                           if(this.bulkBuffer[index] != 0) {
                              empty = false;
                           }
                        }

                        if(empty) {
                           return result;
                        }
                     }

                     if(packetIndex == count - 1) {
                        int outPos = packetIndex * 63;
                        if(total > readBuffer.length || total < outPos || packetIndex * 64 + 1 + (total - outPos) > this.bulkBuffer.length) {
                           return 0;
                        }
                        System.arraycopy(this.bulkBuffer, packetIndex * 64 + 1, readBuffer, outPos, total - outPos);
                     } else {
                        System.arraycopy(this.bulkBuffer, packetIndex * 64 + 1, readBuffer, packetIndex * 63, 63);
                     }
                  }
               }

               result = total;
            } else if(count == 1) {
               System.arraycopy(this.bulkBuffer, 1, readBuffer, 0, 16);
               result = 16;
            } else if(count > 1) {
               // The 14 bytes before the length field are copied first; the payload and two more
               // bytes follow.
               int frameDataLength = (this.bulkBuffer[13] & 255) << 8 | this.bulkBuffer[14] & 255;
               if(frameDataLength + 16 > readBuffer.length) {
                  return 0;
               }

               result = frameDataLength + 16;
               System.arraycopy(this.bulkBuffer, 1, readBuffer, 0, 14);
               int remaining = frameDataLength + 2;
               // The remaining bytes are copied only when byte 74 (offset 10 of the second packet)
               // equals 68; they continue from offset 75, 53 bytes at most, which lands at output
               // index 67.
               if(this.bulkBuffer[74] == 68) {
                  if(remaining <= 53) {
                     System.arraycopy(this.bulkBuffer, 75, readBuffer, 14, remaining);
                     return result;
                  }

                  System.arraycopy(this.bulkBuffer, 75, readBuffer, 14, 53);
                  remaining -= 53;
                  int outPos = 67;

                  // chunk was set to 2 at the top of the method because packets 0 and 1 are
                  // already used, e.g. 102 bytes left leaves 49 after the 53, all taken from
                  // packet 2.
                  for(; chunk < count; ++chunk) {
                     if(63 - remaining >= 0) {
                        System.arraycopy(this.bulkBuffer, chunk * 64 + 1, readBuffer, outPos, remaining);
                        break;
                     }

                     System.arraycopy(this.bulkBuffer, chunk * 64 + 1, readBuffer, outPos, 63);
                     remaining -= 63;
                     outPos += 63;
                  }
               }
            }

            return result;
         }
      }
   }

   // Reads packets until the endpoint times out, then drops trailing zero bytes.
   private int readUntilEmpty(byte[] readBuffer) {
      if(CardReader.isConnecting()) {
         return CardReader.onData(readBuffer);
      } else if(this.connection == null) {
         return 0;
      } else {
         int status = 0;
         Arrays.fill(this.bulkBuffer, (byte)0);
         byte[] packet = new byte[64];
         int length = 0;

         // Keeps reading 64-byte packets until one read returns -1 (nothing within 300 ms) or the
         // output would overflow, so the call lasts at least one 300 ms timeout.
         while(status != -1) {
            if(this.stopRequested) {
               return 0;
            }

            this.reading = true;
            status = this.connection.bulkTransfer(this.inEndpoint, packet, 64, 300);
            this.reading = false;
            if(status == 64) {
               if(length + 63 > readBuffer.length) {
                  break;
               }

               // A full packet gives its bytes 1-63; the leading byte is dropped.
               System.arraycopy(packet, 1, readBuffer, length, 63);
               length += 63;
            } else if(status == -1) {
               break;
            } else if(status != 0 && status > 0) {
               if(status > packet.length - 1 || length + status > readBuffer.length) {
                  break;
               }

               System.arraycopy(packet, 1, readBuffer, length, status);
               length += status - 1;
            }
         }

         // Trailing zeros from padded packets are removed, so the returned length ends at the last
         // nonzero byte.
         while(length - 1 >= 0 && readBuffer[length - 1] == 0) {
            --length;
         }

         return length;
      }
   }

   /**
    * Reads one reply packet by packet, with 300 ms per transfer. For types outside the nine-type
    * group the total is the little-endian length in bytes 2-3 plus 6, and 0xBF-led packets carry
    * 63 bytes each. For the group the total is the big-endian length in bytes 13-14 plus 16.
    * Returns the total, or 0 when nothing arrived, a stop was requested, or the reply would not
    * fit.
    */
   private int readFrame(byte[] readBuffer) {
      if(CardReader.isConnecting()) {
         return CardReader.onData(readBuffer);
      } else if(this.connection == null) {
         return 0;
      } else {
         byte[] packet = new byte[64];
         if(this.stopRequested) {
            return 0;
         } else {
            this.reading = true;
            int status = this.connection.bulkTransfer(this.inEndpoint, packet, 64, 300);
            this.reading = false;
            int total;
            if(status > 0) {
               if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_KIOSK_III && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VENDI && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP2000 && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_NEO2_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP8800) {
                  // For example, bytes 2 and 3 of 0x2C and 0x01 give 300+6 = 306 bytes: four 0xBF
                  // packets carry 252, and a final packet carries 54.
                  total = ((packet[2] & 255) | (packet[3] & 255) << 8) + 6;
                  int position;
                  // 0xBF (-65 as a signed byte) marks a packet followed by more; any other first
                  // byte means the whole reply is in this packet.
                  if(packet[0] == -65) {
                     System.arraycopy(packet, 1, readBuffer, 0, 63);
                     position = 63;
                  } else {
                     position = total + 0;
                     if(position > readBuffer.length) {
                        return 0;
                     }

                     System.arraycopy(packet, 1, readBuffer, 0, total);
                  }

                  while(position < total) {
                     if(this.stopRequested) {
                        return 0;
                     }

                     this.reading = true;
                     this.connection.bulkTransfer(this.inEndpoint, packet, 64, 300);
                     this.reading = false;
                     // Each further 0xBF packet appends 63 bytes; the loop ends when position
                     // reaches total.
                     if(packet[0] == -65) {
                        int next = position + 63;
                        if(next > readBuffer.length) {
                           return 0;
                        }

                        System.arraycopy(packet, 1, readBuffer, position, 63);
                        position = next;
                        continue;
                     }

                     if(total > readBuffer.length) {
                        return 0;
                     }

                     // A packet not led by 0xBF is the last one and fills exactly the bytes still
                     // missing.
                     System.arraycopy(packet, 1, readBuffer, position, total - position);
                     position = total;
                  }

                  return total;
               }

               // For example, a length of 100 gives 116: 63 bytes now, then the last 53 from the
               // next packet.
               total = ((packet[13] & 255) << 8 | packet[14] & 255) + 16;
               if(total > 63) {
                  System.arraycopy(packet, 1, readBuffer, 0, 63);
                  int position = 63;

                  while(true) {
                     int remaining = total - position;
                     // Once 63 or fewer bytes remain, the next packet is the last; its bytes after
                     // the leading one fill the rest and the total is returned.
                     if(remaining <= 63) {
                        if(this.stopRequested) {
                           return 0;
                        }

                        this.reading = true;
                        this.connection.bulkTransfer(this.inEndpoint, packet, 64, 300);
                        this.reading = false;
                        if(total > readBuffer.length) {
                           return 0;
                        }

                        System.arraycopy(packet, 1, readBuffer, position, remaining);
                        return total;
                     }

                     if(this.stopRequested) {
                        return 0;
                     }

                     this.reading = true;
                     this.connection.bulkTransfer(this.inEndpoint, packet, 64, 300);
                     this.reading = false;
                     int next = position + 63;
                     if(next > readBuffer.length) {
                        return 0;
                     }

                     System.arraycopy(packet, 1, readBuffer, position, 63);
                     position = next;
                  }
               }

               // A reply of 63 bytes or fewer fits in this one packet.
               System.arraycopy(packet, 1, readBuffer, 0, total);
            } else {
               // No packet within 300 ms; callers sleep and call again.
               total = 0;
            }

            return total;
         }
      }
   }

   /**
    * One 4096-byte read with a 300 ms timeout, with the packets reassembled into readBuffer.
    * Returns the number of bytes, or 0 when nothing arrived or the first byte is not a length
    * below 64 or 191 (0xBF). CardReadThread calls this for each poll.
    */
   public final int readResponse(byte[] readBuffer) {
      if(CardReader.isConnecting()) {
         return CardReader.onData(readBuffer);
      } else if(this.connection == null) {
         return 0;
      } else {
         int index = 0;
         // A new array on every call, so no bytes from an earlier read remain.
         this.bulkBuffer = new byte[4096];
         if(this.stopRequested) {
            return 0;
         } else {
            this.reading = true;
            int status = this.connection.bulkTransfer(this.inEndpoint, this.bulkBuffer, 4096, 300);
            this.reading = false;
            if(status > 0) {
               // STX framing with a matching length byte: the same short-packet case as in
               // readBulk.
               if(this.bulkBuffer[1] == 2) {
                  int length = this.bulkBuffer[0] & 255;
                  if(length == (this.bulkBuffer[2] & 255) + (this.bulkBuffer[3] & 255) * 256 + 6 && length < 64) {
                     for(; index < length + 1; ++index) {
                        readBuffer[index] = this.bulkBuffer[index + 1];
                     }

                     return length;
                  }
               }

               int length = this.bulkBuffer[0] & 255;
               // Any other first byte under 64 is taken as a packet length, and that many bytes
               // plus one are copied from after it.
               if(length < 64) {
                  for(; index < length + 1; ++index) {
                     readBuffer[index] = this.bulkBuffer[index + 1];
                  }

                  return length;
               }

               if(length == 191) {
                  // 0xBF marks a full 63-byte continuation packet; each packet starts with a length byte
                  int position = 0;
                  int skip = 0;
                  int total = 0;

                  // Walks the source, skipping the header byte at each 64-byte boundary: 0xBF adds
                  // 63 to the total, 1 to 63 marks the last packet, and 0 ends the reply, e.g.
                  // 0xBF, 0xBF and 20 give 146.
                  while(true) {
                     int source = position + skip;
                     // Reaching the end of the 4096-byte buffer returns whatever total has built
                     // up.
                     if(source >= 4096) {
                        return total;
                     }

                     if(source % 64 == 0) {
                        int header = this.bulkBuffer[source] & 255;
                        if(header == 191) {
                           total += 63;
                        } else {
                           // The final packet's bytes are copied after the last skipped header,
                           // and the reply length is returned at once.
                           if(header < 64 && header > 0) {
                              int result = total + header;
                              int shift = skip + 1;

                              for(; index < header; ++index) {
                                 readBuffer[position + index] = this.bulkBuffer[position + shift + index];
                              }

                              return result;
                           }

                           if(header == 0) {
                              return total;
                           }
                        }

                        ++skip;
                     }

                     readBuffer[position] = this.bulkBuffer[position + skip];
                     ++position;
                  }
               }
            }

            return 0;
         }
      }
   }

   /**
    * Sets stopRequested so every read and write loop returns at its next check, then waits while a
    * transfer is in progress. It tries up to three times, 500 ms apart, to release the interface.
    * Only a successful release closes the connection and clears the interface and connection
    * fields; if all three attempts fail it returns false and leaves the connection open.
    */
   public final boolean disconnect() {
      if(CardReader.isConnecting()) {
         return true;
      } else {
         this.stopRequested = true;

         // The do-while sleeps at least 50 ms even when no transfer is active.
         do {
            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         } while(this.reading);

         if(this.inEndpoint != null) {
            this.inEndpoint = null;
         }

         if(this.connection != null) {
            boolean released;
            int attempt;
            // released is set only after a successful releaseInterface; the check below decides it
            // for the failure case.
            for(attempt = 0; attempt < 3; ++attempt) {
               if(this.connection.releaseInterface(this.usbInterface)) {
                  released = true;
                  break;
               }

               try {
                  Thread.sleep(500L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // attempt reaches 3 only when every release attempt failed.
            if(attempt >= 3) {
               released = false;
            } else {
               this.connection.close();
               this.usbInterface = null;
               this.connection = null;
               released = true;
            }

            if(!released) {
               return false;
            }
         }

         System.gc();
         return true;
      }
   }

   // Writes a command to the OUT endpoint, split into 64-byte packets with a leading header byte each.
   private int writeBytes(byte[] bytes, int length) {
      // While CardReader.isConnecting() is true nothing is written; it returns the number of bytes
      // that would be sent: length minus 1 for the eight types listed, length for the others.
      if(CardReader.isConnecting()) {
         byte[] copy;
         if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_KIOSK_III || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VENDI || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP2000 || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB) {
            copy = new byte[length - 1];
            System.arraycopy(bytes, 1, copy, 0, copy.length);
            return copy.length;
         } else {
            copy = new byte[length];
            System.arraycopy(bytes, 0, copy, 0, copy.length);
            return copy.length;
         }
      } else if(length <= 0) {
         return 0;
      } else if(this.connection == null) {
         return 0;
      } else if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800) {
         byte[] packet = new byte[64];
         int status;
         if(length > 63) {
            int chunks = length / 63;
            if(length % 63 != 0) {
               ++chunks;
            }

            status = 0;
            int offset = 0;

            for(int chunk = 0; chunk < chunks; ++chunk) {
               // Data bytes are cleared for each chunk, so a short last chunk is zero-padded and
               // holds nothing from the previous one.
               for(int index = 1; index < 64; ++index) {
                  packet[index] = 0;
               }

               // With exactly two chunks the second is led by 4; the middle lead 3 appears only
               // when there are three or more chunks.
               if(chunk == 0) {
                  packet[0] = 2;
               } else if(chunk == chunks - 1) {
                  packet[0] = 4;
               } else {
                  packet[0] = 3;
               }

               int size = length - offset;
               if(size > 63) {
                  size = 63;
               }

               System.arraycopy(bytes, offset, packet, 1, size);
               offset += 63;
               if(this.stopRequested) {
                  return 0;
               }

               // Every transfer, writes included, sets the reading flag that disconnect waits on.
               this.reading = true;
               status = this.connection.bulkTransfer(this.outEndpoint, packet, 64, 2300);
               this.reading = false;
               Logger2.info("**USB bulkTransfer 1**", "write res=" + status);
            }
         } else {
            // A short command goes in one zero-padded packet and is retried up to 10 times while
            // the transfer returns 0 or less.
            packet[0] = 1;
            System.arraycopy(bytes, 0, packet, 1, length);

            for(int index = length + 1; index < 64; ++index) {
               packet[index] = 0;
            }

            // Only the last attempt's status is returned, so a caller sees success if any retry
            // went through.
            int attempts = 0;

            do {
               ++attempts;
               if(this.stopRequested) {
                  return 0;
               }

               this.reading = true;
               status = this.connection.bulkTransfer(this.outEndpoint, packet, 64, 2300);
               this.reading = false;
               Logger2.info("**USB bulkTransfer 2**", "write res=" + status);
            } while(status <= 0 && attempts < 10);
         }

         Logger2.info("**USB SEND**", "write res=" + status);
         return status;
      } else {
         int status;
         // Builds one framed array with a header byte at each 64-byte boundary, so total is the
         // length plus one byte per packet. For example, 100 bytes need 2 packets and total 102:
         // the first header is 0xBF and the second is 100 % 63 = 37.
         if(length >= 64) {
            int total = (length - 1) / 63 + 1 + length;
            byte[] framed = new byte[total];
            int headers = 0;

            for(int index = 0; index < total; ++index) {
               // With more than 64 bytes left the header is 0xBF; exactly 64 left gets 63, because
               // length % 63 would give 0 there, e.g. 126 bytes.
               if(index % 64 == 0) {
                  ++headers;
                  int left = total - index;
                  if(left > 64) {
                     framed[index] = -65;
                  } else if(left < 64) {
                     framed[index] = (byte)(length % 63);
                  } else {
                     framed[index] = 63;
                  }
               } else {
                  // Subtracting the headers written so far maps each framed position back to its
                  // source byte.
                  framed[index] = bytes[index - headers];
               }
            }

            int chunk = 0;
            status = 0;

            while(true) {
               int start = chunk * 64;
               if(start >= total) {
                  break;
               }

               byte[] packet = new byte[64];
               ++chunk;
               // The last packet may be partial; the rest of the new 64-byte array stays zero.
               if(chunk * 64 > total) {
                  System.arraycopy(framed, start, packet, 0, total - start);
               } else {
                  System.arraycopy(framed, start, packet, 0, 64);
               }

               if(this.stopRequested) {
                  return 0;
               }

               this.reading = true;
               status = this.connection.bulkTransfer(this.outEndpoint, packet, 64, 2300);
               this.reading = false;
               Logger2.info("**USB bulkTransfer 1**", "write res=" + status);
            }
         } else if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_AUGUSTA || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_MINISMART_II || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_KIOSK_III || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VENDI || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP2000 || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800) {
            // Commands under 64 bytes for the listed types go in one zero-padded 64-byte packet
            // led by the length byte, retried up to 10 times while the transfer returns 0 or less.
            byte[] packet = new byte[64];
            packet[0] = (byte)length;
            System.arraycopy(bytes, 0, packet, 1, length);

            for(int index = length + 1; index < 64; ++index) {
               packet[index] = 0;
            }

            int attempts = 0;

            do {
               ++attempts;
               if(this.stopRequested) {
                  return 0;
               }

               this.reading = true;
               status = this.connection.bulkTransfer(this.outEndpoint, packet, 64, 2300);
               this.reading = false;
               Logger2.info("**USB bulkTransfer 2**", "write res=" + status);
            } while(status <= 0 && attempts < 10);
         } else {
            // Other types get a packet of exactly length + 1 bytes, led by the length, and a
            // single attempt.
            byte[] packet = new byte[length + 1];
            packet[0] = (byte)length;
            System.arraycopy(bytes, 0, packet, 1, length);
            if(this.stopRequested) {
               return 0;
            }

            this.reading = true;
            status = this.connection.bulkTransfer(this.outEndpoint, packet, packet.length, 2300);
            this.reading = false;
            Logger2.info("**USB bulkTransfer 3**", "write res=" + status);
         }

         Logger2.info("**USB SEND**", "write res=" + status);
         return status;
      }
   }

   /**
    * Called when a matching device lacks permission, and by PermissionReceiver when the user
    * denies it.
    */
   interface PermissionCallback {
      void onPermissionRequired(UsbDevice device);
   }

   /**
    * Polls once for one card read and reports it. Bulk types get up to maxPolls polls, each with
    * two 100 ms sleeps, and the first data is parsed into a DeviceState sent through onStatus; an
    * exhausted budget sends onError. The two feature-report types read until done is set and pass
    * checked frames to cardListener.onData. Both paths clear commandPending at the end.
    */
   final class CardReadThread extends Thread {
      /**
       * Set by stopPolling from another thread and by this thread once it has data.
       */
      boolean done;

      public CardReadThread() {
         this.done = false;
      }

      @Override
      public final void run() {
         // Bulk types; the else branch further down serves the two feature-report types.
         if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_SECUREMAG && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_SECUREMAG_KB) {
            while(UsbController.this.retryCount < UsbController.this.maxPolls && !this.done) {
               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_AUGUSTA && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_MINISMART_II) {
                  int length = UsbController.this.readResponse(UsbController.this.readBuffer);
                  if(length > 0) {
                     this.done = true;
                     DeviceState state = new DeviceState();
                     byte[] data = new byte[length];
                     System.arraycopy(UsbController.this.readBuffer, 0, data, 0, length);
                     // The parser is chosen by frame shape: STX at byte 0 with byte 3 from the
                     // fixed marker set, STX at byte 1 with byte 4 from the same set, or neither.
                     if(data.length > 3 && data[0] == 2 && (data[3] == -128 || data[3] == -127 || data[3] == -125 || data[3] == -124 || data[3] == -123 || data[3] == -122 || data[3] == -64)) {
                        CardReaderUtil.MsrFrameParser.parseIsoTracks(data, state, 0);
                     } else if(data.length > 4 && data[1] == 2 && (data[4] == -128 || data[4] == -127 || data[4] == -125 || data[4] == -124 || data[4] == -123 || data[4] == -122 || data[4] == -64)) {
                        CardReaderUtil.MsrFrameParser.parseAltFrame(data, state);
                     } else {
                        CardReaderUtil.MsrFrameParser.parseSimpleTracks(data, state);
                     }

                     Logger2.info("SDK::USB Controller", "got: " + CardReaderUtil.formatBytes(UsbController.this.readBuffer));
                     UsbController.this.readerCallback.onStatus(state);
                     break;
                  }
               } else {
                  // The two types named here are queried with a fixed command through transceive
                  // with type 1; a reply longer than 3 bytes whose byte 3 is not NAK (21) counts
                  // as card data.
                  byte[] command = new byte[]{2, 5, 0, 115, 70, 81, 1, 48, 85, 59, 3};
                  byte[] response = UsbController.this.transceive(command, 1);
                  if(response != null && response.length > 3 && response[3] != 21) {
                     this.done = true;
                     DeviceState state = new DeviceState();
                     CardReaderUtil.MsrFrameParser.parseTrackResponse(response, state);
                     Logger2.info("SDK::USB Controller", "got: " + CardReaderUtil.formatBytes(response));
                     UsbController.this.readerCallback.onStatus(state);
                     break;
                  }
               }

               ++UsbController.this.retryCount;

               try {
                  Thread.sleep(100L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }
            }

            // The budget ran out without data, so onError is sent once.
            if(UsbController.this.retryCount >= UsbController.this.maxPolls) {
               this.done = true;
               UsbController.this.readerCallback.onError();
            }

            // Runs after data, a stop or an exhausted budget alike, so the next command and
            // transaction can start.
            UsbController.this.commandPending = false;
            CardReader.transacting = false;
         } else {
            while(!this.done) {
               try {
                  // A fresh buffer for each read keeps trailing zeros meaningful for the trim
                  // below.
                  UsbController.this.readBuffer = new byte[1024];
                  int status = 0;
                  if(UsbController.this.connection != null) {
                     status = UsbController.this.connection.bulkTransfer(UsbController.this.inEndpoint, UsbController.this.readBuffer, UsbController.this.readBuffer.length, 300);
                  }

                  if(status <= 0) {
                     try {
                        Thread.sleep(10L);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }
                     continue;
                  }

                  byte[] buffer = UsbController.this.readBuffer;
                  int end;

                  // Finds the last nonzero byte; one nonzero byte gives null and an all-zero read
                  // gives an empty array, and both are skipped below.
                  for(end = buffer.length - 1; end >= 0 && buffer[end] == 0; --end) {
                  }

                  byte[] data;
                  if(end == 0) {
                     data = null;
                  } else {
                     data = new byte[end + 1];
                     System.arraycopy(buffer, 0, data, 0, data.length);
                  }

                  if(data != null && data.length > 0) {
                     if(data.length >= 3 && data[0] == 2 && data[data.length - 1] == 3) {
                        // frame ends with an XOR byte and a sum byte over the payload, then ETX
                        byte expectedXor = data[data.length - 3];
                        byte xor = 0;

                        // XOR and sum cover bytes 3 through length-4, past STX and two header
                        // bytes, e.g. for a 10-byte frame bytes 3 to 6 are checked against bytes 7
                        // and 8.
                        for(int index = 3; index < data.length - 3; ++index) {
                           xor ^= data[index];
                        }

                        boolean valid;
                        // Both checks must match; a failed XOR skips the sum, and onStatus then
                        // gets 103.
                        if(expectedXor == (byte)(xor & 255)) {
                           byte expectedSum = data[data.length - 2];
                           byte sum = 0;

                           for(int index = 3; index < data.length - 3; ++index) {
                              sum += data[index];
                           }

                           valid = expectedSum == (byte)(sum & 255);
                        } else {
                           valid = false;
                        }

                        if(valid) {
                           Logger2.info("SDK::USB Controller", "Card data received: " + CardReaderUtil.encodeHex(data));
                           UsbController.this.cardListener.onData(data);
                        } else {
                           Logger2.error("SDK::USB Controller", "Card data error: " + CardReaderUtil.encodeHex(data));
                           UsbController.this.readerCallback.onStatus(103);
                        }
                     } else if(data[0] == 0 && data[data.length - 1] == 13) {
                        Logger2.info("SDK::USB Controller", "Card data received: clean text cannot shown shown in Log");
                        UsbController.this.cardListener.onData(data);
                     } else {
                        Logger2.info("SDK::USB Controller", "Filtered non-MSR data: " + CardReaderUtil.encodeHex(data));
                     }
                  }
               } catch (Exception e) {
                  // Any exception is logged and the loop keeps reading, so only done ends this
                  // path.
                  Logger2.error("SDK::USB Controller", "Exception caught: " + e);
               }
            }

            // Unlike the bulk path, CardReader.transacting is left unchanged here.
            UsbController.this.commandPending = false;
         }

      }
   }

   /**
    * Background listener that runs until running is cleared. One device type reads frames only
    * while CardReader's mode flag is set and no transaction runs. Other types drain the endpoint
    * while firmwareUpdate and blocked are set, or report status codes periodically while blocked.
    * beepOnSwipe is raised around each read, and listenThread is cleared on exit.
    */
   public final class ListenThread extends Thread {
      /**
       * Cleared by its owner to end the loop; checked once per pass, so a pass in progress
       * finishes first.
       */
      public boolean running = true;

      @Override
      public final void run() {
         byte[] buffer = new byte[4096];

         while(this.running) {
            // This device type reads one frame every 200 ms or so, only while the CardReader mode
            // flag is set and no transaction is running.
            if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_MINISMART_II) {
               if(CardReader.augustaMode && !CardReader.transacting) {
                  CardReader.beepOnSwipe = true;

                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  int length = UsbController.this.readFrame(buffer);
                  if(length > 0) {
                     // Removes three header bytes and three trailing bytes, e.g. a 20-byte frame
                     // yields 14 bytes starting at index 3.
                     length -= 6;
                     byte[] data = new byte[length];
                     System.arraycopy(buffer, 3, data, 0, length);
                     Logger2.info("listenForDataOnThread", "got: " + CardReaderUtil.formatBytes(data));
                     UsbController.this.readerCallback.onResponse(data);
                  }

                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  CardReader.beepOnSwipe = false;
               } else {
                  try {
                     Thread.sleep(50L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
            } else {
               DeviceState state;
               // Every other type drains whatever the reader sent, about every 60 ms, while
               // firmwareUpdate and blocked are set, no transaction runs and the CardReaderUtil
               // feature is off.
               if(CardReader.firmwareUpdate && CardReader.blocked && !CardReader.transacting && !CardReaderUtil.isFeatureEnabled()) {
                  CardReader.beepOnSwipe = true;

                  try {
                     Thread.sleep(30L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  int length = UsbController.this.readUntilEmpty(buffer);
                  if(length > 0) {
                     if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB) {
                        // For the one type named here, the same bytes-10-11 pattern that
                        // receiveResponse filters is skipped.
                        if(length > 12 && buffer[10] == 97 && buffer[11] == 1) {
                           try {
                              Thread.sleep(30L);
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
                           // continue skips the sleep and the beepOnSwipe reset at the end of this
                           // branch, so the flag stays set until a later pass clears it.
                           continue;
                        }

                     } else if(CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB) {
                        // For the type named here, two fixed byte pairs at offsets 10-11 become
                        // bare status codes instead of parsed track data.
                        if(length > 12 && buffer[10] == 2 && buffer[11] == -96) {
                           state = new DeviceState();
                           state.statusCode = 61088;
                           UsbController.this.readerCallback.onStatus(state);

                           try {
                              Thread.sleep(30L);
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
                           continue;
                        }

                        if(length > 12 && buffer[10] == -18 && buffer[11] == -16) {
                           state = new DeviceState();
                           state.statusCode = 61168;
                           UsbController.this.readerCallback.onStatus(state);

                           try {
                              Thread.sleep(30L);
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }
                           continue;
                        }
                     }

                     byte[] data = new byte[length];
                     System.arraycopy(buffer, 0, data, 0, data.length);
                     state = new DeviceState();
                     CardReaderUtil.parseTrackFrame(data, state);
                     Logger2.info("listenForDataOnThread", "got: " + CardReaderUtil.formatBytes(data));
                     UsbController.this.readerCallback.onStatus(state);
                  }

                  try {
                     Thread.sleep(30L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  CardReader.beepOnSwipe = false;
               } else {
                  try {
                     Thread.sleep(30L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  // While blocked without firmwareUpdate, the listed types wake about every 980 ms
                  // and, when no transaction runs, report a status code.
                  if(!CardReader.firmwareUpdate && CardReader.blocked && (CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_UNIPAY_I_V_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_NEO2_USB || CardReaderUtil.getDeviceType() == CaptureTypes.DeviceType.DEVICE_VP8800)) {
                     try {
                        Thread.sleep(950L);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }

                     if(!CardReader.transacting) {
                        // Types outside the three named here always report the bare status code.
                        if(CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_AJ_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_USB && CardReaderUtil.getDeviceType() != CaptureTypes.DeviceType.DEVICE_VP3300_BT_USB) {
                           state = new DeviceState();
                           state.statusCode = 61092;
                           UsbController.this.readerCallback.onStatus(state);
                        } else if(CardReader.dataAvailable) {
                           state = new DeviceState();
                           byte[] command = CardReaderUtil.hexToByteArray("105669564F7465636832000340000096E2");
                           byte[] response = UsbController.this.transceive(command, 1);
                           int dataLength = 0;
                           if(response != null && response.length > 13) {
                              // The reply's payload length is big-endian in bytes 12-13, e.g.
                              // 0x00,0x20 gives 32; more than 7 bytes is parsed as swipe data,
                              // otherwise the bare status code is sent.
                              dataLength = 256 * (response[12] & 255) + (response[13] & 255);
                           }

                           if(dataLength > 7) {
                              CardReaderUtil.parseSwipeData(response, state);
                              Logger2.info("listenForDataOnThread", "got: " + CardReaderUtil.formatBytes(response));
                              UsbController.this.readerCallback.onStatus(state);
                           } else {
                              state.statusCode = 61092;
                              UsbController.this.readerCallback.onStatus(state);
                           }
                        } else {
                           state = new DeviceState();
                           state.statusCode = 61092;
                           UsbController.this.readerCallback.onStatus(state);
                        }
                     }
                  }
               }
            }
         }

         // Clearing the reference lets the owner see that no listener is running.
         UsbController.this.listenThread = null;
      }
   }

   // Polls the 8-byte input report of a SecureMag reader and collects the response as hex.
   private final class CommandResponseThread extends Thread {
      private CommandResponseThread() {
      }

      @Override
      public final void run() {
         // Up to 80 polls about 30 ms apart. A changed report is appended to responseHex, and a
         // report that repeats the previous one ends the wait and parses everything collected.
         while(UsbController.this.pollCount < 80) {
            try {
               Thread.sleep(30L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            int length = 0;
            if(UsbController.this.connection != null) {
               // HID GET_REPORT: request type 0xA1 (class request from the interface), request 1,
               // value 0x0300 (feature report, id 0), 8 bytes, timeout 0 meaning no limit.
               length = UsbController.this.connection.controlTransfer(161, 1, 768, 0, UsbController.this.statusBuffer, 8, 0);
            }

            Logger2.info("SDK::USB Controller", "Command response length received: " + length);
            byte[] response;
            if(length > 0) {
               // A repeat is not appended, so the hex holds each distinct report exactly once, in
               // order.
               if(isStatusUnchanged(UsbController.this)) {
                  response = extractResponse(CardReaderUtil.parseHexStrict(UsbController.this.responseHex));
                  if(response == null) {
                     Logger2.info("SDK::USB Controller", "Wrong command response received: " + UsbController.this.responseHex);
                     UsbController.this.readerCallback.onStatus(102);
                     UsbController.this.finalResponse = null;
                     break;
                  }

                  Logger2.info("SDK::USB Controller", "Command response received: " + CardReaderUtil.encodeHex(response));
                  UsbController.this.finalResponse = new byte[response.length];
                  System.arraycopy(response, 0, UsbController.this.finalResponse, 0, response.length);
                  break;
               }

               // Each changed report adds 16 hex characters, since 8 bytes become two characters
               // each.
               UsbController.this.responseHex = UsbController.this.responseHex + CardReaderUtil.encodeHex(UsbController.this.statusBuffer);
            } else if(UsbController.this.responseHex.length() >= 16) {
               // A failed or empty read after at least one stored report (16 hex characters) also
               // ends the wait; this path sends no status 102.
               response = extractResponse(CardReaderUtil.parseHexStrict(UsbController.this.responseHex));
               if(response == null) {
                  Logger2.info("SDK::USB Controller", "Wrong command response received: " + UsbController.this.responseHex);
                  UsbController.this.finalResponse = null;
                  break;
               }

               Logger2.info("SDK::USB Controller", "Command response received: " + CardReaderUtil.encodeHex(response));
               UsbController.this.finalResponse = new byte[response.length];
               System.arraycopy(response, 0, UsbController.this.finalResponse, 0, response.length);
               break;
            }

            UsbController controller = UsbController.this;
            ++controller.pollCount;
         }

         // Exhausting the polls gives a single zero byte, the same timeout answer the bulk paths
         // of transceive use.
         if(UsbController.this.pollCount >= 80) {
            UsbController.this.pollCount = 0;
            UsbController.this.finalResponse = new byte[1];
            UsbController.this.finalResponse[0] = 0;
         }

         // Must come last: clearing this flag releases transceive's wait loop, which then reads
         // finalResponse.
         UsbController.this.commandPending = false;
      }
   }

   /**
    * Handles the permission-result broadcast with its custom action: a grant sends
    * cardListener.onConnected unless CardReader.isConnecting() is true, and a denial goes to the
    * callback given at construction.
    */
   private final class PermissionReceiver extends BroadcastReceiver {
      private final UsbController.PermissionCallback callback;

      public PermissionReceiver(UsbController.PermissionCallback permissionCallback) {
         this.callback = permissionCallback;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(action.equals("com.idtechproducts.usbhid.USB_PERMISSION")) {
            // Locks on the receiver, so overlapping broadcasts are handled one at a time.
            synchronized(this) {
               Logger2.info("SDK::USB Controller", "ACTION_USB_PERMISSION received, asking permission to user");
               UsbDevice device = (UsbDevice)intent.getParcelableExtra("device");
               // With no permission extra, getBooleanExtra returns the false default, so the
               // broadcast counts as a denial.
               if(intent.getBooleanExtra("permission", false)) {
                  if(!CardReader.isConnecting()) {
                     Logger2.info("SDK::USB Controller", "User granted permission");
                     UsbController.this.cardListener.onConnected();
                  }
               } else {
                  Logger2.info("SDK::USB Controller", "User denied permission");
                  this.callback.onPermissionRequired(device);
               }
            }
         }

      }
   }

   /**
    * Waits 300 ms, then retries connectDevice every 2 s until one attempt succeeds or usbManager
    * becomes null.
    */
   private final class DeviceMonitorThread extends Thread {
      boolean running;

      private DeviceMonitorThread() {
         this.running = false;
      }

      @Override
      public final void run() {
         try {
            sleep(300L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // keeps looking for the reader every 2 seconds until it is connected
         while(!this.running && UsbController.this.usbManager != null) {
            boolean found = true;
            // Another thread already connecting counts as not found, so this loop tries again 2 s
            // later.
            if(!UsbController.polling) {
               if(!CardReader.isConnecting()) {
                  UsbController.polling = true;
                  UsbController.this.permissionCallback = new DeviceConnectCallback2();
                  if(UsbController.this.connectDevice(UsbController.this.permissionCallback)) {
                     Logger2.info("SDK::USB Controller", "USB-HID device is found.");
                     Logger2.info("SDK::USB Controller", "Permission Granted");
                     // The attached notice is posted to the main thread only when
                     // CardReader.modeChanged is set.
                     if(CardReader.modeChanged) {
                        Logger2.info("SDK::USB Controller", "Sending attached for device_filter");
                        UsbController.this.handler.post(UsbController.this.attachedNotifier);
                     }

                     UsbController.polling = false;
                  } else {
                     UsbController.polling = false;
                     found = false;
                  }
               }
            } else {
               found = false;
            }

            // running doubles as a found flag: the first successful connect ends the loop.
            this.running = found;

            try {
               sleep(2000L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }

      }
   }

   /**
    * Asks the user for permission through permissionIntent unless CardReader.modeChanged is set;
    * used by the monitor thread.
    */
   private class DeviceConnectCallback2 implements PermissionCallback {
      @Override
      public final void onPermissionRequired(UsbDevice device) {
         if(!CardReader.modeChanged) {
            Logger2.info("SDK::USB Controller", "Asking a permission for accessing USB-HID device");
            UsbController.this.usbManager.requestPermission(device, UsbController.this.permissionIntent);
         }

      }
   }

   /**
    * Same behaviour as DeviceConnectCallback2; ensureDevicePresent uses this one.
    */
   private class DeviceConnectCallback implements PermissionCallback {
      @Override
      public final void onPermissionRequired(UsbDevice device) {
         if(!CardReader.modeChanged) {
            Logger2.info("SDK::USB Controller", "Asking a permission for accessing USB-HID device");
            UsbController.this.usbManager.requestPermission(device, UsbController.this.permissionIntent);
         }

      }
   }
}
