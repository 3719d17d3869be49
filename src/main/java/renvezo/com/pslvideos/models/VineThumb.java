/*
 * Holds the thumbnail image links of a video at three sizes. Gson decodes them from the keys on
 * each field, Realm stores them keyed on thumbnailUrl, and Android sends them between components
 * as a Parcelable. writeToParcel writes the three strings in field order. The protected Parcel
 * constructor, reached through CREATOR, reads them in that same order.
 */
package renvezo.com.pslvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VineThumb  extends RealmObject implements Parcelable {

    @Expose
    @SerializedName("thumbnail_480_url")
    private String thumbnail480Url;
    @Expose
    @SerializedName("thumbnail_720_url")
    private String thumbnail720Url;
    /**
     * Primary key of the Realm row, so two stored thumbnails can't share a thumbnailUrl.
     */
    @Expose
    @SerializedName("thumbnail_url")
    @PrimaryKey
    private String thumbnailUrl;

    public VineThumb(String thumbnail480Url, String thumbnail720Url, String thumbnailUrl) {
        this.thumbnail480Url = thumbnail480Url;
        this.thumbnail720Url = thumbnail720Url;
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * @return The thumbnail480Url
     */
    public String getThumbnail480Url() {
        return thumbnail480Url;
    }

    /**
     * @param thumbnail480Url The thumbnail_480_url
     */
    public void setThumbnail480Url(String thumbnail480Url) {
        this.thumbnail480Url = thumbnail480Url;
    }

    /**
     * @return The thumbnail720Url
     */
    public String getThumbnail720Url() {
        return thumbnail720Url;
    }

    /**
     * @param thumbnail720Url The thumbnail_720_url
     */
    public void setThumbnail720Url(String thumbnail720Url) {
        this.thumbnail720Url = thumbnail720Url;
    }

    /**
     * @return The thumbnailUrl
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * @param thumbnailUrl The thumbnail_url
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }



    /**
     * Returning 0 tells Android the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor; the values are all strings, so a mismatch
        // would go unnoticed.
        dest.writeString(this.thumbnail480Url);
        dest.writeString(this.thumbnail720Url);
        dest.writeString(this.thumbnailUrl);
    }


    /**
     * Required by Realm; all three links start null.
     */
    public VineThumb() {
    }


    protected VineThumb(Parcel in) {
        this.thumbnail480Url = in.readString();
        this.thumbnail720Url = in.readString();
        this.thumbnailUrl = in.readString();
    }

    /**
     * Rebuilds a VineThumb by delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<VineThumb> CREATOR = new Parcelable.Creator<VineThumb>() {
        @Override
        public VineThumb createFromParcel(Parcel source) {
            return new VineThumb(source);
        }

        @Override
        public VineThumb[] newArray(int size) {
            return new VineThumb[size];
        }
    };
}
