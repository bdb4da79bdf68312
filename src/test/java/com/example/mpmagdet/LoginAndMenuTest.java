/*
 * Robolectric tests of the logged-out start, badge login and the three-action menu. An action is
 * chosen by tapping its image or pressing its digit key, cancel or back returns to the menu, back
 * on the menu asks before finishing, and five idle minutes log out.
 */
package com.example.mpmagdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

/** Logging in by badge, choosing an action and moving about. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMenuTest
{
	private void assertOnMenu(App app, String worker)
	{
		assertTrue(app.shown(R.id.imageView1) && app.shown(R.id.imageView2) && app.shown(R.id.imageView3));
		assertFalse(app.shown(R.id.etNrPracownika));
		assertEquals("Pracownik nr: " + worker, app.text(R.id.textView));
		assertEquals(app.string(R.string.msg02), app.text(R.id.textView2));
	}

	@Test
	public void badgeLogsInFromTheLoggedOutStart()
	{
		App app = new App();
		app.assertLoggedOut();
		app.login("123");
		assertOnMenu(app, "123");
	}

	@Test
	public void otherCodeWhileLoggedOutGivesToastAndTone()
	{
		App app = new App();
		// The broadcast is sent directly rather than through ScannerStandIn so that an extra can
		// be left out. The data is a valid badge, so the missing dataBytes alone explains why
		// nothing happens.
		app.activity.sendBroadcast(new Intent("com.honeywell.sample.action.BARCODE_DATA")
				.putExtra("version", 1).putExtra("data", "123;AB;GP")); // no dataBytes: ignored
		App.idle();
		assertNull(App.toast());
		app.assertLoggedOut();
		// 'ABC' in place of 'AB' spoils the badge, and the activity answers with the error toast
		// and an alert tone.
		app.scan("123;ABC;GP");
		assertEquals(app.string(R.string.msgErrEmplBarCode), App.toast());
		assertEquals(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, ShadowToneGenerator.getPlayedTones().get(0).type());
		app.assertLoggedOut();
	}

	@Test
	public void actionIsChosenByTapOrKeyAndCancelOrBackReturnToMenu()
	{
		App app = new App().login("5");
		app.tap(R.id.imageView2);
		assertEquals("Pracownik nr: 5\nDziałanie: Pobieranie detalu", app.text(R.id.textView));
		assertFalse(app.shown(R.id.imageView1));
		app.tap(R.id.button1);
		assertOnMenu(app, "5");

		// Digit key 3 chooses the find action, which is the one that shows the lp field.
		app.key(KeyEvent.KEYCODE_3);
		assertEquals("Pracownik nr: 5\nDziałanie: Wyszukiwanie detali", app.text(R.id.textView));
		assertTrue(app.shown(R.id.etlp));
		app.activity.onBackPressed();
		assertOnMenu(app, "5");
	}

	@Test
	public void backOnMenuAsksToEndAndOnlyYesFinishes()
	{
		App app = new App().login("5");
		app.activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.string(R.string.end_app), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertFalse(app.activity.isFinishing());
		// After the negative answer the menu stays usable, and scanning another badge there
		// switches the worker.
		app.login("6");
		assertOnMenu(app, "6");

		app.activity.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void fiveIdleMinutesLogOut()
	{
		App app = new App().login("5").tap(R.id.imageView1);
		// At 299 seconds after the tap nothing has changed, and one more second logs out, so the
		// timeout is exactly 300 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(299));
		assertFalse(app.shown(R.id.etNrPracownika));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.assertLoggedOut();
	}
}
