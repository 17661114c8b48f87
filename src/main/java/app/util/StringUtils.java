package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text checks and formats shared by the screens.
 */
public final class StringUtils
{
    public static boolean isEmpty(String text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * A local or account password has at least six characters.
     */
    public static boolean isValidPassword(String password)
    {
        return password != null && password.length() >= 6;
    }

    /**
     * The device id leaves the device only as its SHA-256 digest, in lower-case hex.
     */
    public static String hashDeviceId(String deviceId)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((deviceId == null ? "" : deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static String formatDate(Date date)
    {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(date);
    }
}
