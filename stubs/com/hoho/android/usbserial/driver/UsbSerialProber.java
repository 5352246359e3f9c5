/* Stand-in for the usb-serial driver library (com.hoho.android.usbserial), which no registry here serves: only the members this app calls. */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/** Finds the USB serial devices attached; this stand-in knows FTDI devices (vendor 0x0403). */
public class UsbSerialProber {
    private static final int FTDI_VENDOR_ID = 0x0403;

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber();
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == FTDI_VENDOR_ID) {
                drivers.add(new FtdiSerialDriver(device));
            }
        }
        return drivers;
    }
}
