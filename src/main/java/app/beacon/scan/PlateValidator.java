package app.beacon.scan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlateValidator {

    /**
     * matches() requires the whole string, e.g. "12-345" is true and "12-3456" is false.
     */
    public static boolean matchesPlateFormat(String plateNumber) {
        Pattern patternPL = Pattern.compile("\\d\\d-\\d\\d\\d");

        Matcher matcherPL = patternPL.matcher(plateNumber);
        return matcherPL.matches();
    }
}
