/*
 * Fetches college stats scoreboards over REST, either as the V2 score list or as the V3 schedule
 * block and current-game data. Each public call gets a relative URL from the application's stats
 * helper, builds a Retrofit interface on the base URL from config value 104, and issues one GET
 * through it. Every call then follows the same pattern: on a network error that ServiceHelper
 * judges retryable it tries once more. Failures inside the request are then turned into an
 * AppException that carries an ErrorInfo.
 */
package com.melvoto.android.core.sal.olemiss;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * An Enum used to bundle webservice methods pertaining to
 * the College Stats scores, versions 2 and 3. This is used
 * to decouple these service calls from the application design.
 */
public enum ScorecardService {
    /**
     * A single enum constant gives one shared instance, with no per-call state beyond the log tag.
     */
    Instance;

    private final String mLogTag = "SCORECARD_SVC";

    /**
     * Both V2 entry points share getScoreboards: true selects the full scorecard URL, and false
     * selects the current-game URL.
     */
    public GameScoreList getAllSportsScoreboard() throws AppException {
       return getScoreboards(true);
    }
    public GameScoreList getCurrentSportsScoreboard() throws AppException {
       return getScoreboards(false);
    }
    public ScheduleBlockData getAllSportsScoreboardV3() throws AppException {
        String prefix = CoreApplication.getInstance().getCollegeStatsHelper().getScheduleUrlV3();
        // The template receives the sport code cfb and the boolean false. String.format ignores
        // arguments the template does not use, so a template with one placeholder yields its text
        // with only cfb filled in.
        String urlSegment = String.format(prefix, "cfb", false);
        // The service is created before the try block, so an exception thrown here escapes without
        // the AppException wrapping below.
        ScoreboardAPI service =
                ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(104), true,
                        ScoreboardAPI.class);
        try {
            Logger.d(mLogTag,
                    String.format("GET Request: URL[%s%s]",
                            Config.Instance.getConfigStrVal(104),
                            urlSegment));
            // This is the first attempt. A RetrofitError goes to the retry branch, while any other
            // exception skips the retry and goes to the later catches.
            final Response r = service.getScorecards(urlSegment);
            return ServiceHelper.getResponse(r, ScheduleBlockData.class);
        } catch (RetrofitError error) {
            ErrorInfo errInfo;
            // Only one retry is made, and only when ServiceHelper.shouldRetry accepts the error;
            // otherwise the error is mapped straight away.
            if (ServiceHelper.shouldRetry(error)) {
                try {
                    Logger.d(mLogTag, String.format("Retrying GET Request: URL[%s%s]",
                            Config.Instance.getConfigStrVal(104),
                            urlSegment));
                    final Response r = service.getScorecards(urlSegment);
                    return ServiceHelper.getResponse(r, ScheduleBlockData.class);
                } catch (RetrofitError e) {
                    // If the retry also fails, the error info is still built from the first
                    // failure, not from e.
                    errInfo = ServiceHelper.getErrorInfo(error);
                } catch (AppException ae) {
                    throw ae;
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                    throw new AppException(new ErrorInfo(1,
                            "An unknown error has occurred."), e);
                }
            } else {
                errInfo = ServiceHelper.getErrorInfo(error);
            }

            // getErrorInfo may return null, so error code 12 with a generic message is used as the
            // fallback.
            if (errInfo == null)
                errInfo = new ErrorInfo(12,
                        "An error occurred while processing server data.");

            // Because this AppException is thrown from inside a catch clause, the sibling catches
            // below do not catch it, and it reaches the caller as it is.
            throw new AppException(errInfo);

        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            throw new AppException(new ErrorInfo(1,
                    "An unknown error has occurred."), e);
        }
    }

    /**
     * Like the other calls, this builds the service on the base URL and then requests the
     * segment through the interface's path template.
     */
    public GameDataBaseV3 getCurrentSportsScoreboardV3() throws AppException {
        String prefix = CoreApplication.getInstance().getCollegeStatsHelper().getCurrentGameV3UrlRelative();
        // Only the sport code is passed here, unlike the V3 schedule call, which also passes
        // false.
        String urlSegment = String.format(prefix, "cfb");
        ScoreboardAPI service =
                ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(104), true,
                        ScoreboardAPI.class);

        try {
            Logger.d(mLogTag,
                    String.format("GET Request: URL[%s%s]",
                            Config.Instance.getConfigStrVal(104),
                            urlSegment));
            final Response r = service.getScorecards(urlSegment);
            // The request and retry flow is the same as in the schedule call, but the body is
            // parsed as GameDataBaseV3.
            return ServiceHelper.getResponse(r, GameDataBaseV3.class);
        } catch (RetrofitError error) {
            ErrorInfo errInfo;
            if (ServiceHelper.shouldRetry(error)) {
                try {
                    Logger.d(mLogTag, String.format("Retrying GET Request: URL[%s%s]",
                            Config.Instance.getConfigStrVal(104),
                            urlSegment));
                    final Response r = service.getScorecards(urlSegment);
                    return ServiceHelper.getResponse(r, GameDataBaseV3.class);
                } catch (RetrofitError e) {
                    errInfo = ServiceHelper.getErrorInfo(error);
                } catch (AppException ae) {
                    throw ae;
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                    throw new AppException(new ErrorInfo(1,
                            "An unknown error has occurred."), e);
                }
            } else {
                errInfo = ServiceHelper.getErrorInfo(error);
            }

            if (errInfo == null)
                errInfo = new ErrorInfo(12,
                        "An error occurred while processing server data.");

            throw new AppException(errInfo);

        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            throw new AppException(new ErrorInfo(1,
                    "An unknown error has occurred."), e);
        }
    }

    /**
     * Picks the V2 URL by flag: all=true gives the scorecard URL and all=false gives the
     * current-game URL. Both are used unformatted, and both responses are parsed into
     * GameScoreList.
     */
    private GameScoreList getScoreboards(boolean all) throws AppException {
        String urlSegment;
        if (all) {
            urlSegment = CoreApplication.getInstance().getCollegeStatsHelper().getScoreCardV2Url();
        } else {
            urlSegment = CoreApplication.getInstance().getCollegeStatsHelper().getCurrentGameV2UrlRelative();
        }
        ScoreboardAPI service =
                ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(104), true,
                        ScoreboardAPI.class);
        try {
            Logger.d(mLogTag,
                    String.format("GET Request: URL[%s%s]",
                            Config.Instance.getConfigStrVal(104),
                            urlSegment));
            final Response r = service.getScorecards(urlSegment);
            return ServiceHelper.getResponse(r, GameScoreList.class);
        } catch (RetrofitError error) {
            ErrorInfo errInfo;
            if (ServiceHelper.shouldRetry(error)) {
                try {
                    Logger.d(mLogTag, String.format("Retrying GET Request: URL[%s%s]",
                            Config.Instance.getConfigStrVal(104),
                            urlSegment));
                    final Response r = service.getScorecards(urlSegment);
                    return ServiceHelper.getResponse(r, GameScoreList.class);
                } catch (RetrofitError e) {
                    // As in the V3 calls, a failed retry reports the error info of the first
                    // failure.
                    errInfo = ServiceHelper.getErrorInfo(error);
                } catch (AppException ae) {
                    throw ae;
                } catch (Exception e) {
                    Logger.logException(mLogTag, e);
                    throw new AppException(new ErrorInfo(1,
                            "An unknown error has occurred."), e);
                }
            } else {
                errInfo = ServiceHelper.getErrorInfo(error);
            }

            if (errInfo == null)
                errInfo = new ErrorInfo(12,
                        "An error occurred while processing server data.");

            throw new AppException(errInfo);

        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(mLogTag, e);
            throw new AppException(new ErrorInfo(1,
                    "An unknown error has occurred."), e);
        }
    }

    /**
     * The whole relative URL fills the single {path} slot. encode=false keeps characters such as
     * slashes unescaped, so a multi-level segment reaches the server as written.
     */
    private interface ScoreboardAPI {
        @GET("/{path}")
        Response getScorecards(@Path(value = "path", encode = false) String urlRelative);
    }
}
