/*
 * Holds one row of the RoomMapList table: a text id as the primary key, the list itself as one
 * text value, and a sync flag.
 */
package manu.apps.eticket.classes;

/**
 * A keyed list stored as text in the RoomMapList table.
 */
public class RoomMapList {

    private String id;
    private String mapList;
    /**
     * False until set, the Java default; the table keeps it in a NOT NULL INTEGER column.
     */
    private boolean syncedWithServer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMapList() {
        return mapList;
    }

    public void setMapList(String mapList) {
        this.mapList = mapList;
    }

    public boolean isSyncedWithServer() {
        return syncedWithServer;
    }

    public void setSyncedWithServer(boolean syncedWithServer) {
        this.syncedWithServer = syncedWithServer;
    }
}
