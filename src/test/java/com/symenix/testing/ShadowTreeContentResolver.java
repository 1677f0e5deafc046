package com.symenix.testing;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's content resolver, notifying as Android's does: a change of a URI also reaches the observers
 * of the URIs below it (Robolectric's own only notifies the URI and the observers above it). The feed
 * lists that query content://.../dynamic_feed/rawquery/ are refreshed this way when a feed is stored.
 */
@Implements(ContentResolver.class)
public class ShadowTreeContentResolver extends ShadowContentResolver {
    /**
     * One list shared by every resolver in the sandbox; reset clears it between tests.
     * Copy-on-write lets unregister remove entries while iterating.
     */
    private static final List<Object[]> observers = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        super.registerContentObserver(uri, notifyForDescendents, observer);
        // Every registration is recorded, whatever notifyForDescendents is, because the descendant
        // notification below ignores it.
        observers.add(new Object[]{uri, observer});
    }

    @Implementation
    @Override
    protected void unregisterContentObserver(ContentObserver observer) {
        super.unregisterContentObserver(observer);
        // An observer registered on several URIs has all of its entries removed.
        for (Object[] entry : observers) {
            if (entry[1] == observer) {
                observers.remove(entry);
            }
        }
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, boolean syncToNetwork) {
        super.notifyChange(uri, observer, syncToNetwork);
        for (Object[] entry : observers) {
            // Skips the observer that sent the change. Observers on the same URI or above it are
            // not matched here, since super already notified them. They receive the changed URI,
            // not their own.
            if (entry[1] != observer && isBelow((Uri) entry[0], uri)) {
                ((ContentObserver) entry[1]).dispatchChange(false, uri);
            }
        }
    }

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer) {
        notifyChange(uri, observer, false);
    }

    private static boolean isBelow(Uri child, Uri parent) {
        List<String> c = child.getPathSegments(), p = parent.getPathSegments();
        // Authorities must match, and the child's path must extend the parent's. For example, /a/b
        // is above /a/b/c but not above /a/bc or /a/b itself.
        return String.valueOf(child.getAuthority()).equals(parent.getAuthority())
                && c.size() > p.size() && c.subList(0, p.size()).equals(p);
    }

    @Resetter
    public static void reset() {
        // Clears Robolectric's own observer state along with this list.
        ShadowContentResolver.reset();
        observers.clear();
    }
}
