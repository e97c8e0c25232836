/*
 * Two string constants, named for registration completion and for sending the token to the server,
 * shared as keys.
 */
package com.belvirel.Helper.GCM;

public class GCMPreferences
{
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
