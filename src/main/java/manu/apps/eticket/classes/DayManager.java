/*
 * Keeps a single day-initialised flag in a private SharedPreferences file, whose name and key come
 * from string resources. writePreference stores the marker, checkPreference tests for it, and
 * clearPreference wipes the whole file.
 */
package manu.apps.eticket.classes;

import android.content.Context;
import android.content.SharedPreferences;

import manu.apps.eticket.R;

public class DayManager {

    Context context;
    private SharedPreferences sharedPreferences;

    public DayManager(Context context) {
        this.context = context;
        getSharedPreferences();
    }

    private void getSharedPreferences(){
        sharedPreferences = context.getSharedPreferences(context.getString(R.string.day_manager_preference), Context.MODE_PRIVATE);
    }

    /**
     * Marks the day as initialised
     */
    public void writePreference(){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(context.getString(R.string.day_manager_preference_key), "INIT_OK");
        editor.apply();
    }

    /**
     *
     * @return true if the day has been marked as initialised else false
     */
    public boolean checkPreference(){
        // A missing key reads as the literal "null" and gives false; any other stored value counts
        // as initialised.
        String preference = sharedPreferences.getString(context.getString(R.string.day_manager_preference_key), "null");
        return !preference.equals("null");
    }

    public void clearPreference(){
        // This clears every key in the file, not just the flag.
        sharedPreferences.edit().clear().apply();
    }
}
