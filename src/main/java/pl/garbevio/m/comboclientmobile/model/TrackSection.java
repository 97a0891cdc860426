package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A part of the history track with its records.
 */
public class TrackSection implements Serializable {
    public ArrayList<BravaRaData> recs = new ArrayList<>();
}
