/*
 * Room database for the Payment and RoomMapList tables, reached through one lazily built instance
 * whose AppDao serves reads and writes.
 */
package manu.apps.eticket.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.RoomMapList;
import manu.apps.eticket.interfaces.AppDao;

@androidx.room.Database
        (entities = {Payment.class, RoomMapList.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase appDatabaseInstance;

    public abstract AppDao appDao();

    public static AppDatabase getDatabaseInstance(Context context) {
        if (appDatabaseInstance == null) {
            // The application context keeps the instance from holding an activity, and
            // allowMainThreadQueries lets DAO calls run on the UI thread without Room throwing.
            appDatabaseInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "ETICKET_APP_DATABASE")
                    .allowMainThreadQueries()
                    .build();

        }
        return appDatabaseInstance;
    }
}
