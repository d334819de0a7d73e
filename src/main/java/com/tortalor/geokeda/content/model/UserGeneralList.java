/*
 * Lightweight user entry for lists, adding only an integer status, which defaults to 0, to the id,
 * username and avatar held in User.
 */
package com.tortalor.geokeda.content.model;

public class UserGeneralList extends User
{
    public int status;
    public UserGeneralList()
    {
        init();
    }
    public UserGeneralList(String id, String username,  String avatar, int status)
    {
        super(id,username,avatar);
        this.status = status;
    }
    private void init()
    {
        status = 0;
    }
}
