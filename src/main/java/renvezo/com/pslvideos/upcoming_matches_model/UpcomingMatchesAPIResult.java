/*
 * A Gson wrapper around the list; matches stays null when the body has no matches field.
 */
package renvezo.com.pslvideos.upcoming_matches_model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Body of match.php.
 */
public class UpcomingMatchesAPIResult {
    @Expose
    private List<Match> matches;

    public List<Match> getMatches() {
        return matches;
    }
}
