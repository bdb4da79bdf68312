/*
 * Robolectric tests of put-away (image 1) and take-out (image 2). A part label and then a place
 * label are scanned, and the button writes one row to V01_BZR_98041 and calls the stored procedure
 * with that row's stamp. Short labels resolve through V01_BZR_98053, and bad labels, an
 * unreachable server or a part that is not at the scanned place send nothing.
 */
package com.example.mpmagdet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StoredProcedureStandIn;

/** Putting away and taking out a part, recorded in the SQL Server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PutAwayAndTakeOutTest
{
	private static final String OID_ZP = "ZP0000000000000000000000000000000001";
	private static final String OID_ZP2 = "ZP0000000000000000000000000000000002";
	private static final String OID_DZ = "DZ0000000000000000000000000000000001";
	/**
	 * A full label has eight ';' fields: 'ZP', two oids, order number 15, year 2026, two further
	 * fields and the DZ oid.
	 */
	private static final String FULL_LABEL = "ZP;" + OID_ZP + ";" + OID_ZP2 + ";15;2026;a;b;" + OID_DZ;

	@Before
	public void setUp() throws Exception
	{
		App.emptyDatabase();
	}

	/** The rows of dbo.V01_BZR_98041, each as Typ, Dane, _UserName, myStamp. */
	private static List<String[]> sentRows() throws Exception
	{
		List<String[]> rows = new ArrayList<String[]>();
		try (Connection con = DriverManager.getConnection(System.getProperty("mpmagdet.db.url"));
				ResultSet rs = con.createStatement().executeQuery("SELECT Typ, Dane, _UserName, myStamp FROM dbo.V01_BZR_98041"))
		{
			while (rs.next())
			{
				rows.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
			}
		}
		return rows;
	}

	/** Checks the one row sent and the procedure's call, and returns Dane's fields. */
	private static String[] assertSentOnce(App app, String worker, String oidZP, String place, String option, String sfx)
			throws Exception
	{
		List<String[]> rows = sentRows();
		assertEquals(1, rows.size());
		String[] row = rows.get(0);
		// Dane is ';'-separated in this order: worker, ZP oid, DZ oid, place, option ('1' for
		// put-away, '2' for take-out), two fields reused for the stamp, then the sfx.
		String[] dane = row[1].split(";");
		assertEquals("2", row[0]);
		assertArrayEquals(new String[] {worker, oidZP, OID_DZ, place, option}, Arrays.copyOf(dane, 5));
		assertEquals(sfx, dane[7]);
		// _UserName repeats dane[5], and myStamp joins dane[5] and dane[6] with '-', so fields 'u'
		// and '42' would give 'u-42'.
		assertEquals(dane[5], row[2]);
		assertEquals(dane[5] + "-" + dane[6], row[3]);
		// The procedure must have been called exactly once, with the stamp of the row just
		// written.
		assertEquals(List.of(row[3]), StoredProcedureStandIn.calledStamps);
		assertEquals(app.string(R.string.msgOkDataSend), App.toast());
		assertTrue(app.shown(R.id.imageView1));
		return dane;
	}

	@Test
	public void putAwayWithFullLabelSendsTheRowAndRunsTheProcedure() throws Exception
	{
		App app = new App().login("7").tap(R.id.imageView1).scan(FULL_LABEL);
		assertFalse(app.shown(R.id.button));
		app.scan("MD;A-01");
		assertTrue(app.shown(R.id.button));
		assertEquals("Pracownik nr: 7\nDziałanie: Odkładanie detalu\nDetale z ZP 15/2026\nMiejsce: A-01", app.text(R.id.textView));
		app.tap(R.id.button);
		// With a full label the sfx field of Dane holds 'x'.
		assertSentOnce(app, "7", OID_ZP, "A-01", "1", "x");
	}

	@Test
	public void putAwayWithShortLabelLooksUpItsOrders() throws Exception
	{
		// This row matches the short label's oid and its sfx 'S1', and its single order '15/2026'
		// resolves the label.
		App.sql("INSERT INTO dbo.V01_BZR_98053 (oidszp, zlecenia, oiddz, sfx) VALUES (?,?,?,?)", OID_ZP, "15/2026", OID_DZ, "S1");
		App app = new App().login("7").tap(R.id.imageView1).scan("ZP;" + OID_ZP + ";-;S1;" + OID_DZ).scan("MD;A-01");
		app.tap(R.id.button);
		assertSentOnce(app, "7", OID_ZP, "A-01", "1", "S1");
	}

	@Test
	public void badLabelsAndNoDatabaseAreReported() throws Exception
	{
		App app = new App().login("7").tap(R.id.imageView1);
		// A second oid that is not a full oid is refused, and so is a short label with no
		// V01_BZR_98053 row, since the table was emptied.
		app.scan("ZP;" + OID_ZP + ";short;15;2026;a;b;" + OID_DZ);
		assertEquals(app.string(R.string.msgErrNoValidZpOID), App.toast());
		app.scan("ZP;" + OID_ZP + ";-;S1;" + OID_DZ);
		assertEquals(app.string(R.string.msgErrNoValidZpOID), App.toast());
		app.scan(FULL_LABEL).scan("MD;");
		assertEquals(app.string(R.string.msgErrNoValidMscQR), App.toast());
		assertFalse(app.shown(R.id.button));

		String url = System.getProperty("mpmagdet.db.url");
		String driver = System.getProperty("mpmagdet.db.driver");
		// An unreachable server makes ConnectionClass return null. The driver is set back to jTDS
		// so that the URL's scheme has a driver and the attempt is really made, and loginTimeout
		// keeps the wait short.
		System.setProperty("mpmagdet.db.url", "jdbc:jtds:sqlserver://localhost:1/none;loginTimeout=5");
		System.setProperty("mpmagdet.db.driver", "net.sourceforge.jtds.jdbc.Driver");
		try
		{
			app.scan("MD;A-01").tap(R.id.button);
		}
		finally
		{
			// The properties are restored even if the scan throws, so that sentRows and later
			// tests reach the test database again.
			System.setProperty("mpmagdet.db.url", url);
			System.setProperty("mpmagdet.db.driver", driver);
		}
		assertEquals(app.string(R.string.msgErrDataSend), App.toast());
		assertEquals(0, sentRows().size());
	}

	@Test
	public void takeOutListsTheOrdersAndSendsWhenThePartIsThere() throws Exception
	{
		// The row lists two ZP oids and two orders, each space-separated and in matching order,
		// and the part lies only under the second, OID_ZP2, at B-02.
		App.sql("INSERT INTO dbo.V01_BZR_98053 (oidszp, zlecenia, oiddz, sfx) VALUES (?,?,?,?)",
				OID_ZP + " " + OID_ZP2, "15/2026 16/2026", OID_DZ, "S1");
		App.sql("INSERT INTO dbo.vMagazynDetali (_OID, oidzp, oidDZ, MiejsceOdkladu, DataWejscia) VALUES (?,?,?,?,CURRENT_TIMESTAMP)",
				"MD1", OID_ZP2, OID_DZ, "B-02");
		App app = new App().login("8").tap(R.id.imageView2).scan("ZP;" + OID_ZP + ";-;S1;" + OID_DZ);
		ListView list = app.activity.findViewById(R.id.listView1);
		assertTrue(app.shown(R.id.listView1));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("16/2026", list.getAdapter().getItem(1));
		// Choosing item 1, '16/2026', selects OID_ZP2, which is the oid the sent row must carry.
		list.performItemClick(list.getChildAt(1), 1, 1);
		App.idle();
		assertFalse(app.shown(R.id.listView1));
		app.scan("MD;B-02").tap(R.id.button);
		assertSentOnce(app, "8", OID_ZP2, "B-02", "2", "S1");
	}

	@Test
	public void takeOutOfAPartThatIsNotThereSendsNothing() throws Exception
	{
		App.sql("INSERT INTO dbo.vMagazynDetali (_OID, oidzp, oidDZ, MiejsceOdkladu, DataWejscia) VALUES (?,?,?,?,CURRENT_TIMESTAMP)",
				"MD1", OID_ZP, OID_DZ, "B-02");
		// The part is recorded at B-02, so a take-out at B-03 is refused with msg08 and the button
		// stays for another try.
		App app = new App().login("8").tap(R.id.imageView2).scan(FULL_LABEL).scan("MD;B-03").tap(R.id.button);
		assertEquals(app.string(R.string.msg08), App.toast());
		assertEquals(0, sentRows().size());
		assertTrue(app.shown(R.id.button));
	}
}
