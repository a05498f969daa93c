package com.tm.database;

import com.zalrerix.monitoring.CoreMediator;

public final class ReportConfig
{
	public boolean enabled = true;
	public String appKey = "";
	public String userId = "";
	public int protocolVersion = 101;
	public int retryCount = 0;
	public int reportInterval = 1;
	public boolean debugMode = false;
	public ResponseCallback callback = CoreMediator.getMetrics();
	public boolean active = true;
	
	/**
	 * Same as the constructor, except reportInterval is 5 instead of 1.
	 */
	public static ReportConfig newDefault()
	{
		ReportConfig localConfig = new ReportConfig();
		localConfig.reportInterval = 5;
		return localConfig;
	}
}
