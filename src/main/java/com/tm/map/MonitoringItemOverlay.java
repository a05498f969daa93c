/*
 * Shows a popup for a tapped incident marker and loads the incident's comments. onTap finds the
 * Incident from the numeric id in the marker title, fills a summary layout and a hidden expanded
 * layout with the same fields, and anchors both at the marker point; tapping the summary expands
 * the popup and tapping the expanded container collapses it. Comments come from the incident's
 * cached extras, or else from a FeedbackRunnable thread that is given the handler. Message 601 on
 * that handler parses the comments, caches them on the incident and shows them only while
 * shownIndex still matches.
 */
package com.tm.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.tm.database.DialogHelper;
import com.tm.database.DialogOptions;
import com.tm.database.NetworkUtils;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.Incident;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.PreferenceResources;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MonitoringItemOverlay extends ItemOverlay implements Handler.Callback {
	
	/**
	 * Pattern is day.month.year, then 24-hour hours and minutes in the default time zone; shared
	 * by all instances.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
	
	/**
	 * Both popup views are replaced on every tap, so expand and collapse act on the popup from the
	 * most recent tap.
	 */
	RelativeLayout expandedView;

	RelativeLayout summaryView;
	
	private boolean expanded = false;
	
	/**
	 * Index in items2 of the incident whose popup was opened last; it is -1 until the first tap,
	 * and handleMessage compares results against it.
	 */
	private int shownIndex = -1;
	
	/**
	 * Created on the constructing thread with this object as callback, so 601 messages run on that
	 * thread's looper rather than on the loading thread.
	 */
	Handler handler;
	/**
	 * Incident list passed in. Its indices are what shownIndex and FB_INCIDENT_COMMENT_INDEX refer
	 * to, and its entries cache fetched comments in their extras.
	 */
	List items2;

	public MonitoringItemOverlay(Drawable drawable, Activity activity, MapView mapView, List items, MapMarker marker) {
		super(drawable, activity, mapView, marker);
		this.items2 = items;
		this.handler = new Handler(this);
	}
	
	/**
	 * Shows a one-button dialog with the check-failed title and the
	 * radioopt_quality_map_empty_comment message; the button only dismisses it.
	 */
	static void showEmptyCommentWarning(MonitoringItemOverlay overlay) {
		
		String title = overlay.activity.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_failed);
		
		String message = overlay.activity.getResources().getString(StringIds.radioopt_quality_map_empty_comment);
		
		DialogOptions dialogOptions = new DialogOptions();
		
		dialogOptions.setTitle(title);
		
		dialogOptions.setMessage(message);
		
		dialogOptions.setPositiveListener(DialogHelper.createDismissListener());
		
		DialogHelper.showDialog(overlay.activity, dialogOptions);
	}
	
	/**
	 * Fills up to three comment views in timestamp order. Keys must be Long milliseconds and
	 * values Strings, because the TreeMap copy sorts the keys and Date reads milliseconds.
	 * Example: keys 300, 100, 200 and 400 put 100, 200 and 300 into comment_0 to comment_2, and
	 * 400 is never shown. An empty map shows nothing, and the views of unused slots are left as
	 * they were.
	 */
	private void showComments(HashMap extras) {

		if (extras == null) return;
		
		TreeMap<Long, String> sorted = new TreeMap<Long, String>(extras);
		
		int commentCount = sorted.size();
		
		Set<Map.Entry<Long, String>> entries = sorted.entrySet();
		
		Iterator<Map.Entry<Long, String>> it = entries.iterator();
		
		Long timestamp;
		
		String comment;

		// Each slot takes the next entry from the shared iterator, so the three blocks must stay
		// in this order.
		if (commentCount > 0) {
			
			TextView commentView = (TextView) expandedView.findViewById(ResourceIds.comment_0);
			
			commentView.setVisibility(View.VISIBLE);
			
			Map.Entry<Long, String> entry = it.next();
			
			timestamp = entry.getKey();
			
			comment = entry.getValue();
			
			// The text is the formatted date, a CRLF line break, then the comment in double
			// quotes.
			commentView.setText(dateFormat.format(new Date(timestamp)) + "\r\n\"" + comment + "\"");
		}

		if (commentCount > 1) {
			
			TextView commentView = (TextView) expandedView.findViewById(ResourceIds.comment_1);
			
			commentView.setVisibility(View.VISIBLE);
			
			Map.Entry<Long, String> entry = it.next();
			
			timestamp = entry.getKey();
			
			comment = entry.getValue();
			
			commentView.setText(dateFormat.format(new Date(timestamp)) + "\r\n\"" + comment + "\"");
		}

		if (commentCount > 2) {
			
			TextView commentView = (TextView) expandedView.findViewById(ResourceIds.comment_2);
			
			commentView.setVisibility(View.VISIBLE);
			
			Map.Entry<Long, String> entry = it.next();
			
			timestamp = entry.getKey();
			
			comment = entry.getValue();
			
			commentView.setText(dateFormat.format(new Date(timestamp)) + "\r\n\"" + comment + "\"");
		}
	}
	
	/**
	 * Same dialog shape as showEmptyCommentWarning, with the
	 * radioopt_quality_incident_new_dialog_check_frequency_ten_min message.
	 */
	static void showFrequencyWarning(MonitoringItemOverlay overlay) {
		
		String title = overlay.activity.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_failed);
		
		String message = overlay.activity.getResources().getString(StringIds.radioopt_quality_incident_new_dialog_check_frequency_ten_min);
		
		DialogOptions dialogOptions = new DialogOptions();
		
		dialogOptions.setTitle(title);
		
		dialogOptions.setMessage(message);
		
		dialogOptions.setPositiveListener(DialogHelper.createDismissListener());
		
		DialogHelper.showDialog(overlay.activity, dialogOptions);
	}

	/**
	 * Builds an MCC plus MNC code, padding a two-digit MNC with a leading zero: "26201" splits
	 * into "262" and "01", which becomes "001", giving "262001", while "310410" stays as it is.
	 * The SIM operator is tried first; if it has fewer than three characters or there is no
	 * TelephonyManager, the operator from the current ServiceState is tried the same way. Any
	 * exception is logged rather than thrown.
	 */
	private static String getOperatorCode() {
		String result = "N/A";

		try {
			TelephonyManager mTelephonyManager = CoreMediator.getTelephonyManager();
			
			if (mTelephonyManager != null) {
				String name = mTelephonyManager.getSimOperator();
				
				if (name != null && name.length() >= 3) {
					String mcc = name.substring(0, 3);
					
					String mnc = name.substring(3);
					
					if (mnc.length() < 3) mnc = "0" + mnc;
					
					result = mcc + mnc;
				} else
					result = "";
			} else
				result = "";

			// Reached with an empty result whenever the SIM path gave nothing; if the ServiceState
			// is also null, the empty string is returned.
			if (result.length() <= 0) {
				result = "";
				
				ServiceState serviceState2 = CoreMediator.getInstance().getServiceState();
				
				if (serviceState2 != null) {
					String name = serviceState2.getOperatorNumeric();
					
					String mcc = name.substring(0, 3);
					
					String mnc = name.substring(3);
					
					if (mnc.length() < 3) mnc = "0" + mnc;
					
					result = mcc + mnc;
				}
			}
		} catch (Exception e) {
			// "N/A" is returned only when the exception comes before the SIM branch assigns
			// result; a failure in the fallback returns the empty string.
			CoreMediator.logError(e);
		}

		return result;
	}
	
	/**
	 * The progress views may be absent from the layout, hence the null checks. Called before
	 * cached comments are shown and on every 601 message.
	 */
	private void hideProgress() {
		
		ProgressBar progressBar = (ProgressBar) expandedView.findViewById(ResourceIds.progressBar);

		if (progressBar != null)  progressBar.setVisibility(View.GONE);

		TextView progressTxt = (TextView) expandedView.findViewById(ResourceIds.progressTxt);
		
		if (progressTxt != null)  progressTxt.setVisibility(View.GONE);
		}
	
	/**
	 * The summary and expanded views sit at the same map point, so showing one and hiding the
	 * other swaps the popup in place.
	 */
	public final void expand() {
		
		this.summaryView.setVisibility(View.GONE);
		
		this.expandedView.setVisibility(View.VISIBLE);
		
		this.expanded = true;
		}
	
	public final void collapse() {
		
		this.summaryView.setVisibility(View.VISIBLE);
		
		this.expandedView.setVisibility(View.GONE);
		
		this.expanded = false;
		}
	
	@Override
	public final boolean handleMessage(Message msg) {

		// Only message 601 is handled. Every path returns false, so the Handler's own
		// handleMessage still runs afterwards.
		switch (msg.what) {
		case 601:	

			hideProgress();
			
			// Message.getData creates an empty Bundle when none was set. The bare 601 from onTap
			// therefore passes this check, hides the progress, and leaves at the missing comments
			// string below.
			Bundle bundle = msg.getData();
			
			if (bundle == null) return false;
				
		        // The index is optional. Without it, the result is shown whichever popup is open,
		        // and nothing is cached.
		        Integer commentIndex = (Integer) bundle.get("FB_INCIDENT_COMMENT_INDEX");
			
		        String commentsStr = (String) bundle.get("FB_INCIDENT_COMMENTS");
		        
		        if (commentsStr == null) return false;
		        
		        JSONObject jsonObj = null;

			HashMap commentsMap = null;

			try {
			        jsonObj = new JSONObject(commentsStr);
				
				// A reply without a comments array returns here and leaves the incident's extras
				// and the displayed comments unchanged.
				if (!jsonObj.has("comments")) return false;
					
				JSONArray comments = jsonObj.getJSONArray("comments");

				commentsMap = new HashMap();
				
				// Entries missing a timestamp or a comment are skipped, and a repeated timestamp
				// keeps the last comment read.
				for (int i = 0; i < comments.length(); i++) {
					jsonObj = comments.getJSONObject(i);

					Long timestamp = (jsonObj.has("timestamp") ? jsonObj.getLong("timestamp") : null);
				    String comment = (jsonObj.has("comment") ? Incident.decode(jsonObj.getString("comment")) : null);
				    
					if (timestamp != null && comment != null) commentsMap.put(timestamp, comment);
				}

			} catch (JSONException e) {
				// After a parse error the map is still null or holds the entries read so far, and
				// processing continues with it.
				CoreMediator.logError(e);
			}
				
			// Caching the map on the incident lets the next tap on it show the comments without
			// starting another thread.
			if (commentIndex != null && this.items2 != null) {
			    Incident incident	= (Incident) this.items2.get(commentIndex);
			    
			    incident.setExtras(commentsMap);
			}
			
			// The popup may belong to a different incident by now; the index check keeps a late
			// result out of it.
			if (commentIndex == null || commentIndex == this.shownIndex) this.showComments(commentsMap);
		}
		
		return false;
	}
	
	@Override
	protected final boolean onTap(int i) {
		
		// this.items holds the OverlayItems, whose title carries the incident id as decimal
		// digits; parseLong below throws on anything else.
		OverlayItem item = (OverlayItem) this.items.get(i);
		
		String incidentIdStr = item.getTitle();
		
		// Without a map view or an id no popup is built, but the tap still counts as handled.
		if (this.mapView == null || incidentIdStr == null || incidentIdStr.length() <= 0) return true;
		
		MapController mapController = this.mapView.getController();
		
		mapController.animateTo(item.getPoint());
		
		long incidentId = Long.parseLong(incidentIdStr);
		
		GeoPoint point = item.getPoint();
		
		// The result is used without a null check, so every marker id must match an incident in
		// items2.
		Incident incident = MapUtils.findMonitoringById(this.items2, incidentId);

		LayoutInflater layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.summaryView = (RelativeLayout) layoutInflater.inflate(LayoutIds.elem_quality_mapview_user_feedback_overlay, null);
		
		RelativeLayout overlayView = this.summaryView;
		
		// type must be a valid index into the radioopt_quality_incident_types array.
		int type = incident.getType();
		
		String[] incidentTypes = this.activity.getResources().getStringArray(PreferenceResources.radioopt_quality_incident_types);
		
		TextView textView = (TextView) overlayView.findViewById(ResourceIds.title);
		
		textView.setText(incidentTypes[type]);

		// Status 0 gives the title the gradient_voice_1 background; other statuses keep the
		// layout's background.
		if (incident.getStatus() == 0) textView.setBackgroundResource(Drawable2.gradient_voice_1);
		
		String operator = incident.getOperator();
		
		// An empty operator name falls back to the cell info string.
		if (operator.length() <= 0) operator = incident.getCellInfo();
		
		textView = (TextView) overlayView.findViewById(ResourceIds.providerTxt);
		
		textView.setText(operator);
		
		long begin = incident.getBegin();
		
		textView = (TextView) overlayView.findViewById(ResourceIds.dateTxt);
		
		textView.setText(dateFormat.format(new Date(begin)));

		int status	= incident.getStatus();
		
		// Status 1 shows the ticket-state label with incidentStates[1]; any other status shows the
		// resolved time as a formatted date instead.
		if (status == 1) {
			textView = (TextView) overlayView.findViewById(ResourceIds.lastOccurrence);
			
			textView.setText(StringIds.radioopt_quality_ticket_state);

			String[] incidentStates = this.activity.getResources().getStringArray(PreferenceResources.radioopt_quality_incident_states);
			
			textView = (TextView) overlayView.findViewById(ResourceIds.lastOccurenceTxt);
			
			textView.setText(incidentStates[status]);
			
			textView.setBackgroundResource(Drawable2.gradient_network_1);
		}
		else {
			
			long resolved = incident.getResolvedTime();
			
			textView = (TextView) overlayView.findViewById(ResourceIds.lastOccurenceTxt);
			
			textView.setText(dateFormat.format(new Date(resolved)));
		}

		int count = incident.getNetworkType();
		
		textView = (TextView) overlayView.findViewById(ResourceIds.count_Txt);
		
		textView.setText(String.valueOf(count));
		
		// A tap anywhere on the summary expands it; the matching collapse listener goes on the
		// expanded container further down.
		overlayView.setOnClickListener(new ExpandClickListener(this));

		// Starts hidden. The block below repeats the summary's field logic on the expanded layout
		// so both views show the same data.
		this.expandedView = (RelativeLayout) layoutInflater.inflate(LayoutIds.elem_quality_mapview_user_feedback_overlay_expanded, null);
		
		this.expandedView.setVisibility(View.GONE);

		overlayView = this.expandedView;
		
		type = incident.getType();
		
		incidentTypes = this.activity.getResources().getStringArray(PreferenceResources.radioopt_quality_incident_types);
		
		textView = (TextView) overlayView.findViewById(ResourceIds.title);
		
		textView.setText(incidentTypes[type]);

		if (incident.getStatus() == 0) textView.setBackgroundResource(Drawable2.gradient_voice_1);
		
		operator = incident.getOperator();

		if (operator.length() <= 0) operator = incident.getCellInfo();
		
		textView = (TextView) overlayView.findViewById(ResourceIds.providerTxt);
		
		textView.setText(operator);
		
		begin = incident.getBegin();
		
		textView = (TextView) overlayView.findViewById(ResourceIds.dateTxt);
		
		textView.setText(dateFormat.format(new Date(begin)));

		status	= incident.getStatus();
		
		if (status == 1) {
			
			textView = (TextView) overlayView.findViewById(ResourceIds.lastOccurrence);
			
			textView.setText(StringIds.radioopt_quality_ticket_state);

			String[] incidentStates = this.activity.getResources().getStringArray(PreferenceResources.radioopt_quality_incident_states);
			
			textView = (TextView) overlayView.findViewById(ResourceIds.lastOccurenceTxt);
			
			textView.setText(incidentStates[status]);
			
			textView.setBackgroundResource(Drawable2.gradient_network_1);
		}
		else {
			
			long resolved = incident.getResolvedTime();
			
			textView = (TextView) overlayView.findViewById(ResourceIds.lastOccurenceTxt);
			
			textView.setText(dateFormat.format(new Date(resolved)));
		}

		count = incident.getNetworkType();
		
		textView = (TextView) overlayView.findViewById(ResourceIds.count_Txt);
		
		textView.setText(String.valueOf(count));

		// Check for incident comments
		if (this.items2 != null) {
			// indexOf relies on equals. Setting shownIndex before any loading starts lets
			// handleMessage recognise results meant for this popup.
			int arrayIndex = this.items2.indexOf(incident);
			this.shownIndex = arrayIndex;
			Incident listed = (Incident) this.items2.get(arrayIndex);
			HashMap commentsMap = listed.getExtras();

			// Comments cached by an earlier load are shown at once with the progress hidden;
			// otherwise a new thread is started for this tap.
			if (commentsMap != null && commentsMap.size() > 0) {
				hideProgress();
				this.showComments(commentsMap);
			}
			else {
				Double lat = incident.getLatitude();
				Double lng = incident.getLongitude();

				if (lat != null && lng != null) {
					// The runnable is given the handler, the coordinates, the incident and the
					// index, and handleMessage checks that index against shownIndex.
					Runnable r = new FeedbackRunnable(this, handler, lat, lng, incident, arrayIndex);
					new Thread(r).start();
				}
				else {
					// The empty string goes into obj, not into the bundle, so this 601 only hides
					// the progress once the looper handles it after onTap returns.
					handler.obtainMessage(601, "").sendToTarget();
				}
			}
		}
		
		View abortContainer = overlayView.findViewById(ResourceIds.expandedView);
		
		abortContainer.setOnClickListener(new CollapseClickListener(this));

		EditText editCommentField = (EditText) overlayView.findViewById(ResourceIds.edit_comment);
		
		Button submitBtn = (Button) overlayView.findViewById(ResourceIds.info_ok);
		
		Button cancelBtn = (Button) overlayView.findViewById(ResourceIds.info_cancel);
		
		TextView enterCommentText = (TextView) overlayView.findViewById(ResourceIds.comment_txt);
		
		boolean sameProvider = false;
		
		boolean closeProximity = false;

		// The form conditions are checked only for statuses other than 1; status 1 always hides
		// the form.
		if (incident.getStatus() != 1) {
			String operatorCode	= MonitoringItemOverlay.getOperatorCode();
			
			// Only an exact string match counts, so the incident's cell info must have the same
			// form that getOperatorCode builds.
			sameProvider = operatorCode.equals(incident.getCellInfo());

			Location userLocation = NetworkUtils.getLastKnownLocation();
			
			GeoPoint user = null;
			
			if (userLocation != null) {
				double lat = userLocation.getLatitude();
				
				double lon = userLocation.getLongitude();
				
				user = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
			}

			if (user != null && incident.getLatitude() != null && incident.getLongitude() != null) {
				double lat2 = incident.getLatitude();
				
				double lon2 = incident.getLongitude();
				
				GeoPoint dest = new GeoPoint((int) (lat2 * 1E6), (int) (lon2 * 1E6));

				// distanceBetween writes the distance in meters to results[0] and the bearings to
				// the other two slots.
				float[] results = { 0.0F, 0.0F, 0.0F };
				
				// Both points pass through int E6 units first, which truncates each coordinate to
				// six decimal places.
				Location.distanceBetween(user.getLatitudeE6() / 1E6, user.getLongitudeE6() / 1E6, dest.getLatitudeE6() / 1E6, dest.getLongitudeE6() / 1E6, results);
				
				// The int cast truncates, so 999.9 m counts as close, while 1000.4 m becomes 1000
				// and does not.
				closeProximity = (int) results[0] < 1000;
			}
		}

		// The comment form appears only when both checks pass; otherwise its four views are set to
		// GONE and take no space.
		if (sameProvider && closeProximity) {
			editCommentField.setVisibility(View.VISIBLE);
			
			submitBtn.setVisibility(View.VISIBLE);
			
			cancelBtn.setVisibility(View.VISIBLE);
			
			enterCommentText.setVisibility(View.VISIBLE);
			
			submitBtn.setOnClickListener(new FeedbackClickListener(this, editCommentField, incident));
			
			cancelBtn.setOnClickListener(new ClearTextClickListener(this, editCommentField));
		}
		else {
			editCommentField.setVisibility(View.GONE);
			
			submitBtn.setVisibility(View.GONE);
			
			cancelBtn.setVisibility(View.GONE);
			
			enterCommentText.setVisibility(View.GONE);
		}

		// -2 is WRAP_CONTENT. The summary is offset by the overlay height and the expanded view by
		// half of it, so 51 gives 51 and 25.
		int gapHeight	= MapUtils.getOverlaySize()[1];
		
		int expandGap = gapHeight / 2;

		// Without a map view the popup views are built but never attached.
		if (this.mapView != null) {
			MapView.LayoutParams startPos = new MapView.LayoutParams(-2, -2, point, 0, gapHeight, 17);
			
			MapView.LayoutParams endPos = new MapView.LayoutParams(-2, -2, point, 0, expandGap, 17);

			// Both views are added at the same point, and only the summary is visible until it is
			// tapped.
			this.mapView.addView(this.summaryView, startPos);
			
			this.mapView.addView(this.expandedView, endPos);
		}

		return true;
	}
}
