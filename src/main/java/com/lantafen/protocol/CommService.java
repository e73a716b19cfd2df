/*
 * Declares the reader communication operations: headset and listening state, access to the
 * listener, ReaderChannel and device settings, starting and stopping card-data listening, and
 * three card reads that each return a ReaderChannel Response.
 */
package com.lantafen.protocol;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.ReaderListener;
import com.zalratec.core.ReaderSettings;
import com.lantafen.protocol.sdk.comm.ReaderChannel;
import com.lantafen.protocol.sdk.comm.ReaderChannel.CancelCheck;
import com.lantafen.protocol.sdk.comm.ReaderChannel.Response;
import com.lantafen.protocol.sdk.comm.ReaderChannel.ResponseListener;

public interface CommService {
   boolean isHeadsetAttached();
   boolean isListening();
   ReaderListener getListener();
   ReaderChannel getReader();
   ReaderSettings getDeviceState();
   void startListening();
   void stopListening();
   void setDeviceType(DeviceType deviceType);
   Response readCardData(byte[] expectedSerialNumberBytes, double timeout, CancelCheck toneSettings, ResponseListener callback);
   Response readCardDataSecond(byte[] expectedSerialNumberBytes, double timeout, CancelCheck toneSettings, ResponseListener callback);
   /**
    * Reads without an expected serial number.
    */
   Response readCardNoInput(double timeout, CancelCheck toneSettings, ResponseListener callback);
}
