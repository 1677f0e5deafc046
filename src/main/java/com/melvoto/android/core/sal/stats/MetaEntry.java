/*
 * Describes one stats column: whether to show it, plus its name, fld, format and int size.
 */
package com.melvoto.android.core.sal.stats;

public class MetaEntry {
	public boolean show;
	public String name;
	public String fld;
	public String format;
	public int size;
}
