// Stand-in for the Facebook Android SDK 3.x interface of the same name (the SDK can't be had here).
// asMap() comes from the SDK's GraphObject; it holds the fields the Graph API returned ("id",
// "name", "email", "birthday", "gender"), a field missing when it has no value.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

    String getId();

    String getName();

    String getBirthday();

    Map<String, Object> asMap();

}
