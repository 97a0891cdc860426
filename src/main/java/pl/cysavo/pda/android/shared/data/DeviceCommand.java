/*
 * Collects the string codes sent as device commands, in two groups: short codes, and word-style
 * codes under the SCOOTER_ prefix. Nothing here sends or checks them. Senders pass these constants
 * so that each code is spelled in one place.
 */
package pl.cysavo.pda.android.shared.data;

public class DeviceCommand {
    public static final String RESTART = "RU";
    public static final String SIGNAL = "4";
    public static final String OPEN_CAR_AND_DISABLE_STARTER_LOCK = "CU1";
    public static final String OPEN_CAR = "CU";
    public static final String CLOSE_CAR = "CL";
    /**
     * Unlike every other code here, these two start with a space and end with a newline, and that
     * layout is part of the value.
     */
    public static final String BR_OUT = " OT\n";
    public static final String BR_IN = " IN\n";
    public static final String STARTER_LOCK_ON = "1";
    public static final String STARTER_LOCK_OFF = "2";
    public static final String ENABLE_SERVICE_MODE = "SE";
    public static final String DISABLE_SERVICE_MODE = "SD";
    public static final String CALIBRATION_START = "AC 1";
    public static final String CALIBRATION_RESET = "AC 0";
    public static final String ACTIVATE_PILOT = "BTR 1";
    public static final String BLOCK_PILOT = "BTR 0";
    public static final String CALIBRATION_R_UP = "AC 2";
    public static final String CALIBRATION_F_UP = "AC 3";


    /**
     * The scooter codes are whole words rather than the short codes above.
     */
    public static final String SCOOTER_ON = "ScooterOn";
    public static final String SCOOTER_OFF = "ScooterOff";
    public static final String SCOOTER_BEEP_ON = "BeepOn";
    public static final String SCOOTER_BEEP_OFF = "BeepOff";
    public static final String SCOOTER_ENGINE_ON = "EngineOn";
    public static final String SCOOTER_ENGINE_OFF = "EngineOff";
    public static final String SCOOTER_SERVICE_ON = "ServiceOn";
    public static final String SCOOTER_SERVICE_OFF = "ServiceOff";
    public static final String SCOOTER_OPEN_BATTERY = "OpenBattery";
    public static final String SCOOTER_CLOSE_BATTERY = "CloseBattery";
}
