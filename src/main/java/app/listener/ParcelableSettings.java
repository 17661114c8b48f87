/*
 * Carries one shredding job's settings across a Parcel: writeToParcel writes the fields in a fixed
 * order and the Parcel constructor reads them back in that same order, one byte per boolean.
 */
package app.listener;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParcelableSettings implements Parcelable {
    /**
     * Raw Creator the platform uses to rebuild instances; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<ParcelableSettings> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new ParcelableSettings(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelableSettings[size];
        }
    };
    public ArrayList<String> paths;
    public boolean deleteAfter;
    public boolean overwrite;
    public int shredType;
    public String targetPath;
    public String treeUri;
    public String usbTreeUri;
    public int mode = 0;
    public boolean verbose = false;

    public ParcelableSettings() {
    }

    /**
     * Reads must mirror writeToParcel exactly; swapping two reads, or adding a field on only one
     * side, shifts every later value, for example reading a string where an int was written.
     */
    public ParcelableSettings(Parcel parcel) {
        paths = parcel.createStringArrayList();
        // Any nonzero byte counts as true, matching the 1 or 0 written for each flag.
        overwrite = parcel.readByte() != 0;
        shredType = parcel.readInt();
        deleteAfter = parcel.readByte() != 0;
        targetPath = parcel.readString();
        treeUri = parcel.readString();
        verbose = parcel.readByte() != 0;
        mode = parcel.readInt();
        usbTreeUri = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(paths);
        parcel.writeByte((byte) (overwrite ? 1 : 0));
        parcel.writeInt(shredType);
        parcel.writeByte((byte) (deleteAfter ? 1 : 0));
        parcel.writeString(targetPath);
        parcel.writeString(treeUri);
        parcel.writeByte((byte) (verbose ? 1 : 0));
        parcel.writeInt(mode);
        parcel.writeString(usbTreeUri);
    }
}
