/*
 * Gallery photo record. Gson fills it through the SerializedName keys, and Realm stores it with id
 * as the primary key. Photo$$Parcelable copies every field, including each Image, in a fixed order
 * through the accessors. Adding a field means updating that wrapper's read and write methods
 * together and in the same position.
 */
package renvezo.com.pslvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.parceler.Parcel;

/**
 * One gallery photo from photo.php, stored in Realm keyed by id and parceled through
 * Photo$$Parcelable.
 */
@Parcel
public class Photo extends RealmObject {
    /**
     * As the primary key, id is unique among stored photos, so two photos with the same id map to
     * one stored row.
     */
    @PrimaryKey
    @Expose
    @SerializedName("id")
    Integer id;
    /**
     * Height and width arrive as strings, unlike the Integer sizes in Image, so callers must parse
     * them before using them as numbers.
     */
    @Expose
    @SerializedName("height")
    String height;
    @Expose
    @SerializedName("width")
    String width;
    @Expose
    @SerializedName("picture")
    String picture;
    @Expose
    @SerializedName("name")
    String name;
    @Expose
    @SerializedName("link")
    String link;
    @Expose
    @SerializedName("user")
    String user;
    @Expose
    @SerializedName("photo_id")
    String photoId;
    @Expose
    @SerializedName("album_id")
    String albumId;
    /**
     * List of size variants. It stays null when nothing sets it, and Photo$$Parcelable keeps that
     * null apart from an empty list.
     */
    @Expose
    @SerializedName("images")
    RealmList<Image> images;
    @Expose
    @SerializedName("created_time")
    String createdTime;
    @Expose
    @SerializedName("updated_time")
    String updatedTime;

    /**
     * Realm and Photo$$Parcelable.readPhoto both create photos through this public no-argument
     * constructor.
     */
    public Photo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public RealmList<Image> getImages() {
        return images;
    }

    public void setImages(RealmList<Image> images) {
        this.images = images;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }
}
