/*
 * Orders AddressItems by their distanceKm from a fixed origin, nearest first, and is used to sort
 * the address list. Distances are recomputed for both items on every comparison.
 */
package ru.calbeto.taxi.driver.adapters;

import java.util.Comparator;

import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;

/**
 * Сортировка
 */
final class DistanceComparator implements Comparator {
    final AddressListAdapter adapter;
    LatLng origin;

    public DistanceComparator(AddressListAdapter adapter, LatLng origin) {
        this.adapter = adapter;
        this.origin = origin;
    }

    /**
     * Returns only the sign: 1.2 against 3.4 gives -1. If either value is NaN, both tests fail and
     * 0 is returned.
     */
    int compareDoubles(double v1, double v2) {
        return v1 > v2 ? 1 : v1 < v2 ? -1 : 0;
    }

    public int compareByDistance(AddressItem item1, AddressItem item2) {
        double v1 = GeoUtils.distanceKm(origin.latitude, origin.longitude,
                item1.getLat(), item1.getLon());
        double v2 = GeoUtils.distanceKm(origin.latitude, origin.longitude,
                item2.getLat(), item2.getLon());

        return compareDoubles(v1, v2);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByDistance((AddressItem) lhs, (AddressItem) rhs);
    }

    @Override
    public boolean equals(Object object) {
        return this == object;
    }
}
