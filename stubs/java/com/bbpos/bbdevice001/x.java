/*
 * Stand-in for the device maker's obfuscated controller (com.bbpos.bbdevice001.x, served by no
 * registry): a USB/Bluetooth reader session that the project can open. No such reader can be had
 * here, so the stand-in reports itself ready and answers every command with "no device".
 */
package com.bbpos.bbdevice001;

import android.content.Context;

import java.util.Hashtable;
import java.util.List;

public class x {

    /** Transport of the session. */
    public enum w { AUDIO, USB }

    /** Display message codes. */
    public static final class ac {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;
        public static final int d = 4;
        public static final int e = 5;
        public static final int f = 6;
        public static final int g = 7;
        public static final int h = 8;
        public static final int i = 9;
        public static final int j = 10;
        public static final int k = 11;
        public static final int l = 12;
        public static final int m = 13;
        public static final int n = 14;
        public static final int o = 15;
        public static final int p = 16;
        public static final int q = 17;
        public static final int r = 18;
        public static final int s = 19;
        public static final int t = 20;
        public static final int u = 21;
        public static final int v = 22;
        public static final int w = 23;
        public static final int x = 24;
        public static final int y = 25;
        public static final int z = 26;
        public static final int A = 27;
        public static final int B = 28;
        public static final int C = 29;
        public static final int D = 30;
        public static final int E = 31;
        public static final int F = 32;
        public static final int G = 33;
        public static final int H = 34;
        public static final int I = 35;
        public static final int J = 36;
        public static final int K = 37;
        public static final int L = 38;
        public static final int M = 39;
        public static final int N = 40;
        public static final int O = 41;
        public static final int P = 42;
        public static final int Q = 43;
        public static final int R = 44;
        public static final int S = 45;
    }

    /** Error codes. */
    public static final class ai {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;
        public static final int d = 4;
        public static final int e = 5;
        public static final int f = 6;
        public static final int g = 7;
        public static final int h = 8;
        public static final int i = 9;
        public static final int j = 10;
        public static final int k = 11;
        public static final int l = 12;
        public static final int m = 13;
        public static final int n = 14;
        public static final int r = 15;
        public static final int u = 16;
        public static final int v = 17;
        public static final int w = 18;
        public static final int z = 19;
        public static final int A = 20;
        public static final int B = 21;
    }

    /** Transaction result codes. */
    public static final class k {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;
        public static final int d = 4;
        public static final int e = 5;
        public static final int f = 6;
        public static final int g = 7;
        public static final int h = 8;
        public static final int i = 9;
        public static final int j = 10;
        public static final int k = 11;
        public static final int l = 12;
        public static final int m = 13;
        public static final int n = 14;
        public static final int o = 15;
        public static final int p = 16;
        public static final int r = 17;
        public static final int s = 18;
    }

    /** Battery codes. */
    public static final class t {
        public static final int a = 1;
        public static final int b = 2;
    }

    /** Card read result codes. */
    public static final class v {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;
        public static final int d = 4;
        public static final int e = 5;
        public static final int f = 6;
        public static final int g = 7;
        public static final int j = 8;
    }

    /** Listener of the session's events. */
    public interface s {
        void f();
        void g();
        void a(DeviceController.CardEntryMode info);
        void i();
        void j();
        void k();
        void l();
        void b(int displayMode);
        void m();
        void a(String trackData);
        void c(int readerState);
        void a(List<String> applications);
        void n();
        void o();
        void b(String apdu);
        void a(boolean success, Hashtable<String, String> data);
        void c(String data);
        void b(boolean result);
        void a(DataInfo info);
        void b(List<DataInfo> data);
        void d(String label);
        void a(int result, Hashtable<String, String> decodeData);
        void b(Hashtable<String, String> info);
        void a(boolean success, String cardBalance);
        void b(boolean approved, String status);
        void c(boolean success, String cardNumber);
        void a(String[] data);
        void e(String data);
        void c(Hashtable<String, String> decodeData);
        void b(String[] data);
        void b(boolean success, Hashtable<String, String> resultData);
        void c(boolean success, Hashtable<String, String> pinInfo);
        void d(boolean success, Hashtable<String, String> resultData);
        void e(boolean success, Hashtable<String, String> resultData);
        void d(Hashtable<String, String> resultData);
        void e(boolean success);
        void f(boolean success, Hashtable<String, String> atrInfo);
        void a(DeviceController.TlvStatus keyType, String data);
        void e(Hashtable<String, Object> data);
        void f(String data);
        void e(int status);
        void f(boolean result);
        void a(DeviceController.TlvStatus keySet);
        void f(Hashtable<Integer, String> info);
        void g(String cardData);
        void f(int batteryStatus);
        void r();
        void g(boolean success);
        void s();
        void t();
        void c(int code, String message);
        void u();
        void i(boolean success);
        void l(boolean success, Hashtable<String, String> resultData);
        void c(int result, Hashtable<String, Object> data);
        void d(int code, String message);
        void x();
        void g(Hashtable<String, Object> data);
        void h(Hashtable<String, DeviceController.TlvStatus> keyInfo);
        void y();
        void z();
        void B();
        void d(int status, Hashtable<String, Object> data);
        void C();
        void A();
        void D();
        void E();
        void a();
        void a(int value);
        void a(int first, int second);
        void a(int code, String message);
        void a(int code, boolean flag);
        void a(Hashtable<String, String> data);
        void a(boolean flag);
        void b();
        void b(int code, String message);
        void b(int code, Hashtable<String, String> data);
        void c();
        void c(boolean flag);
        void d();
        void d(int value);
        void d(boolean flag);
        void d(boolean flag, String message);
        void e();
        void g(int value);
        void g(boolean flag, Hashtable<String, String> data);
        void h();
        void h(int value);
        void h(boolean flag);
        void h(boolean flag, Hashtable<String, Object> data);
        void i(int value);
        void i(boolean flag, Hashtable<String, Object> data);
        void j(boolean flag);
        void j(boolean flag, Hashtable<String, DeviceController.TlvStatus> data);
        void k(boolean flag);
        void k(boolean flag, Hashtable<String, DeviceController.TlvStatus> data);
        void p();
        void q();
        void v();
        void w();
    }

    private final s listener;
    private boolean open = true;

    public x(Context context, s listener) {
        this.listener = listener;
    }

    /** Detect-audio-device flag; nothing to detect here. */
    public void p(boolean flag) {
    }

    /** Starts the session with its settings: the stand-in is ready at once. */
    public void m(Hashtable<String, String> settings) {
        listener.t();
    }

    /** Applies a config string: no reader takes it. */
    public void m(String config) {
        noDevice();
    }

    public w V() {
        return w.AUDIO;
    }

    public boolean X() {
        return false;
    }

    public void N() { noDevice(); }
    public void O() { }
    public void U() { }
    public void W() { open = false; }
    public void H() { }
    public void J() { noDevice(); }
    public void K() { }
    public void M() { noDevice(); }
    public void G() { noDevice(); }
    public void F() { noDevice(); }
    public void E() { noDevice(); }
    public void b(DataInfo capk) { noDevice(); }
    public void j(Hashtable<String, Object> options) { noDevice(); }
    public void k(Hashtable<String, Object> data) { noDevice(); }
    public void l(String value) { noDevice(); }
    public void l(Hashtable<Integer, String[]> apdus) { noDevice(); }
    public void n(String setting) { noDevice(); }

    private void noDevice() {
        if (open) {
            listener.i();
        }
    }
}
