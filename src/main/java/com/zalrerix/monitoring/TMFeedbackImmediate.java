/*
 * Builds signed query strings for feedback requests and passes them to HttpRequests, whose results
 * go to the Handler given at construction. Each public method picks a request type and fills only
 * the fields that type uses. requestFeedback normalises the country code, chooses the HttpRequests
 * call for the type, and supplies that call's tag and extra argument.
 */
package com.zalrerix.monitoring;

import android.os.Handler;
import android.util.SparseIntArray;

import com.tm.database.CodecUtils;
import com.tm.database.HttpRequests;
import com.tm.database.NetworkUtils;

import org.json.JSONObject;

public class TMFeedbackImmediate {
  private Handler mHandler;

  public TMFeedbackImmediate(final Handler handler) {
    this.mHandler = handler;
  }

  /**
   * Produces "key=value;" pairs: lat, lon and cc are always present, while it, pv, ct and ns
   * appear only when given, and the last three are lowercased. For example, type 3 with provider
   * "LTE" adds "it=3;pv=lte;". The whole string then goes through CodecUtils.signPayload.
   */
  private static byte[] feedbackRequest(final double lat, final double lon,
      final String cc, final Integer type, final String provider, final String cellinfo, final String carrier) {
    final StringBuilder request = new StringBuilder();

    request.append("lat=" + lat + ";");
    request.append("lon=" + lon + ";");
    request.append("cc=" + cc + ";");


    if (type != null)
      request.append("it=" + type + ";");
    if (provider != null && provider.length() > 0)
      request.append("pv=" + provider.toLowerCase() + ";");
    if (cellinfo != null && cellinfo.length() > 0)
      request.append("ct=" + cellinfo.toLowerCase() + ";");
    if (carrier != null && carrier.length() > 0)
      request.append("ns=" + carrier.toLowerCase() + ";");
    return CodecUtils.signPayload(request.toString());
  }

  /**
   * The signed bytes are turned back into text with the platform default charset and prefixed with
   * "?" to form the query.
   */
  private static String feedbackRequestStringGeneral(final double lat,
      final double lon, final String countryCode) {
    return "?" + new String(feedbackRequest(lat, lon, countryCode, null, null, null, null));
  }

  private static String feedbackRequestStringIncidentFeedback(
      final double lat, final double lon, final String countryCode,
      final Integer 
      type, final String provider) {
    return "?"
        + new String(feedbackRequest(lat, lon, countryCode, type,
            provider, null, null));
  }

  private static String feedbackRequestStringSpeedtestFeedback(
      final double lat, final double lon, final String countryCode,
      final String provider,
      final String carrier) {
    // Here provider and carrier fill the ct and ns fields, not pv.
    return "?"
        + new String(feedbackRequest(lat, lon, countryCode, null,
            null, provider, carrier));
  }

  private void requestFeedback(final double lat, final double lon, int type, 
      final Integer typeId, final String provider, final Integer minutes,
      final String cellinfo, final String carrier, int timeout) {

    // A missing code, or one that is not exactly two characters, becomes two spaces, so cc always
    // holds two characters.
    String countryCode = NetworkUtils.getCountryCode();
    if (countryCode == null || countryCode.length() != 2) 
      countryCode = "  "; 

    if (type == 0)
      HttpRequests.fetchFeedbackTimed(
          feedbackRequestStringGeneral(lat, lon, countryCode), "GET", "s2", mHandler, timeout);
    else if (type == 1) {
      String url = feedbackRequestStringGeneral(lat, lon, countryCode);
      // Maps 200 to 601 and 201 to 502 for HttpRequests. Types 1 and 0 both send the general query
      // and differ only in the call used.
      SparseIntArray desiredResults = new SparseIntArray();
      desiredResults.append(200, 601);
      desiredResults.append(201, 502);
      HttpRequests.fetchFeedbackWithParams(url, "GET", "i2", mHandler, desiredResults);
    } else if (type == 2)
      HttpRequests.fetchFeedbackWithComment(
          feedbackRequestStringIncidentFeedback(lat, lon, countryCode,
              typeId, provider),
          "GET", "c2", mHandler, minutes);
    else if (type == 3)
    {
      SparseIntArray desiredResults = new SparseIntArray();
      desiredResults.append(200, 601);
      desiredResults.append(201, 502);
      HttpRequests.fetchFeedbackWithParams(feedbackRequestStringSpeedtestFeedback(lat, lon, countryCode,
          cellinfo, carrier), "GET", "sr2", mHandler, desiredResults);
    }
    else
      mHandler.obtainMessage(601, new JSONObject()).sendToTarget();
  }

  /**
   * Each public method fixes the type. Only the timed general request passes a timeout, 5000; the
   * others pass -1.
   */
  public final void requestGeneralFeedback(final double lat, final double lon) {
    requestFeedback(lat, lon, 1, null, null, null, null, null, -1);
  }
  
  public final void requestIncidentFeedback(final double lat,
      final double lon, final Integer typeId, final String provider,
      final Integer minutes) {
    requestFeedback(lat, lon, 2, typeId, provider, minutes, null, null, -1);
  }
  
  public final void requestSpeedtestFeedback(final double lat, final double lon, final String cellInfo,
      final String trafficType) {
    requestFeedback(lat, lon, 3, null, null, null, cellInfo, trafficType, -1);
  }
  
  public final void requestGeneralFeedbackWithTimeout(final double lat, final double lon) {
    requestFeedback(lat, lon, 0, null, null, null, null, null, 5000);
  }
}
