package com.tortalor.geokeda.app.social.facebook;

/**
 *
 * Interfaz to communicate Facebook activity with the Activity where
 * it's taking place.
 *
 */
public interface ListenerManagerFacebook {
    /**
     * Notify the owner APK that an action has been finished completely
     * @param result True if can be confirmed that succeed, false otherwise
     */
    void onActionFinish(boolean result);

    /**
     * Get the response obtained from Facebook
     * @param userId User ID
     * @param tokenFacebook Token Facebook
     * @param email User Email
     * @param gender User Gender
     * @param name User Name
     * @param surname User Surname
     */
    void getResponseFacebookLogin(String userId, String tokenFacebook, String email, String gender, String name, String surname);
}
