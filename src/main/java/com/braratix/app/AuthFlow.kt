/*
 * Enumerates authentication steps: account, email, OTP, new password and a success step.
 */
package com.braratix.app

enum class AuthFlow {
    ACCOUNT,
    EMAIL,
    OTP,
    NEW_PASSWORD,
    SUCCESS,
}
