/*
 * Saves five employee fields under fixed keys in a private SharedPreferences file and reads them
 * back. The constructor opens the file and one editor. createSession stages all five values on
 * that editor and applies them. getUserDetails reads them into a map and gives null for any key
 * that was never saved.
 */
package manu.apps.eticket.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Stores the logged-in employee's details in the "LOGIN" preferences file.
 */
public class SessionManager {

    private static final String PREF_NAME = "LOGIN";


    public static final String EMPLOYEE_NO = "EMPLOYEE_NO";

    public static final String FULL_NAME = "FULL_NAME";
    public static final String ID_NUMBER = "ID_NUMBER";
    public static final String PHONE_NUMBER = "PHONE_NUMBER";
    public static final String POSITION = "POSITION";

    /**
     * 0 is the value of Context.MODE_PRIVATE, so the file is private to this app.
     */
    int PRIVATE_MODE = 0;
    SharedPreferences sharedPreferences;
    public Context context;
    public SharedPreferences.Editor editor;

    public SessionManager(Context _context) {
        this.context = _context;
        sharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
        // The editor has no staged changes at this point, so applying and committing it writes
        // nothing new; it is kept in a field and reused by createSession.
        editor.apply();
        editor.commit();
    }

    /**
     * The parameters take phoneNumber before idNumber, so callers must pass values in this
     * signature's order. apply() writes to disk in the background, but later reads through this
     * SharedPreferences see the new values at once.
     */
    public void createSession(String employeeNo, String fullName, String phoneNumber, String idNumber, String position) {
        editor.putString(EMPLOYEE_NO, employeeNo);
        editor.putString(FULL_NAME, fullName);
        editor.putString(ID_NUMBER, idNumber);
        editor.putString(PHONE_NUMBER, phoneNumber);
        editor.putString(POSITION, position);
        editor.apply();
    }
    /**
     * Each call builds a new map, so changing it leaves the stored values untouched.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(EMPLOYEE_NO, sharedPreferences.getString(EMPLOYEE_NO, null));
        user.put(FULL_NAME, sharedPreferences.getString(FULL_NAME, null));
        user.put(ID_NUMBER, sharedPreferences.getString(ID_NUMBER, null));
        user.put(PHONE_NUMBER, sharedPreferences.getString(PHONE_NUMBER, null));
        user.put(POSITION, sharedPreferences.getString(POSITION,null));
        return user;
    }



}
