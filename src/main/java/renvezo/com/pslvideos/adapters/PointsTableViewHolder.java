package renvezo.com.pslvideos.adapters;

import android.view.View;

/**
 * Row of the points table: a team row as TeamsViewHolder binds it.
 */
public class PointsTableViewHolder extends TeamsViewHolder {

    public PointsTableViewHolder(View itemView) {
        super(itemView);
    }
}
