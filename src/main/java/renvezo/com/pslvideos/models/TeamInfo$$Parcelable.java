/*
 * Carries a TeamInfo across an Android Parcel boundary. writeToParcel first writes a presence int:
 * -1 for a null TeamInfo, 1 otherwise. When the object is present, writeInfo then writes each
 * field in a fixed order. The Parcel constructor reads that int and, if it is not -1, rebuilds the
 * object with readInfo. CREATOR is the entry Android calls to recreate the wrapper, and getParcel
 * hands back the wrapped instance.
 */
package renvezo.com.pslvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Generated Parcelable wrapper for TeamInfo.
 *
 * @see TeamInfo
 */
public class TeamInfo$$Parcelable implements Parcelable, ParcelWrapper<TeamInfo> {
    public static final TeamInfo$$Parcelable.ParcelCreator CREATOR = new TeamInfo$$Parcelable.ParcelCreator();
    private TeamInfo info;

    public TeamInfo$$Parcelable(Parcel parcel) {
        // The presence int must be consumed before readInfo runs, or every field would be read one
        // slot early.
        this.info = parcel.readInt() == -1?null:this.readInfo(parcel);
    }

    public TeamInfo$$Parcelable(TeamInfo info) {
        this.info = info;
    }

    public TeamInfo getParcel() {
        return this.info;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if(this.info == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            this.writeInfo(this.info, parcel, flags);
        }

    }

    /**
     * Reads must mirror writeInfo exactly in order: createdAt, flag, the id marker and value, the
     * favourite flag, the team name, then updatedAt.
     */
    private TeamInfo readInfo(Parcel parcel) {
        TeamInfo info = new TeamInfo();
        info.setCreatedAt(parcel.readString());
        info.setFlag(parcel.readString());
        // Reads one int, or two when an id is present: an id of 7 arrives as 1 then 7, and a null
        // id arrives as -1 alone.
        info.setId(parcel.readInt() < 0?null:Integer.valueOf(parcel.readInt()));
        info.setFavorite(parcel.readInt() == 1);
        info.setTeam(parcel.readString());
        info.setUpdatedAt(parcel.readString());
        return info;
    }

    private void writeInfo(TeamInfo info, Parcel parcel, int flags) {
        parcel.writeString(info.getCreatedAt());
        parcel.writeString(info.getFlag());
        if(info.getId() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(info.getId().intValue());
        }
        // Only 1 is read back as true by readInfo.
        parcel.writeInt(info.isFavorite() ? 1 : 0);
        parcel.writeString(info.getTeamName());
        parcel.writeString(info.getUpdatedAt());
    }

    public int describeContents() {
        return 0;
    }

    public static final class ParcelCreator implements Parcelable.Creator<TeamInfo$$Parcelable> {
        public TeamInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new TeamInfo$$Parcelable(parcel);
        }

        public TeamInfo$$Parcelable[] newArray(int size) {
            return new TeamInfo$$Parcelable[size];
        }
    }
}
