/*
 * Runs Gimbal place monitoring in the background and passes place visits to the application's
 * GeoHelper. When the application is initialized, onCreate sets the Gimbal API key from config
 * entry 39, registers a place listener and starts the GeoHelper. It starts monitoring only if the
 * user wants proximity services and location permission is granted. Each visit goes through
 * handleVisit, which reads the place's numeric synergyid attribute and forwards it with the enter
 * flag. A ServiceHandler message repeatedly checks whether location services are enabled while
 * inside a geofence and reports changes. onStartCommand restarts monitoring when allowed, and
 * onDestroy undoes the setup.
 */
package com.symenix.android.gimbal.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.gimbal.android.Attributes;
import com.gimbal.android.Gimbal;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.symenix.android.base.app.BaseApplication;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.helper.LocationHelper;
import com.symenix.android.base.interfaces.GeoHelper;
import com.symenix.android.base.service.ServiceBase;
import com.symenix.android.base.util.Logger;

import java.util.Date;

/**
 * Background service to support geo fencing via the Gimbal service.
 */
public class GeoService extends ServiceBase {

    /**
     * Created in onCreate and handed to PlaceManager; onDestroy removes this same instance, so it
     * should not be replaced while registered.
     */
    private PlaceEventListener mPlaceEventListener;
    private final String mLogTag = "GEO_SVC";
    /**
     * Created in onCreate; both the visit-start callback and checkLocationServices queue the next
     * location check through it.
     */
    private GeoService.ServiceHandler mServiceHandler;
    /**
     * Last availability reported to GeoHelper; starts false, and checkLocationServices only
     * forwards a reading that differs from it, except on the initial check.
     */
    private boolean mLocationSvcsAvailable = false;

    /**
     * Built with the no-argument Handler constructor inside onCreate, so messages run on the
     * Looper of the thread running onCreate; every message, whatever its what value, triggers a
     * non-initial location check.
     */
    class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            checkLocationServices(false);
        }

        /**
         * Keeps at most one check pending: earlier what = 1 messages are removed before the new
         * one is queued, so a visit start and a periodic reschedule never stack up.
         */
        public void scheduleLocationCheck(long scheduleMS) {
            Message msg = new Message();
            msg.what = 1;
            cancelScheduledMessages();
            sendMessageDelayed(msg, scheduleMS);
        }

        public void cancelScheduledMessages() {
            if (hasMessages(1)) {
                removeMessages(1);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //Only proceed if the app object has been properly initialized.
        BaseApplication app = BaseApplication.theInstance();
        // When the application did not finish initializing, nothing is registered or started and
        // only an error is logged.
        if (app.isInitialized()) {
            try {
                // Config entry 39 supplies the key, and Gimbal.setApiKey runs before the listener
                // is added and monitoring is started.
                String apiKey = Config.Instance.getConfigStrVal(39);
                Gimbal.setApiKey(BaseApplication.theInstance(), apiKey);
                //save the first 3 char of key to output to the log file so we can verify the key we are using.
                Logger.d(
                        mLogTag,
                        String.format("Oncreate - Creating Geo service... Gimbal API Key:[%s]",
                              (TextUtils.isEmpty(apiKey) ? "API KEY IS EMPTY" : apiKey.substring(0, 3) + "****")));

                Logger.d(mLogTag, "onCreate - adding place listener...");

                //Register a listener to monitor visits.
                mPlaceEventListener = new PlaceEventListener() {
                    @Override
                    public void onVisitStart(Visit visit) {
                        Logger.d(mLogTag, "onVisitStart");
                        handleVisit(visit, true);

                        //Schedule a check for the availability of location services.
                        int waitTimeMinutes = Config.Instance.getConfigIntVal(210);
                        Logger.d(mLogTag, String.format("Scheduling a check for location services availability in %d minute(s).", waitTimeMinutes));
                        // Minutes become milliseconds, e.g. a config value of 15 gives 15 * 60000
                        // = 900000 ms; the call replaces any check already queued.
                        mServiceHandler.scheduleLocationCheck(waitTimeMinutes * 60000);
                    }

                    @Override
                    public void onVisitEnd(Visit visit) {
                        Logger.d(mLogTag, "onVisitEnd");
                        handleVisit(visit, false);
                    }
                };

                //If the user is interested in proximity services, configure and start monitoring proximity.
                PlaceManager.getInstance().addListener(mPlaceEventListener);

                // GeoHelper is started whether or not the user wants proximity services; only
                // place monitoring depends on that choice.
                GeoHelper geoHelper = BaseApplication.theInstance().getGeoHelper();
                geoHelper.start();

                Logger.d(mLogTag, String.format("Oncreate - Proximity services enabled by the user[%s].",
                        geoHelper.doesUserWantProximityServices()));

                if (geoHelper.doesUserWantProximityServices()) {
                    //Make sure we have an explicit grant from the user for location permissions.
                    //Right now, only devices with API 23 and above are checked.

                    int permissionCheck = PackageManager.PERMISSION_GRANTED;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below Android M the default PERMISSION_GRANTED stands, as location
                        // permission is granted at install time there.
                        permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    }

                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        startMonitoring();
                    } else {
                        Logger.d(mLogTag, "Oncreate - User has not granted location permissions. Cannot start place monitoring.");
                    }
                }

                // Must be created before the checkLocationServices call below, which reschedules
                // through it.
                mServiceHandler = new GeoService.ServiceHandler();

                //Check for location services availability as soon as possible. We can use the subsequent background auto checks
                //once the service starts running.
                checkLocationServices(true);

            } catch (Exception e) {
                // Any failure in the setup steps ends onCreate here and skips the remaining steps;
                // the inner catch keeps a logging failure from escaping.
                try {
                    Logger.e(mLogTag, "Error - Oncreate - Cannot start Geo service.");
                    Logger.logException(mLogTag, e);
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                Logger.e(mLogTag, "Error - Oncreate -  Cannot start Geo service as the application initialization failed.");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Logger.d(mLogTag, String.format("onStartCommand(flags:%d, StartId:%d)", flags, startId));
        // Runs on every start request the user's choices allow; startMonitoring skips the start
        // when monitoring is already active.
        if (canMonitorPlaces()) {
            startMonitoring();
        }
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // runs again and repeats the whole setup.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Monitoring stops before the listener is removed and pending checks are cancelled; any
        // exception in these steps is logged and super.onDestroy still runs.
        try {
            Logger.d(mLogTag, "onDestroy - stopping monitoring...");
            stopMonitoring();

            Logger.d(mLogTag, "onDestroy - removing place listener...");
            PlaceManager.getInstance().removeListener(mPlaceEventListener);

            mServiceHandler.cancelScheduledMessages();
            mServiceHandler = null;
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started and stopped
        // through Intents.
        return null;
    }

    /**
     * Outside a geofence nothing is rescheduled, so the periodic loop stops until a visit start
     * queues a new check.
     */
    private void checkLocationServices(boolean initialCheck) {
        GeoHelper geoHelper = BaseApplication.theInstance().getGeoHelper();
        if (geoHelper.insideGeoFence()) {
            //Determine if location services are enabled.
            boolean locationSvcsAvailable =
                    LocationHelper.areLocationServicesEnabled(BaseApplication.theInstance());

            //Reschedule the next check.
            int waitTimeMinutes = Config.Instance.getConfigIntVal(210);
            Logger.d(mLogTag,
                    String.format("Location services are %s. The next check for availability will be in %d minute(s).",
                          (locationSvcsAvailable? "available" : "NOT available") ,waitTimeMinutes));
            // The next check is queued on every run inside a geofence, whether or not the status
            // changed.
            mServiceHandler.scheduleLocationCheck(waitTimeMinutes * 60000);

            //If a new status is detected, pass it on to the Geo helper.
            if (initialCheck || mLocationSvcsAvailable != locationSvcsAvailable) {
                mLocationSvcsAvailable = locationSvcsAvailable;
                geoHelper.onLocationServicesAvailablity(locationSvcsAvailable);
            }
        } else {
            Logger.d(mLogTag, "We are not inside a Geo Fence, so not checking the availability of location services.");
        }
    }

    /**
     * enter selects the event name and arrival versus departure time; a null visit or place is
     * logged as an error and the visit is dropped.
     */
    private void handleVisit(Visit visit, boolean enter) {
        final String eventText = (enter ? "onVisitStart" : "onVisitEnd");

        if (visit == null) {
            Logger.e(mLogTag, String.format("Error: %s visit object is NULL.", eventText));
        } else {
            Place place = visit.getPlace();
            if (place == null) {
                Logger.e(mLogTag, String.format("Error: %s visit's Place object is NULL.", eventText));
            } else {

                // Returns 0 when no usable synergyid attribute exists, which sends the visit down
                // the placeID < 1 branch below.
                long placeID = getPlaceID(place);
                String placeName = TextUtils.isEmpty(place.getName()) ? "" : place.getName();
                String gimbalPlaceID = TextUtils.isEmpty(place.getIdentifier()) ? "" : place.getIdentifier();
                String visitDate = new Date((enter ? visit.getArrivalTimeInMillis() : visit.getDepartureTimeInMillis())).toString();

                //Vibration and the toast below are skipped when config value 200 is 4.
                try {
                    if (Config.Instance.getConfigIntVal(200) != 4) {
                        ((Vibrator)BaseApplication.theInstance().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(5000);
                    }
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                }

                // Visits without a positive ID are only logged; GeoHelper never sees them, so e.g.
                // an ID of 0 or -5 produces no handleVisit call.
                if (placeID < 1) {
                    String msg = String.format("%s Name:%s [ERROR NO SYNERGY ID, Gimbal ID:%s] at %s", eventText, placeName, gimbalPlaceID, visitDate);
                    Logger.d(mLogTag, msg);
                } else {
                    String msg = String.format("%s Name:%s [SYNERGY ID: %d, Gimbal ID:%s] at %s",
                            eventText, placeName, placeID, gimbalPlaceID, visitDate);
                    Logger.d(mLogTag, msg);
                    GeoHelper geoHelper = BaseApplication.theInstance().getGeoHelper();
                    geoHelper.handleVisit(placeID, enter);
                }

                try {
                    // Same config test as the vibration above; a failing toast is logged and does
                    // not affect the visit already forwarded.
                    if (Config.Instance.getConfigIntVal(200) != 4) {
                        Toast.makeText(BaseApplication.theInstance(), eventText + "\n" + placeName, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                }
            }
        }
    }

    /**
     * Scans every attribute key, matching synergyid case-insensitively; a null or non-numeric
     * value makes Long.valueOf throw NumberFormatException, which is ignored and keeps the
     * previous value. If several keys match, e.g. SynergyId=12 then synergyid=34, the last parsed
     * one wins, in whatever order getAllKeys returns.
     */
    private long getPlaceID(Place place) {
        long placeID = 0;
        String attribValue;
        Attributes attribs = place.getAttributes();
        if (attribs == null || attribs.getAllKeys() == null) {
            Logger.e(mLogTag, "Error: The Gimbal Place object did not contain any attributes.");
        } else {
            for (String key : attribs.getAllKeys()) {
                if (key != null) {
                    attribValue = attribs.getValue(key);
                    try {
                        if ("synergyid".equalsIgnoreCase(key)) {
                            placeID = Long.valueOf(attribValue);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return placeID;
    }

    /**
     * Exceptions from PlaceManager are logged here and never reach onCreate or onStartCommand.
     */
    private void startMonitoring() {
        try {
            if (!PlaceManager.getInstance().isMonitoring()) {
                Logger.d(mLogTag, "Starting monitoring places...");
                PlaceManager.getInstance().startMonitoring();
            } else {
                Logger.d(mLogTag, "Already monitoring places...");
            }
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }
    }

    /**
     * Applies the same rule as onCreate: the user must want proximity services, and on Android M
     * or later ACCESS_FINE_LOCATION must be granted. Any exception, e.g. while reading GeoHelper,
     * yields false.
     */
    private boolean canMonitorPlaces() {
        try {
            if (!BaseApplication.theInstance().getGeoHelper().doesUserWantProximityServices()) {
                return false;
            }
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            return false;
        }
    }

    /**
     * Called without checking isMonitoring; failures are logged so onDestroy can continue its
     * remaining steps.
     */
    private void stopMonitoring() {
        try {
            Logger.d(mLogTag, "Stopping monitoring places...");
            PlaceManager.getInstance().stopMonitoring();
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
        }
    }
}
