/*
 * Holds one group post and sorts lists of posts into a newest-first order with each reply placed
 * beside the post it answers. sortPosts first orders posts by date with PostComparator, then moves
 * each reply after its parent. Posts cross Android component boundaries as Parcelables, so
 * writeToParcel and readFromParcel must handle fields in the same order, with a flag byte marking
 * whether a photo follows.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Post extends MessageUser implements Parcelable
{
    public String idGroup;
    public Photo photo;

    public static final Creator<Post> CREATOR = new Creator<Post>()
    {
        @Override
        public Post createFromParcel(Parcel source)
        {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size)
        {
            return new Post[size];
        }
    };

    public Post()
    {
        init();
    }

    public Post(String idPost,String idUserPost,String username, String idReply,String post, long time,boolean read,String idGroup, String url_pic)
    {
        super(idPost,idUserPost,username, idReply,post, time,read,url_pic);
        this.idGroup = idGroup;
    }
    private void init()
    {
        // Keeps idGroup non-null for posts built with the no-argument constructor.
        idGroup ="";
    }

    public static void sortPosts(List<Post> posts)
    {
        Collections.sort(posts,new PostComparator());
        // Walks from the end so each reply is checked against posts that sit after it in the
        // date-sorted list.
        for(int i =posts.size()-1; i>=0; i--)
        {
            // A replyID of "0" marks a top-level post; any other value is the id of the post it
            // answers. Example, newest first [R replying to P, P, Q]: at i=0 the parent P is found
            // at j=1, remove(0) gives [P, Q], and add(1, R) gives [P, R, Q].
            if(!posts.get(i).replyID.equals("0"))
            {
                String rpid = posts.get(i).replyID;
                for(int j=i+1; j<posts.size(); j++)
                {
                    if(posts.get(j).id.equals(rpid))
                    {
                        // Removing index i shifts the parent from j to j-1, so inserting at j puts
                        // the reply directly after its parent.
                        Post auxPost = posts.remove(i);
                        posts.add(j,auxPost);
                    }
                }
            }
        }
    }

    private static class PostComparator implements Comparator<Post>
    {
        @Override
        public int compare(Post post1, Post post2)
        {
            // The arguments are swapped so later, larger dates sort first.
            return Long.valueOf(post2.date).compareTo(Long.valueOf(post1.date));
        }
    }

    private Post(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeString(thirdID);
        dest.writeString(thirdUsername);
        dest.writeString(replyID);
        dest.writeString(message);
        dest.writeLong(date);
        dest.writeByte((byte)(read?1:0));
        dest.writeString(idGroup);
        dest.writeString(avatar);
        // The presence flag tells readFromParcel whether a Photo follows, because writeParcelable
        // is skipped when photo is null.
        dest.writeByte((byte)(photo==null?0:1));
        if(photo!=null)
            dest.writeParcelable(photo,0);
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        id = in.readString();
        thirdID = in.readString();
        thirdUsername = in.readString();
        replyID = in.readString();
        message= in.readString();
        date = in.readLong();
        read = in.readByte()!=0;
        idGroup = in.readString();
        avatar = in.readString();
        if(in.readByte()==1)
            photo = in.readParcelable(Photo.class.getClassLoader());
        else
            photo = null;
    }
}
