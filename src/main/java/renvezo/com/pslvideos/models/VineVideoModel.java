/*
 * Represents one video. It combines the fields Gson decodes from the JSON keys on each annotated
 * field with local state the app tracks itself: favourite, downloaded and download-in-progress
 * flags and an offline-save timestamp. Realm persists it keyed on videoId, holding its thumbnail
 * and sharing links as linked VineThumb and VineSharingUrls objects. As a Parcelable it writes
 * thirteen values in a fixed order, nesting the two linked objects through their own Parcelable
 * code. The protected Parcel constructor, called from CREATOR, reads them back in that order.
 */
package renvezo.com.pslvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class VineVideoModel extends RealmObject implements Parcelable {

    /**
     * Realm primary key, so each stored video must have a distinct videoId.
     */
    @Expose
    @SerializedName("video_id")
    @PrimaryKey
    private String videoId;
    @Expose
    @SerializedName("video_title")
    private String videoTitle;
    @Expose
    @SerializedName("video_description")
    private String videoDescription;
    @Expose
    @SerializedName("duration")
    private String duration;
    @Expose
    @SerializedName("user")
    private String user;
    /**
     * Decoded from a nested JSON object, not a string.
     */
    @Expose
    @SerializedName("thumb")
    private VineThumb thumb;
    @Expose
    @SerializedName("created_time")
    private Date createdTime;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("sharing_urls")
    private VineSharingUrls sharingUrls;
    private boolean isFavourite;
    private boolean isDownloaded;
    private boolean isDownloadInProgress;
    private String saveOfflineTimeStamp;

    /**
     * Realm needs this no-argument constructor; it starts each new video as not favourite, not
     * downloaded and not downloading, with no offline timestamp.
     */
    public VineVideoModel() {
        setFavourite(false);
        setDownloaded(false);
        setDownloadInProgress(false);
    }

    /**
     * The flags are first reset and then overwritten by the matching arguments, so the result
     * holds exactly the values passed in.
     */
    public VineVideoModel(String videoId, String videoTitle, String videoDescription, String duration, String user, VineThumb thumb, Date createdTime, String provider, VineSharingUrls sharingUrls, boolean favourite, boolean downloaded, boolean downloadInProgress, String saveOfflineTimeStamp) {
        setFavourite(false);
        setDownloaded(false);
        setDownloadInProgress(false);
        this.videoId = videoId;
        this.videoTitle = videoTitle;
        this.videoDescription = videoDescription;
        this.duration = duration;
        this.user = user;
        this.thumb = thumb;
        this.createdTime = createdTime;
        this.provider = provider;
        this.sharingUrls = sharingUrls;
        this.isFavourite = favourite;
        this.isDownloaded = downloaded;
        this.saveOfflineTimeStamp = saveOfflineTimeStamp;
        this.isDownloadInProgress = downloadInProgress;
    }

    /**
     * Reads the same field as getFavourite; isDownloaded below likewise matches getDownloaded.
     */
    public boolean isFavourite() {
        return isFavourite;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isDownloadInProgress() {
        return isDownloadInProgress;
    }

    public void setDownloadInProgress(boolean downloadInProgress) {
        this.isDownloadInProgress = downloadInProgress;
    }

    /**
     * @return The provider
     */
    public String getProvider() {
        return provider;
    }

    /**
     * @param provider The provider
     */
    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * @return The videoId
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * @param videoId The video_id
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * @return The videoTitle
     */
    public String getVideoTitle() {
        return videoTitle;
    }

    /**
     * @param videoTitle The video_title
     */
    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * @return The videoDescription
     */
    public String getVideoDescription() {
        return videoDescription;
    }

    /**
     * @param videoDescription The video_description
     */
    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    /**
     * @return The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return The user
     */
    public String getUser() {
        return user;
    }

    /**
     * @param user The user
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @return The thumb
     */
    public VineThumb getThumb() {
        return thumb;
    }

    /**
     * @param thumb The thumb
     */
    public void setThumb(VineThumb thumb) {
        this.thumb = thumb;
    }

    /**
     * @return The createdTime
     */
    public Date getCreatedTime() {
        return createdTime;
    }

    /**
     * @param createdAt The created_time
     */
    public void setCreatedTime(Date createdAt) {
        this.createdTime = createdAt;
    }


    public boolean getFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        this.isFavourite = favourite;
    }

    public boolean getDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.isDownloaded = downloaded;
    }

    public String getSaveOfflineTimeStamp() {
        return saveOfflineTimeStamp;
    }

    public void setSaveOfflineTimeStamp(String saveOfflineTimeStamp) {
        this.saveOfflineTimeStamp = saveOfflineTimeStamp;
    }

    public VineSharingUrls getSharingUrls() {
        return sharingUrls;
    }

    public void setSharingUrls(VineSharingUrls sharingUrls) {
        this.sharingUrls = sharingUrls;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.videoId);
        dest.writeString(this.videoTitle);
        dest.writeString(this.videoDescription);
        dest.writeString(this.duration);
        dest.writeString(this.user);
        // Writes the class name followed by the thumbnail's own writeToParcel output; a null thumb
        // is written as a null marker and read back as null.
        dest.writeParcelable(this.thumb, flags);
        // A null Date is encoded as -1, and any other Date as its millisecond value: a getTime()
        // of 1000 writes 1000 and reads back as new Date(1000). A Date whose getTime() is exactly
        // -1 therefore comes back as null.
        dest.writeLong(this.createdTime != null ? this.createdTime.getTime() : -1);
        dest.writeString(this.provider);
        dest.writeParcelable(this.sharingUrls, flags);
        // Booleans go out as one byte each, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(isFavourite ? (byte) 1 : (byte) 0);
        dest.writeByte(isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeByte(isDownloadInProgress ? (byte) 1 : (byte) 0);
        dest.writeString(this.saveOfflineTimeStamp);
    }

    /**
     * Each read must match the position of the corresponding write in writeToParcel; the nested
     * objects and the long sit between strings, so a shift would misread every later value.
     */
    protected VineVideoModel(Parcel in) {
        setFavourite(false);
        setDownloaded(false);
        setDownloadInProgress(false);
        this.videoId = in.readString();
        this.videoTitle = in.readString();
        this.videoDescription = in.readString();
        this.duration = in.readString();
        this.user = in.readString();
        // The class loader of VineThumb lets Parcel load the class whose name was written before
        // the thumbnail.
        this.thumb = in.readParcelable(VineThumb.class.getClassLoader());
        long tmpCreateTime = in.readLong();
        this.createdTime = tmpCreateTime == -1 ? null : new Date(tmpCreateTime);
        this.provider = in.readString();
        this.sharingUrls = in.readParcelable(VineSharingUrls.class.getClassLoader());
        this.isFavourite = in.readByte() != 0;
        this.isDownloaded = in.readByte() != 0;
        this.isDownloadInProgress = in.readByte() != 0;
        this.saveOfflineTimeStamp = in.readString();
    }

    /**
     * Android looks up this field to rebuild a VineVideoModel; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<VineVideoModel> CREATOR = new Creator<VineVideoModel>() {
        @Override
        public VineVideoModel createFromParcel(Parcel source) {
            return new VineVideoModel(source);
        }

        @Override
        public VineVideoModel[] newArray(int size) {
            return new VineVideoModel[size];
        }
    };
}
