/*
 * Holds a route as a string id and a name. Because toString returns the name, any adapter that
 * renders items with toString lists routes by name.
 */
package manu.apps.eticket.classes;

import androidx.annotation.NonNull;

public class Route {

    String id;
    String routeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    @NonNull
    @Override
    public String toString() {
        // The route picker shows the route's name.
        return routeName;
    }
}
