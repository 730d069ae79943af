/*
 * Builds plain http URLs for the driver photo endpoints, putting productId in the port position
 * right after the host.
 */
package ru.calbeto.taxi.driver.api;

import ru.calbeto.taxi.driver.DriverSettings;

public class PhotoUrls {

    /**
     * The guid is the settings instance's name, so for inspection 7 and photosCount 3 the query
     * ends with inspection=7&snapshot=3.
     */
    public static String photoInspectionUrl(long inspection, int photosCount) {
        return String.format("http://%s:%s/driverapi/photoinspection_photo?guid=%s&inspection=%d&snapshot=%d", DriverSettings.serverHost,
                DriverSettings.productId, DriverSettings.getInstance().name, inspection, photosCount);
    }

    public static String photoUrl(String server, String productId, String guid) {
        return String.format("http://%s:%s/driverapi/photo?guid=%s", server, productId, guid);
    }

    public static String loadPhotoUrl(String server, String productId, String guid) {
        return String.format("http://%s:%s/driverapi/load_photo?guid=%s", server, productId, guid);
    }

}
