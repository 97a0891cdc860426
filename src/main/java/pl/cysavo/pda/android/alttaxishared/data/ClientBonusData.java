/*
 * Describes one bonus. Type and RentState are ints that hold the numbers of the Types and
 * RentStates enums, and getValue gives those numbers.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * A bonus offered at the end of a rent (e.g. a survey at Url).
 */
public class ClientBonusData implements Serializable {
    public enum Types {
        Survey(1);

        private final int value;

        Types(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RentStates {
        /**
         * RentState 0 means after usage and 1 during usage, so a field left at its default reads
         * as AfterUsage.
         */
        AfterUsage(0),
        DuringUsage(1);

        private final int value;

        RentStates(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public long Id;
    public int Type;
    public int RentState;
    public String Url;
}
