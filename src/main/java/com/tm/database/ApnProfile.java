/*
 * Holds one APN setting (name, proxy and auth type) with setters, a text form for reports, and
 * value equality over all three fields, so equal profiles match in hash-based collections. Both
 * strings start empty and authType starts at 2.
 */
package com.tm.database;

final class ApnProfile
{
	private String apnName = "";
	private String proxy = "";
	private int authType = 2;
	
	final void setAuthType(int paramInt)
	{
		this.authType = paramInt;
	}
	
	final void setApnName(String paramString)
	{
		this.apnName = paramString;
	}

	final void appendTo(StringBuilder paramStringBuilder, int paramInt)
	{
		// Example: name "web", an empty proxy, auth type 2 and index 1 append APN1{web||2} to the
		// caller's builder.
		paramStringBuilder.append("APN" + paramInt + "{" + this.apnName + "|" + this.proxy + "|" + this.authType + "}");
	 }
	
	final void setProxy(String paramString)
	{
		this.proxy = paramString;
	}
	
	@Override
	public final boolean equals(Object paramObject)
	{
		boolean flag = false;
		if (this == paramObject)
			flag = true;
		else
		if (!(paramObject instanceof ApnProfile))
			flag = false;
		else
		{
			ApnProfile localApnProfile = (ApnProfile)paramObject;
			if ((this.apnName.equals(localApnProfile.apnName)) && (this.proxy.equals(localApnProfile.proxy)) && (this.authType == localApnProfile.authType))
				flag = true;
		}
		return flag;
	}

	@Override
	public final int hashCode()
	{
		// A name or proxy set to null makes this method and equals throw NullPointerException.
		return 13 * (31 * (17 + this.apnName.hashCode()) + this.proxy.hashCode()) + this.authType;
	}
}
