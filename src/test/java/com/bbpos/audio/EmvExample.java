package com.bbpos.audio;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Hashtable;

/**
 * Runs the EMV audio-jack SDK against the stand-in reader and prints what its listener gets:
 * a session with device info and KSN, a config load, a swipe decoded into card data, and a chip
 * card's EMV requests up to the online request. main() hosts it in Robolectric through JUnit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK needs no app
public class EmvExample {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(EmvExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReaderHarness harness = new ReaderHarness();
        EmvSwipeController2 controller = EmvSwipeController2.getInstance(context, harness.listener);
        ReaderHarness.plug(context, true);
        controller.startAudio();

        System.out.println("-- session");
        controller.getDeviceInfo();
        System.out.println(harness.await("onReturnDeviceInfo", 5000));
        controller.getKsn();
        System.out.println(harness.await("onReturnKsn", 5000));

        System.out.println("-- config");
        controller.device.resetDeviceSession(EmvSwipeControllerTest.config("0,2,0,1,50,25,3000,0,2000,NORMAL,0", false));
        Thread.sleep(1000);
        System.out.println("loaded: sampleRate " + AudioConfig.sampleRate + ", modeCode " + AudioConfig.modeCode);

        System.out.println("-- swipe");
        Hashtable<String, Object> options = new Hashtable<String, Object>();
        options.put("checkCardTimeout", "30");
        controller.checkCard(options);
        System.out.println(harness.await("onWaitingForCard", 5000));
        harness.reader.swipe("4761739001010119", "DOE/JANE", "2812", "201");
        System.out.println(harness.await("onReturnCheckCardResult", 5000));

        System.out.println("-- EMV");
        controller.checkCard(options);
        harness.await("onWaitingForCard", 5000);
        harness.reader.insertCard("4761739001010119");
        System.out.println(harness.await("onReturnCheckCardResult", 5000));
        controller.isDeviceHere();
        System.out.println(harness.await("onRequestDisplayText", 5000));
        System.out.println(harness.await("onRequestTerminalTime", 5000));
        controller.sendTerminalTime("261216153000");
        System.out.println(harness.await("onRequestOnlineProcess", 5000));

        System.out.println("-- unplug");
        controller.setDetectDeviceChange();
        ReaderHarness.plug(context, false);
        System.out.println(harness.await("onDeviceUnplugged", 2000));
        System.out.println("commands the reader heard: " + harness.reader.commands());

        controller.deleteEmvSwipeController();
        harness.close();
    }
}
