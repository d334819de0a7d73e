/*
 * A plan category with a colour string, a description and a selection flag, passed between
 * components as a Parcelable. The public constructor starts from init defaults and then sets id,
 * name, colour and description, so instances made this way start unselected. The parcel
 * constructor restores all five fields in the order that writeToParcel writes them.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryForPlans implements Parcelable {

    public String id;
    public String name;
    public String color;
    public String desc;
    public boolean selected;

    public CategoryForPlans(String id, String name, String color, String desc) {
        init();
        this.id = id;
        this.name = name;
        this.color = color;
        this.desc = desc;
    }

    private void init() {
        this.id = "";
        this.name = "";
        this.color = "#f04d0c";
        this.desc = "";
        this.selected = false;
    }

    /**
     * This constructor skips init and takes every field from the parcel. selected is true for any
     * non-zero byte.
     */
    protected CategoryForPlans(Parcel in) {
        id = in.readString();
        name = in.readString();
        color = in.readString();
        desc = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(color);
        dest.writeString(desc);
        // selected is written as a single byte, 1 or 0, because it is a boolean.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<CategoryForPlans> CREATOR = new Creator<CategoryForPlans>() {
        @Override
        public CategoryForPlans createFromParcel(Parcel in) {
            return new CategoryForPlans(in);
        }

        @Override
        public CategoryForPlans[] newArray(int size) {
            return new CategoryForPlans[size];
        }
    };
}
