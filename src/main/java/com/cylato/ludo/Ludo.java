/*
 * Application object that lazily builds one Google Analytics tracker from the global_tracker XML,
 * with exception reporting and advertising id collection on. Synchronization makes concurrent
 * first calls create it once.
 */
package com.cylato.ludo;

import android.app.Application;

public class Ludo extends Application {
	private com.google.android.gms.analytics.Tracker tracker;
	
	public synchronized com.google.android.gms.analytics.Tracker getTracker()
	{
		if (this.tracker == null)
		{
			com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
			
			this.tracker = analytics.newTracker(R.xml.global_tracker);
			this.tracker.enableExceptionReporting(true);
			this.tracker.enableAdvertisingIdCollection(true);
		}
		
		return this.tracker;
	}
}
