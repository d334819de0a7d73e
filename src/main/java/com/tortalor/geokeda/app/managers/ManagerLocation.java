/*
 * Supplies fixed map coordinates: a centre point for a few cities and a bounding box per province,
 * with all of Spain as the fallback box. Both are stateless static lookups by string.
 */
package com.tortalor.geokeda.app.managers;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.tortalor.geokeda.content.model.Province;

public class ManagerLocation {

    /**
     * Each box is built from its south-west and north-east corners, given as latitude, longitude.
     */
    private static final LatLngBounds BOUNDS_SPAIN = new LatLngBounds(new LatLng(35.916698, -9.589106), new LatLng(43.547408, 3.929570));
    private static final LatLngBounds BOUNDS_GRANADA = new LatLngBounds(new LatLng(36.641818, -4.414545), new LatLng(38.164892, -2.125067));
    private static final LatLngBounds BOUNDS_MALAGA = new LatLngBounds(new LatLng(36.189543, -5.712336), new LatLng(37.455895, -3.506831));
    private static final LatLngBounds BOUNDS_CORDOBA = new LatLngBounds(new LatLng(37.015097, -5.789021), new LatLng(38.659176, -3.547810));
    private static final LatLngBounds BOUNDS_SEVILLA = new LatLngBounds(new LatLng(36.710543, -6.851120), new LatLng(38.316073, -4.337998));
    private static final LatLngBounds BOUNDS_MADRID = new LatLngBounds(new LatLng(39.774769, -4.758107), new LatLng(41.331451, -2.700917));

    /**
     * Matches either a code such as "ES-GR" or the accented city name, case-sensitively. Only five
     * cities are known, and any other value returns null. codePostal must be non-null.
     */
    public static LatLng getLocationOfCity(String codePostal) {
        LatLng positionInCity = null;
        if(codePostal.equals("ES-CO") || codePostal.equals("Córdoba")){
            positionInCity = new LatLng(37.885219,-4.774271);
        }else if(codePostal.equals("ES-MA") || codePostal.equals("Málaga")){
            positionInCity = new LatLng(36.721798,-4.421242);
        }else if(codePostal.equals("ES-M") || codePostal.equals("Madrid")){
            positionInCity = new LatLng(40.418961,-3.691704);
        }else if(codePostal.equals("ES-GR") || codePostal.equals("Granada")){
            positionInCity = new LatLng(37.188482,-3.620370);
        }else if(codePostal.equals("ES-SE") || codePostal.equals("Sevilla")){
            positionInCity = new LatLng(37.383838,-5.995851);
        }
        return positionInCity;
    }

    /**
     * Matches the province id case-insensitively against unaccented names, so "Malaga" matches but
     * "Málaga" does not. A null province, a null id or an unknown id such as "barcelona" gets the
     * Spain box.
     */
    public static LatLngBounds getBoundsOfProvince(Province prov){
        LatLngBounds result;
        if(prov != null && prov.id != null){
            final String id = prov.id;
            if(id.equalsIgnoreCase("granada")){
                result = BOUNDS_GRANADA;
            }else if(id.equalsIgnoreCase("malaga")){
                result = BOUNDS_MALAGA;
            }else if(id.equalsIgnoreCase("cordoba")){
                result = BOUNDS_CORDOBA;
            }else if(id.equalsIgnoreCase("madrid")){
                result = BOUNDS_MADRID;
            }else if(id.equalsIgnoreCase("sevilla")){
                result = BOUNDS_SEVILLA;
            }else{
                result = BOUNDS_SPAIN;
            }
        }else{
            result = BOUNDS_SPAIN;
        }
        return result;
    }
}
