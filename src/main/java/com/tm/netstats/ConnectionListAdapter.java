/*
 * Renders one list row per ConnectionInfo. getView first resolves the connection's uid to an app
 * icon, label and package name through the PackageManager. It then fills in state, protocol, local
 * and remote address:port and the send and receive queue sizes using the ProcNetParser helpers.
 * Each row's find-server icon and details area share one FindServerClickListener that holds only
 * that row's connection, so a tap asks NetStatsActivity for server information about that single
 * connection.
 */
package com.tm.netstats;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.network2.ConnectionInfo;
import com.tm.network2.ProcNetParser;
import com.tm.resources.Drawable2;
import com.tm.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Items are untyped Objects, and getView casts each one to ConnectionInfo, so any other item type
 * fails with a ClassCastException when its row is displayed.
 */
public final class ConnectionListAdapter extends ArrayAdapter
{
  int layoutResourceId;
  Context context;
  PackageManager packageManager;

  public ConnectionListAdapter(Context context, int layoutResourceId, PackageManager pm)
  {
    super(context, layoutResourceId);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.packageManager = pm;
  }
  
  public final View getView(int position, View paramView, final ViewGroup parent)
  {
    View view = null;
    ConnectionInfo item = (ConnectionInfo)this.getItem(position);
    
    // A recycled row still carries the previous item's texts, visibility and listeners, so every
    // field below is set again on each call, including both branches of the queue visibility.
    if(paramView != null){
      view = paramView;
    }else{
      LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflating with a null root and attach set to false leaves the row detached, and the list
      // view attaches it itself.
      view = inflater.inflate(this.layoutResourceId, null, false);
    }
    TextView txtName = ((TextView)view.findViewById(ResourceIds.Name));
    TextView txtProcessName = ((TextView)view.findViewById(ResourceIds.processName));
    ImageView imgImage = ((ImageView)view.findViewById(ResourceIds.Image));   
    int uid = item.getUid();

    try{
      // Uids of 12 or below are labelled System with no lookup. Above that, the name from
      // getNameForUid is tried as a package name. Example: unknown uid 10234 gets a null name and
      // shows "uid: 10234 (unknown process)" with the default icon.
      if (uid > 12) {
        String processName = this.packageManager.getNameForUid(uid);
        if (processName!= null) {
          try {
            ApplicationInfo info = this.packageManager.getApplicationInfo(processName ,PackageManager.GET_META_DATA);
            if (info != null){
              imgImage.setImageDrawable(this.packageManager.getApplicationIcon(info));
              txtName.setText(this.packageManager.getApplicationLabel(info).toString());
              txtProcessName.setText(processName);
            }else{
              txtName.setText(processName);
              txtProcessName.setText("-");
              imgImage.setImageResource(Drawable2.icon);
            }
          } catch (NameNotFoundException e) {
            txtName.setText(processName);
            txtProcessName.setText("-");
            imgImage.setImageResource(Drawable2.icon);
          }
        }else{
          txtName.setText("uid: " + uid + " (unknown process)");
          txtProcessName.setText("-");
          imgImage.setImageResource(Drawable2.icon);
        }
      } else {
        txtName.setText("System");
        txtProcessName.setText("-");
        imgImage.setImageResource(Drawable2.icon);
      }
    }catch (Exception | Error e){
      txtName.setText("uid: " + uid + " (unknown process)");
      txtProcessName.setText("-");
      imgImage.setImageResource(Drawable2.icon);
    }
 
    ((TextView)view.findViewById(ResourceIds.state_txt)).setText(ProcNetParser.stateName(item.getState()));
    ((TextView)view.findViewById(ResourceIds.proto_txt)).setText(item.getProtocol());
    
    // Address and port are joined as address:port, and the port goes through formatIntOrWildcard
    // rather than plain number formatting.
    String localAddress = ProcNetParser.ipAddressToString(item.getLocalAddress());
    ((TextView)view.findViewById(ResourceIds.localAddress_txt)).setText(localAddress + ":" + ProcNetParser.formatIntOrWildcard(item.getLocalPort()));
    
    String remoteAddress = ProcNetParser.ipAddressToString(item.getRemoteAddress());
    ((TextView)view.findViewById(ResourceIds.remoteAddress_txt)).setText(remoteAddress + ":" + ProcNetParser.formatIntOrWildcard(item.getRemotePort()));
    
    TextView sendQ = ((TextView)view.findViewById(ResourceIds.sendQ_txt));
    TextView sendQLine = ((TextView)view.findViewById(ResourceIds.sendQ));
    int tx_queue = item.getTxQueue();
    // A queue count of zero or less hides both the label and the value view, so only positive
    // counts appear.
    if (tx_queue > 0){
      sendQLine.setVisibility(View.VISIBLE);
      sendQ.setVisibility(View.VISIBLE);
      sendQ.setText( String.valueOf(tx_queue));
    }else{
      sendQLine.setVisibility(View.GONE);
      sendQ.setVisibility(View.GONE);
    }
    
    TextView rcvQ = ((TextView)view.findViewById(ResourceIds.rcvQ_txt));
    TextView rcvQLine = ((TextView)view.findViewById(ResourceIds.rcvQ));
    int rx_queue = item.getRxQueue();
    if (rx_queue > 0){
      rcvQLine.setVisibility(View.VISIBLE);
      rcvQ.setVisibility(View.VISIBLE);
      rcvQ.setText(String.valueOf(rx_queue));
    }else{
      rcvQLine.setVisibility(View.GONE);
      rcvQ.setVisibility(View.GONE);
    }
    
    if (remoteAddress.startsWith("::ffff:"))
      remoteAddress.replace("::ffff:", "");

    // A new one-element list is built for each getView call, so the listener keeps pointing at
    // this position's connection even after the view is recycled for another item.
    List conns = new ArrayList();
    conns.add(item);
   
    // One listener serves both the find-server icon and the details area, so either tap does the
    // same lookup.
    FindServerClickListener serverListener = new FindServerClickListener(this, conns);
    ImageView findServer = (ImageView)view.findViewById(ResourceIds.findServer);
    findServer.setOnClickListener(serverListener);
    
    RelativeLayout showDetails = (RelativeLayout)view.findViewById(ResourceIds.showDetails);
    showDetails.setOnClickListener(serverListener);
    
    return view;
  }
}
