/*
 * Keeps a single "initialised" marker in a private preferences file whose name comes from a string
 * resource. writePreference stores "INIT_OK" under a key that also comes from a resource.
 * checkPreference returns true when that key holds any text other than "null". clearPreference
 * wipes the whole file, so the check returns false again.
 */
package manu.apps.eticket.classes;

import android.content.Context;
import android.content.SharedPreferences;

import manu.apps.eticket.R;

public class TripManager {

    private SharedPreferences sharedPreferences;
       Context context;


    public TripManager(Context context) {

        this.context = context;
        getSharedPreferences();


    }

    private void getSharedPreferences() {
      sharedPreferences =   context.getSharedPreferences(context.getString(R.string.trip_manager_preference),
                Context.MODE_PRIVATE);

    }


    public void writePreference(){
        SharedPreferences.Editor editor =  sharedPreferences.edit();

        editor.putString(context.getString(R.string.trip_manager_preference_key), "INIT_OK")
                .apply();
    }

    public boolean checkPreference() {
        String s =   sharedPreferences.getString(context.getString(R.string.trip_manager_preference_key),
                "null");

        // The default "null" stands for a missing key, so a stored literal "null" would also read
        // as not initialised.
        return !s.equals("null");

    }

    public void clearPreference() {
        sharedPreferences.edit().clear().apply();

    }

}
