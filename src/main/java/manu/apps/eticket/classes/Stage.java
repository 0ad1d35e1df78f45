/*
 * Holds a stage as its own id, its name and the id of the route it belongs to, all strings.
 * Because toString returns the name, a picker adapter lists stages by name.
 */
package manu.apps.eticket.classes;

import androidx.annotation.NonNull;

public class Stage {

    String stageId;
    String stageName;
    /**
     * Links this stage to the Route whose id holds the same string.
     */
    String routeId;

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    @NonNull
    @Override
    public String toString() {
        // The stage and location pickers show the stage's name.
        return stageName;
    }
}
