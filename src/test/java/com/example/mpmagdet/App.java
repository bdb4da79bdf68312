/*
 * Drives MainActivity under Robolectric the way a worker would, and drains the main looper after
 * each scan, tap or key press so that posted work and broadcasts have run before any assert. The
 * fields are initialised in order, so the ScannerStandIn receiver is registered before the
 * activity is set up and a scanner claim sent during setup reaches it. The static helpers run SQL
 * against the URL in the mpmagdet.db.url property and empty the tables between tests.
 */
package com.example.mpmagdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import stubs.ScannerStandIn;
import stubs.StoredProcedureStandIn;

/**
 * Runs MainActivity from its start as a worker does: scans through the scanner stand-in, taps
 * and keys; and reaches the SQL Server stand-in that ConnectionClass is pointed at.
 */
class App
{
	final ScannerStandIn scanner = ScannerStandIn.install(RuntimeEnvironment.getApplication());
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

	App()
	{
		// Runs what the activity posted while starting, so every test begins from a settled
		// screen.
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	App scan(String code)
	{
		scanner.scan(code);
		idle();
		return this;
	}

	App tap(int id)
	{
		activity.findViewById(id).performClick();
		idle();
		return this;
	}

	App key(int keyCode)
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
		return this;
	}

	App login(String number)
	{
		// A badge is the worker number followed by ';AB;GP', so login("123") scans "123;AB;GP".
		return scan(number + ";AB;GP");
	}

	String text(int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	boolean shown(int id)
	{
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	String string(int resId)
	{
		return activity.getString(resId);
	}

	/** The state that the app starts in and that TimerForNrPracDel leaves. */
	void assertLoggedOut()
	{
		assertTrue(shown(R.id.etNrPracownika));
		assertTrue(shown(R.id.tvNrPracownika));
		for (int id : new int[] {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.button, R.id.button1,
				R.id.button2, R.id.etlp, R.id.listView1, R.id.textViewFound})
		{
			assertFalse(shown(id));
		}
		assertEquals(string(R.string.testHint), text(R.id.textView));
		assertEquals(string(R.string.msg01), text(R.id.textView2));
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs a statement with parameters on the database stand-in. */
	static void sql(String statement, Object... values) throws Exception
	{
		try (Connection con = DriverManager.getConnection(System.getProperty("mpmagdet.db.url"));
				PreparedStatement st = con.prepareStatement(statement))
		{
			for (int i = 0; i < values.length; i++)
			{
				st.setObject(i + 1, values[i]);
			}
			st.execute();
		}
	}

	static void emptyDatabase() throws Exception
	{
		// Loading the class registers the driver with DriverManager before sql() first asks for a
		// connection.
		Class.forName(System.getProperty("mpmagdet.db.driver"));
		sql("DELETE FROM dbo.V01_BZR_98041");
		sql("DELETE FROM dbo.V01_BZR_98053");
		sql("DELETE FROM dbo.vMagazynDetali");
		// The recorded procedure calls live in a static list shared by every test, so they are
		// cleared along with the tables.
		StoredProcedureStandIn.calledStamps.clear();
	}
}
