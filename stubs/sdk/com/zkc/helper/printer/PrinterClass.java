// Stand-in for the ZKC Bluetooth printer SDK: no radio here. A scan finds one named test printer;
// connecting reports states 2, 3 and 6 to the state handler (what 1, arg1 = state); printed text
// is kept in PRINTED so a run or a test can read it.
package com.zkc.helper.printer;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class PrinterClass {
    public static final Device TEST_PRINTER = new Device("Test Printer", "00:11:22:33:44:55");
    public static final List<String> PRINTED = new ArrayList<String>();

    private final Handler stateHandler;
    private final Handler scanHandler;
    private final List<Device> devices = new ArrayList<Device>();
    private boolean open;
    private int state = 0;

    PrinterClass(Handler stateHandler, Handler scanHandler) {
        this.stateHandler = stateHandler;
        this.scanHandler = scanHandler;
    }

    private void setState(int s) {
        if (s != 6) state = s;
        stateHandler.obtainMessage(1, s, -1).sendToTarget();
    }

    public boolean open(Context context) { open = true; return true; }

    public boolean close(Context context) { open = false; devices.clear(); return true; }

    public boolean IsOpen() { return open; }

    public int getState() { return state; }

    public boolean scan() {
        if (!open) return false;
        state = 7;
        if (!devices.contains(TEST_PRINTER)) devices.add(TEST_PRINTER);
        scanHandler.obtainMessage(1, TEST_PRINTER).sendToTarget();
        state = 8;
        return true;
    }

    public void stopScan() { if (state == 7) state = 8; }

    public List<Device> getDeviceList() { return new ArrayList<Device>(devices); }

    public boolean connect(String address) {
        setState(2);
        if (!open || !TEST_PRINTER.deviceAddress.equals(address)) {
            setState(5);
            state = 0;
            return false;
        }
        setState(3);
        setState(6);
        return true;
    }

    public void disconnect() { if (state == 3) setState(4); state = 0; }

    public boolean printText(String text) {
        if (state != 3) return false;
        synchronized (PRINTED) { PRINTED.add(text); }
        return true;
    }
}
