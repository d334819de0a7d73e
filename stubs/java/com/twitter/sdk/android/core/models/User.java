/* Stand-in for the Twitter Kit com.twitter.sdk.android.core.models.User: the profile fields the app reads. */
package com.twitter.sdk.android.core.models;

/**
 * Keeps only three of Twitter Kit's User fields.
 */
public class User
{
    public final long id;
    public final String name;
    public final String profileImageUrl;

    public User(long id, String name, String profileImageUrl)
    {
        this.id = id;
        this.name = name;
        this.profileImageUrl = profileImageUrl;
    }
}
