/*
 * Stores the current day's id, fleet number, driver number and odometer reading in the private
 * DAY_SESSION_MANAGER preferences file. It reads them back as a map keyed by the public constants.
 * Config reads the day id, fleet number and driver number from that map.
 */
package manu.apps.eticket.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class DaySessionManager {

    /**
     * Shared preference object
     */
    SharedPreferences sharedPreferences;

    /**
     * Editor
     */
    public SharedPreferences.Editor editor;

    public Context context;

    /**
     * Shared pref mode
     */
    int PRIVATE_MODE = 0;

    /**
     * Shared pref file name
     */
    private static final String PREF_NAME = "DAY_SESSION_MANAGER";

    public static final String DAY_ID = "DAY_ID";
    public static final String FLEET_NO = "FLEET_NO";
    public static final String DRIVER_NO = "DRIVER_NO";
    public static final String ODOMETER_READING = "ODOMETER_READING";

    public DaySessionManager(Context mContext){
        this.context = mContext;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is created per instance and reused by createStartOfDaySession. Calling apply
        // and commit here writes nothing, because no edits are pending.
        editor = sharedPreferences.edit();
        editor.apply();
        editor.commit();
    }

    public void createStartOfDaySession(String dayId, String fleetNo, String driverNo, String odometerReading){

        editor.putString(DAY_ID, dayId);

        editor.putString(FLEET_NO, fleetNo);

        editor.putString(DRIVER_NO, driverNo);

        editor.putString(ODOMETER_READING, odometerReading);

        // All four values go into one apply, so they are written together in memory and persisted
        // in the background.
        editor.apply();
    }

    public HashMap<String, String> getStartOfDayDetails(){

        HashMap<String, String> stateDays = new HashMap<>();

        // Missing keys map to null rather than being left out, so the returned map always holds
        // all four keys.
        stateDays.put(DAY_ID, sharedPreferences.getString(DAY_ID, null));

        stateDays.put(FLEET_NO, sharedPreferences.getString(FLEET_NO, null));

        stateDays.put(DRIVER_NO, sharedPreferences.getString(DRIVER_NO, null));

        stateDays.put(ODOMETER_READING, sharedPreferences.getString(ODOMETER_READING, null));

        return stateDays;
    }

}
