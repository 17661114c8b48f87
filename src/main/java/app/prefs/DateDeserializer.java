/*
 * Gson deserializer that reads a JSON value as a count of seconds since the epoch and returns it
 * as a Date; for example, "60" becomes 60000 milliseconds.
 */
package app.prefs;

import android.util.Log;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.Date;

public class DateDeserializer implements JsonDeserializer<Date>
{

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
    {
        Date date = null;
        try {
            String d = json.getAsString();

            // The value is given in seconds
            date = new Date();
            // The Date already exists when parsing starts, so a non-numeric string leaves it at
            // the current time. Only a failure inside getAsString returns null.
            date.setTime(Long.parseLong(d) * 1000);
        } catch (Exception e) {
            Log.d("DateDeserializer", e.toString());
        }

        return date;
    }

}
