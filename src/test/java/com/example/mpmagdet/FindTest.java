/*
 * Robolectric tests of the find action, which is reached by logging worker 9 in and pressing key
 * 3. They run against three vMagazynDetali rows inserted before each test and cover the listed
 * text, the lp field's limits, labels that fill the lp, an empty result and the logout.
 */
package com.example.mpmagdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Finding where an order's parts lie. */
@RunWith(RobolectricTestRunner.class)
public class FindTest
{
	private static final String OID_ZP = "ZP0000000000000000000000000000000001";
	private static final String OID_DZ = "DZ0000000000000000000000000000000001";

	@Before
	public void setUp() throws Exception
	{
		App.emptyDatabase();
		String insert = "INSERT INTO dbo.vMagazynDetali (_OID, oidzp, oidDZ, MiejsceOdkladu, DataWejscia, rok, numerzlecenia, Wartosc, lp)"
				+ " VALUES (?,?,?,?,?,?,?,?,?)";
		// MD1 and MD2 share lp 41 and lie in different places, while MD3 alone has lp 42 but
		// shares the part Wal and the place C-03 with MD1.
		App.sql(insert, "MD1", OID_ZP, OID_DZ, "C-03", "2026-01-02 08:00:00", 2026, 41, "Wal", 41);
		App.sql(insert, "MD2", OID_ZP, OID_DZ, "A-01", "2026-01-01 08:00:00", 2026, 41, "Tuleja", 41);
		App.sql(insert, "MD3", OID_ZP, OID_DZ, "C-03", "2026-01-03 08:00:00", 2026, 42, "Wal", 42);
	}

	private static App find()
	{
		return new App().login("9").key(KeyEvent.KEYCODE_3);
	}

	@Test
	public void typedLpListsItsPartsUntilTheWorkerIsLoggedOut()
	{
		App app = find();
		((EditText) app.activity.findViewById(R.id.etlp)).setText("41");
		app.tap(R.id.button2);
		assertEquals("2026/41 Tuleja A-01\n2026/41 Wal C-03\n", app.text(R.id.textViewFound));
		assertTrue(app.shown(R.id.textViewFound));
		assertEquals(app.string(R.string.msg09), app.text(R.id.textView2));
		// Five idle minutes run out the logout timer, and logging out also hides the found list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		app.assertLoggedOut();
	}

	@Test
	public void lpFieldTakesOnlyOneTo9999AndFindWaitsForIt()
	{
		App app = find();
		EditText lp = app.activity.findViewById(R.id.etlp);
		assertFalse(app.activity.findViewById(R.id.button2).isEnabled());
		lp.setText("0");
		// The filter refuses both 0 and 10000 whole, so the empty field stays as it was.
		assertEquals("", lp.getText().toString());
		lp.setText("10000");
		assertEquals("", lp.getText().toString());
		lp.setText("999");
		lp.getText().append("9");
		lp.getText().append("9");
		assertEquals("9999", lp.getText().toString());
		assertTrue(app.activity.findViewById(R.id.button2).isEnabled());
	}

	@Test
	public void labelsFillTheLpAndShortLabelsFindGrouped() throws Exception
	{
		// The fourth field of a full label, 41, goes into the lp field.
		App app = find().scan("ZP;" + OID_ZP + ";" + OID_ZP + ";41;2026;a;b;" + OID_DZ);
		assertEquals("41", app.text(R.id.etlp));

		App.sql("INSERT INTO dbo.V01_BZR_98053 (oidszp, zlecenia, oiddz, sfx) VALUES (?,?,?,?)", OID_ZP, "42 41", OID_DZ, "S1");
		// A short label has '-' as its third field, and once it is resolved through the inserted
		// V01_BZR_98053 row it fills the lp with 42, the first of the orders '42 41'.
		app.scan("ZP;" + OID_ZP + ";-;S1;" + OID_DZ);
		assertEquals("42", app.text(R.id.etlp));
		app.tap(R.id.button2);
		String found = app.text(R.id.textViewFound);
		// Parts found through a short label are listed with a ZB count in place of the year and
		// number. Wal lies at C-03 under both MD1 and MD3, hence ZB:2.
		assertTrue(found, found.contains("ZB:2 Wal C-03\n") && found.contains("ZB:1 Tuleja A-01\n"));
	}

	@Test
	public void nothingFoundIsReported()
	{
		App app = find();
		((EditText) app.activity.findViewById(R.id.etlp)).setText("7");
		app.tap(R.id.button2);
		assertEquals(app.string(R.string.msg08), App.toast());
		assertFalse(app.shown(R.id.textViewFound));
		// Cancel after a failed find goes back to the menu and hides the lp field.
		app.tap(R.id.button1);
		assertTrue(app.shown(R.id.imageView3));
		assertFalse(app.shown(R.id.etlp));
	}
}
