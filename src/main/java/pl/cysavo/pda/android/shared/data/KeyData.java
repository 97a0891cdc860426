/*
 * Declares KeyData, an empty class with no fields or methods.
 */
package pl.cysavo.pda.android.shared.data;

public class KeyData
{
}
