/*
 * Carries the outcome of a code activation. Status and CodeType are plain ints that hold the
 * numbers of the Statuses and CodeTypes enums, not the enum constants, and getValue gives the
 * number to compare or store.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * Result of activating a code; Status holds a Statuses value, CodeType a CodeTypes value.
 */
public class ActivateCodeResponse implements Serializable {
    public enum Statuses {
        Unknown(0),
        Pending(1),
        CompletedSuccessfully(2),
        Error(3),
        ErrorDifferentEmail(4);

        private final int value;

        Statuses(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum CodeTypes {
        PromoCode(0),
        FutureReservationCode(1);

        private final int value;

        CodeTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int Status;
    public String Code;
    public int CodeType;

    public ActivateCodeResponse() {
    }

    /**
     * Sets only CodeType from the enum's number; Status stays 0, which matches Statuses.Unknown.
     */
    public ActivateCodeResponse(CodeTypes codeType) {
        CodeType = codeType.getValue();
    }
}
