/* Stand-in for the usb-serial driver library (com.hoho.android.usbserial), which no registry here serves: only the members this app calls. */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** Driver for an FTDI USB serial chip, with its one port. */
public class FtdiSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final FtdiSerialPort port;

    public FtdiSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new FtdiSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    /** The FTDI port. */
    public class FtdiSerialPort implements UsbSerialPort {
        private UsbDeviceConnection connection;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            throw new IOException("No USB serial transport in this build");
        }

        @Override
        public void close() {
            connection = null;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            throw new IOException("Port not open");
        }

        @Override
        public void purgeHwBuffers(boolean write, boolean read) throws IOException {
            throw new IOException("Port not open");
        }

        @Override
        public int read(byte[] dest, int timeoutMs) throws IOException {
            throw new IOException("Port not open");
        }

        @Override
        public void write(byte[] src, int timeoutMs) throws IOException {
            throw new IOException("Port not open");
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            throw new IOException("Port not open");
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            throw new IOException("Port not open");
        }

        public void setLatencyTimer(int latencyMs) throws IOException {
            throw new IOException("Port not open");
        }
    }
}
