/*
 * Holds a driver's id number and driver number. toString returns the driver number alone, so
 * anything that prints the object shows just that, or null if it was never set.
 */
package manu.apps.eticket.classes;

import androidx.annotation.NonNull;

public class Driver {

    int idNo;
    String driverNo;

    public Driver() {
    }

    public Driver(int idNo, String driverNo) {
        this.idNo = idNo;
        this.driverNo = driverNo;
    }

    public int getIdNo() {
        return idNo;
    }

    public void setIdNo(int idNo) {
        this.idNo = idNo;
    }

    public String getDriverNo() {
        return driverNo;
    }

    public void setDriverNo(String driverNo) {
        this.driverNo = driverNo;
    }

    @NonNull
    @Override
    public String toString() {
        return driverNo;
    }
}
