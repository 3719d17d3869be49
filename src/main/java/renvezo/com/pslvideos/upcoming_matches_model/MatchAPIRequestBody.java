package renvezo.com.pslvideos.upcoming_matches_model;

/**
 * JSON body of match.php and photo.php: how many items a page holds, and which page.
 */
public class MatchAPIRequestBody {
    private int limit;
    private int page;

    public MatchAPIRequestBody(int limit, int page) {
        this.limit = limit;
        this.page = page;
    }
}
