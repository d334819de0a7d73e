/* Stand-in for the SmartLocation library (io.nlopez.smartlocation): the callback that receives each location fix. */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
