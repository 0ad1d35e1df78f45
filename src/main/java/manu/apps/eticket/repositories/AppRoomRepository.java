package manu.apps.eticket.repositories;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.database.AppDatabase;
import manu.apps.eticket.interfaces.AppDao;

public class AppRoomRepository {

    private final Application application;
    private final AppDao appDao;
    private final LiveData<List<Payment>> allNonSyncedPayments;

    private int getNoOfCores() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            // Older device let's do more manually.
            return getNoOfCoresPreSdk17();
        }
    }

    private int getNoOfCoresPreSdk17() {
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to accept only "cpu[0-9]+"
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by one or more digits
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            }
            return dir.listFiles(new CpuFilter()).length;
        } catch(Exception e) {
            //Default to a single core
            return 1;
        }
    }

    public AppRoomRepository(Application application)
    {
        this.application = application;
        AppDatabase appDatabase = AppDatabase.getDatabaseInstance(application);
        appDao = appDatabase.appDao();
        allNonSyncedPayments = appDao.getAllNonSyncedPaymentsDesc();
    }

    public LiveData<List<Payment>> getAllNonSyncedPayments()
    {
        return  allNonSyncedPayments;
    }

    public void insertPayment(final Payment payment)
    {
        /**
         * Executor class runs database operations on a
         * separate thread as do not run on UI thread to prevent UI from
         * blocking during a costly database transaction.
         */
        ExecutorService executorService = Executors.newFixedThreadPool(getNoOfCores());
        Handler uiHandler = new Handler(Looper.getMainLooper()); //main thread
        executorService.execute(() -> { //secondary thread
            try {
                //time-consuming database transaction
                appDao.insertPayment(payment);
                executorService.shutdown(); //stop thread
            } catch (Exception e) {
                e.printStackTrace();
                Log.wtf("InsertCustomerErrorMessage", e.getMessage());
                executorService.shutdown(); //stop thread
                //If an error occurs, tell the conductor on the UI thread that the ticket was not saved
                uiHandler.post(() -> Toast.makeText(application, "Ticket " + payment.getTicketId() + " was not saved: " + e.getMessage(), Toast.LENGTH_LONG).show());

            }
        });
    }
}
