/*
 * Holds one team row: the constructor finds the name, flag and favourite views and routes row
 * clicks and checkbox changes to listeners the adapter sets through the two setters. setTeamInfo
 * fills the row from a TeamsAPIResponse, and the binding flag it shares with the checkbox listener
 * keeps its own setChecked call from being reported.
 */
package renvezo.com.pslvideos.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renvezo.android_video_apps_common.interfaces.OnCheckChangeListener;
import com.renvezo.android_video_apps_common.interfaces.OnRecyclerItemClickListener;

import renvezo.com.pslvideos.R;
import renvezo.com.pslvideos.models.TeamsAPIResponse;

public class TeamsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView nameText;
    ImageView flagImage;
    CheckBox favoriteCheckBox;
    private OnRecyclerItemClickListener itemClickListener;
    private OnCheckChangeListener checkChangeListener;
    private boolean binding;


    private void bindViews(View view) {
        this.flagImage = (ImageView) view.findViewById(R.id.teamFlagImgView);
        this.nameText = (TextView) view.findViewById(R.id.teamName);
        this.favoriteCheckBox = (CheckBox) view.findViewById(R.id.favorite_iv);
    }

    public TeamsViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
        itemView.setOnClickListener(this);

        // Only the user's changes are reported: the programmatic setChecked in setTeamInfo is not.
        this.favoriteCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding) {
                    // The check-change listener must be set before the user can tap the checkbox.
                    // getAdapterPosition is RecyclerView.NO_POSITION (-1) if the item was removed
                    // and layout hasn't caught up yet.
                    checkChangeListener.onCheckChanged(getAdapterPosition());
                }
            }
        });
    }

    public void setTeamInfo(boolean showFavoriteIcon, Context c, TeamsAPIResponse teamInfo) {
        this.nameText.setText(teamInfo.getTeam());
        // DiskCacheStrategy.ALL keeps both the downloaded flag and the resized copy on disk, so
        // rebinding a recycled row can load the image from cache.
        Glide.with(c).load(teamInfo.getFlag()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(this.flagImage);
        // With showFavoriteIcon false the checkbox is left as a recycled row last had it.
        if (showFavoriteIcon) {
            binding = true;
            this.favoriteCheckBox.setChecked(teamInfo.isFavourite());
            binding = false;
        }
    }

    public void onClick(View v) {
        // The layout position is the one the user sees on screen, which can differ from the
        // adapter position while updates are pending.
        this.itemClickListener.onItemClick(v, getLayoutPosition());
    }

    public void setOnViewItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setOnCheckChangeClickListener(OnCheckChangeListener clickListener) {
        this.checkChangeListener = clickListener;
    }

}
