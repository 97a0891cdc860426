/*
 * Carries the password sent with an account deletion request, held in a mutable field.
 */
package pl.cysavo.pda.android.alttaxishared.params

data class DeleteAccountParams(
    var Password: String
)
