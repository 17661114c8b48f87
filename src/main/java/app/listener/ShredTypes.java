/*
 * Builds shred methods from three parallel resource arrays, giving each a distinct single-bit id
 * where entry i is 1 shifted left by i; findShredType looks one up by that id.
 */
package app.listener;

import android.content.Context;

import app.prefs.PreferenceHelper;

import com.qualetor.fileshredder.R;

public class ShredTypes {
    public static final int[] passFlags = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536,
            131072, 262144, 524288, 1048576, 2097152};

    /**
     * Linear scan returning the first match, or null when no type carries typeId.
     */
    public static ShredType findShredType(int typeId, ShredType[] shredTypes) {
        int length = shredTypes.length;
        ShredType shredType;
        for (int i = 0; i < length; i++) {
            shredType = shredTypes[i];
            if (typeId == shredType.typeId) {
                return shredType;
            }
        }
        shredType = null;
        return shredType;
    }

    public static ShredType[] loadShredTypes(Context context) {
        String[] names = context.getResources().getStringArray(R.array.shred_type_names_in_order);
        int[] passCounts = context.getResources().getIntArray(R.array.shred_type_pass_counts_in_order);
        String[] descriptions = context.getResources().getStringArray(R.array.shred_type_descriptions_in_order);
        // The names array sets the count, so the pass count and description arrays need at least
        // as many entries, and at most 22 names fit the flag table.
        int length = names.length;
        ShredType[] shredTypes = new ShredType[length];
        boolean isLicenseKeyActivated = PreferenceHelper.getInstance(context).isLicenseKeyActivated();
        for (int i = 0; i < length; i++) {
            // Types whose flag lies in this mask are only enabled with an activated license
            boolean requiresLicense = (0x2fde7a & ShredTypes.passFlags[i]) == ShredTypes.passFlags[i];
            ShredType shredType = new ShredType(names[i], passCounts[i], descriptions[i], ShredTypes.passFlags[i], requiresLicense ? isLicenseKeyActivated : true);
            shredTypes[i] = shredType;
        }
        return shredTypes;
    }
}
