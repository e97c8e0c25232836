// Stand-in for the Facebook SDK's login result (see com.facebook.FacebookSdk); the app only casts to it.
package com.facebook.login;

public class LoginResult
{
}
