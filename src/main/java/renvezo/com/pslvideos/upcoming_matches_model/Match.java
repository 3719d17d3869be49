/*
 * Serves both Gson and Realm: Gson fills the @Expose fields from one match.php entry, and Realm
 * stores the match together with its Team list and Venue as linked RealmObjects.
 */
package renvezo.com.pslvideos.upcoming_matches_model;

import com.google.gson.annotations.Expose;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * One scheduled match from match.php, stored in Realm keyed by matchid.
 */
public class Match extends RealmObject {
    /**
     * Realm holds at most one Match per matchid; because the key is an Integer, a missing id
     * arrives as null rather than 0.
     */
    @PrimaryKey
    @Expose
    private Integer matchid;
    @Expose
    private String matchNo;
    /**
     * Unlike endDate, startDate is parsed into a Date, so its text must fit the date format of the
     * Gson instance that reads it.
     */
    @Expose
    private Date startDate;
    @Expose
    private String endDate;
    @Expose
    private String matchTimeSpan;
    @Expose
    private String mtype;
    /**
     * Kept as a RealmList, so the teams are stored as Team objects linked to this match.
     */
    @Expose
    private RealmList<Team> team;
    @Expose
    private Venue venue;

    public Integer getMatchid() {
        return matchid;
    }

    public void setMatchid(Integer matchid) {
        this.matchid = matchid;
    }

    public String getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(String matchNo) {
        this.matchNo = matchNo;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMatchTimeSpan() {
        return matchTimeSpan;
    }

    public void setMatchTimeSpan(String matchTimeSpan) {
        this.matchTimeSpan = matchTimeSpan;
    }

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public RealmList<Team> getTeam() {
        return team;
    }

    public void setTeam(RealmList<Team> team) {
        this.team = team;
    }

    public Venue getVenue() {
        return venue;
    }

    public void setVenue(Venue venue) {
        this.venue = venue;
    }
}
