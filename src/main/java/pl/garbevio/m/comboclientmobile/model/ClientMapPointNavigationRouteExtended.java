/*
 * Route model that carries request parameters and a payload on top of the base route.
 */
package pl.garbevio.m.comboclientmobile.model;

/**
 * A route with what the caller attached (data) and the parameters it was asked with.
 */
public class ClientMapPointNavigationRouteExtended extends ClientMapPointNavigationRoute {
    public enum NavServerType {
        GOOGLE
    }

    public enum TravelMode {
        driving,
        walking,
        bicycling
    }

    public Object data;
    public NavServerType navServerType;
    public TravelMode travelMode;

    public ClientMapPointNavigationRouteExtended() {
    }

    /**
     * Copies the base route through the superclass; data, navServerType and travelMode stay null
     * until assigned.
     */
    public ClientMapPointNavigationRouteExtended(ClientMapPointNavigationRoute route) {
        super(route);
    }

    @Override
    public String toString() {
        // Prints the length, travel time and both request parameters, but leaves data out.
        return "ClientMapPointNavigationRouteExtended{Length=" + Length + ", TravelTime=" + TravelTime
                + ", navServerType=" + navServerType + ", travelMode=" + travelMode + "}";
    }
}
