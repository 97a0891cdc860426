/*
 * Holds error code details from an API response; isEmpty is true when both title and description
 * are null.
 */
package pl.cysavo.pda.android.alttaxishared.apiresponse

data class GetErrorCodeDetailsResponse(
    val ErrorCode: Int,
    val Title: String?,
    val Description: String?,
    val Url: String?) {
        fun isEmpty(): Boolean {
            return Title == null && Description == null
        }
}
