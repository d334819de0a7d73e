/*
 * Carries the path of a file to upload together with an exif value, and can be passed through a
 * Parcel. path is written before exif and must be read back in that order.
 */
package com.tortalor.geokeda.content.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileToUpload implements Parcelable
{
    public String path;
    public int exif;

    /**
     * exif stays 0 when only a path is given.
     */
    public FileToUpload(String path)
    {
        init();

        this.path = path;
    }

    public FileToUpload(String path, int exifGenerated)
    {
        init();

        this.path = path;
        this.exif = exifGenerated;
    }

    private void init()
    {
        path = null;
        exif = 0;
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(path);
        dest.writeInt(exif);
    }

    /**
     * Private, so parcels become objects only through CREATOR.
     */
    private FileToUpload(Parcel in)
    {
        init();

        this.path = in.readString();
        this.exif = in.readInt();
    }

    public static final Creator<FileToUpload> CREATOR = new Creator<FileToUpload>()
    {
        @Override
        public FileToUpload createFromParcel(Parcel source)
        {
            return new FileToUpload(source);
        }

        @Override
        public FileToUpload[] newArray(int size)
        {
            return new FileToUpload[size];
        }
    };
}
