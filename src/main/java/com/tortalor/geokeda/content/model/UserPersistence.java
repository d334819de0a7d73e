/*
 * Extends the general profile with the signed-in account's name, email, token, distance filter and
 * message count. It stores, restores and clears itself through Preferences. saveUser, loadUser and
 * removeUser each delegate to Preferences with the given Context.
 */
package com.tortalor.geokeda.content.model;

import android.content.Context;

import com.tortalor.geokeda.app.persistence.Preferences;

public class UserPersistence extends UserGeneral {
    public String name;
    public String email;
    public String token;
    /**
     * init sets this to 70.0.
     */
    public float filterDistanceMeters;

    /**
     * Número de mensajes del usuario actual.
     */
    private int mNumMsgs;

    /**
     * Número de notificaciones del usuario actual.
     */
    private int mNumNotifs;

    public UserPersistence()
    {
        init();
    }

    public UserPersistence(String idUser, String username, String token, String url_avatar)
    {
        // Each constructor runs init first, so name, email, token and the distance filter start
        // from their defaults before the given values overwrite some of them.
        init();
        this.id = idUser;
        this.username = username;
        this.token = token;
        this.avatar = url_avatar;
    }

    public UserPersistence(String id, String name, String email, String username, String token, String edad, String sex)
    {
        init();
        this.id = id;
        this.name = name;
        this.email = email;
        this.username = username;
        this.token = token;
        this.age = edad;
        this.sex = sex;
        this.avatar=avatar;
    }

    public UserPersistence(String id, String name, String email, String username, String token, String url_avatar, String edad, String sex)
    {
        init();
        this.id = id;
        this.name = name;
        this.email = email;
        this.username = username;
        this.token = token;
        this.age = edad;
        this.sex = sex;
        this.avatar = url_avatar;
    }

    private void init()
    {
        name = "";
        email = "";
        token ="";
        filterDistanceMeters = 70.0F;
    }

    public void saveUser(Context context)
    {
        Preferences.saveUser(context,this);
    }

    public void loadUser(Context context)
    {
        Preferences.loadUser(context,this);
    }

    public void removeUser(Context context)
    {
        // Acts on Preferences only; the fields of this object are left as they are.
        Preferences.removeUser(context);
    }

    public void decreaseNumMsgs() {
        // Clamps at zero, so a decrease called when the count is 0 leaves it at 0.
        if (mNumMsgs > 0)
            mNumMsgs--;
    }

    public void increaseNumMsgs() {
        mNumMsgs++;
    }

    public void setNumMsgs(int num_msgs) {
        mNumMsgs = num_msgs;
    }

    public int getNumMsgs() {
        return mNumMsgs;
    }

    public int getNumNotifs() {
        return mNumNotifs;
    }

}
