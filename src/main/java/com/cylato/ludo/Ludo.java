package com.cylato.ludo;

import android.app.Application;
import android.content.Context;

public class Ludo extends Application {
	/**
	 * Created lazily on first request. The method is synchronized so that concurrent callers share
	 * a single tracker instance.
	 */
	private com.google.android.gms.analytics.j tracker;
	
	public synchronized com.google.android.gms.analytics.j getTracker()
	{
		if (this.tracker == null)
		{
			com.google.android.gms.analytics.d analytics = com.google.android.gms.analytics.d.a((Context) this);
			
			this.tracker = analytics.a(R.xml.global_tracker);
			this.tracker.a(true);
			this.tracker.b(true);
		}
		
		return this.tracker;
	}
}
