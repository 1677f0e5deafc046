/*
 * Plain holder for one configuration entry as a key, display text and value.
 */
package com.melvoto.android.core.interfaces;

public class ConfigObj
{
    public String key;
    public String text;
    public String value;
}
