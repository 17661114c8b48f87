/*
 * Keeps the app's settings in one private SharedPreferences file and wraps typed keys in getters
 * and setters. getInstance must run once before any getter, setter or direct use of the static
 * prefs, because they all read the static fields it fills. Later calls ignore their context and
 * return the same object. Getters return a fixed default when a key is missing, and setters write
 * through the one shared editor.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder of one preferences file; prefs and editor are static and set by the first
 * getInstance call.
 */
public class PreferenceHelper
{
    /**
     * Volatile so that the double-checked test in getInstance can read it without taking the lock.
     */
    public static volatile PreferenceHelper instance = null;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;


    // Constructor
    public PreferenceHelper()    //tries to avoid instantiation with just constructor
    {
       // Construction works only while no instance has been published, which getInstance relies on
       // when it creates the first one; any later direct construction throws.
       if(instance != null)
       {
           throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
       }
    }

    /**
     * The outer check skips the lock on every call after the first. The inner check stops a second
     * thread that waited on the lock from replacing prefs and editor.
     */
    public static PreferenceHelper getInstance(Context context)    //lazy instantiation
    {
        if (instance == null)
        {
            synchronized (PreferenceHelper.class)    //synchronized block for thread-safety
            {
                if (instance == null)    //To make thread safe
                {
                    prefs = context.getSharedPreferences("QualetorAndroidFileShredderPreferenceHelper", Context.MODE_PRIVATE);

                    editor = prefs.edit();

                    // Published last, so a thread that sees the instance also sees prefs and editor.
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }


    //************************************************************************************************* GETTERS **************************************************************************************
    public String getDeviceUniqueId()
    {
        // A missing string key comes back as an empty string.
        return prefs.getString("KEY_DEVICE_UNIQUE_ID", "");
    }
    public boolean isLicenseKeyActivated()
    {
        return prefs.getBoolean("KEY_LICENSE_KEY_ACTIVATED", false);
    }
    public String getLoggedEmail()
    {
        return prefs.getString("KEY_LOGGED_EMAIL", "");
    }
    public String getSelectedLocalPassword()
    {
        return prefs.getString("KEY_SELECTED_LOCAL_PASSWORD", "");
    }
    public String getSdcardPersistentUri()
    {
        return prefs.getString("KEY_SDCARD_PERSISTENT_URI", "");
    }
    public String getOtgUsbDeviceTreeUri()
    {
        return prefs.getString("KEY_OTG_USB_DEVICE_TREE_URI", "");
    }
    /**
     * Each of these layout fractions is 0 when its key is missing.
     */
    public float getTopBorderPercentage(){return prefs.getFloat("KEY_UI_MEASUREMENTS_MAINACTIVITY_MAIN_SCREEN_PERCENTAGE_TOP_BORDER", 0);}
    public float getBottomBorderPercentage(){return prefs.getFloat("KEY_UI_MEASUREMENTS_MAINACTIVITY_MAIN_SCREEN_PERCENTAGE_BOTTOM_BORDER", 0);}
    public float getAboutIconTopMargin(){return prefs.getFloat("KEY_UI_MEASUREMENTS_MAINACTIVITY_MAIN_SCREEN_ABOUT_ICON_TOP_MARGIN",0);}
    public float getAboutIconBottomPoint(){return prefs.getFloat("KEY_UI_MEASUREMENTS_MAINACTIVITY_MAIN_SCREEN_ABOUT_ICON_BOTTOM_POINT",0);}

    /**
     * Returns 0 when no shred type has been stored.
     */
    public int getSelectedShredType(){return prefs.getInt("KEY_SELECTED_SHRED_TYPE",0);}

    //*************************************************************************************************SETTERS **************************************************************************************
    public void setDeviceUniqueId(String key)
    {
        // apply updates the in-memory values at once and writes the file in the background without
        // reporting errors, so a getter called right after sees the new value.
        editor.putString("KEY_DEVICE_UNIQUE_ID", key).apply();
    }
    public void setLicenseKeyActivated(boolean activated)
    {
        editor.putBoolean("KEY_LICENSE_KEY_ACTIVATED", activated).apply();
    }
    public void setLicenseExpireDate(long months){
        // The given long is stored unchanged.
        editor.putLong("KEY_LICENSE_EXPIRE_DATE",months).apply();
    }
    public void setLoggedEmail(String email)
    {
        editor.putString("KEY_LOGGED_EMAIL",email).apply();
    }
    public void setPasswordActive(boolean isSelected)
    {
        editor.putBoolean("KEY_IS_PASSWORD_ACTIVE", isSelected).apply();
    }
    public void setSelectedShredType(int shredType)
    {
        editor.putInt("KEY_SELECTED_SHRED_TYPE",shredType).apply();
    }
    public void setLastEmptyShredFinished(boolean isFinished)
    {
        editor.putBoolean("KEY_IS_LAST_EMPTY_SHRED_FINISHED", isFinished).apply();
    }
    public void setLicense(String license)
    {
        editor.putString("KEY_LICENSE",license).apply();
    }

    public void setSelectedLocalPassword(String password)
    {
        editor.putString("KEY_SELECTED_LOCAL_PASSWORD", password).apply();
    }
    public void setLastEmptySavedPath(String path)
    {
        // This value, the volume type and the finished flag are each written with a separate
        // apply, so the three keys are not saved as one unit.
        editor.putString("KEY_LAST_EMPTY_SHRED_PATH", path).apply();
    }
    public void setLastEmptySavedVolume(int volumeType)
    {
        editor.putInt("KEY_LAST_EMPTY_SHREDDED_VOLUME_TYPE", volumeType).apply();
    }

    public void setOtgUsbDeviceTreeUri(String usbDeviceTreeUri)
    {
        editor.putString("KEY_OTG_USB_DEVICE_TREE_URI", usbDeviceTreeUri).apply();
    }
}
