// Stand-in for the Facebook SDK's CallbackManager (see FacebookSdk). The stand-in login completes
// without a Facebook activity, so no activity result is Facebook's.
package com.facebook;

import android.content.Intent;

public class CallbackManager
{
    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }
}
