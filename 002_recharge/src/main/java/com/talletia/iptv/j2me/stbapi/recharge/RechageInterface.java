package com.talletia.iptv.j2me.stbapi.recharge;

import com.talletia.iptv.j2me.stbapi.Account;

/**
 * The caller's callback. RechargeCanvas.doRecharge calls it after every attempt, with a null
 * account when the call failed.
 */
public interface RechageInterface
{
	void AfterRechage(String feeCode, Account account);
}
