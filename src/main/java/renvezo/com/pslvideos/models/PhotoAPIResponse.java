package renvezo.com.pslvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of photo.php: one page of photos.
 */
public class PhotoAPIResponse {
    @Expose
    @SerializedName("photo")
    private List<Photo> photo;

    public List<Photo> getPhoto() {
        return photo;
    }
}
