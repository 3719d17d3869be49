package renvezo.com.pslvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.TeamInfoRealmProxy;

import lombok.Getter;
import lombok.Setter;

import org.parceler.Parcel;

/**
 * Parceled through its bean getters and setters. Listing TeamInfoRealmProxy lets a Realm-managed
 * instance go through the same wrapper as a plain one.
 */
@Parcel(value = Parcel.Serialization.BEAN, analyze = {TeamInfo.class}, implementations = {TeamInfoRealmProxy.class})
public class TeamInfo extends RealmObject {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("Team")
    @Expose
    private String team;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    @SerializedName("flag")
    @Expose
    private String flag;

    // This has no JSON mapping annotations, unlike the fields above, so it holds local state
    // rather than a value from the response.
    @Setter
    @Getter
    private boolean isFavorite;

    /**
     * No args constructor for use in serialization
     */
    public TeamInfo() {
    }

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return The team
     */
    public String getTeamName() {
        return team;
    }

    /**
     * @param Team The team
     */
    public void setTeam(String Team) {
        this.team = Team;
    }

    /**
     * @return The createdAt
     */
    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * @param createdAt The created_at
     */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * @return The updatedAt
     */
    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @param updatedAt The updated_at
     */
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * @return The flag
     */
    public String getFlag() {
        return flag;
    }

    /**
     * @param flag The flag
     */
    public void setFlag(String flag) {
        this.flag = flag;
    }

}
