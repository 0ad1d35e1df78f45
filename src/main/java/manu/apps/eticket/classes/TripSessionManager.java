/*
 * Stores the trip, route, from-stage and to-stage ids saved when a trip starts, and returns them
 * as a map. The constructor opens the private file and one editor. createStartOfTripSession stages
 * all four ids and applies them together. getStartOfTripDetails reads each one back and gives null
 * for any id not yet saved.
 */
package manu.apps.eticket.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the started trip's ids in their own preferences file, so that clearing the trip at its end
 * leaves SessionManager's user details in "LOGIN" in place.
 */
public class TripSessionManager {

    private static final String PREF_NAME = "TRIP_SESSION";


    public static final String TRIP_ID = "TRIP_ID";
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String STAGE_FROM_ID = "STAGE_FROM_ID";
    public static final String STAGE_TO_ID = "STAGE_TO_ID";


    int PRIVATE_MODE = 0;
    SharedPreferences sharedPreferences;
    public Context context;
    public SharedPreferences.Editor editor;

    public TripSessionManager(Context _context) {
        this.context = _context;
        sharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
        editor.apply();
        editor.commit();
    }

    /**
     * Each call replaces all four ids, so starting a new trip overwrites the previous trip's
     * values instead of adding to them.
     */
    public void createStartOfTripSession(String tripId, String routeId, String stageFromId, String stageToId) {

        editor.putString(TRIP_ID,tripId);
        editor.putString(ROUTE_ID,routeId);
        editor.putString(STAGE_FROM_ID,stageFromId);
        editor.putString(STAGE_TO_ID,stageToId);

        editor.apply();

    }
    /**
     * Each call builds a new map; a null TRIP_ID means no start-of-trip ids have been saved in
     * this file.
     */
    public HashMap<String, String> getStartOfTripDetails() {

        HashMap<String, String> user = new HashMap<>();

        user.put(TRIP_ID, sharedPreferences.getString(TRIP_ID, null));
        user.put(ROUTE_ID, sharedPreferences.getString(ROUTE_ID, null));
        user.put(STAGE_FROM_ID, sharedPreferences.getString(STAGE_FROM_ID,null));
        user.put(STAGE_TO_ID, sharedPreferences.getString(STAGE_TO_ID,null));
        return user;
    }

}
