/*
 * Stand-in for the handheld's barcode scanner service (a device, not rebuilt here).
 * It listens for the app's claim and release broadcasts. While the scanner is claimed with
 * DPR_DATA_INTENT=true, scan() delivers a code as the broadcast that the claim named in
 * DPR_DATA_INTENT_ACTION, with the extras version (1), data, dataBytes and timestamp.
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScannerStandIn extends BroadcastReceiver
{
	private static final String ACTION_CLAIM_SCANNER = "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER";
	private static final String ACTION_RELEASE_SCANNER = "com.honeywell.aidc.action.ACTION_RELEASE_SCANNER";
	private static final String EXTRA_PROPERTIES = "com.honeywell.aidc.extra.EXTRA_PROPERTIES";

	private final Context context;
	private String dataAction = null; // null while nobody holds the scanner

	private ScannerStandIn(Context context)
	{
		this.context = context;
	}

	public static ScannerStandIn install(Context context)
	{
		ScannerStandIn scanner = new ScannerStandIn(context);
		IntentFilter filter = new IntentFilter(ACTION_CLAIM_SCANNER);
		filter.addAction(ACTION_RELEASE_SCANNER);
		context.registerReceiver(scanner, filter);
		return scanner;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (ACTION_CLAIM_SCANNER.equals(intent.getAction()))
		{
			// Only DPR_DATA_INTENT and DPR_DATA_INTENT_ACTION are read from a claim, and its
			// scanner, profile and other properties, which the device's scanner service applies,
			// are ignored here.
			Bundle properties = intent.getBundleExtra(EXTRA_PROPERTIES);
			if (properties != null && properties.getBoolean("DPR_DATA_INTENT"))
			{
				dataAction = properties.getString("DPR_DATA_INTENT_ACTION");
			}
		}
		else if (ACTION_RELEASE_SCANNER.equals(intent.getAction()))
		{
			dataAction = null;
		}
	}

	/** Reads a code; while no app holds the scanner, nothing is delivered. */
	public void scan(String code)
	{
		if (dataAction == null)
		{
			return;
		}
		context.sendBroadcast(new Intent(dataAction)
				.putExtra("version", 1)
				.putExtra("data", code)
				.putExtra("dataBytes", code.getBytes(StandardCharsets.UTF_8))
				.putExtra("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date())));
	}
}
