/*
 * One stat: a key, a description, a group name and up to three string values.
 */
package com.melvoto.android.core.sal.stats;

public class StatEntry 
{
	public String key;
	public String desc;
	public String grpName;
	public String val;
	public String val2;
	public String val3;
}
