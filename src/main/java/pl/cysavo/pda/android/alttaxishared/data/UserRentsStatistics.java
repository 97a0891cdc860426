/*
 * An empty serializable type with no fields or methods of its own.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class UserRentsStatistics implements Serializable {
}
