/*
 * Gson target whose field names are the JSON keys; both lists start empty, so a missing key yields
 * an empty list.
 */
package com.solrivan.mobile.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of api/profile/sub-profiles: the main profile(s) first, then the sub-profiles.
 */
public class ProfilesResponse {
    public List<SubcribeProfile> Profiles = new ArrayList<>();
    public List<SubcribeProfile> subProfiles = new ArrayList<>();
}
