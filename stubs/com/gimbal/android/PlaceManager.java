// Stand-in for Gimbal SDK: place monitoring and its listeners; no beacon or location source on this machine; not the vendor's code.
package com.gimbal.android;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the monitoring switch and the registered listeners. With no place source here, a
 * visit reaches the listeners only if something hands one to them.
 */
public class PlaceManager {

    private static final PlaceManager sInstance = new PlaceManager();

    private final Set<PlaceEventListener> mListeners = new CopyOnWriteArraySet<>();
    private boolean mMonitoring;

    public static PlaceManager getInstance() {
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public synchronized boolean isMonitoring() {
        return mMonitoring;
    }

    public synchronized void startMonitoring() {
        mMonitoring = true;
    }

    public synchronized void stopMonitoring() {
        mMonitoring = false;
    }
}
