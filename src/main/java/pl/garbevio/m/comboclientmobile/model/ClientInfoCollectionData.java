package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Information the server gives the client at startup (ComboStartupParams.hasStartInfo); the
 * entries are kept as the server sends them.
 */
public class ClientInfoCollectionData implements Serializable {
    public ArrayList<Object> Infos;
}
