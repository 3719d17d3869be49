/*
 * Nested in Match.venue: Gson fills content, and Realm stores it as one linked Venue object per
 * match.
 */
package renvezo.com.pslvideos.upcoming_matches_model;

import com.google.gson.annotations.Expose;

import io.realm.RealmObject;

/**
 * Where a match is played.
 */
public class Venue extends RealmObject {
    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
