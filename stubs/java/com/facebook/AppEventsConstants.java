/* Stand-in for the Facebook SDK 3.x com.facebook.AppEventsConstants: the event and parameter names the app logs. */
package com.facebook;

/**
 * Only two of the SDK's constants are defined here.
 */
public class AppEventsConstants
{
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
}
