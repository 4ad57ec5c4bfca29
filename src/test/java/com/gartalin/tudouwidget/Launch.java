package com.gartalin.tudouwidget;

import android.content.Intent;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app in its host (Robolectric) with the sites' stand-in as proxy and prints what the
 * activity shows: `mvn -q test -Dtest=Launch`. The protection check stays in force, so this run
 * ends at it.
 */
public class Launch extends ActivityRun {
	@Test
	public void run() {
		controller = Robolectric.buildActivity(tudouwidgetAct.class, new Intent()).setup();
		act = controller.get();
		// Finishing right after setup means the protection check refused; no load starts, so there
		// is nothing to wait for.
		if (act.isFinishing()) {
			System.out.println("tudouwidgetAct finished at the protection check (Protect.verify() refused).");
			return;
		}
		waitLoaded();
		System.out.println(label());
		ListAdapter rows = list().getAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			System.out.println(title(i));
	}

	/**
	 * Overridden without setting verification, so the real check runs. stopAll still clears it
	 * afterwards.
	 */
	@Override
	@org.junit.Before
	public void startSites() throws Exception {
		sites = new sitestub.SiteServer().useAsProxy();
	}
}
