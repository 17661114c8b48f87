/*
 * Bundles the handles by which one storage source can be reached: a USB device, a Uri, a
 * java.io.File, a DocumentFile and a display name.
 */
package app.listener;

import androidx.documentfile.provider.DocumentFile;

import android.hardware.usb.UsbDevice;
import android.net.Uri;

import java.io.File;

public class DeviceSource {
    public DocumentFile document;
    public File file;
    public String name;
    public UsbDevice usbDevice;
    public Uri uri;

    /**
     * Leaves every field null.
     */
    public DeviceSource() {
    }

    public DeviceSource(UsbDevice usbDevice, Uri uri, File file, String name, DocumentFile document) {
        this.usbDevice = usbDevice;
        this.uri = uri;
        this.file = file;
        this.name = name;
        this.document = document;
    }
}
