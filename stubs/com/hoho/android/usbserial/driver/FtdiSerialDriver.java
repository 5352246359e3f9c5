/* Stand-in for the usb-serial driver library (com.hoho.android.usbserial), which no registry here serves: only the members this app calls. A port whose device has a StandInDme attached talks to that stand-in DME. */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.zalrelia.standin.StandInDme;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Driver for an FTDI USB serial chip, with its one port. When a StandInDme is attached for the
 * device's name, the port carries its bytes to that stand-in's K-line instead of the USB chip.
 */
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

    /** The FTDI port: interface 0 (channel A), driven with the FTDI SIO vendor requests. */
    public class FtdiSerialPort implements UsbSerialPort {
        private static final int REQTYPE_HOST_TO_DEVICE = 0x40;
        private static final int SIO_RESET = 0;
        private static final int SIO_MODEM_CTRL = 1;
        private static final int SIO_SET_BAUD_RATE = 3;
        private static final int SIO_SET_DATA = 4;
        private static final int SIO_SET_LATENCY_TIMER = 9;
        /** SIO_RESET values: reset the chip, purge its receive buffer, purge its transmit buffer. */
        private static final int RESET_SIO = 0;
        private static final int PURGE_RX = 1;
        private static final int PURGE_TX = 2;
        /** wIndex of channel A. */
        private static final int CHANNEL_A = 1;
        private static final int CONTROL_TIMEOUT_MS = 5000;
        /** Each bulk IN packet starts with 2 modem/line status bytes. */
        private static final int STATUS_BYTES = 2;
        /** FTDI fractional divisor codes for 0/8 .. 7/8. */
        private static final int[] FRACTION_CODES = {0, 3, 2, 4, 1, 5, 6, 7};

        private UsbDeviceConnection connection;
        private UsbInterface usbInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;
        /** Payload read from the chip that didn't fit into the caller's buffer yet. */
        private byte[] leftover = new byte[0];
        /** The stand-in DME's line when one is attached for this device, else null. */
        private StandInDme.KLine standIn;

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) throw new IOException("Port already open");
            StandInDme dme = StandInDme.attachedTo(device.getDeviceName());
            if (dme != null) {
                this.connection = connection;
                standIn = dme.line();
                standIn.clearInput();
                return;
            }
            UsbInterface intf = device.getInterface(0);
            if (!connection.claimInterface(intf, true)) {
                connection.close();
                throw new IOException("Couldn't claim the USB serial interface");
            }
            this.connection = connection;
            usbInterface = intf;
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint ep = intf.getEndpoint(i);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = ep;
                else writeEndpoint = ep;
            }
            try {
                if (readEndpoint == null || writeEndpoint == null) throw new IOException("No bulk endpoints on the USB serial interface");
                control(SIO_RESET, RESET_SIO, CHANNEL_A);
            } catch (IOException e) {
                close();
                throw e;
            }
        }

        /** Releases the interface and closes the device connection. */
        @Override
        public void close() {
            if (connection == null) return;
            if (standIn != null) {
                standIn = null;
                connection.close();
                connection = null;
                return;
            }
            try {
                connection.releaseInterface(usbInterface);
            } finally {
                connection.close();
                connection = null;
                usbInterface = null;
                readEndpoint = null;
                writeEndpoint = null;
                leftover = new byte[0];
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            checkOpen();
            int divisor = baudDivisor(baudRate);
            if (standIn != null) {
                if (dataBits != 7 && dataBits != 8) throw new IOException("Unsupported data bits: " + dataBits);
                if (parity < 0 || parity > 4) throw new IOException("Unsupported parity: " + parity);
                standIn.setParameters(baudRate, parity);
                return;
            }
            // Single-channel chips take divisor bit 16 as wIndex; multi-channel chips in its high byte.
            int index = device.getInterfaceCount() > 1 ? (divisor >> 8 & 0xFF00) | CHANNEL_A : divisor >> 16;
            control(SIO_SET_BAUD_RATE, divisor & 0xFFFF, index);
            if (dataBits != 7 && dataBits != 8) throw new IOException("Unsupported data bits: " + dataBits);
            if (parity < 0 || parity > 4) throw new IOException("Unsupported parity: " + parity);
            // Library stop bit constants 1 / 1.5 (3) / 2 are FTDI codes 0 / 1 / 2.
            int stopCode = stopBits == 1 ? 0 : stopBits == 3 ? 1 : stopBits == 2 ? 2 : -1;
            if (stopCode < 0) throw new IOException("Unsupported stop bits: " + stopBits);
            control(SIO_SET_DATA, dataBits | parity << 8 | stopCode << 11, CHANNEL_A);
        }

        /**
         * The SIO_SET_BAUD_RATE divisor of the 3 MHz base clock: 14 integer bits, then the eighths
         * as a 3-bit code in bits 14-16. Divisors 0 and 1 mean 3 and 2 MBd.
         */
        private int baudDivisor(int baudRate) throws IOException {
            if (baudRate < 184 || baudRate > 3000000) throw new IOException("Unsupported baud rate: " + baudRate);
            int eighths = (int) Math.round(24000000.0 / baudRate);
            if (eighths < 10) return 0;
            if (eighths < 16) return 1;
            int whole = Math.min(eighths >> 3, 0x3FFF);
            return whole | FRACTION_CODES[eighths & 7] << 14;
        }

        @Override
        public void purgeHwBuffers(boolean write, boolean read) throws IOException {
            checkOpen();
            if (standIn != null) {
                if (read) standIn.clearInput();
                return;
            }
            if (read) {
                control(SIO_RESET, PURGE_RX, CHANNEL_A);
                leftover = new byte[0];
            }
            if (write) control(SIO_RESET, PURGE_TX, CHANNEL_A);
        }

        /** One bulk IN transfer; the status bytes of each packet are dropped, surplus kept for the next read. */
        @Override
        public int read(byte[] dest, int timeoutMs) throws IOException {
            checkOpen();
            if (standIn != null) return standIn.read(dest, timeoutMs);
            if (leftover.length == 0) {
                int packet = readEndpoint.getMaxPacketSize();
                int packets = Math.max(1, Math.min((dest.length + packet - STATUS_BYTES - 1) / (packet - STATUS_BYTES), 16384 / packet));
                byte[] raw = new byte[packets * packet];
                int got = connection.bulkTransfer(readEndpoint, raw, raw.length, Math.max(timeoutMs, 1));
                // A timed-out transfer with nothing received reports a negative count.
                if (got <= 0) return 0;
                byte[] payload = new byte[got];
                int n = 0;
                for (int start = 0; start < got; start += packet) {
                    int len = Math.min(packet, got - start) - STATUS_BYTES;
                    if (len <= 0) continue;
                    System.arraycopy(raw, start + STATUS_BYTES, payload, n, len);
                    n += len;
                }
                leftover = Arrays.copyOf(payload, n);
            }
            int n = Math.min(dest.length, leftover.length);
            System.arraycopy(leftover, 0, dest, 0, n);
            leftover = Arrays.copyOfRange(leftover, n, leftover.length);
            return n;
        }

        @Override
        public void write(byte[] src, int timeoutMs) throws IOException {
            checkOpen();
            if (standIn != null) {
                standIn.write(src.clone());
                return;
            }
            int offset = 0;
            while (offset < src.length) {
                int sent = connection.bulkTransfer(writeEndpoint, src, offset, Math.min(src.length - offset, 16384), timeoutMs);
                if (sent <= 0) throw new IOException("USB write failed after " + offset + " of " + src.length + " bytes");
                offset += sent;
            }
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            checkOpen();
            if (standIn != null) return;
            control(SIO_MODEM_CTRL, 0x0100 | (value ? 0x01 : 0), CHANNEL_A);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            checkOpen();
            if (standIn != null) return;
            control(SIO_MODEM_CTRL, 0x0200 | (value ? 0x02 : 0), CHANNEL_A);
        }

        /** How long (1-255 ms) the chip holds a short reply before sending it to the host. */
        public void setLatencyTimer(int latencyMs) throws IOException {
            checkOpen();
            if (latencyMs < 1 || latencyMs > 255) throw new IOException("Latency timer out of range: " + latencyMs);
            if (standIn != null) return;
            control(SIO_SET_LATENCY_TIMER, latencyMs, CHANNEL_A);
        }

        private void checkOpen() throws IOException {
            if (connection == null) throw new IOException("Port not open");
        }

        /** One FTDI vendor request with no data stage. */
        private void control(int request, int value, int index) throws IOException {
            int result = connection.controlTransfer(REQTYPE_HOST_TO_DEVICE, request, value, index, null, 0, CONTROL_TIMEOUT_MS);
            if (result < 0) throw new IOException("FTDI request " + request + " failed (" + result + ")");
        }
    }
}
