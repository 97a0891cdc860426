package pl.cysavo.pda.android.alttaxishared.data.coffee_maker;

import android.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which parameters each drink takes and the range of each (volumes in ml, temperature in degrees
 * Celsius, beans as a strength level, chocolate in g).
 */
public class MakeCoffeeParametersHelper {
    private static MakeCoffeeParametersHelper instance;

    private final Map<CoffeeType, LinkedHashMap<CoffeeParameters.Type, Pair<Integer, Integer>>> ranges = new HashMap<>();

    public static synchronized MakeCoffeeParametersHelper getInstance() {
        if (instance == null)
            instance = new MakeCoffeeParametersHelper();
        return instance;
    }

    private MakeCoffeeParametersHelper() {
        coffee(CoffeeType.Espresso, 25, 60);
        coffee(CoffeeType.Ristretto, 15, 30);
        coffee(CoffeeType.Doppio, 50, 100);
        coffee(CoffeeType.Lungo, 60, 150);
        coffee(CoffeeType.Americano, 25, 60);
        put(CoffeeType.Americano, CoffeeParameters.Type.Water, 50, 200);
        coffee(CoffeeType.EspressoMacchiato, 25, 60);
        put(CoffeeType.EspressoMacchiato, CoffeeParameters.Type.Milk, 10, 50);
        coffee(CoffeeType.Cappuccino, 25, 60);
        put(CoffeeType.Cappuccino, CoffeeParameters.Type.Milk, 50, 150);
        coffee(CoffeeType.Latte, 25, 60);
        put(CoffeeType.Latte, CoffeeParameters.Type.Milk, 100, 250);
        coffee(CoffeeType.Moccachino, 25, 60);
        put(CoffeeType.Moccachino, CoffeeParameters.Type.Milk, 50, 150);
        put(CoffeeType.Moccachino, CoffeeParameters.Type.Chocolate, 5, 30);
        put(CoffeeType.Chocco, CoffeeParameters.Type.Chocolate, 10, 40);
        put(CoffeeType.ChoccoMilk, CoffeeParameters.Type.Chocolate, 10, 40);
        put(CoffeeType.ChoccoMilk, CoffeeParameters.Type.Milk, 100, 250);
    }

    private void coffee(CoffeeType type, int minVolume, int maxVolume) {
        put(type, CoffeeParameters.Type.Beans, 1, 5);
        put(type, CoffeeParameters.Type.Volume, minVolume, maxVolume);
        put(type, CoffeeParameters.Type.Temperature, 85, 95);
    }

    private void put(CoffeeType type, CoffeeParameters.Type param, int min, int max) {
        LinkedHashMap<CoffeeParameters.Type, Pair<Integer, Integer>> params = ranges.get(type);
        if (params == null) {
            params = new LinkedHashMap<>();
            ranges.put(type, params);
        }
        params.put(param, new Pair<>(min, max));
    }

    /**
     * The parameters the drink takes, in a fixed order; none for an unknown drink.
     */
    public Iterable<CoffeeParameters.Type> GetParams(CoffeeType type) {
        LinkedHashMap<CoffeeParameters.Type, Pair<Integer, Integer>> params = ranges.get(type);
        return params != null ? new ArrayList<>(params.keySet()) : new ArrayList<CoffeeParameters.Type>();
    }

    /**
     * The allowed range (first = min, second = max) of a parameter of the drink, or null when the
     * drink does not take it.
     */
    public Pair<Integer, Integer> GetRange(CoffeeType type, CoffeeParameters.Type param) {
        LinkedHashMap<CoffeeParameters.Type, Pair<Integer, Integer>> params = ranges.get(type);
        return params != null ? params.get(param) : null;
    }
}
