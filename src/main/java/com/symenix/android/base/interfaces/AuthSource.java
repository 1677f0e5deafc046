package com.symenix.android.base.interfaces;

/** This class is used by the authentication helper class to indicate where a user should
 * get their authentication credentials from.  A user can only authenticate via one source
 * at a time, i.e. if they're Facebook users they might not get authenticated through our
 * own account - we authenticate them via Facebook only.
 *
 * However, this interface is open via the Integer enum pattern option, you can include your
  * own pre-configured authentication namespaces.  Just add your items here and in your
  * implementation of this library.  The authentication helper class takes an
  * authentication source as part of its ctor.
 *
 */
public interface AuthSource {
    /** User not has authenticated type. */
    public final static int NoSource = 0;
    /** For users coming from Facebook Authentication services. */
    public final static int Facebook = 1;
    /** For openly available authenticated users, not users signing into their accounts. */
    public final static int Anonymous = 1 << 30;

    /** For sports service support */
    public final static int SportsService = 65536;

}
