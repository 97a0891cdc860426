/*
 * Serializable response type with no fields or methods of its own.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class ContactRequestResponse implements Serializable {
}
