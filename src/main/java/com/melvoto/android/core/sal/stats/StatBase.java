/*
 * Empty base class; PlayerInfo extends it.
 */
package com.melvoto.android.core.sal.stats;

public class StatBase
{

}
