/*
 * Drives a card reader over a command channel. Each public method first checks that the reader is
 * switched on and that the configured device type accepts the request. It then builds a command,
 * sends it through sendCommandWithTimeout, and turns the outcome into an integer code that is both
 * returned and stored in the caller's Response. Framed device types get a binary frame from
 * ReaderUtils.buildVivoFrame, hex-encoded and resent up to retryCount times until the reply echoes
 * the command byte with a zero status. Other types get a fixed hex string sent once. The static
 * deviceType, enabled, retryCount and transacting are shared by every instance, while active and
 * the augusta flags belong to one instance and are toggled by runPhase around an EMV transaction.
 */
package com.zalratec.core;

import android.content.Context;
import com.zalratec.core.ReaderInfo.DeviceType;
import com.zalratec.core.ReaderUtils.EmvPhase;
import java.util.Map;

public final class CardReader {
  /**
   * Starts true, and setReady is the only code here that assigns it, always to true.
   */
  static boolean ready = true;
  /**
   * Static, so one reader type is in force for every instance; each method branches on it to pick
   * the command format and to refuse types it does not accept.
   */
  public static DeviceType deviceType = DeviceType.DEVICE_UNIMAG;
  /**
   * Checked together with active at the top of every command method; when either is false the
   * method returns 29696 without sending anything.
   */
  public static boolean enabled = true;
  /**
   * Per-instance switch that runPhase clears before a transaction and sets again after it, so
   * command methods return 29696 while that transaction holds the reader.
   */
  private boolean active = true;
  /**
   * Read by runPhase's waiting loop; once it is true the loop stops polling and the closing
   * command is skipped.
   */
  private boolean augustaActive = false;
  /**
   * True only while runPhase runs; runPhase resets it before returning on every path that reaches
   * its end.
   */
  private boolean augustaBusy = false;
  ReaderListener callback;
  TagHolder listener;
  /**
   * Set to true before each exchange and back to false on every return that follows a send,
   * including the early error returns inside the retry loops.
   */
  public static boolean transacting;
  public static boolean connected3;
  public static boolean blocked;
  public static boolean cancelled2;
  /**
   * Upper bound on sends per command in the retry loops. At 1 each command goes out once; at 3, a
   * reader that keeps answering with a nonzero status is asked three times with a 100 ms pause
   * between tries.
   */
  public static int retryCount = 1;
  public static Context context;

  /**
   * Sends the frame built from bytes 3 and 2 with no payload, and writes the outcome code to
   * response.code as well as returning it. A disabled reader gets 29696, a type outside the list
   * gets 20, and a reader that is not ready gets 1, each without sending. After the exchange, the
   * reply is handed to parseFrame with argument 0.
   */
  public final int queryStatus(Response response) {
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_KIOSK_III ||
              deviceType == DeviceType.DEVICE_VENDI ||
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_VP2000 ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_VP8800 ||
              deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM)) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      // Readiness is checked after the type test, so a type outside the list reports 20 even when
      // the reader is also not ready.
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      // sub starts at 9, so an attempt whose send fails still counts as a miss; main starts at 0.
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      transacting = true;
      resetState();
      // Built once before the loop, so each retry resends the identical frame.
      String cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) 3, (byte) 2, new byte[0]));
      com.lantafen.protocol.flow.TaskManager.Result res;
      // Retry until the reader answers with status 0 for the sent command, or the retry count runs out
      do {
        // Timeout argument 0 is used by every command method; only runPhase passes 5.
        res = sendCommandWithTimeout(cmd, 0, response);
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          // A successful send that left no reply bytes ends the call at once with 21, even if
          // retries remain.
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          // A one-byte reply of 0 ends the call with 3 without retrying.
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          // Bytes 10 and 11 are read only when the reply is at least 12 bytes long. Any nonzero
          // status at index 11 is folded to 9, so the loop test only has to tell zero from
          // nonzero. Shorter replies count as a failed status.
          if (response.data.length > 11) {
            sub = response.data[11];
            if (sub != 0) sub = 9;
            main = response.data[10];
          } else {
            sub = 9;
          }
        }
        // The loop ends when byte 10 of the reply equals 3, the first byte given to
        // buildVivoFrame, with a zero status, or when attempts reaches retryCount. When a send
        // fails, sub and main keep their previous values. Sleeping only when another try follows
        // avoids a pause after the last attempt.
        if (attempts < retryCount && (sub != 0 || main != 3)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (sub != 0 || main != 3));
      // res holds the outcome of the last attempt, so after exhausted retries the code reflects
      // that final exchange and not an earlier one.
      int result = toResultCode(res, response);
      parseFrame(response, 0);
      transacting = false;
      response.code =result;
      return result;
    }
    // Reached when active or enabled is false.
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Accepts the types isPayDevice reports, except the two UNIPAY variants, plus KIOSK_III and
   * VENDI. Framed types send command 0x60/4 with retries and parse the reply with parseFrame
   * argument 2. The remaining accepted types send a fixed hex string once and parse with argument
   * 0.
   */
  public final int readCardData(Response response) {
    if (active && enabled) {
      if (!((isPayDevice() && !(deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB)) ||
              (deviceType == DeviceType.DEVICE_KIOSK_III ||
                      deviceType == DeviceType.DEVICE_VENDI))) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      String cmd;
      com.lantafen.protocol.flow.TaskManager.Result res;
      // Types that use the framed protocol; every other accepted type falls to the fixed-string
      // branch below.
      if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT ||
              deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
              deviceType == DeviceType.DEVICE_VP3300_COM) {
        cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) 0x60, (byte) 4, new byte[0]));
        do {
          res = sendCommandWithTimeout(cmd, 0, response);
          attempts++;
          if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
            if (response.data == null) {
              var errorCode = 21;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length == 1 && response.data[0] == 0) {
              var errorCode = 3;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length > 11) {
              sub = response.data[11];
              if (sub != 0) sub = 9;
              main = response.data[10];
            } else {
              sub = 9;
            }
          }
          // Success here means byte 10 of the reply echoes 0x60 with status byte 11 equal to zero.
          if (attempts < retryCount && (sub != 0 || main != 0x60)) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
          }
        } while (attempts < retryCount && (sub != 0 || main != 0x60));
      } else {
        // MINISMART_II and AUGUSTA take one fixed string, and all other types take the other. This
        // path has no retry and returns straight away.
        cmd = deviceType == DeviceType.DEVICE_MINISMART_II ||
                deviceType == DeviceType.DEVICE_AUGUSTA ? "72460201" : "72468201";
        res = sendCommandWithTimeout(cmd, 0, response);
        int result = toResultCode(res, response);
        parseFrame(response, 0);
        transacting = false;
        response.code = result;
        return result;
      }
      int result = toResultCode(res, response);
      // Framed replies are parsed with argument 2, unlike the fixed-string path above, which
      // passes 0.
      parseFrame(response, 2);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Sends caller data in frame 4/0 with retries, for the same device list as queryStatus. Null,
   * empty, or longer than 2032-byte data yields 27392, recorded in response.
   */
  public final int sendPacket(byte[] data, Response response) {
    // Without a Response there is nowhere to store the code, so 27392 is only returned.
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_KIOSK_III ||
              deviceType == DeviceType.DEVICE_VENDI ||
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 ||
              deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM)) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      // A null array is treated as length 0, so it fails the range check instead of throwing.
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      byte[] payload;
      // NEO2 readers take the bytes unchanged; the others get a two-byte header in front.
      if (deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT) {
        payload = data;
      } else {
        // Prefix the data with the number of TLV tags it holds
        payload = new byte[data.length + 2];
        // Example: 10 bytes of data holding 3 tags give a 12-byte payload starting 3, 0, followed
        // by the data. The cast keeps only the low eight bits, so a count of 256 would be written
        // as 0. When parseTlv returns null, both header bytes stay 0.
        var tlv = ReaderUtils.parseTlv(data);
        if (tlv != null) {
          payload[0] = (byte) ((Map) tlv.get("tags")).size();
          payload[1] = 0;
        }
        System.arraycopy(data, 0, payload, 2, data.length);
      }
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      String cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) 4, (byte) 0, payload));
      com.lantafen.protocol.flow.TaskManager.Result res;
      do {
        res = sendCommandWithTimeout(cmd, 0, response);
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length > 11) {
            sub = response.data[11];
            if (sub != 0) sub = 9;
            main = response.data[10];
          } else {
            sub = 9;
          }
        }
        // Expects byte 10 of the reply to be 0x04, matching the first byte passed to
        // buildVivoFrame.
        if (attempts < retryCount && (sub != 0 || main != 0x04)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (sub != 0 || main != 0x04));
      // No parseFrame call follows, so response keeps only what sendCommandWithTimeout and
      // toResultCode put in it.
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Always builds the tag-count payload, with no NEO2 exception, and has the same null and 1..2032
   * length rules as sendPacket. Framed types send the payload in frame 0x60/6 with retries. The
   * rest append its upper-case hex to one of two fixed prefixes and send once.
   */
  public final int sendRequest(byte[] data, Response response) {
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!((isPayDevice() && !(deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB)) ||
              (deviceType == DeviceType.DEVICE_KIOSK_III ||
                      deviceType == DeviceType.DEVICE_VENDI))) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      // Prefix the data with the number of TLV tags it holds
      byte[] payload = new byte[data.length + 2];
      // Same header as in sendPacket: tag count in byte 0 and zero in byte 1, with both left zero
      // when parseTlv returns null.
      var tlv = ReaderUtils.parseTlv(data);
      if (tlv != null) {
        payload[0] = (byte) ((Map) tlv.get("tags")).size();
        payload[1] = 0;
      }
      System.arraycopy(data, 0, payload, 2, data.length);
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      com.lantafen.protocol.flow.TaskManager.Result res;
      if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT ||
              deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
              deviceType == DeviceType.DEVICE_VP3300_COM) {
        String cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) 0x60, (byte) 6, payload));
        do {
          res = sendCommandWithTimeout(cmd, 0, response);
          attempts++;
          if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
            if (response.data == null) {
              var errorCode = 21;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length == 1 && response.data[0] == 0) {
              var errorCode = 3;
              transacting = false;
              response.code = errorCode;
              return errorCode;
            }
            if (response.data.length > 11) {
              sub = response.data[11];
              if (sub != 0) sub = 9;
              main = response.data[10];
            } else {
              sub = 9;
            }
          }
          if (attempts < retryCount && (sub != 0 || main != 0x60)) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException ignored) {
            }
          }
        } while (attempts < retryCount && (sub != 0 || main != 0x60));
      } else if (deviceType == DeviceType.DEVICE_MINISMART_II ||
              deviceType == DeviceType.DEVICE_AUGUSTA) {
        // The fixed-string paths carry the two-byte header too, encoded as upper-case hex after
        // the prefix.
        res = sendCommandWithTimeout("72460203" + ReaderUtils.bytesToHexUpper(payload), 0, response);
      } else {
        res = sendCommandWithTimeout("72468203" + ReaderUtils.bytesToHexUpper(payload), 0, response);
      }
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Sends data in the frame built from bytes -48 (0xD0 as a signed byte) and 3. VP8800 types
   * instead use -48 and 35, with a leading 1 added to the data. Retries until byte 10 of the reply
   * is -48 with zero status, then returns the code without parsing the reply.
   */
  public final int pollCard(byte[] data, Response response) {
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_KIOSK_III ||
              deviceType == DeviceType.DEVICE_VENDI ||
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_VP2000 || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_VP8800 ||
              deviceType == DeviceType.DEVICE_VP8800_BT || deviceType == DeviceType.DEVICE_VP3300_COM)) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      // newData is built for every type, but only the VP8800 branch sends it; a 4-byte input
      // becomes 5 bytes beginning with 1.
      byte[] newData = new byte[data.length + 1];
      newData[0] = 1;
      System.arraycopy(data, 0, newData, 1, data.length);
      String cmd;
      com.lantafen.protocol.flow.TaskManager.Result res;
      do {
        // The frame is rebuilt and hex-encoded on each attempt, though its content does not change
        // between tries.
        if (deviceType == DeviceType.DEVICE_VP8800 ||
                deviceType == DeviceType.DEVICE_VP8800_BT) {
          byte[] frame = ReaderUtils.buildVivoFrame((byte) -48, (byte) 35, newData);
          cmd = ReaderUtils.encodeHex(frame);
          res = sendCommandWithTimeout(cmd, 0, response);
        } else {
          cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) -48, (byte) 3, data));
          res = sendCommandWithTimeout(cmd, 0, response);
        }
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length > 11) {
            sub = response.data[11];
            if (sub != 0) sub = 9;
            main = response.data[10];
          } else {
            sub = 9;
          }
        }
        // main is a signed byte, so comparing it to -48 matches a reply byte of 0xD0.
        if (attempts < retryCount && (sub != 0 || main != -48)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (sub != 0 || main != -48));
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Has the same gating and length rules as sendRequest. VP8800 types send the data behind a
   * leading 2 in frame -48/35. The other framed types send it unchanged in frame 0x60/10, and the
   * rest append its hex to a fixed prefix and send once.
   */
  public final int sendSecure(byte[] data, Response response) {
    if (response == null) {
      var errorCode = 27392;
      return errorCode;
    }
    if (active && enabled) {
      if (!((isPayDevice() && !(deviceType == DeviceType.DEVICE_UNIPAY || deviceType == DeviceType.DEVICE_UNIPAY_USB)) ||
              (deviceType == DeviceType.DEVICE_KIOSK_III ||
                      deviceType == DeviceType.DEVICE_VENDI))) {
        var errorCode = 20;
        response.code = errorCode;
        return errorCode;
      }
      if (!isDeviceReady()) {
        response.code = 1;
        return 1;
      }
      int len = data == null ? 0 : data.length;
      if (len <= 0 || len > 2032) {
        var errorCode = 27392;
        response.code = errorCode;
        return errorCode;
      }
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      com.lantafen.protocol.flow.TaskManager.Result res;
      if (deviceType == DeviceType.DEVICE_VP3300_AJ || deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_USB || deviceType == DeviceType.DEVICE_NEO2_BT ||
              deviceType == DeviceType.DEVICE_VP8800 || deviceType == DeviceType.DEVICE_VP8800_BT ||
              deviceType == DeviceType.DEVICE_VP3300_COM) {
        if (deviceType == DeviceType.DEVICE_VP8800 ||
                deviceType == DeviceType.DEVICE_VP8800_BT) {
          byte[] newData = new byte[data.length + 1];
          // The leading 2 here, against 1 in pollCard, is the only difference between the two
          // payloads sent under the same -48/35 frame.
          newData[0] = 2;
          System.arraycopy(data, 0, newData, 1, data.length);
          String cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) -48, (byte) 35, newData));
          // Retried without a pause between attempts
          do {
            res = sendCommandWithTimeout(cmd, 0, response);
            attempts++;
            if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
              if (response.data == null) {
                var errorCode = 21;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length == 1 && response.data[0] == 0) {
                var errorCode = 3;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length > 11) {
                sub = response.data[11];
                if (sub != 0) sub = 9;
                main = response.data[10];
              } else {
                sub = 9;
              }
            }
          } while (attempts < retryCount && (sub != 0 || main != -48));
        } else {
          String cmd = ReaderUtils.encodeHex(ReaderUtils.buildVivoFrame((byte) 0x60, (byte) 10, data));
          do {
            res = sendCommandWithTimeout(cmd, 0, response);
            attempts++;
            if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
              if (response.data == null) {
                var errorCode = 21;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length == 1 && response.data[0] == 0) {
                var errorCode = 3;
                transacting = false;
                response.code = errorCode;
                return errorCode;
              }
              if (response.data.length > 11) {
                sub = response.data[11];
                if (sub != 0) sub = 9;
                main = response.data[10];
              } else {
                sub = 9;
              }
            }
            if (attempts < retryCount && (sub != 0 || main != 0x60)) {
              try {
                Thread.sleep(100);
              } catch (InterruptedException ignored) {
              }
            }
          } while (attempts < retryCount && (sub != 0 || main != 0x60));
        }
      } else {
        // Unlike sendRequest, the raw data goes out without the tag-count header.
        String cmd =
                deviceType == DeviceType.DEVICE_MINISMART_II ||
                deviceType == DeviceType.DEVICE_AUGUSTA ?
                        "72460403" + ReaderUtils.bytesToHexUpper(data) :
                        "72468403" + ReaderUtils.bytesToHexUpper(data);
        res = sendCommandWithTimeout(cmd, 0, response);
      }
      int result = toResultCode(res, response);
      transacting = false;
      response.code =result;
      return result;
    }
    var errorCode = 29696;
    response.code = errorCode;
    return errorCode;
  }

  /**
   * Sends frame 0x60/0x16 with the single payload byte 5 and retries like the other framed
   * methods. It keeps the reply in a Response local to the method, so the caller receives only the
   * code. A disabled reader gets 29696, a type outside the list gets 20, and a reader that is not
   * ready gets 1.
   */
  public final int readSerialNumber() {
    if (active && enabled) {
      if (!(
              deviceType == DeviceType.DEVICE_VP3300_AJ ||
              deviceType == DeviceType.DEVICE_VP3300_AJ_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT || deviceType == DeviceType.DEVICE_UNIPAY_I_V ||
              deviceType == DeviceType.DEVICE_UNIPAY_I_V_USB || deviceType == DeviceType.DEVICE_VP3300_USB ||
              deviceType == DeviceType.DEVICE_VP3300_BT_USB ||
              deviceType == DeviceType.DEVICE_NEO2_BT || deviceType == DeviceType.DEVICE_NEO2_USB ||
              deviceType == DeviceType.DEVICE_VP3300_COM)) {
        return 20;
      }
      if (!isDeviceReady()) {
        return 1;
      }
      Response response = new Response();
      int attempts = 0;
      byte sub = 9, main = 0;
      transacting = true;
      resetState();
      byte[] frame = ReaderUtils.buildVivoFrame((byte) 0x60, (byte) 0x16, new byte[]{(byte) 0x05});
      String cmd = ReaderUtils.encodeHex(frame);
      com.lantafen.protocol.flow.TaskManager.Result res;
      do {
        res = sendCommandWithTimeout(cmd, 0, response);
        attempts++;
        if (res == com.lantafen.protocol.flow.TaskManager.Result.SUCCESS) {
          if (response.data == null) {
            var errorCode = 21;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length == 1 && response.data[0] == 0) {
            var errorCode = 3;
            transacting = false;
            response.code = errorCode;
            return errorCode;
          }
          if (response.data.length > 11) {
            sub = response.data[11];
            if (sub != 0) sub = 9;
            main = response.data[10];
          } else {
            sub = 9;
          }
        }
        if (attempts < retryCount && (sub != 0 || main != 0x60)) {
          try {
            Thread.sleep(100);
          } catch (InterruptedException ignored) {
          }
        }
      } while (attempts < retryCount && (sub != 0 || main != 0x60));
      // No parseFrame step follows, so the reply is dropped together with the local Response.
      int result = toResultCode(res, response);
      transacting = false;
      return result;
    }

    return 29696;
  }

  /**
   * Runs the reader-side steps around an EMV transaction and returns true on every path that
   * finishes. augustaBusy is held for the whole call. Commands go out with timeout 5, and their
   * results are ignored.
   */
  private boolean runPhase(EmvPhase phase) {
    Response response = new Response();
    ReadResult state = new ReadResult();
    augustaBusy = true;
    // Starting true matters for the middle phase, where readDeviceConfig is not called first, so
    // its waiting loop always makes at least one check.
    state.valid = true;
    try {
      Thread.sleep(100);
    } catch (InterruptedException ignored) {
    }
    // For the middle phase, ret is forced to 9 and the config is not read; ret only matters to the
    // before and after branches.
    int ret = phase == EmvPhase.EMV_MIDDLE_TRANSACTION ? 9 : readDeviceConfig(state);
    if (phase == EmvPhase.EMV_BEFORE_TRANSACTION) {
      // Clearing active makes every command method return 29696 until the after phase sets it
      // back.
      active = false;
      // The first string goes out only when the config read returned 0 and left state.valid false;
      // a nonzero return or a valid state sends the second.
      if (ret == 0) {
        if (!state.valid) {
          sendCommandWithTimeout(
                  "7246200201F4",
                  5,
                  response);
        } else {
          sendCommandWithTimeout(
                  "724620010000",
                  5,
                  response);
        }
      } else {
        sendCommandWithTimeout(
                "724620010000",
                5,
                response);
      }
    } else if (phase == EmvPhase.EMV_AFTER_TRANSACTION) {
      if (ret == 0 && state.valid) {
        sendCommandWithTimeout(
                "7246200201F4",
                5,
                response);
      }
      // Polls every 100 ms, calling readDeviceConfig each time, and only leaves once that call
      // leaves state.valid false.
      while (state.valid) {
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        readDeviceConfig(state);
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
      sendCommandWithTimeout(
              "7246200001F4",
              5,
              response);
      active = true;
    } else {
      // Covers the middle phase and any other phase value. It waits as the after phase does, but
      // stops early once augustaActive is set and then skips the closing command. active is left
      // as it was.
      while (state.valid) {
        if (augustaActive) {
          break;
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException ignored) {
        }
        readDeviceConfig(state);
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException ignored) {
      }
      if (!augustaActive) {
        sendCommandWithTimeout(
                "7246200001F4",
                5,
                response);
      }
    }
    // Only reached after the waiting loop exits, so augustaBusy stays true while a loop is still
    // polling.
    augustaBusy = false;
    return true;
  }
  /**
   * Sets the flag to true, which is also its initial value.
   */
  public static void setReady(){
    ready =  true;
  }
}
