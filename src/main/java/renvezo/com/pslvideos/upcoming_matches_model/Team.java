/*
 * Nested in Match.team: Gson fills both strings and Realm stores them as a Team object. With no
 * primary key, equal teams from different matches become separate objects.
 */
package renvezo.com.pslvideos.upcoming_matches_model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;

/**
 * A team of a match: its name and flag image.
 */
public class Team extends RealmObject {
    @Expose
    private String team;
    @Expose
    private String flag;

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
