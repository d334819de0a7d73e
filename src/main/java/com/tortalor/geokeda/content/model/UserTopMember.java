/*
 * Ranking entry for a top user, holding rank, medal count, score and rating on top of User's id,
 * username and avatar. Unlike UserGeneral, medals here is a count, not a list.
 */
package com.tortalor.geokeda.content.model;

public class UserTopMember extends User
{
    public int rank;
    public int medals;
    public int score;
    public double rating_user;
    public int count_rating;

    public UserTopMember()
    {
        init();
    }

    public UserTopMember(String id, String username ,String avatar, int rank, int medals, int score, double rating_user, int count_rating)
    {
        super(id,username,avatar);
        this.rank = rank;
        this.medals = medals;
        this.score = score;
        this.rating_user = rating_user;
        this.count_rating = count_rating;
    }
    private void init()
    {
        rank = 0;
        medals = 0;
        score = 0;
        rating_user=0;
        count_rating=0;
    }
}
