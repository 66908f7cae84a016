/*
 * Stand-in for the device's geocoding service (android.location.Geocoder, which asks a server):
 * the address of the nearest of a few known cities.
 */
package host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class StandInGeocoder {
    private static final Object[][] CITIES = {
            {39.90, 116.40, "北京市", "北京市", "东城区"},
            {31.23, 121.47, "上海市", "上海市", "黄浦区"},
            {23.13, 113.26, "广东省", "广州市", "越秀区"},
    };

    @Implementation
    protected static boolean isPresent() {
        // Fixed true here, while on Android Geocoder.isPresent reports false when the device has
        // no geocoding backend.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Unlike Android, this ignores maxResults, never rejects out-of-range coordinates and
        // always returns exactly one address.
        Object[] nearest = CITIES[0];
        for (Object[] city : CITIES) {
            if (distance(city, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = city;
        }
        Address address = new Address(Locale.CHINA);
        address.setCountryName("中国");
        address.setAdminArea((String) nearest[2]);
        address.setLocality((String) nearest[3]);
        address.setSubLocality((String) nearest[4]);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        List<Address> found = new ArrayList<>();
        found.add(address);
        return found;
    }

    private static double distance(Object[] city, double latitude, double longitude) {
        return Math.hypot((Double) city[0] - latitude, (Double) city[1] - longitude);
    }
}
