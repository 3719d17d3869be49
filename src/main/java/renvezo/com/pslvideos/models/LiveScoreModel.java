/*
 * Plain data holder for a match's live score: two team names, a summary and a status, all strings,
 * with a getter and a setter for each.
 */
package renvezo.com.pslvideos.models;

/**
 * One child of the database node "live_score".
 */
public class LiveScoreModel {
    private String summary;
    /**
     * Renaming these fields or their accessors changes the property names that a bean-style mapper
     * reads and writes.
     */
    private String team1_name;
    private String team2_name;
    private String status;

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTeam1_name() {
        return team1_name;
    }

    public void setTeam1_name(String team1_name) {
        this.team1_name = team1_name;
    }

    public String getTeam2_name() {
        return team2_name;
    }

    public void setTeam2_name(String team2_name) {
        this.team2_name = team2_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
