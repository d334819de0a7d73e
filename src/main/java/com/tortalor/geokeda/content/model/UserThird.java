/*
 * Profile of another user as seen by the current user, adding a blocked flag to the general
 * profile.
 */
package com.tortalor.geokeda.content.model;

import java.util.List;

public class UserThird extends UserGeneral
{
    public boolean isBlocked;
    public UserThird()
    {
        init();
    }
    public UserThird(String id, String username, String usertype, long registerDate, long lastVisitDate, String avatar, String sex, String age, String favoriteSports, String favoriteLeisure, String location, String points, int rank, List<Medal> medals,double rating, int count_rating, boolean isBlocked)
    {
        super(id,username,usertype,registerDate,lastVisitDate,avatar,sex,age,favoriteSports,favoriteLeisure,location,points,rank,medals,rating,count_rating);
        // init only resets isBlocked, which is then set from the argument, so the inherited fields
        // filled by super stay intact.
        init();
        this.isBlocked = isBlocked;
    }
    private void init()
    {
        isBlocked = false;
    }
}
