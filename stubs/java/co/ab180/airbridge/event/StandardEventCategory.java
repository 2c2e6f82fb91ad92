// Stand-in for the Airbridge SDK (co.ab180.airbridge.event.StandardEventCategory): standard event names.
package co.ab180.airbridge.event;

public class StandardEventCategory {
    public static final String SIGN_IN = "sign_in";
}
