/*
 * An empty serializable type with no fields of its own.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import java.io.Serializable;

public class ReportProblemResponse implements Serializable {
}
