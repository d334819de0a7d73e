/* Stand-in for the Facebook SDK 3.x com.facebook.Settings: sdkInitialize has nothing to set up. */
package com.facebook;

import android.content.Context;

/**
 * No other Settings members are declared here.
 */
public final class Settings
{
    public static void sdkInitialize(Context context) {}
}
