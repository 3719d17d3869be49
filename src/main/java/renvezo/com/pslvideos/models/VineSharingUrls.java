/*
 * Stores the share links of a video. Gson fills them from the JSON keys named on each field, Realm
 * persists them with shortUrl as the primary key, and Android passes them between components as a
 * Parcelable. writeToParcel emits the five strings in field order. The protected Parcel
 * constructor, invoked by CREATOR when Android rebuilds an instance, reads them back in that same
 * order.
 */
package renvezo.com.pslvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VineSharingUrls extends RealmObject implements Parcelable {

    /**
     * Android finds this static field by name to recreate instances; it simply delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<VineSharingUrls> CREATOR = new Creator<VineSharingUrls>() {
        @Override
        public VineSharingUrls createFromParcel(Parcel source) {
            return new VineSharingUrls(source);
        }

        @Override
        public VineSharingUrls[] newArray(int size) {
            return new VineSharingUrls[size];
        }
    };
    @Expose
    @SerializedName("permalinkURL")
    private String permalinkURL;
    @Expose
    @SerializedName("embedCode")
    private String embedCode;
    /**
     * As the Realm primary key, shortUrl identifies the stored row, so it must be unique among
     * stored VineSharingUrls.
     */
    @Expose
    @PrimaryKey
    @SerializedName("shortUrl")
    private String shortUrl;
    @Expose
    @SerializedName("facebookURL")
    private String facebookURL;
    @Expose
    @SerializedName("twitterURL")
    private String twitterURL;


    /**
     * Assigns every field as given with no checks, so null links are kept as null.
     */
    public VineSharingUrls(String permalinkURL, String embedCode, String shortUrl, String facebookURL, String twitterURL) {
        this.permalinkURL = permalinkURL;
        this.embedCode = embedCode;
        this.shortUrl = shortUrl;
        this.facebookURL = facebookURL;
        this.twitterURL = twitterURL;
    }

    /**
     * @return The permalinkURL
     */
    public String getPermalinkURL() {
        return permalinkURL;
    }

    /**
     * @param permalinkURL The permalinkURL
     */
    public void setPermalinkURL(String permalinkURL) {
        this.permalinkURL = permalinkURL;
    }

    /**
     * @return The embedCode
     */
    public String getEmbedCode() {
        return embedCode;
    }

    /**
     * @param embedCode The embedCode
     */
    public void setEmbedCode(String embedCode) {
        this.embedCode = embedCode;
    }

    /**
     * @return The shortUrl
     */
    public String getShortUrl() {
        return shortUrl;
    }

    /**
     * @param shortUrl The shortUrl
     */
    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

    /**
     * @return The facebookURL
     */
    public String getFacebookURL() {
        return facebookURL;
    }

    /**
     * @param facebookURL The facebookURL
     */
    public void setFacebookURL(String facebookURL) {
        this.facebookURL = facebookURL;
    }

    /**
     * @return The twitterURL
     */
    public String getTwitterURL() {
        return twitterURL;
    }

    /**
     * @param twitterURL The twitterURL
     */
    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }


    /**
     * Realm needs a public no-argument constructor to create managed instances; all fields start
     * null.
     */
    public VineSharingUrls() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All five values are strings, so a change to this order that is not mirrored in the
        // Parcel constructor would silently swap links between fields rather than fail.
        dest.writeString(this.permalinkURL);
        dest.writeString(this.embedCode);
        dest.writeString(this.shortUrl);
        dest.writeString(this.facebookURL);
        dest.writeString(this.twitterURL);
    }

    protected VineSharingUrls(Parcel in) {
        this.permalinkURL = in.readString();
        this.embedCode = in.readString();
        this.shortUrl = in.readString();
        this.facebookURL = in.readString();
        this.twitterURL = in.readString();
    }


}
