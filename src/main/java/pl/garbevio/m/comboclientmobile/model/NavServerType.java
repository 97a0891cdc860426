package pl.garbevio.m.comboclientmobile.model;

/**
 * Navigation server; DbEventData.EventNavServerType and ClientUserData.MapServerType hold the ordinal (getValue).
 */
public enum NavServerType {
    Default(0),
    Google(1),
    OpenStreet(2);

    private final int value;

    NavServerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
