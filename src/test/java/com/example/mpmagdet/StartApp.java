/*
 * Runs as a JUnit test so that Robolectric can host the activity, and each step is dispatched by
 * its prefix and followed by a printout.
 */
package com.example.mpmagdet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start example, not a test: launches MainActivity with the stand-ins and delivers
 * the scans of -Dscans (separated by spaces) through the scanner stand-in. key:N presses key N,
 * tap:NAME taps the view with that id. After each step it prints the info line, the bottom line
 * and any toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		App app = new App();
		print(app, "start");
		// An unset or blank property splits into one empty step, which only prints again.
		for (String step : System.getProperty("scans", "").trim().split("\\s+"))
		{
			// Resetting first means the printout shows only a toast raised by this step.
			ShadowToast.reset();
			if (step.startsWith("key:"))
			{
				// KEYCODE_0 + N is the key code of digit N only for N from 0 to 9, so key:3
				// presses KEYCODE_3.
				app.key(android.view.KeyEvent.KEYCODE_0 + Integer.parseInt(step.substring(4)));
			}
			else if (step.startsWith("tap:"))
			{
				app.tap(app.activity.getResources().getIdentifier(step.substring(4), "id", app.activity.getPackageName()));
			}
			else if (!step.isEmpty())
			{
				app.scan(step);
			}
			print(app, step);
		}
	}

	private static void print(App app, String step)
	{
		System.out.println("> " + step + "\n" + app.text(R.id.textView) + "\n" + app.text(R.id.textView2)
				+ (ShadowToast.getTextOfLatestToast() == null ? "" : "\n[toast] " + ShadowToast.getTextOfLatestToast()));
	}
}
