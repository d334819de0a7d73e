/*
 * Serializable holder of an identified, titled map point; lat and lng are stored as given and are
 * never checked against valid coordinate ranges.
 */
package com.tortalor.geokeda.content.model;

import java.io.Serializable;

/**
 * Un punto con titulo para mostrar en el mapa.
 */
public class MapPoint implements Serializable {

    public String id;
    public String titulo;
    public double lat;
    public double lng;

    public MapPoint(String id, String titulo, double lat, double lng) {
        this.id = id;
        this.titulo = titulo;
        this.lat = lat;
        this.lng = lng;
    }
}
