package app.tasks;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.List;

/** Finding the USB serial driver and opening its port. */
public abstract class UsbSerials {
    /** The first FTDI (vendor 0x0403) driver, else the first driver found. */
    public static UsbSerialDriver findDriver(UsbManager mgr) {
        List<UsbSerialDriver> drivers = UsbSerialProber.getDefaultProber().findAllDrivers(mgr);
        for (UsbSerialDriver d : drivers) {
                // An FtdiSerialDriver counts as FTDI without asking the device.
                Integer vendorId = null; if (d instanceof FtdiSerialDriver) vendorId = 1027/*0x0403*/;
                else { try { UsbDevice dev = d.getDevice(); if (dev != null) vendorId = dev.getVendorId(); } catch (Exception ignored) { } }
                // The first FTDI driver wins even when other drivers come before it in the list.
                if (vendorId != null && vendorId == 1027) return d; }
        return (UsbSerialDriver) e.q_2.H0(drivers);
    }

    /** Opens the first port at 9600 baud 8E1 and hands it off as a serial link; throws IOException on a bad port. */
    public static SerialLink openPort(UsbManager mgr, UsbSerialDriver drv) throws IOException {
        UsbDeviceConnection conn = mgr.openDevice(drv.getDevice());
        // A null connection means the device could not be opened, which is reported as missing
        // permission.
        if (conn == null) throw new IOException("No permission for the USB cable");
        // Only port 0 is used; a driver with no ports throws here.
        UsbSerialPort port = drv.getPorts().get(0);
        port.open(conn);
        try { port.setParameters(9600, 8, 1, UsbSerialPort.PARITY_EVEN);
                    // FTDI ports only: 2 ms latency timer
        FtdiSerialDriver.FtdiSerialPort ftdi = port instanceof FtdiSerialDriver.FtdiSerialPort ? (FtdiSerialDriver.FtdiSerialPort) port : null;
                    // A lower latency timer makes the FTDI chip pass short replies to the host
                    // sooner.
                    if (ftdi != null) ftdi.setLatencyTimer(2);
                    // DTR and RTS de-asserted
                    port.setDTR(false); port.setRTS(false);
        } catch (Exception e) { try { port.close(); } catch (Exception ignored) { }  throw e; }
        // Reached only when every setup step succeeded; on any failure the port is closed and the
        // same exception is rethrown.
        return new SerialLink(port);
    }
}
