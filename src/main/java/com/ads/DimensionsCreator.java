/*
 * Rebuilds AdController.Dimensions objects from a Parcel and allocates typed arrays of them for
 * Parcelable unparceling.
 */
package com.ads;

import android.os.Parcel;
import android.os.Parcelable;

final class DimensionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // The Dimensions constructor that takes the Parcel does all the field reading.
        return new AdController.Dimensions(source);
    }

    @Override
    public final Object[] newArray(int size) {
        // Creating a Dimensions array rather than a plain Object array lets callers cast the
        // result to the typed array.
        return new AdController.Dimensions[size];
    }
}
