/*
 * Map screen that plots the remote ends of the device's current network connections. On resume and
 * on refresh it reads the TCP, TCP6, UDP and UDP6 tables, filters them by the saved selection,
 * attaches an app name and icon per uid, and starts an IpLocationTask. The task's messages come
 * back to handleMessage on the main thread. handleMessage shows a wait dialog, then pairs each
 * returned location with the first connection whose remote address matches and loads those
 * connections as map markers.
 */
package com.tm.netstats;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.maps.MapActivity;
import com.tm.chart.TabBarController;
import com.tm.database.AppHelper;
import com.tm.database.DialogFactory;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.map.IncidentMapOverlay;
import com.tm.map.MapMarker;
import com.tm.map.MapMenuItem;
import com.tm.map.MapUtils;
import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;
import com.tm.prefs.local.TmPreferences;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetStatsMapActivity extends MapActivity implements Callback
{
  /**
   * Created in onCreate with this activity as its Callback, and IpLocationTask posts to it from
   * its worker thread.
   */
  private Handler handler;
  private IncidentMapOverlay mapController;
  /**
   * Replaced just before each lookup starts, so a reply is matched against the list from the most
   * recent refresh.
   */
  private List connections;

  private void showErrorDialog()
  {
    DialogOptions options = new DialogOptions();
    options.setTitle("Remote server information");
    options.setMessage("No information available for the requested ip!");
    options.setPositiveListener(DialogHelper.createDismissListener());
    DialogHelper.showDialog(this, options);
  }

  private void refreshConnections(IncidentMapOverlay ctrl)
  {    
    if (ctrl == null)
      return;
    
    List list1 = ProcNetParser.readConnections("tcp");
    List list2 = ProcNetParser.readConnections("tcp6");
    List list3 = ProcNetParser.readConnections("udp");
    List list4 = ProcNetParser.readConnections("udp6");
 
    List list = new ArrayList();
    int selection = TmPreferences.getNetStatsSelection();
    // Selection 0 keeps every connection, while 1 and 2 split the connections by state as
    // addFilteredConnections does.
    if (selection != 0){
      addFilteredConnections(list, list1, selection);
      addFilteredConnections(list, list2, selection);
      addFilteredConnections(list, list3, selection);
      addFilteredConnections(list, list4, selection);
    }else{
      list.addAll(list1);
      list.addAll(list2);
      list.addAll(list3);
      list.addAll(list4);
    }
    
    PackageManager pm = getApplicationContext().getPackageManager();
    Iterator conn = list.iterator();
    while (conn.hasNext()){
      ConnectionInfo current = (ConnectionInfo)conn.next();
      int uid = current.getUid();
      
      String packageName = "";
      String processName = "";
      // Each connection starts with the default icon and empty names, which remain whenever the
      // lookup fails or throws.
      Drawable icon = getResources().getDrawable(Drawable2.icon);
      try{
        // Uids of 12 or below are named System. A name that is not an installed package keeps
        // processName as that raw name and leaves packageName empty.
        if (uid > 12) {
            processName = pm.getNameForUid(uid);
            if (processName!= null) {
              try {
                ApplicationInfo info = pm.getApplicationInfo(processName ,PackageManager.GET_META_DATA);
                if (info != null){
                  icon = pm.getApplicationIcon(info);
                  packageName = pm.getApplicationLabel(info).toString();
                }
              } catch (NameNotFoundException e) {
              }
            }else{
              packageName = "uid: " + uid + " (unknown process)";
            }
        } else {
          packageName = "System";
          processName = "";
        }
      }catch (Exception e){
      }
      current.setProcessName(processName);
      current.setPackageName(packageName);
      current.setIcon(icon);
    }
    
    this.connections = list;
    // Only ip, lat and lon are requested, which are the only fields handleMessage reads.
    String[] args = new String[] {"ip","lat","lon"};
    IpLocationTask task = new IpLocationTask(list, args, this.handler);
    task.execute();
  }
  
  /**
   * Appends connections from newPoints to points by state. Selection 1 keeps states below 4,
   * selection 2 keeps states of 4 and above, and any other selection adds nothing. A null or empty
   * newPoints is skipped.
   */
  private static void addFilteredConnections(List points, List newPoints, int selection)
  {
    if (newPoints != null && newPoints.size() > 0){
      Iterator current = newPoints.iterator();
      while (current.hasNext()){
        ConnectionInfo info = (ConnectionInfo)current.next();
        int state = info.getState();
        if (selection == 1 && state < 4){
          points.add(info);
        }else if (selection == 2 && state >= 4){
          points.add(info);
        }
      }
    }
  }
  
  public boolean handleMessage(Message message)
  {
    switch(message.what){
    // Message 100 arrives before the request is sent and puts up a wait dialog, which both 200 and
    // 500 dismiss.
    case 100:
      DialogOptions options = new DialogOptions();
      options.setTitle(this.getString(StringIds.radioopt_speedo_wait_for_feedback));
      options.setCancelListener(DialogHelper.createDismissListener());
      DialogFactory.createWaitDialog(this);
      
      break;
    case 200:
      DialogHelper.dismissDialog();
      try{
        Bundle data = message.getData();
        if (data != null){
          String feedback = data.getString("FEEDBACK_CONTENT");
          if (feedback != null && feedback.length() > 0){
            List conns = this.connections;
            List pointList = new ArrayList();
            List locations = IpLocationInfo.parseFeedback(feedback);
            // Each location is matched to at most one connection, the first with an equal address,
            // so several connections to one server give a single marker. A location lacking lat or
            // lon throws on doubleValue, and control moves to the error dialog.
            if (locations != null){
              Iterator i = locations.iterator();
              while (i.hasNext()){
                IpLocationInfo location = (IpLocationInfo)i.next();
                Iterator x = conns.iterator();
                while (x.hasNext()){     
                  ConnectionInfo con = (ConnectionInfo) x.next();
                  
                  String conAddress = ProcNetParser.ipAddressToString(con.getRemoteAddress());
                  if (conAddress.startsWith("::ffff:"))
                    conAddress = conAddress.replace("::ffff:", "");
     
                  if (conAddress.equals(location.ip)){
                    // Each coordinate is shifted by a MapUtils offset, and the results are stored
                    // in the connection's rx and tx rate fields before it is handed to
                    // loadIncidents.
                    con.setRxRate(location.latitude.doubleValue() + MapUtils.getOffsetLat(0, 100));
                    con.setTxRate(location.longitude.doubleValue() + MapUtils.getOffsetLon(0, 100));
                    pointList.add(con);
                    break;
                  }
                } 
              }
              // Runs even when no location matched, in which case an empty list is loaded.
              MapMarker marker = new MapMarker();
              marker.setLevel(2);
              this.mapController.loadIncidents(pointList, Drawable2.icon, marker);
            }
          }else{
            // A missing or empty reply text shows the error dialog, whereas a null parse result
            // shows nothing at all.
            showErrorDialog();
          }
        }else{
          showErrorDialog();
        }
      }catch (Exception e){
        showErrorDialog();
      }
      break;
    case 500:
      DialogHelper.dismissDialog();
      showErrorDialog();
      break;
    }
    
    // Returning false lets the Handler also run its own handleMessage, which does nothing for a
    // plain Handler.
    return false;
  }

  protected boolean isRouteDisplayed()
  {
    return false;
  }

  @Override
  public void onBackPressed()
  {
    // Back first closes an open overlay menu, and only a later press leaves the activity.
    if (this.mapController != null && this.mapController.isMenuOpen()){
      this.mapController.closeMenu();
    }else{
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle extras)
  {
    super.onCreate(extras);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutIds.activity_netstats_map);
 
    // The handler and overlay are created here because onResume uses both.
    this.handler = new Handler(this);
    this.mapController = new IncidentMapOverlay(this);
    this.mapController.refresh();

    IncidentMapOverlay ctrl = this.mapController;
    if(ctrl != null){
      ctrl.setMode(4);
      ctrl.closeMenu();
 
      List menuItems = new ArrayList();
      MapMenuItem satellite = new MapMenuItem();
      satellite.setTitle(this.getString(StringIds.radioopt_device_view_location_gps_satellite));
      satellite.setIconResource(Drawable2.icon_map_satellite);
      MapToggleClickListener listener = new MapToggleClickListener(this, ctrl);
      satellite.setClickListener(listener);

      menuItems.add(satellite);
      ctrl.showMenu(menuItems);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    this.mapController.clearOverlays();
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    TabBarController.getInstance(this).setup();
    // The overlay is paused before each new lookup, in the same order refreshNetStats uses.
    this.mapController.pause();
    refreshConnections(this.mapController);
    ImageView openListView = (ImageView)this.findViewById(ResourceIds.netstats_openListView);
    ImageView netstats_refresh = (ImageView)this.findViewById(ResourceIds.netstats_refresh);
    // 204 out of 255 is 80% opacity. Below API 11, the same 0xCC alpha is applied through a white
    // SRC_IN colour filter instead.
    if(android.os.Build.VERSION.SDK_INT >= 11) {
      openListView.setAlpha(204);
      netstats_refresh.setAlpha(204);
    }else{
      openListView.setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
      netstats_refresh.setColorFilter(Color.parseColor("#CCFFFFFF"), PorterDuff.Mode.SRC_IN);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
  }

  /**
   * Takes a View in the shape used for click handlers and repeats the lookup that onResume does.
   */
  public void refreshNetStats(View view)
  {
    if (this.mapController != null){
      this.mapController.pause();
      refreshConnections(this.mapController);
    }
  }

  public void showListView(View view)
  {
    // finish() drops this screen, so going back from the list view does not return to it.
    AppHelper.startActivityOfClass(this, NetStatsActivity.class);
    finish();
  }
}
