package com.lantafen.protocol;

import com.zalratec.core.CaptureTypes.DeviceType;
import com.zalratec.core.ReaderListener;
import com.zalratec.core.ReaderSettings;
import com.zalratec.core.protocol.encoder.Task;
import com.zalratec.core.protocol.encoder.Task.Callback;
import com.zalratec.core.protocol.encoder.Task.Outcome;
import com.zalratec.core.protocol.encoder.Task.ToneSettings;

/**
 * Operations the SDK uses on the reader link. CommManager implements them, and its readCardData
 * and readCardDataSecond behave identically.
 */
public interface CommService {
   boolean isHeadsetAttached();
   boolean isListening();
   ReaderListener getListener();
   Task getReader();
   ReaderSettings getDeviceState();
   void startListening();
   void stopListening();
   void setDeviceType(DeviceType deviceType);
   Outcome readCardData(byte[] expectedSerialNumberBytes, double timeout, ToneSettings toneSettings, Callback callback);
   Outcome readCardDataSecond(byte[] expectedSerialNumberBytes, double timeout, ToneSettings toneSettings, Callback callback);
   Outcome readCardNoInput(double timeout, ToneSettings toneSettings, Callback callback);
}
