package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A stop of a history day; Duration orders the stops.
 */
public class Stop implements Serializable {
    public String City;
    public int Duration;
    public ArrayList<String> AddressParts;
}
