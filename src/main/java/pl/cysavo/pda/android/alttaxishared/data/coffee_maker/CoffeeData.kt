/*
 * Describes one coffee for listing and filtering; CoffeeType doubles as the list id, and
 * Serializable lets the whole object be passed along.
 */
package pl.cysavo.pda.android.alttaxishared.data.coffee_maker

import app.async.ListItem
import java.io.Serializable

data class CoffeeData(
    val CoffeeType: Int,
    val Name : String,
    val Price : Double,
    val Description : String,
    val IconHash : String,
    val Last_update : Int,
    val IconResId : Int
) : ListItem, Serializable {
    override fun getId(): Long = CoffeeType.toLong()

    /**
     * Null text never matches; otherwise the substring test on Name is case-sensitive, so "lat"
     * misses "Latte".
     */
    override fun meetsCondition(text: CharSequence?): Boolean {
        return text?.let { Name.contains(it) } == true
    }
}
