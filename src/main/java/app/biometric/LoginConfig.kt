package app.biometric

/**
 * The credentials a biometric login replays (stored as JSON): a phone login (type 1 is SMS,
 * otherwise password) or a fund-account login. Passwords are kept RSA-encrypted.
 */
data class LoginConfig(
    var type: Int = 0,
    var areaCode: String? = null,
    var phoneNumber: String? = null,
    var password: String? = null,
    var fundAccount: String? = null,
    var fundPassword: String? = null,
) {
    /** The phone login's password; null when none is stored. */
    fun getPrimaryCredential(): String? = password

    /** The fund account's password; null when none is stored. */
    fun getSecondaryCredential(): String? = fundPassword
}
