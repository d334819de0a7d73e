/* Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser: the /me user as the app reads it. */
package com.facebook.model;

/**
 * Unlike the SDK's interface, this one does not extend GraphObject.
 */
public interface GraphUser
{
    String getId();

    Object getProperty(String propertyName);

    String getFirstName();

    String getLastName();
}
