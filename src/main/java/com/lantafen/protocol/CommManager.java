/*
 * Connects an audio-jack card reader's plug state to a ReaderListener and runs card reads.
 * HeadsetReceiver turns headset-plug and noisy-audio broadcasts into an attached state: an attach
 * sets the flags and asks the connection manager to connect, and a detach calls stopListening.
 * startListening returns at once unless a headset is attached. Otherwise, when a static device is
 * set and the model is VP3300_AJ, it refreshes static CardReader flags from a status query and
 * starts a CardListenerThread, which polls the device and hands parsed frames to the listener. The
 * read methods choose a ksn flag from model and settings and go through doRead, which times and
 * logs each ReaderChannel read; lock guards listening, headsetAttached and listenerThread.
 */
package com.lantafen.protocol;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.CardReader;
import com.zalratec.core.CardReaderUtil;
import com.zalratec.core.DecodeBuffer;
import com.zalratec.core.DeviceState;
import com.zalratec.core.ReadResult;
import com.zalratec.core.ReaderListener;
import com.zalratec.core.ReaderSettings;
import com.zalratec.core.protocol.device.DeviceInfo;
import com.lantafen.protocol.flow.TaskManager;
import com.lantafen.protocol.sdk.comm.ReaderChannel;
import com.lantafen.protocol.sdk.comm.ReaderChannel.CancelCheck;
import com.lantafen.protocol.sdk.comm.ReaderChannel.Response;
import com.lantafen.protocol.sdk.comm.ReaderChannel.ResponseListener;
import com.zalratec.core.protocol.task.TaskHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Locale;

public final class CommManager implements CommService {
   /**
    * Shared with HeadsetReceiver, which mirrors the attach state into reader.headsetAttached;
    * stopListening clears its task handler and resets it.
    */
   public final ReaderChannel reader;
   public final Context context;
   /**
    * Its class is the component passed to the media-button registration in
    * setMediaButtonReceiverEnabled.
    */
   public final BroadcastReceiver headsetReceiver;
   /**
    * Written by setDeviceType and reset to null when the headset detaches.
    */
   volatile DeviceType deviceType;
   public volatile boolean ready;
   /**
    * Apart from the constructor, only HeadsetReceiver.setHeadsetAttached writes it; startListening
    * reads it under lock and returns early while it is false.
    */
   private volatile boolean headsetAttached;
   private final ReaderListener listener;
   public volatile boolean listening;
   /**
    * May be null; the read methods use its version only when it is set.
    */
   public ReaderSettings deviceState;
   /**
    * Static reader shared by startListening and the listener thread; while it is null,
    * startListening does no status refresh and starts no thread.
    */
   public static CardReader device;

   private final DeviceInfo deviceInfo;
   private final Object lock;
   private final CardReader.ConnectionManager callback;
   private String pairedAddress;
   private Cursor cursor = null ;
   /**
    * Replaced by startListening when absent or stopped, and reset to null by the thread itself as
    * it exits.
    */
   private CardListenerThread listenerThread = null;
   
   /**
    * listener and context must be non-null, or a NullPointerException is thrown before any field
    * is set; callback is not checked. The context is also stored in the static
    * CardReaderUtil.appContext, so the last manager built sets it for all.
    */
   public CommManager(ReaderListener listener, Context context, CardReader.ConnectionManager callback) {
      if (listener != null && context != null) {
          this.callback = callback;
         this.ready = false;
         this.headsetAttached = false;
         this.listening = false;
         this.deviceType = null;
         this.listener = listener;
         this.context = context;
         CardReaderUtil.appContext = context;
         this.headsetReceiver = new HeadsetReceiver();
         this.reader = new ReaderChannel(this.listener, context, this.callback);
         this.deviceInfo = new DeviceInfo(this.listener, this.context);
         this.lock = new Object();
         this.deviceState = null;
         this.pairedAddress = null;
         Logger2.info("SDK::CommManager", "initialized");
         Logger2.info("SDK::CommManager", "IDTech Universal SDK Ver 1.00.126");
         Logger2.info("SDK::CommManager", "Device Manufacturer: " + this.deviceInfo.manufacturer);
         Logger2.info("SDK::CommManager", "Device Model: " + this.deviceInfo.model);
         Logger2.info("SDK::CommManager", "Android version: " + Build.VERSION.RELEASE);
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Calls AudioManager's register or unregister media-button method by reflection with a
    * component naming HeadsetReceiver; below API 8 it does nothing, and any reflection failure is
    * only logged as a warning.
    */
   public final void setMediaButtonReceiverEnabled(boolean enable) {
      if (Build.VERSION.SDK_INT >= 8) {
         AudioManager audio = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
         Exception cause = null;

         try {
            final String method = enable ? "registerMediaButtonEventReceiver" : "unregisterMediaButtonEventReceiver";
            (AudioManager.class.getMethod(method, ComponentName.class)).invoke(audio, new ComponentName(this.context, this.headsetReceiver.getClass()));
         } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            cause = e;
         }

         if (cause != null) {
            Logger2.warn("SDK::CommManager", new StringBuilder(String.valueOf(enable ? "register" : "unregister")).append(" media button receiver failed: ").append(cause).toString());
         }
      }

   }

   public final boolean isHeadsetAttached() {
      return this.headsetAttached;
   }

   public final boolean isListening() {
      return this.listening;
   }

   public final ReaderListener getListener() {
      return this.listener;
   }

   public final ReaderChannel getReader() {
      return this.reader;
   }

   public final ReaderSettings getDeviceState() {
      return this.deviceState;
   }

   /**
    * Also posts deviceConnected to this listener on the main thread, and calls it directly on
    * ReaderChannel.listener, each time a headset is attached.
    */
   public final void startListening() {
      synchronized(this.lock) {
         if (!this.headsetAttached) {
            return;
         }

         this.listening = true;
      }
      
      // On other models, or with no static device, the connect notifications below still run.
      if( device != null ) {
          if ( CardReader.getDeviceModel() == DeviceType.DEVICE_VP3300_AJ ) {
  	 		    device.clearTamper();
  	 		    
  			    DecodeBuffer resp = new DecodeBuffer () ;
  			    // If the first status query fails or returns no data, command 0409 is written and
  			    // status is queried once more; if that also gives nothing, firmwareUpdate and
  			    // blocked keep their old values.
  			    if ( device.queryStatus( resp ) != 0 || resp.data == null || resp.data.length <= 0 ) {
  				    // query the status again after the explicit status request
  				    device.writeData("0409", true, "", resp);
  	        	 	
  	        	 	if ( device.queryStatus( resp ) == 0 && resp.data != null && resp.data.length > 0 ) {
  	        	 		String hex = CardReaderUtil.bytesToHex(resp.data);
  	        	 		// These two hex markers set firmwareUpdate and blocked, which decide which
  	        	 		// branch the listener thread polls in.
  	        	 		if(hex.contains("FFF70101")){
  	        	 			CardReader.firmwareUpdate = true;
  	        	 		}else{
  	        	 			CardReader.firmwareUpdate = false;
  	        	 		}
  	        	 		if(hex.contains("DF891B0100")){
  	        	 			CardReader.blocked = true;
  	        	 		}else{
  	        	 			CardReader.blocked = false;
  	        	 		}
  	        	 	}
  			    } else {
  	 			    String hex = CardReaderUtil.bytesToHex( resp.data ) ; 
  	 	    		
  	 		    	if ( hex.contains("FFF70101") ) {
  	 		    		CardReader.firmwareUpdate = true;
  	 		    	} else {
  		 		    	CardReader.firmwareUpdate = false;
  		 		    }
  	 		    	
  	 		    	if ( hex.contains("DF891B0100") ) {
  	 		    		CardReader.blocked = true;
  	 		    	} else {
  	 		    		CardReader.blocked = false;
  	 		    	}
  			    }
  	 		    // Cleared so the listener thread starts with no transaction in progress and will
  	 		    // treat the next valid device info as a fresh one.
  	 		    CardReader.busy = false;
  	 		    CardReader.transacting = false;    

  	 		    Logger2.info("SDK::CommManager", "SDK starts listening card data from reader.");

  	 		    // A thread that has been told to stop is replaced. An exiting thread sets
  	 		    // listenerThread back to null only while it is still the current one.
  	 		    synchronized(this.lock) {
  	 		    if(listenerThread == null || !listenerThread.running){
  	 		        listenerThread = new CardListenerThread();
  	 		        listenerThread.running = true;
  	 		        listenerThread.start();
  	 		    }
  	 		    }
          }
      }

      // This listener is notified on the main thread. ReaderChannel.listener, below, is called
      // synchronously on the caller's thread. Both paths reset retryCount to 2.
      Handler mainLoop = new Handler(Looper.getMainLooper());
      mainLoop.post(new Runnable() {
         public void run() {
        	CardReader.retryCount = 2;
            CommManager.this.listener.deviceConnected();
         }
      });
      
      // stopListening sets inUse back to true, but only on models whose disconnect reaches this
      // listener.
      CardReader.inUse = false;
      if(ReaderChannel.listener != null){
    	  CardReader.retryCount = 2;
          ReaderChannel.listener.deviceConnected();
      }
      
   }

   /**
    * Only signals the listener thread to stop and does not wait for it; the thread finishes its
    * current pass, which may include sleeps of about a second. Under lock it also detaches the
    * reader's task handler, resets the reader and stops the owner's frame processor.
    */
   public final void stopListening() {
      synchronized(this.lock) {
    	 if(listenerThread != null){
    		 listenerThread.running = false;
    	 }
         this.listening = false;
         this.reader.handler.setHandler((TaskHandler)null);
         ReaderChannel task = this.reader;
         task.reset();
         CardReader.getFrameProcessor(this.callback.owner).stopTask();
      }
      
      // For UNIPAY_USB and MINISMART_II, this manager's listener gets no disconnect. ReaderChannel.listener
      // is notified for every model.
      if(CardReader.getDeviceModel() != DeviceType.DEVICE_UNIPAY_USB && CardReader.getDeviceModel() != DeviceType.DEVICE_MINISMART_II){
	      CardReader.inUse = true;
	      this.listener.deviceDisconnected();
      }

      if(ReaderChannel.listener != null){
          ReaderChannel.listener.deviceDisconnected();
      }
      
      CardReader.enabled = true;
   }

   public final void setDeviceType(DeviceType deviceType) {
      this.deviceType = deviceType;
   }

   /**
    * Passes ksn=true only for a UNIMAG reader whose settings report version 1, otherwise false;
    * firstAttempt is always true.
    */
   public final Response readCardData(byte[] expectedSerialNumberBytes, double timeout, CancelCheck toneSettings, ResponseListener callback) {
       if(CardReader.getDeviceModel() == DeviceType.DEVICE_UNIMAG && this.deviceState != null && this.deviceState.version == 1){        
           return doRead(expectedSerialNumberBytes, timeout, true, true, toneSettings, callback);
       }else{
           return doRead(expectedSerialNumberBytes, timeout, false, true, toneSettings, callback);
       }
   }

   public final Response readCardDataSecond(byte[] expectedSerialNumberBytes, double timeout, CancelCheck toneSettings, ResponseListener callback) {
       if(CardReader.getDeviceModel() == DeviceType.DEVICE_UNIMAG && this.deviceState != null && this.deviceState.version == 1){        
           return doRead(expectedSerialNumberBytes, timeout, true, true, toneSettings, callback);
       }else{
           return doRead(expectedSerialNumberBytes, timeout, false, true, toneSettings, callback);
       }
   }

   /**
    * Same ksn rule as readCardData, but with no expected serial number and firstAttempt false.
    */
   public final Response readCardNoInput(double timeout, CancelCheck toneSettings, ResponseListener callback) {
       if(CardReader.getDeviceModel() == DeviceType.DEVICE_UNIMAG && this.deviceState != null && this.deviceState.version == 1){        
           return doRead(null, timeout, true, false, toneSettings, callback);
       }else{
           return doRead(null, timeout, false, false, toneSettings, callback);
       }
   }

   /**
    * Logs status, elapsed seconds and payload bytes under tag RPD. A read taking 1234 ms logs
    * 1.234s, and the second payload is logged only when its bytes differ from the first.
    */
   private Response doRead(byte[] expectedSerialNumberBytes, double timeout, boolean ksn, boolean firstAttempt, CancelCheck toneSettings, ResponseListener callback) {
      long start = System.currentTimeMillis();
      Response outcome = this.reader.read(expectedSerialNumberBytes, timeout, toneSettings, callback, ksn, firstAttempt);
      long completion = System.currentTimeMillis();
      String debugDetails = "";
      // outcome and its status are dereferenced, so read must return a Response with a status.
      if (outcome.payloads != null) {
         debugDetails = "Read " + CardReaderUtil.formatBytes((byte[])outcome.payloads.get(0));
         if (outcome.payloads.size() > 1 && !Arrays.equals((byte[])outcome.payloads.get(0), (byte[])outcome.payloads.get(1))) {
            debugDetails = new StringBuilder(String.valueOf(debugDetails)).append(" ").append(CardReaderUtil.formatBytes((byte[])outcome.payloads.get(1))).toString();
         }
      }

      Logger2.info("RPD", String.format(Locale.US, "%s after %.3fs. %s", outcome.status.name(), ((double)(completion - start) / 1000.0D), debugDetails));
      return outcome;
   }

   /**
    * Loops until running is false. With firmwareUpdate and blocked both set and no transaction
    * running, it polls the device and dispatches the reply. Otherwise, only on VP3300_AJ or
    * UNIPAY_I_V with blocked set and firmwareUpdate clear, it waits about a second and checks
    * status and device info.
    */
   private final class CardListenerThread extends Thread{
       public volatile boolean running = true;
       public void run() {
	    	   while (this.running) {
					if(CardReader.firmwareUpdate && CardReader.blocked && !CardReader.transacting){
						TaskManager.Result result = TaskManager.Result.NO_RESPONSE;
						CardReader.beepOnSwipe = true;
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						DecodeBuffer decBuffer = new DecodeBuffer() ;
						result = device.sendCommandWithTimeout(null, 1, decBuffer);
						
						if (result == TaskManager.Result.SUCCESS) {
							// Replies of two bytes or fewer are ignored, as are replies whose
							// first four bytes are 2, 1, 107, 76.
							if ((decBuffer.data != null) && (decBuffer.data.length > 2) &&
									!((decBuffer.data.length > 3) && (decBuffer.data[0] == 2) && (decBuffer.data[1] == 1) && (decBuffer.data[2] == 107) && (decBuffer.data[3] == 76))) {
		       					// A reply starting 3, 0xA3 is not reported as data: it re-enables
		       					// the reader, turns beep-on-swipe off and re-sends the stored
		       					// payment settings.
		       					if( (decBuffer.data[0] == 3) && (decBuffer.data[1] == (byte)0xa3) ){
		       						CardReader.enabled = true;
		   			        	 	CardReader.beepOnSwipe = false;
									device.processPaymentAmount(CardReader.amountFactor, CardReader.counter, CardReader.timeoutSeconds, CardReader.configBytes);
								} else{
								    if( CardReaderUtil.getDeviceType() == DeviceType.DEVICE_VP3300_AJ ){
										// Bytes 10 and 11 equal to 02 A0 or EE F0, in a reply
										// longer than 12 bytes, go to listener.timeout as 0xEEA0
										// or 0xEEF0. The loop then restarts after 100 ms, skipping
										// the closing sleep and the reset of beepOnSwipe and
										// enabled.
										if( decBuffer.data.length > 12 && decBuffer.data[10] == 0x02 && decBuffer.data[11] == (byte)0xA0){
											CommManager.this.listener.timeout(0XEEA0);
											try {
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}		
											continue;
										} else if( decBuffer.data.length > 12 && decBuffer.data[10] == (byte)0xEE && decBuffer.data[11] == (byte)0xF0){
											CommManager.this.listener.timeout(0XEEF0);
											try {
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											continue;		
										}								    	
								    }
									// Every other reply is copied, parsed as a track frame into a
									// new DeviceState and passed to swipeMSRData.
									byte[] bytes = new byte[decBuffer.data.length] ;
						    		System.arraycopy( decBuffer.data, 0, bytes, 0, decBuffer.data.length );
						    		DeviceState recvData = new DeviceState(); 
									CardReaderUtil.parseTrackFrame(bytes, recvData);
									
									Logger2.info("listenForDataOnThread", "got: " + CardReaderUtil.formatBytes(bytes));
									CommManager.this.listener.swipeMSRData(recvData);									
								}
							}
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
						// Each pass of this branch that is not a timeout report ends with
						// beep-on-swipe off and the reader enabled.
						CardReader.beepOnSwipe = false;
						CardReader.enabled = true;
						continue;
					}
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
					
					if(CardReader.firmwareUpdate || !CardReader.blocked || (CardReaderUtil.getDeviceType() != DeviceType.DEVICE_VP3300_AJ && CardReaderUtil.getDeviceType() != DeviceType.DEVICE_UNIPAY_I_V)){
						continue;
					}

					try {
						Thread.sleep(900);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}		
					
					// Skipped while a transaction runs. On VP3300_AJ with dataAvailable, a status
					// whose challenge is longer than 7 bytes is reported as swipe data.
					if(!CardReader.transacting){
				        if( CardReaderUtil.getDeviceType() == DeviceType.DEVICE_VP3300_AJ && CardReader.dataAvailable ){
				 			DeviceState deviceState = new DeviceState(); 
				 			int result = device.onStatus( deviceState ) ;
				 			if ( ( result == 0 ) && ( deviceState.challenge != null ) && ( deviceState.challenge.length > 7 ) ) {
								CommManager.this.listener.swipeMSRData(deviceState);
				 			}
				        }
				        CardReader.enabled = true;
				        
						// When readDeviceInfo returns 0, busy follows readResult.valid. With
						// autoConfigure on, the payment amount is sent only when busy goes from
						// false to true, so a reader that stays valid is configured once.
						ReadResult readResult = new ReadResult() ;
						if (0 == device.readDeviceInfo(readResult)) {
							if (readResult.valid) {
								if(!CardReader.busy){
									CardReader.busy = true;
									if (CardReader.autoConfigure) {
										device.processPaymentAmount( CardReader.amountFactor, CardReader.counter, CardReader.timeoutSeconds, CardReader.configBytes ) ;
									}
								}
								CardReader.busy = true;
							}
							else{
								CardReader.busy = false;
							}
						}
					}
	            }
	      synchronized(CommManager.this.lock) {
	          if(CommManager.this.listenerThread == this){
	              CommManager.this.listenerThread = null;
	          }
	      }
       }
   }
   
   /**
    * A HEADSET_PLUG state of 0, a missing state or AUDIO_BECOMING_NOISY means detached, and any
    * other plug state means attached. Media-button broadcasts are aborted so that later receivers
    * of an ordered broadcast do not get them.
    */
   private final class HeadsetReceiver extends BroadcastReceiver {
      AudioManager audioManager;

      private HeadsetReceiver() {
         this.audioManager = (AudioManager)CommManager.this.context.getSystemService(Context.AUDIO_SERVICE);
      }

      public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            abortBroadcast();
         }

         if (action.equals("android.intent.action.HEADSET_PLUG")) {
            int state = intent.getIntExtra("state", -999);
            // A plug broadcast with any false_event extra is ignored, whatever its state.
            boolean sdkForcedDetach = intent.getIntExtra("false_event", -999) != -999;
            if (!sdkForcedDetach) {
               if (state == -999) {
                  Logger2.warn("SDK::CommManager", "headset plug broadcast: failed to determine plug state");
                  this.setHeadsetAttached(false);
               } else if (state == 0) {
                  this.setHeadsetAttached(false);
               } else {
                  this.setHeadsetAttached(true);
               }
            }
         }

         if (action.equals("android.media.AUDIO_BECOMING_NOISY")) {
            this.setHeadsetAttached(false);
         }

      }

      /**
       * Acts only when the state changes, so repeated broadcasts do nothing. A detach clears the
       * reader flag first, then under lock clears headsetAttached and stops listening, and finally
       * clears the device type.
       */
      private void setHeadsetAttached(boolean attached) {
         if (CommManager.this.headsetAttached != attached) {
            Logger2.info("SDK::CommManager", new StringBuilder("headset ").append(attached ? "attached" : "detached").toString());
            if (attached) {
               CommManager.this.headsetAttached = true;
               CommManager.this.reader.headsetAttached = true;
               CommManager.this.callback.tryStartConnect();
            } else {
               CommManager.this.reader.headsetAttached = false;
               // stopListening takes lock again, which Java's reentrant monitors allow, so
               // startListening cannot run between clearing the flag and stopping.
               synchronized(CommManager.this.lock) {
                  CommManager.this.headsetAttached = false;
                  CommManager.this.stopListening();
               }
               CommManager.this.deviceType = null;
            }

         }
      }
   }
}
