/*
 * Represents a province with its coordinates and photo URL, and builds province lookups from the
 * provinces XML held in local storage. getProvinces and getRegions each read the stored XML
 * through PersistenceFile and parse it with ParserProvincesXML into regions whose cities are
 * Province objects, while getProvince builds on getProvinces. Failures are absorbed: the map
 * becomes null, the region list stays empty, and a single lookup falls back to a placeholder.
 * Instances travel as Parcelables, with the Parcel constructor reading fields in the order
 * writeToParcel writes them.
 */
package com.tortalor.geokeda.content.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortalor.geokeda.app.persistence.PersistenceFile;
import com.tortalor.geokeda.app.ws.parsers.ParserProvincesXML;
import com.tortalor.geokeda.app.ws.results.ResultProvinces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Province implements Parcelable
{
    public String id;
    public String name;
    public double lat;
    public double lng;
    public String url_photo;

    public Province(String id,String name,double lat,double lng, String url_photo)
    {
        init();
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.url_photo = url_photo;
    }

    private void init()
    {
        id="";
        name="";
        lat=0.0;
        lng=0.0;
        url_photo="";
    }

    public static HashMap<String,Province> getProvinces(Context c)
    {
        HashMap<String,Province> mapProvinces = new HashMap<>();
        String xmlProvinces = PersistenceFile.readProvinces(c);
        ParserProvincesXML parser = new ParserProvincesXML();
        try
        {
            ResultProvinces regionsResult = (ResultProvinces) parser.parse(xmlProvinces);
            // Flattens all regions into one map keyed by province id; if two regions hold the same
            // id, the one put last wins.
            for(Region region: regionsResult.regions)
            {
                for(int i=0;i<region.cities.size();i++)
                    mapProvinces.put(region.cities.get(i).id,region.cities.get(i));
            }
        }
        catch(Exception e)
        {
            // Any parse or cast failure yields null rather than a partial map, so callers must
            // null-check, as getProvince does.
            mapProvinces = null;
        }
        return mapProvinces;
    }

    public static Province getProvince(Context context, String idProv)
    {
        Province province = null;
        HashMap<String,Province> map = getProvinces(context);
        if(map!=null)
            province = map.get(idProv);
        // An unknown id or a failed load gives a placeholder that uses the id as both id and name,
        // sits at 0.0, 0.0 and has no photo, so this method does not return null.
        if(province==null)
            province = new Province(idProv,idProv,0.0,0.0,"");
        return province;
    }

    public static List<Region> getRegions(Context c)
    {
        // Starts empty so that a failed parse returns an empty list instead of null.
        List<Region> listRegions = new ArrayList<>();
        String xmlProvinces = PersistenceFile.readProvinces(c);
        ParserProvincesXML parser = new ParserProvincesXML();
        try
        {
            ResultProvinces regionsResult = (ResultProvinces) parser.parse(xmlProvinces);
            listRegions = regionsResult.regions;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return listRegions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.url_photo);
    }

    protected Province(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.url_photo = in.readString();
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel source) {
            return new Province(source);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
