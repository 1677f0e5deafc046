/*
 * Carries a header id and header text that the stats entry classes inherit.
 */
package com.melvoto.android.core.sal.olemiss.standings;

public class SectionHeaderData {

    public int headerId;
    
    public String headerText;
}
