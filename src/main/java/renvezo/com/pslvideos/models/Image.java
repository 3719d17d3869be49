/*
 * Size variant of a gallery photo, stored in Realm and filled by Gson: height, width and the image
 * URL under the "source" key.
 */
package renvezo.com.pslvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One size of a gallery photo.
 */
public class Image extends RealmObject {
    /**
     * Boxed Integers keep a missing size as null rather than 0. Photo$$Parcelable writes them with
     * writeValue so that the null survives parceling.
     */
    @Expose
    @SerializedName("height")
    private Integer height;
    @Expose
    @SerializedName("source")
    private String source;
    @Expose
    @SerializedName("width")
    private Integer width;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }
}
