package renvezo.com.pslvideos.models;

/**
 * A child of the database node "teams" as the points table reads it: the same record as
 * TeamsAPIResponse.
 */
public class TeamFirebaseModel extends TeamsAPIResponse {
}
