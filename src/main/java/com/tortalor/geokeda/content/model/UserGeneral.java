/*
 * Holds a user's public profile, covering account dates, demographics, points, rank, medals and
 * rating, on top of the id, username and avatar held in User. The no-argument constructor fills
 * every field with empty or zero values. updateUser refreshes an existing instance in place from a
 * newer copy.
 */
package com.tortalor.geokeda.content.model;

import java.util.ArrayList;
import java.util.List;

public class UserGeneral extends User
{
    /**
     * Full and abbreviated Spanish gender labels; sex itself is kept as a plain String.
     */
    public static final String GENDER_MALE = "Masculino";
    public static final String GENDER_MALE_ABBR = "Masc.";
    public static final String GENDER_FEMALE = "Femenino";
    public static final String GENDER_FEMALE_ABBR = "Fem.";
    
    public String usertype;
    public long registerDate;
    public long lastVisitDate;
    public String sex;
    public String age;
    public String favoriteSports;
    public String favoriteLeisure;
    public String location;
    public String points;
    public int rank;
    public List<Medal> medals;
    public double rating_user;
    public int count_rating;

    public UserGeneral()
    {
        init();
    }
    public UserGeneral(String id, String username, String usertype, long registerDate, long lastVisitDate, String avatar, String sex, String age, String favoriteSports, String favoriteLeisure, String location, String points, int rank, List<Medal> medals,double rating, int count_rating)
    {
        super(id,username,avatar);
        this.usertype = usertype;
        this.registerDate = registerDate;
        this.lastVisitDate = lastVisitDate;
        this.sex = sex;
        this.age = age;
        this.favoriteSports = favoriteSports;
        this.favoriteLeisure = favoriteLeisure;
        this.location = location;
        this.points = points;
        this.rank = rank;
        this.medals = medals;
        this.rating_user=rating;
        this.count_rating=count_rating;
    }
    private void init()
    {
        usertype="";
        registerDate=0;
        lastVisitDate=0;
        sex="";
        age="";
        favoriteSports="";
        favoriteLeisure="";
        location = "";
        points = "";
        rank = 0;
        // Gives default-built users a usable empty medal list.
        medals =new ArrayList<>();
        rating_user=0;
        count_rating=0;
    }

    /**
     * Copies every profile field except id, so the target keeps its identity. After the copy,
     * medals is the same list object as in user, not a separate copy.
     */
    public void updateUser(UserGeneral user)
    {
        this.username = user.username;
        this.usertype = user.usertype;
        this.registerDate = user.registerDate;
        this.lastVisitDate = user.lastVisitDate;
        this.avatar = user.avatar;
        this.sex = user.sex;
        this.age = user.age;
        this.favoriteSports = user.favoriteSports;
        this.favoriteLeisure = user.favoriteLeisure;
        this.location = user.location;
        this.points = user.points;
        this.rank = user.rank;
        this.medals = user.medals;
        this.rating_user=user.rating_user;
        this.count_rating=user.count_rating;
    }
}
