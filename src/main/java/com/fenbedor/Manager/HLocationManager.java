/*
 * Requests location updates from the GPS and network providers at the same time and forwards each
 * usable fix to one listener. startLocationUpdate resets the counters, removes earlier
 * registrations and registers a fresh listener for each provider. Every fix passes through
 * onReceivedLocation. There it is counted, copied as the current location and passed on, and
 * updates stop once the requested count is reached.
 */
package com.fenbedor.Manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class HLocationManager
{
	public interface HLocationManagerListener
	{
		void onReceivedLocation(Location location);
	}
	
	private Context						m_context = null;
	private LocationManager				m_locationManager = null;
	private Location					m_location = null;
	
	private HLocationManagerListener	m_listner = null;
	
	private int							m_nCurUpdateCount = 0;
	private int							m_nMaxUpdateCount = 0;
	
	/**
	 * Indexed in step with m_strLocationListeners: slot 0 for GPS and slot 1 for network.
	 */
	private LocationListener			m_locationListeners[] = new LocationListener[2];
	private String						m_strLocationListeners[] = { 
			LocationManager.GPS_PROVIDER, 
			LocationManager.NETWORK_PROVIDER,
	};

	public HLocationManager(Context context, HLocationManagerListener listener)
	{
		m_context = context;
		m_listner = listener;
		m_locationManager = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	private void onReceivedLocation(Location location)
	{
		m_nCurUpdateCount++;
		
		// A limit of zero or less means no limit. With a limit of 3, the third fix stops both
		// providers and is still delivered.
		if (m_nMaxUpdateCount > 0) {
			if (m_nCurUpdateCount >= m_nMaxUpdateCount) {
				stopLocationUpdate();
			}
		}
		
		// Copied because each provider listener reuses one Location object for every fix.
		Location newLocation = new Location(location);
		m_location = newLocation;
		
		if (m_listner != null) {
			m_listner.onReceivedLocation(newLocation);
		}
	}
	
	public boolean startLocationUpdate()
	{
		return startLocationUpdate(0);
	}
	
	public boolean startLocationUpdate(int timesout)
	{
		if (m_locationManager == null) {
			return false;
		}
		
		m_location = null;
		m_nMaxUpdateCount = timesout;
		m_nCurUpdateCount = 0;
		
		// Removes the registrations left by a previous start; exceptions from slots that are still
		// empty are swallowed there.
		stopLocationUpdate();
		
		for (int i = 0; i < m_locationListeners.length; ++i) {
			try {
				m_locationListeners[i] = new LocationListener(m_strLocationListeners[i]);
				// A minimum time of 0 and a minimum distance of 0 ask for every update the
				// provider produces.
				m_locationManager.requestLocationUpdates(m_strLocationListeners[i], 0, 0.0f, m_locationListeners[i]);
			} catch (SecurityException | IllegalArgumentException e) {
				// A failure on one provider skips only that provider, and the method still
				// returns true.
				continue;
			}
		}
		
		return true;
	}
	
	public void stopLocationUpdate()
	{
		if (m_locationManager == null) {
			return;
		}
		
		for (int i = 0; i < m_locationListeners.length; ++i) {
			try {
				m_locationManager.removeUpdates(m_locationListeners[i]);
			} catch (Exception e) {
			}
		}
	}
	
	public Location getCurrentLocation()
	{
		return m_location;
	}
	
	private class LocationListener implements android.location.LocationListener
	{
		Location m_locationCur = null;
		
		public LocationListener(String provider)
		{
			m_locationCur = new Location(provider);
		}
		
		@Override
		public void onLocationChanged(Location location)
		{
			if (location == null) {
				return;
			}
			
			// A fix at exactly latitude 0 and longitude 0 is dropped and is not counted toward the
			// limit.
			if (location.getLatitude() == 0.0 && location.getLongitude() == 0.0) {
				return;
			}
			
			// Copies the fix's fields into this listener's reused object; onReceivedLocation then
			// makes its own copy before storing or forwarding it.
			m_locationCur.set(location);
			onReceivedLocation(m_locationCur);
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
		
	}
	
}
