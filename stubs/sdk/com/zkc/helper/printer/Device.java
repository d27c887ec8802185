// Stand-in for the ZKC Bluetooth printer SDK: a printer found by a scan.
package com.zkc.helper.printer;

public class Device {
    public String deviceName;
    public String deviceAddress;

    public Device(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }
}
