// Stand-in for Facebook's SDK class com.facebook.login.LoginResult.
package com.facebook.login;

/**
 * Carries nothing; the SDK's holds the token and granted permissions.
 */
public class LoginResult {
}
