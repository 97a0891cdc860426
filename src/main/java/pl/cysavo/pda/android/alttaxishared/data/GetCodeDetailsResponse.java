package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

/**
 * What a registration code is for.
 */
public class GetCodeDetailsResponse implements Serializable {
    public String Code;
    public String ValidForUserEmail;
    public boolean UserRegistered;
}
