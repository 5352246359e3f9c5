/* Stand-in for the usb-serial driver library (com.hoho.android.usbserial), which no registry here serves: only the members this app calls. */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;

/** One serial port of a USB serial device. */
public interface UsbSerialPort extends Closeable {
    int PARITY_NONE = 0;
    int PARITY_EVEN = 2;

    void open(UsbDeviceConnection connection) throws IOException;

    @Override
    void close() throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void purgeHwBuffers(boolean write, boolean read) throws IOException;

    /** Reads what has arrived into dest, waiting at most timeoutMs; returns the count read. */
    int read(byte[] dest, int timeoutMs) throws IOException;

    void write(byte[] src, int timeoutMs) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;
}
