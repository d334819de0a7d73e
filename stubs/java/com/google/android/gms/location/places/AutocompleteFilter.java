/* Stand-in for Google Places API for Android (com.google.android.gms.location.places): the place-type filter of an autocomplete query (the Geocoder gives only geocodes anyway). */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static final class Builder {

        private int typeFilter;

        public Builder() {
        }

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
