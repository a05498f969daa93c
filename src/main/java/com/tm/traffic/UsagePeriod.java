/*
 * Time windows that UsageSummary labels its traffic sums with.
 */
package com.tm.traffic;

public enum UsagePeriod
{
	TODAY, YESTERDAY, CURRENTWEEK, LASTWEEK, CURRENTMONTH, LASTMONTH, CURRENTCUSTOMER, PAST30DAYS
}
