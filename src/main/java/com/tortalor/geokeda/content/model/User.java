/*
 * Basic user record with id, name and avatar; neither constructor sets hasIdPush, so it starts
 * false.
 */
package com.tortalor.geokeda.content.model;

/**
 * Datos basicos de un usuario.
 */
public class User {

    public String id;
    public String username;
    public String avatar;
    public boolean hasIdPush;

    public User() {
    }

    public User(String id, String username, String avatar) {
        this.id = id;
        this.username = username;
        this.avatar = avatar;
    }
}
