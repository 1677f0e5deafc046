package com.melvoto.android.core.sal.olemiss;

/**
 * Element of the legacy SportsList; superseded by Categories and read by no code.
 */
public class SportsBean {
}
