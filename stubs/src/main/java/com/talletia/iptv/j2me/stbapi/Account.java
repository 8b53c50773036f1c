// Stand-in for the set-top-box API: the answer to a recharge.
package com.talletia.iptv.j2me.stbapi;

public class Account
{
	private int result;
	private String desc;

	public Account(int result, String desc)
	{
		this.result = result;
		this.desc = desc;
	}

	/** 0 is success, 0x238f a wrong password, anything else a failure. */
	public int getResult()
	{
		return this.result;
	}

	public String getDesc()
	{
		return this.desc;
	}
}
