/*
 * Declares a getter and setter pair for each stored photo field, which a Realm proxy implements so
 * reads and writes of those fields go through the database instead of plain Java fields.
 */
package io.realm;

import renvezo.com.pslvideos.models.Image;

public interface PhotoRealmProxyInterface {
    /**
     * This is a boxed Integer, so the id can be null, unlike an int.
     */
    public Integer realmGet$id();
    public void realmSet$id(Integer value);
    public String realmGet$height();
    public void realmSet$height(String value);
    public String realmGet$width();
    public void realmSet$width(String value);
    public String realmGet$picture();
    public void realmSet$picture(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$user();
    public void realmSet$user(String value);
    public String realmGet$photoId();
    public void realmSet$photoId(String value);
    public String realmGet$albumId();
    public void realmSet$albumId(String value);
    /**
     * Images are held as a list of linked Image objects.
     */
    public RealmList<Image> realmGet$images();
    public void realmSet$images(RealmList<Image> value);
    public String realmGet$createdTime();
    public void realmSet$createdTime(String value);
    public String realmGet$updatedTime();
    public void realmSet$updatedTime(String value);
}
