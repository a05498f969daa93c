/*
 * Holds public, mutable settings for one report send passed to HttpRequests.sendReport; callback
 * starts as the object CoreMediator.getMetrics returns.
 */
package com.tm.database;

import com.zalrerix.monitoring.CoreMediator;

public final class ReportConfig
{
	public boolean addTimestamp = true;
	public String prefix = "";
	public String payload = "";
	public int requestType = 101;
	public int serviceId = 0;
	public int storeType = 1;
	public boolean skipPlain = false;
	public ResponseCallback callback = CoreMediator.getMetrics();
	public boolean keepAlive = true;
	
	/**
	 * Same as the constructor, except storeType is 5 instead of 1.
	 */
	public static ReportConfig newDefault()
	{
		ReportConfig localConfig = new ReportConfig();
		localConfig.storeType = 5;
		return localConfig;
	}
}
