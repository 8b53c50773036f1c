package com.talletia.iptv.j2me.stbapi.recharge;

/**
 * Implemented by the recharge screens. No member of it is used.
 */
public interface Language
{
}
