/*
 * Robolectric tests of the settings screen and of updating the app. The update menu item queues
 * one DownloadManager request for the URL in the ftpupdatedir preference. update() then acts out
 * the download by copying an APK to the request's destination and broadcasting completion. Only a
 * successful download of a newer version opens the package installer and finishes the activity;
 * otherwise a toast reports that no update exists.
 */
package com.example.mpmagdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** The settings screen and the app's update. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndUpdateTest
{
	private static final String UPDATE_URL = "http://localhost:8080/MPInwentaryzacja.apk";

	@Test
	public void settingsShowTheFivePreferencesAndSaveWhatIsEntered()
	{
		App app = new App();
		shadowOf(app.activity).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(UstawieniaSterownikaActivity.class.getName(), intent.getComponent().getClassName());
		// The settings activity is built from the intent that the menu started, because without
		// what that intent carries no fragment is shown, as the end of this test checks.
		UstawieniaSterownikaActivity settings = Robolectric.buildActivity(UstawieniaSterownikaActivity.class, intent).setup().get();
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
		EditTextPreference updateDir = (EditTextPreference) fragment.findPreference("ftpupdatedir");
		assertEquals(app.string(R.string.prefKeyftpupdatedir_title), updateDir.getTitle().toString());
		// An unedited preference shows its default value from resources.
		assertEquals(app.string(R.string.prefKeyftpupdatedir_def_val), updateDir.getText());
		updateDir.setText(UPDATE_URL);
		// setText persists the value at once, so it can be read back from the default
		// SharedPreferences.
		assertEquals(UPDATE_URL, PreferenceManager.getDefaultSharedPreferences(app.activity).getString("ftpupdatedir", null));

		UstawieniaSterownikaActivity empty = Robolectric.buildActivity(UstawieniaSterownikaActivity.class).setup().get();
		assertNull(empty.getFragmentManager().findFragmentById(android.R.id.content));
	}

	/** Plays the host's part: the APK lands at the request's destination, then the download completes. */
	private static App update(String apk, int status) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the URL is already stored when the menu item is clicked.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ftpupdatedir", UPDATE_URL).commit();
		App app = new App();
		shadowOf(app.activity).clickMenuItem(R.id.action_update_app);
		ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		// The id is read from the activity's private field and sent back as EXTRA_DOWNLOAD_ID, so
		// the activity can recognise the broadcast as its own download.
		long id = ReflectionHelpers.<Long>getField(app.activity, "downloadReference");
		DownloadManager.Request request = downloads.getRequest(id);
		ShadowDownloadManager.ShadowRequest shadowRequest = shadowOf(request);
		assertEquals(UPDATE_URL, shadowRequest.getUri().toString());
		File destination = new File(shadowRequest.getDestination().getPath());
		assertEquals(app.string(R.string.updateAppFileName), destination.getName());
		// The destination's folders may not exist yet in the test file system, so they are created
		// before the copy.
		destination.getParentFile().mkdirs();
		Files.copy(new File(apk).toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowRequest.setStatus(status);
		context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		App.idle();
		return app;
	}

	@Test
	public void newerVersionOpensTheInstallerAndFinishes() throws Exception
	{
		// Files.copy needs target/mpmagdet-update.apk to exist beforehand, built as a newer
		// version than the app under test, while target/mpmagdet.apk has the same version.
		App app = update("target/mpmagdet-update.apk", DownloadManager.STATUS_SUCCESSFUL);
		Intent install = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent carries the APK MIME type, which is what routes it to the package
		// installer.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(app.activity.isFinishing());
	}

	@Test
	public void sameVersionInstallsNothing() throws Exception
	{
		App app = update("target/mpmagdet.apk", DownloadManager.STATUS_SUCCESSFUL);
		assertEquals(app.string(R.string.updateAppNoApp), App.toast());
		assertNull(shadowOf(app.activity).getNextStartedActivity());
		assertFalse(app.activity.isFinishing());
	}

	@Test
	public void failedDownloadInstallsNothing() throws Exception
	{
		App app = update("target/mpmagdet-update.apk", DownloadManager.STATUS_FAILED);
		assertEquals(app.string(R.string.updateAppNoApp), App.toast());
		assertFalse(app.activity.isFinishing());
	}
}
