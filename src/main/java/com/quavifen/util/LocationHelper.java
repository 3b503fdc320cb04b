/*
 * Reports the device's position as a "longitude,latitude" string using Android's LocationManager.
 * getLocation prefers the network provider over GPS and reads the last known fix. When there is
 * none, it registers locationListener, which writes later fixes into the same latitude and
 * longitude fields that the next getLocation call returns. stopLocationUpdates removes that
 * listener again.
 */
package com.quavifen.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationHelper {
    private final String logTag = "TestLocation";
    /**
     * These stay null until a fix arrives. After that they keep the last value, so getLocation can
     * return an older position when a later lookup finds nothing new.
     */
    private Double latitude = null;
    private Double longitude = null;
    private LocationManager locationManager;
    private String provider;
    private Context context;
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

    public LocationHelper(Context context) {
        this.context = context;
        initLocationManager();
    }

    private void initLocationManager() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);//获取地理位置管理器
    }

    /**
     * Returns "" without permission, with no enabled provider, or before any fix. For example,
     * longitude 116.4 and latitude 39.9 give "116.4,39.9", longitude first. A missing last-known
     * location is not waited for, and fixes from the registered listener only show up in a later
     * call.
     */
    public String getLocation()  {
        try {
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(context, permissions)) {
                // getProviders(true) lists only the providers that are currently enabled.
                List<String> providers = locationManager.getProviders(true);
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    //如果是网络定位
                    Logger.logVerbose(logTag, "如果是网络定位");
                    provider = LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    //如果是GPS定位
                    Logger.logVerbose(logTag, "如果是GPS定位");
                    provider = LocationManager.GPS_PROVIDER;
                } else {
                    Logger.logVerbose(logTag, "没有可用的位置提供器");
                    // This returns before the final check, so a position stored by an earlier call
                    // is not returned when no provider is enabled.
                    return "";
                }
                Location location = locationManager.getLastKnownLocation(provider);
                Logger.logVerbose(logTag, "获取权限成功");
                if (location != null) {
                    Logger.logVerbose(logTag, "location不为空");
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                } else {
                    Logger.logVerbose(logTag, "location为空");
                    // Zero minimum time and zero minimum distance request every update. This
                    // Android overload needs a Looper on the calling thread, such as the main
                    // thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
                }
            }
        } catch (SecurityException e) {
            // If permission is withdrawn between the check and the location calls, the exception
            // is only printed, and the stored fields decide the result.
            e.printStackTrace();
        }
        if (latitude == null || longitude == null) {
            return "";
        } else {
            return longitude + "," + latitude;
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists whenever
     * getLocation or stopLocationUpdates uses it.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Called when a new location is found.
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                Logger.logVerbose(logTag, "onLocationChanged:" + latitude + "," + longitude);

            } else {
                Logger.logVerbose(logTag, "onLocationChanged:location为null");
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };


}
