/*
 * Carries one ad report record and exposes no getters; AdService sends an array of these as the
 * body of its report request.
 */
package com.melvoto.android.core.sal.ads;

public class AdReport {

    private String historyId;
    private int modelid;
    private int action;
    private String actiontime;
    private String page;
    private String position;
    private String event;

    /**
     * Parameter names differ from field names: reportId fills historyId, adId fills modelid.
     */
    public AdReport(String reportId, int adId, int action, String actionTime, String eventType, String displayedPage, String displayedPosition) {
        this.historyId = reportId;
        this.modelid = adId;
        this.action = action;
        this.actiontime = actionTime;
        this.event = eventType;
        this.page = displayedPage;
        this.position = displayedPosition;
    }
}
