/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.renvezo.android_video_apps_common.api;

public class APIServiceGenerator {

}
