/*
 * Holds location details for one IP address and turns a JSON reply into a list of them.
 * parseFeedback expects an object with an IP_FB array, and each array element becomes one
 * IpLocationInfo. Fields are filled only for keys that are present, so absent keys stay null.
 * NetStatsMapActivity matches the ip field against connection remote addresses and then reads
 * latitude and longitude.
 */
package com.tm.netstats;

import com.zalrerix.monitoring.CoreMediator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IpLocationInfo {
  String ip = null;
  String countryCode = null;
  String countryName = null;
  String regionCode = null;
  String region = null;
  String city = null;
  /**
   * Boxed so that a reply without lat or lon leaves them null, which is distinct from a real 0.0.
   */
  Double latitude = null;
  Double longitude = null;
  String cityType = null;
  String ctc = null;
  String timeZone = null;
  String organization = null;
  /**
   * Kept as the string from the reply and not parsed to a number.
   */
  String count = null;

  static List parseFeedback(String feedback)
  {
    // Stays null when the reply is not JSON or has no IP_FB key. An IP_FB of [] gives an empty
    // list instead.
    List list = null;
    try {
      JSONObject object = new JSONObject(feedback);

      if (object.has("IP_FB")) {
        list = new ArrayList();
        JSONArray array = object.getJSONArray("IP_FB");
        for (int i = 0; i < array.length(); i++) { 
          IpLocationInfo item = new IpLocationInfo();
          
          JSONObject object2 = array.getJSONObject(i);
          
          if (object2.has("ip"))
            item.ip = object2.getString("ip");
          if (object2.has("cc"))
            item.countryCode = object2.getString("cc");
          if (object2.has("cn"))
            item.countryName = object2.getString("cn");
          if (object2.has("rc"))
            item.regionCode = object2.getString("rc");
          if (object2.has("r"))
            item.region = object2.getString("r");
          if (object2.has("c"))
            item.city = object2.getString("c");
          // optDouble returns 0.0 when the key is present but not numeric, so "lat":"n/a" becomes
          // 0.0 instead of throwing.
          if (object2.has("lat"))
            item.latitude = Double.valueOf(object2.optDouble("lat", 0.0));
          
          if (object2.has("lon"))
            item.longitude = Double.valueOf(object2.optDouble("lon", 0.0));
          if (object2.has("ctc"))
            item.ctc = object2.getString("ctc");
          if (object2.has("tz"))
            item.timeZone = object2.getString("tz");
          if (object2.has("ct"))
            item.cityType = object2.getString("ct");
          if (object2.has("o"))
            item.organization = object2.getString("o");
          if (object2.has("cnt"))
            item.count = object2.getString("cnt");
          
          list.add(item);
        }
      }
    } catch (Exception e) {
      // If an element fails partway through, for example one that is not an object, the failure is
      // logged and the list built so far is returned, holding only the elements before it.
      CoreMediator.logError(e);
    }
    return list;
  }
}
