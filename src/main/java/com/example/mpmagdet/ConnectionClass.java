/*
 * Opens a new JDBC connection on every call through the jTDS driver, and system properties can
 * replace both the driver class and the URL.
 */
package com.example.mpmagdet;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * The connection to the company's SQL Server (jTDS). The system properties mpmagdet.db.driver and
 * mpmagdet.db.url override the driver class and the JDBC URL (with the user and password in it).
 */
public class ConnectionClass
{
	private static final String TAG = "MPS";
	private static final String DRIVER = "net.sourceforge.jtds.jdbc.Driver";
	private static final String URL = "jdbc:jtds:sqlserver://srv-sql:1433/Produkcja;user=skaner;password=skaner;loginTimeout=10";

	public Connection CONN()
	{
		try
		{
			Class.forName(System.getProperty("mpmagdet.db.driver", DRIVER));
			return DriverManager.getConnection(System.getProperty("mpmagdet.db.url", URL));
		}
		catch (Exception e)
		{
			Log.e(TAG, "CONN", e);
			// Any failure ends here as null after logging, whether the driver class is missing or
			// the server is unreachable, so every caller must check for null.
			return null;
		}
	}
}
