/*
 * Lazily created singleton that logs the device's last known position. It checks each enabled
 * location provider in the order the LocationManager lists them and stops at the first one holding
 * a fix. Nothing is returned; the result only reaches the log.
 */
package com.pelvalix.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 取系统最后一次的定位并记录
 */
public class LocationHelper {
    private static final Logger logger = LoggerFactory.getLogger(LocationHelper.class);
    private static LocationHelper instance;

    private final LocationManager locationManager;

    private LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void getLocationInfo() {
        // getSystemService can return null when the device has no location service, so the null is
        // checked once here rather than at each call.
        if (locationManager == null) {
            logger.info("no location service");
            return;
        }
        try {
            // getProviders(true) returns only enabled providers; if none of them has a cached fix,
            // the loop ends and the fallback message is logged.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    logger.info("location provider:{}, latitude:{}, longitude:{}", provider, location.getLatitude(), location.getLongitude());
                    return;
                }
            }
            logger.info("no last known location");
        } catch (SecurityException e) {
            logger.error("getLocationInfo", e);
        }
    }
}
