/*
 * Static accessors that return the latitude, longitude and altitude held in private static fields.
 */
package app.imaging;

public class Coordinates {
    private static double latitude, longitude, altitude;

    public static double getLatitude() {
        return latitude;
    }


    public static double getLongitude() {
        return longitude;
    }

    public static double getAltitude() {
        return altitude;
    }

}
