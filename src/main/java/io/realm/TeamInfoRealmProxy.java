package io.realm;

import renvezo.com.pslvideos.models.TeamInfo;

/**
 * The stored form of TeamInfo that its @Parcel annotation lists; it adds nothing to TeamInfo.
 */
public class TeamInfoRealmProxy extends TeamInfo {
}
