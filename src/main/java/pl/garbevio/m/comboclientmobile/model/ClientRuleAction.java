/*
 * Rule actions keyed by the integer the server uses, with a lookup that falls back instead of
 * failing.
 */
package pl.garbevio.m.comboclientmobile.model;

public enum ClientRuleAction {
    None(0),
    Alarm(1),
    Warning(2),
    Virtual(3);

    private final int value;

    ClientRuleAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values map to None.
     */
    public static ClientRuleAction GetClientRuleAction(int value) {
        // Linear search over the four constants; 2 gives Warning and 7 gives None.
        for (ClientRuleAction action : values())
            if (action.value == value)
                return action;
        return None;
    }
}
