/*
 * Extends user data with a flag for an already registered account and an info URL.
 */
package pl.cysavo.pda.android.alttaxishared.data;

public class DynamicLinkRegisterData extends SelneRiaUserData {
    public boolean IsAccountAlreadyRegistered=false;
    public String InfoUrl=null;
}
