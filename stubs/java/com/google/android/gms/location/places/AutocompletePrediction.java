/* Stand-in for Google Places API for Android (com.google.android.gms.location.places): one predicted place, made from a Geocoder address. */
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String fullText;
    private final String query;

    AutocompletePrediction(String placeId, String fullText, String query) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The full text; a non-null style is applied to the part that matches the query. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return fullText;
        }
        SpannableString text = new SpannableString(fullText);
        // Only the first case-insensitive occurrence of the whole query is styled, whereas the
        // library styles the substrings the service reports as matched.
        int start = fullText.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        if (start >= 0 && query.length() > 0) {
            text.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
