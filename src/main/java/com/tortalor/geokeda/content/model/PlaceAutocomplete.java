/*
 * Pairs a place id with its readable description; toString returns the description, so a list or
 * text adapter showing these objects displays that text.
 */
package com.tortalor.geokeda.content.model;

/**
 * Una sugerencia del autocompletado de lugares; su texto es la descripcion.
 */
public class PlaceAutocomplete {

    public CharSequence placeId;
    public CharSequence description;

    public PlaceAutocomplete(CharSequence placeId, CharSequence description) {
        this.placeId = placeId;
        this.description = description;
    }

    @Override
    public String toString() {
        // A null description throws NullPointerException here.
        return description.toString();
    }
}
