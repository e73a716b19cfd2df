package com.bbpos.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK needs no app
public class EmvSwipeControllerTest {

    private ReaderHarness harness;
    private Context context;
    private EmvSwipeController2 controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        harness = new ReaderHarness();
        controller = EmvSwipeController2.getInstance(context, harness.listener);
        ReaderHarness.plug(context, true);
        controller.startAudio();
    }

    @After
    public void tearDown() {
        controller.deleteEmvSwipeController();
        harness.close();
    }

    @Test
    public void sessionHandshakeReportsDeviceInfoThenKsn() throws Exception {
        controller.getDeviceInfo();
        assertTrue(harness.await("onReturnDeviceInfo", 5000).contains("firmwareVersion=070A00"));
        controller.getKsn();
        assertTrue(harness.await("onReturnKsn", 5000).contains("pinKsn=FFFF9876543210E00001"));
    }

    @Test
    public void swipeSignalIsDecodedIntoCardData() throws Exception {
        Hashtable<String, Object> options = new Hashtable<String, Object>();
        options.put("checkCardTimeout", "30");
        controller.checkCard(options);
        assertEquals("onWaitingForCard [SWIPE_OR_INSERT]", harness.await("onWaitingForCard", 5000));
        assertTrue(harness.reader.swipe("4761739001010119", "DOE/JANE", "2812", "201"));
        String result = harness.await("onReturnCheckCardResult", 5000);
        assertTrue(result, result.startsWith("onReturnCheckCardResult [MCR, {"));
        assertTrue(result, result.contains("maskedPAN=476173FFFFFF0119"));
        assertTrue(result, result.contains("cardholderName=DOE/JANE"));
        assertTrue(result, result.contains("expiryDate=2812"));
    }

    @Test
    public void emvTransactionRunsToTheOnlineRequest() throws Exception {
        Hashtable<String, Object> options = new Hashtable<String, Object>();
        options.put("checkCardTimeout", "30");
        controller.checkCard(options);
        harness.await("onWaitingForCard", 5000);
        assertTrue(harness.reader.insertCard("4761739001010119"));
        assertTrue(harness.await("onReturnCheckCardResult", 5000).startsWith("onReturnCheckCardResult [INSERTED_CARD"));
        controller.isDeviceHere(); // starts EMV on the inserted card
        assertEquals("onRequestDisplayText [PLEASE_WAIT]", harness.await("onRequestDisplayText", 5000));
        harness.await("onRequestTerminalTime", 5000);
        controller.sendTerminalTime("261216153000");
        String online = harness.await("onRequestOnlineProcess", 5000);
        assertTrue(online, online.contains("5A084761739001010119") && online.contains("9A03261216"));
    }

    @Test
    public void plugAndUnplugReachTheListenerOnceDetectionIsOn() throws Exception {
        controller.setDetectDeviceChange();
        ReaderHarness.plug(context, false);
        harness.await("onDeviceUnplugged", 2000);
        assertFalse(controller.isDevicePresent());
        ReaderHarness.plug(context, true);
        harness.await("onDevicePlugged", 2000);
        assertTrue(controller.isDevicePresent());
    }

    @Test
    public void silentReaderEndsInCommErrorAfterTheResends() throws Exception {
        harness.close(); // the reader hears nothing from here on
        controller.getKsn();
        assertTrue(harness.await("onError", 10000).startsWith("onError [COMM_ERROR"));
    }

    @Test
    public void presenceCheckReportsAReaderGoneSinceTheLastHandshake() throws Exception {
        controller.resetConfig(); // runs the presence check
        assertEquals("onDeviceHere [true]", harness.await("onDeviceHere", 5000));
        harness.close(); // the reader hears nothing from here on
        controller.resetConfig();
        assertEquals("onDeviceHere [false]", harness.await("onDeviceHere", 10000));
    }

    @Test
    public void configLoadsAllFieldsAndRejectsBadOnesWhole() throws Exception {
        controller.device.resetDeviceSession(config("0,3,1,1,50,25,3000,0,2000,DiffNew2K,34", false));
        waitUntilConfigured();
        assertEquals(3, AudioConfig.channelMode);
        assertTrue(AudioConfig.invertedMode);
        assertEquals(2000, AudioConfig.sampleRate);
        assertEquals(SignalDecoder.FilterMode.MODE_4, AudioConfig.filterMode);
        assertEquals(0x03, AudioConfig.modeCode);

        String loaded = AudioConfig.lastPayload;
        // fastMode 2 is out of range; ten fields are too few; a pad count of 9 is refused.
        for (String bad : new String[] { config("2,3,1,1,50,25,3000,0,2000,NORMAL,34", false),
                config("0,3,1,1,50,25,3000,0,2000,NORMAL", false), config("0,3,1,1,50,25,3000,0,4000,NORMAL,34", true) }) {
            controller.device.resetDeviceSession(bad);
            assertTrue(harness.await("onError", 3000).startsWith("onError [INPUT_INVALID"));
        }
        assertEquals(loaded, AudioConfig.lastPayload);
        assertEquals(2000, AudioConfig.sampleRate);
    }

    private static void waitUntilConfigured() throws InterruptedException {
        for (int i = 0; i < 300 && !AudioConfig.configured; i++) {
            Thread.sleep(10);
        }
        assertTrue(AudioConfig.configured);
    }

    /** A config string under the SDK's key: a block, the fields, pad bytes holding their count. */
    static String config(String fields, boolean badPadCount) throws Exception {
        byte[] key = new byte[24];
        for (int i = 0; i < 8; i++) {
            key[i] = (byte) (StringCipher.keyPart[i] ^ AudioConfig.xorKeyA[i]);
            key[8 + i] = (byte) (SecretKeys.keyPart[i] ^ XorKeys.mask[i]);
            key[16 + i] = (byte) (MaskKeys.keyPart[i] ^ PadKeys.mask[i]);
        }
        byte[] text = fields.getBytes("US-ASCII");
        int pad = 8 - text.length % 8;
        byte[] plain = new byte[8 + text.length + pad];
        System.arraycopy(text, 0, plain, 8, text.length);
        for (int i = 8 + text.length; i < plain.length; i++) {
            plain[i] = (byte) (badPadCount ? 9 : pad);
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        return ByteCodec.toHex(cipher.doFinal(plain));
    }
}
