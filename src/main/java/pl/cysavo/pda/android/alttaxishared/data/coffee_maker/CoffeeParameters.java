/*
 * Holds the integer settings for one coffee order, with one field per setting, plus an enum that
 * names each setting and gives it a numeric code. The class is Serializable, so it can be passed
 * or stored as a whole.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import java.io.Serializable;

public class CoffeeParameters implements Serializable {

    /**
     * Each constant carries a fixed code from 0 to 6, given in declaration order, so the code
     * equals the ordinal.
     */
    public enum Type {
        Volume(0),
        Temperature(1),
        Beans(2),
        Milk(3),
        Water(4),
        Sugar(5),
        Chocolate(6);

        private int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Returns a Polish display label for each constant rather than its name.
         */
        @Override
        public String toString() {
            if(this == Volume) return "Ilość kawy";
            else if(this == Temperature) return "Temperatura";
            else if(this == Beans) return "Ziarna";
            else if(this == Milk) return "Ilość mleka";
            else if(this == Water) return "Ilość wody";
            else if(this == Sugar) return "Ilość cukru";
            else if(this == Chocolate) return "Ilość czekolady";
            else return "Nieznany";
        }

        /**
         * Gives the code passed to the constructor; for example, Milk yields 3.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Each field is named after one enum constant and defaults to 0 until it is set.
     */
    public int Volume;
    public int Temperature;
    public int Beans;
    public int Milk;
    public int Water;
    public int Sugar;
    public int Chocolate;
}
