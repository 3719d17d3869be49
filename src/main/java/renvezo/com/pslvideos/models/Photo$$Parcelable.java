/*
 * Carries a Photo across Parcel boundaries such as Intent extras. writeToParcel writes a null
 * marker and then, for a non-null photo, the fields from writePhoto. The Parcel constructor,
 * reached through CREATOR, reads the marker and calls readPhoto. readPhoto must take the same
 * values in the same order, or every later field shifts. getParcel returns the wrapped Photo once
 * it has been read back.
 */
package renvezo.com.pslvideos.models;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;

import org.parceler.ParcelWrapper;

/**
 * Parcelable wrapper for Photo, written by hand in the form of the generated TeamInfo$$Parcelable.
 *
 * @see Photo
 */
public class Photo$$Parcelable implements Parcelable, ParcelWrapper<Photo> {
    /**
     * Android finds this field by the name CREATOR when it rebuilds the wrapper from a parcel, so
     * it must stay public, static and named this way.
     */
    public static final Photo$$Parcelable.ParcelCreator CREATOR = new Photo$$Parcelable.ParcelCreator();
    private Photo photo;

    /**
     * A leading int of -1 marks a null Photo. Any other marker means the fields follow.
     */
    public Photo$$Parcelable(Parcel parcel) {
        this.photo = parcel.readInt() == -1 ? null : this.readPhoto(parcel);
    }

    public Photo$$Parcelable(Photo photo) {
        this.photo = photo;
    }

    public Photo getParcel() {
        return this.photo;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        if (this.photo == null) {
            parcel.writeInt(-1);
        } else {
            // Any value other than -1 would work as the present marker, because the reader only
            // checks for -1.
            parcel.writeInt(1);
            this.writePhoto(this.photo, parcel);
        }
    }

    /**
     * Reads must mirror writePhoto exactly in order: the id marker and value, the strings, then
     * the image count (-1 for none) and each image's height, source and width.
     */
    private Photo readPhoto(Parcel parcel) {
        // Each read builds a fresh Photo with new, so the result is not attached to any Realm.
        Photo photo = new Photo();
        // The first readInt is the marker, and the second readInt, the id itself, is read only
        // when the marker is non-negative. Example: written -1 gives a null id, and written 1 then
        // 42 gives id 42.
        photo.setId(parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()));
        photo.setHeight(parcel.readString());
        photo.setWidth(parcel.readString());
        photo.setPicture(parcel.readString());
        photo.setName(parcel.readString());
        photo.setLink(parcel.readString());
        photo.setUser(parcel.readString());
        photo.setPhotoId(parcel.readString());
        photo.setAlbumId(parcel.readString());
        photo.setCreatedTime(parcel.readString());
        photo.setUpdatedTime(parcel.readString());
        // This is the count written by writePhoto: -1 leaves images null, 0 gives an empty list,
        // and n reads n image records.
        int size = parcel.readInt();
        if (size >= 0) {
            RealmList<Image> images = new RealmList<>();
            for (int i = 0; i < size; i++) {
                Image image = new Image();
                // readValue with a null class loader is enough for Integer, and it returns null
                // where writeValue wrote null.
                image.setHeight((Integer) parcel.readValue(null));
                image.setSource(parcel.readString());
                image.setWidth((Integer) parcel.readValue(null));
                images.add(image);
            }
            photo.setImages(images);
        }
        return photo;
    }

    private void writePhoto(Photo photo, Parcel parcel) {
        // A null id writes only the -1 marker, so the reader must not read an id value in that
        // case.
        if (photo.getId() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(photo.getId().intValue());
        }
        parcel.writeString(photo.getHeight());
        parcel.writeString(photo.getWidth());
        parcel.writeString(photo.getPicture());
        parcel.writeString(photo.getName());
        parcel.writeString(photo.getLink());
        parcel.writeString(photo.getUser());
        parcel.writeString(photo.getPhotoId());
        parcel.writeString(photo.getAlbumId());
        parcel.writeString(photo.getCreatedTime());
        parcel.writeString(photo.getUpdatedTime());
        // A null list and an empty list stay distinct: null writes -1 and an empty list writes 0.
        if (photo.getImages() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(photo.getImages().size());
            for (Image image : photo.getImages()) {
                // Height and width go through writeValue because they may be null, and writeInt
                // would throw NullPointerException when unboxing a null Integer.
                parcel.writeValue(image.getHeight());
                parcel.writeString(image.getSource());
                parcel.writeValue(image.getWidth());
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public static final class ParcelCreator implements Parcelable.Creator<Photo$$Parcelable> {
        public Photo$$Parcelable createFromParcel(Parcel parcel) {
            return new Photo$$Parcelable(parcel);
        }

        public Photo$$Parcelable[] newArray(int size) {
            return new Photo$$Parcelable[size];
        }
    }
}
