/*
 * Four states of a load: idle, loading, failed with an error, or complete.
 */
package com.melvoto.android.core.interfaces;

public enum LoadStatus {
    Idle,
    Loading,
    Error,
    Complete
}
