/*
 * Holds the JWT connection settings as a singleton: the API URL, a login model and an optional
 * scope. Token requests build a GET query from the URL-encoded credentials, plus login-as and
 * scope parameters when present, and store the returned token. The three-argument initialize must
 * run first, because the inherited two-argument form throws and the token calls use loginModel!!.
 */
package pl.cysavo.tools.network

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object JWTCommunication: ServiceCommunication() {
	var loginModel: LoginModel? = null
		private set
	var scope: String? = null
		private set

	/**
	 * Counts as initialized only with a non-empty URL and a login model whose isEmpty() returns
	 * false.
	 */
	override fun isInitialized(): Boolean = apiUrl?.isNotEmpty() == true && loginModel?.isEmpty() == false

	override fun handlePossibleError(data: String) = null

	override fun initialize(apiBaseUrl: String, inputClass: String?) = throw RuntimeException("This method is not allowed. Use: initialize(jwtApiUrl: String, l: LoginModel)")

	fun initialize(jwtApiUrl: String?, l: LoginModel, scope: String?) {
		super.initialize(jwtApiUrl, null)
		loginModel = l

		JWTCommunication.scope = scope
	}

	/**
	 * Runs the blocking request on the IO dispatcher. Calling it before initialize throws on
	 * loginModel!!.
	 */
	@Suppress("BlockingMethodInNonBlockingContext")
	suspend fun getToken(): Pair<String, CommunicationError> = withContext(Dispatchers.IO) {
		getToken(loginModel!!)
	}

	fun getTokenSync(): Pair<String, CommunicationError> = getToken(loginModel!!)

	private fun getToken(model: LoginModel): Pair<String, CommunicationError> {
		// The login-as company and user are appended only when LoginAsCompany is non-empty, and
		// the scope only when it is non-null.
		val toReturn = call<String, CommunicationError>(
			apiUrl,
			"authentication/getToken?" +
			"company=${Uri.encode(model.Company)}" +
			"&user=${Uri.encode(model.User)}" +
			"&password=${Uri.encode(model.Password)}" +
			(if(model.LoginAsCompany.isNullOrEmpty()) {
				""
			} else {
				"&loginAsCompany=${Uri.encode(model.LoginAsCompany)}" +
				"&loginAsUser=${Uri.encode(model.LoginAsUser)}"
			}) +
			(if (scope != null) "&scope=${Uri.encode(scope)}" else ""),
			null,
			String::class.java,
			false,
			HttpAction.GET,
			null,
			null,
			true
		)

		// Stores the first element in the inherited token whatever the second element holds.
		token = toReturn.first

		return toReturn
	}

	/**
	 * Requires initialize to have set loginModel first.
	 */
	fun setPassword(password: String) {
		loginModel!!.Password = password
	}
}
