/*
 * Background job that asks a remote IP location service about the remote addresses of a set of
 * connections and reports back through a Handler. The constructor builds the request JSON, with
 * the wanted field names under REQ_ELEM and each connection's remote address under URLS.
 * doInBackground signs and posts the request, then verifies and decodes the reply. It sends
 * message 100 before the request, then either 200 with the reply text under FEEDBACK_CONTENT or
 * 500 on any failure, so the handler must not be null.
 */
package com.tm.netstats;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.tm.database.CodecUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IpLocationTask extends AsyncTask
{
  /**
   * The base address comes from config key core.url.iplocation, with a built-in default, and the
   * Locate path is appended in either case.
   */
  String serviceUrl = CoreMediator.getConfig().getString("core.url.iplocation", "http://iplocation.example:19166")
      + "/Services/IPLocation/Locate";
  private Handler handler;
  private JSONObject requestJson;
  
  public IpLocationTask(List replicas, String[] requestedElems, Handler handler)
  {
    this.handler = handler;
    
    // With no connections or no requested elements, requestJson stays null, and doInBackground
    // then only sends 500.
    if (replicas.isEmpty() || requestedElems.length <= 0)
      return;
    
    try {
      this.requestJson = new JSONObject();

      JSONArray requestArray = new JSONArray();
      for (int i = 0; i < requestedElems.length; i++) {
        requestArray.put(requestedElems[i]);
      }
      this.requestJson.put("REQ_ELEM", requestArray);

      JSONArray replicaArray = new JSONArray();
      Iterator i = replicas.iterator();
      while (i.hasNext()){
        ConnectionInfo item = (ConnectionInfo)i.next();
        // Addresses are sent as ProcNetParser formats them, so an IPv4-mapped address keeps its
        // ::ffff: prefix here, and NetStatsMapActivity strips it when matching the reply.
        String replica = ProcNetParser.ipAddressToString(item.getRemoteAddress());
        replicaArray.put(replica);
      }
      
      this.requestJson.put("URLS", replicaArray);
    } catch (Exception e) {
      CoreMediator.logError(e);
    }
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    if (this.requestJson != null) {

      // Sent from the worker thread, and the Handler delivers it on its own looper, where the
      // activity shows a wait dialog.
      this.handler.sendEmptyMessage(100);
      
      // the request is signed before posting; the reply's signature is checked and its payload then URL-safe Base64 decoded
      byte[] requestData = CodecUtils.signPayload(this.requestJson.toString());
      byte[] responseData = CodecUtils.requestBytes(this.serviceUrl, new String(requestData));
      
      if (responseData != null && responseData.length != 0){
        try{
          // The decoded bytes become a String using the platform default charset.
          String feedback = new String(Base64.decode(CodecUtils.verifyPayload(responseData), 8));
          
          Bundle data = new Bundle();
          data.putString("FEEDBACK_CONTENT", feedback);
   
          Message message = new Message();
          message.what = 200;
          message.setData(data);
          
          this.handler.sendMessage(message);
        }catch (Exception e){
          // A verification or decoding failure ends as 500, the same result as an empty or missing
          // reply.
          this.handler.sendEmptyMessage(500);
        }
      }else{
        this.handler.sendEmptyMessage(500);
      }
    }else{
      this.handler.sendEmptyMessage(500);
    }
    
    // The return value is always true, and the outcome reaches the caller only through handler
    // messages.
    return Boolean.valueOf(true);
  }
}
