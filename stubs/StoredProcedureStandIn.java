/*
 * Plain stand-in for the stored procedure dbo.DataFromTableScannersOneMDnew, the company system's
 * own processing of the rows in dbo.V01_BZR_98041, which is not rebuilt here. schema.sql binds it
 * with CREATE ALIAS; it keeps the stamps it was called with, so that a run can see the call.
 */
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoredProcedureStandIn
{
	public static final List<String> calledStamps = new CopyOnWriteArrayList<String>();

	public static void dataFromTableScannersOneMDnew(String myStamp)
	{
		calledStamps.add(myStamp);
	}
}
