/*
 * Serializable model of a home page. It holds a ranking, a report and a coupon section, a list of
 * events, and a URI for all events. The three sections start as null and must be null-checked by
 * readers. The event list starts empty and the URI starts as an empty string.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomePageBean implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * Starts as an empty string rather than null; the accessors are named setAllEventsUri and
     * getAllEventsUri.
     */
    private String all_events_uri = "";
    /**
     * Null until setRanking is called; the same holds for report and coupon.
     */
    private HomePageRankingBean ranking = null;
    private HomePageReportBean report = null;
    private HomePageCouponBean coupon = null;
    /**
     * setEventsList replaces this reference with the caller's list, so the list can become null if
     * null is passed.
     */
    private ArrayList<HomePageEventBean> eventsList = new ArrayList<HomePageEventBean>();
    
    public void setRanking(HomePageRankingBean ranking){
        this.ranking = ranking;
    }
    public HomePageRankingBean getRanking() {
        return ranking;
    }
    
    public void setReport(HomePageReportBean report){
        this.report = report;
    }
    public HomePageReportBean getReport() {
        return report;
    }
    
    public void setCoupon(HomePageCouponBean coupon){
        this.coupon = coupon;
    }
    public HomePageCouponBean getCoupon() {
        return coupon;
    }
    
    public void setEventsList(ArrayList<HomePageEventBean> eventsList) {
        this.eventsList = eventsList;
    }
    public ArrayList<HomePageEventBean> getEventsList() {
        return eventsList;
    }
    
    public void setAllEventsUri(String uri) {
    	this.all_events_uri = uri;
    }
    public String getAllEventsUri() {
        return all_events_uri;
    }

}
