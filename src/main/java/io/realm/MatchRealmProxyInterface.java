/*
 * Declares a getter and setter pair for each stored match field, so an implementing Realm proxy
 * can route field access through the database.
 */
package io.realm;

import java.util.Date;

import renvezo.com.pslvideos.upcoming_matches_model.Team;
import renvezo.com.pslvideos.upcoming_matches_model.Venue;

public interface MatchRealmProxyInterface {
    public Integer realmGet$matchid();
    public void realmSet$matchid(Integer value);
    public String realmGet$matchNo();
    public void realmSet$matchNo(String value);
    /**
     * The start time is a Date, while the end time below is a String.
     */
    public Date realmGet$startDate();
    public void realmSet$startDate(Date value);
    public String realmGet$endDate();
    public void realmSet$endDate(String value);
    public String realmGet$matchTimeSpan();
    public void realmSet$matchTimeSpan(String value);
    public String realmGet$mtype();
    public void realmSet$mtype(String value);
    /**
     * Teams are a list of linked objects; the venue below is a single link.
     */
    public RealmList<Team> realmGet$team();
    public void realmSet$team(RealmList<Team> value);
    public Venue realmGet$venue();
    public void realmSet$venue(Venue value);
}
