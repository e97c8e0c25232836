// Stand-in for the Facebook SDK's error type (see FacebookSdk).
package com.facebook;

public class FacebookException extends RuntimeException
{
    public FacebookException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
