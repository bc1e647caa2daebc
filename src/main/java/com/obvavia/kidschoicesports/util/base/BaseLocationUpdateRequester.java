package com.obvavia.kidschoicesports.util.base;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

/**
 * A wrapper for LocationManager
 */
public abstract class BaseLocationUpdateRequester {

    /**
     * The android LocationManager used for location updates.
     */
    protected LocationManager mLocationManager;

    /**
     * Subclasses share this LocationManager handle for all requests.
     */
    protected BaseLocationUpdateRequester(Context context) {

        // Retrieves a handle to the Location Manager Service
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Registers for location updates at the given minimum interval with the given minimum distance,
     * using the best enabled provider for the given criteria.
     *
     * @param minInterval
     * @param minDistance
     * @param criteria
     */
    public void requestLocationUpdates(long minInterval, long minDistance, Criteria criteria, PendingIntent pendingIntent) {

        // Gets the best provider
        String bestProvider = mLocationManager.getBestProvider(criteria, true);

        // If there is a location provider, request location updates
        if (bestProvider != null)
        {
            mLocationManager.requestLocationUpdates(bestProvider, minInterval, minDistance, pendingIntent);
        }
    }

    /**
     * Registers for passive location updates at the given minimum interval with the given minimum distance.
     *
     * @param minInterval
     * @param minDistance
     */
    public abstract void requestPassiveLocationUpdates(long minInterval, long minDistance, PendingIntent pendingIntent);

    /**
     * Unregisters a pending intent for location updates.
     *
     * @param pendingIntent
     */
    public void removeUpdates(PendingIntent pendingIntent) {
        // Removes every location registration made with this pending intent.
        mLocationManager.removeUpdates(pendingIntent);
    }

	/**
	 * Returns the LocationManager instance
	 * 
	 * @return
	 */
	public LocationManager getLocationManager() {
		return mLocationManager;
	}

}
