package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

/**
 * Drinks of the coffee machine; the value is the machine's drink type (MakeCoffeeParameters.Type)
 * and CoffeeData.CoffeeType.
 */
public enum CoffeeType {
    Espresso(1),
    Lungo(2),
    Americano(3),
    Cappuccino(4),
    Latte(5),
    Moccachino(6),
    Chocco(7),
    ChoccoMilk(8),
    Ristretto(9),
    Doppio(10),
    EspressoMacchiato(11);

    private final int value;

    CoffeeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give null.
     */
    public static CoffeeType fromValue(int value) {
        for (CoffeeType type : values())
            if (type.value == value)
                return type;
        return null;
    }
}
