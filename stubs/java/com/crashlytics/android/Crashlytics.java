/* Stand-in for com.crashlytics.android.Crashlytics: a Fabric kit that reports nothing and only keeps the user details it is given. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The setters only overwrite static fields that nothing reads.
 */
public class Crashlytics extends Kit
{
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public Crashlytics() {}

    public static synchronized void setUserIdentifier(String identifier)
    {
        userIdentifier = identifier;
    }

    public static synchronized void setUserEmail(String email)
    {
        userEmail = email;
    }

    public static synchronized void setUserName(String name)
    {
        userName = name;
    }
}
