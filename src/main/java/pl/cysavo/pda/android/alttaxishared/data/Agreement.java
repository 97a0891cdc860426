/*
 * Holds one agreement shown to a user (its text, type, version, whether it was agreed to and when
 * it is required) as a serializable record. The nested enum maps the integer type codes 0, 1 and 2
 * to constants and has helpers that build, convert and search lists of those types.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Agreement implements Serializable {
    public int Id;
    public int Type;
    public String Text;
    public boolean AgreedTo;

    public boolean Required;
    public boolean OnlyForSubCompany;
    public boolean RequiredForSubCompanyRent;

    public int Version;

    public boolean Changed;

    public enum AgreementType {

        General(0),
        Company(1),
        Privte(2);

        private int value;

        AgreementType(int value) {

            this.value = value;
        }

        public int getValue() {

            return value;
        }

        /**
         * Keeps the input order and any duplicates and silently drops codes with no constant, so
         * [2, 5, 0, 0] gives [Privte, General, General]; a null element throws when it is unboxed
         * to int.
         */
        public static ArrayList<AgreementType> fromIntArray(ArrayList<Integer> list) {

            ArrayList<AgreementType> result = new ArrayList<>();

            for (int i : list) {

                if (i == General.getValue()) {
                    result.add(General);
                } else if (i == Company.getValue()) {
                    result.add(Company);
                } else if (i == Privte.getValue()) {
                    result.add(Privte);
                }
            }

            return result;
        }

        /**
         * The anonymous ArrayList subclass adds the single given type in its instance initializer,
         * so the result holds exactly one element.
         */
        public static ArrayList<AgreementType> getAsList(AgreementType type) {

            return new ArrayList<AgreementType>() {
                {
                    add(type);
                }
            };
        }

        /**
         * The enum constants are copied in declaration order into a new modifiable list, so
         * callers can change it without touching the enum.
         */
        public static ArrayList<AgreementType> getAllTypes() {

            ArrayList<AgreementType> list = new ArrayList<>(Arrays.asList(AgreementType.class.getEnumConstants()));
            return list;
        }

        /**
         * Matches by integer code rather than by constant and stops at the first hit; an empty
         * list gives false.
         */
        public static boolean contains(ArrayList<AgreementType> list, int type) {

            boolean result = false;

            for (AgreementType item : list) {

                if (item.getValue() == type) {

                    result = true;
                    break;
                }
            }

            return result;
        }
    }
}
