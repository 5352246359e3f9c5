/* Stand-in for the usb-serial driver library (com.hoho.android.usbserial), which no registry here serves: only the members this app calls. */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/** A driver for one USB serial device. */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
