/*
 * Stores ticket payments in the eticketDatabase table and room maps in roomMapList through Room.
 * Each payment carries a synced_with_server flag, and the non-synced queries return the rows an
 * upload must still send, either read once as a list or as LiveData that Room refreshes when the
 * table changes.
 */
package manu.apps.eticket.interfaces;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.RoomMapList;

@Dao
public interface AppDao {

    /**
     * ABORT makes an insert with a conflicting key throw, so a duplicate payment is rejected
     * instead of overwriting the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertPayment(Payment payment);

    /**
     * Without a % or _ in ticketUID, LIKE acts as an equality test, except that SQLite's LIKE
     * ignores ASCII case.
     */
    @Query("SELECT * FROM eticketDatabase WHERE ticket_uid LIKE :ticketUID")
    List<Payment> ifTicketExists(String ticketUID);

    @Query("SELECT * FROM eticketDatabase WHERE synced_with_server = 0")
    List<Payment> getAllNonSyncedPaymentsList();

    @Query("SELECT * FROM eticketDatabase WHERE synced_with_server = 0 ORDER BY id DESC")
    LiveData<List<Payment>> getAllNonSyncedPaymentsDesc();

    @Query("SELECT * FROM eticketDatabase WHERE synced_with_server = 0 ORDER BY id DESC")
    List<Payment> getAllNonSyncedPaymentsListDesc();

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updatePayment(Payment payment);

    @Query("UPDATE eticketDatabase SET synced_with_server = 1 WHERE synced_with_server = 0")
    void updatePaymentsToSyncedWithServer();

    @Query("SELECT * FROM roomMapList WHERE roomUID LIKE :roomUID")
    RoomMapList getRoomMapList(String roomUID);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertRoomMapList(RoomMapList roomMapList);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateRoomMap(RoomMapList roomMapList);
}
