/*
 * Keeps the list of incidents, mirrors it into StatsDao, and sends each change to the server as a
 * brace-delimited IncidentTicket record. addTicket replaces an incident of the same type instead
 * of adding a second one, and getRecentTickets drops incidents older than a day. resolveNearby
 * marks open incidents of one type as resolved when the device is within a kilometre of them, and
 * reportResolved then saves and sends each resolution. The list is static and every constructor
 * call replaces it, so the most recently constructed manager sets the list all instances share.
 */
package com.zalrerix.monitoring;

import android.location.Location;

import com.tm.database.HttpRequests;
import com.tm.database.ReportConfig;
import com.tm.database.StatsDao;

import java.util.ArrayList;
import java.util.List;

public final class IncidentManager {
    private StatsDao store;
    /**
     * Static, and reassigned by the constructor and by getRecentTickets, so every instance sees
     * whichever list was assigned last.
     */
    private static List tickets;
    private static final Object lock = new Object();
    static final ArrayList observers = new ArrayList();

    public IncidentManager(StatsDao statsDao) {
        this.store = statsDao;
        // A fresh list is created and then filled from storage, replacing any list an earlier
        // instance held.
        tickets = new ArrayList();
        this.store.loadFeedbackTickets(tickets);
    }

    /**
     * The payload goes after the engine trace, when an engine exists, and the whole text travels
     * in config.payload.
     */
    private static void sendToServer(StringBuilder payload) {
        // 50000 is only the initial capacity; the builder grows if the trace and payload need
        // more.
        StringBuilder builder = new StringBuilder(50000);
        NetworkMonitor monitor = CoreMediator.getEngine();
        if (monitor != null) {
            monitor.appendTrace(builder);
        }
        builder = builder.append(payload);
        ReportConfig config = new ReportConfig();
        config.requestType = 102;
        config.serviceId = 26200;
        config.storeType = 4;
        config.payload = builder.toString();
        HttpRequests.sendReport(config);
    }

    /**
     * Sends the id, type, begin time and Base64 comment with no cell data, and neither reads nor
     * saves the stored list.
     */
    public static void reportTicket(Incident incident) {
        StringBuilder builder = new StringBuilder();
        builder.append("IncidentTicket{")
                .append("ticket_id{").append(incident.getTicketId()).append("}")
                .append("type{").append(incident.getType()).append("}")
                .append("begin{").append(incident.getBegin()).append("}")
                .append("comment{").append(incident.getCommentEncoded()).append("}")
                .append("}");
        sendToServer(builder);
        // sendToServer has already copied the text into its own builder, so clearing this one does
        // not change what was sent.
        builder.setLength(0);
    }

    /**
     * Empties both the in-memory list and the stored copy.
     */
    public final void clear() {
        tickets.clear();
        this.store.clearFeedbackTickets();
    }

    public final void resolveNearby(int type) {
        try {
            // Refreshing first drops incidents older than a day, so only recent ones can be
            // resolved.
            tickets = getRecentTickets();
            for (Incident ticket : (List<Incident>) tickets) {
                boolean isNearby = false;
                // With no last known location, no incident counts as nearby and nothing is
                // resolved.
                Location location = CoreMediator.getLastLocation();
                if (location != null) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    double ticketLat = ticket.getLatitude();
                    double ticketLng = ticket.getLongitude();
                    float[] result = new float[3];
                    // Each coordinate is truncated to six decimal places first: 52.5200079 becomes
                    // 52.520007. The distance is cast to int before the comparison below, so 999.9
                    // m counts as nearby.
                    Location.distanceBetween(
                            ((int) (1000000.0 * latitude)) / 1000000.0,
                            ((int) (1000000.0 * longitude)) / 1000000.0,
                            ((int) (1000000.0 * ticketLat)) / 1000000.0,
                            ((int) (1000000.0 * ticketLng)) / 1000000.0,
                            result);
                    // within one kilometre of the ticket's position
                    if ((int) result[0] < 1000.0f) {
                        isNearby = true;
                    }
                }
                // Only open incidents (status 0) of the requested type are resolved. Status 1
                // marks them done, so a later call skips them.
                if (ticket.getType() == type && ticket.getStatus() == 0 && isNearby) {
                    ticket.setStatus(1);
                    // reportResolved saves the whole list, which already carries the new status,
                    // before it sends.
                    reportResolved(ticket);
                    synchronized (lock) {
                        for (Object observer : observers) {
                        }
                    }
                }
            }
        } catch (Exception e) {
            CoreMediator.logError(e);
        }
    }

    /**
     * A null incident is ignored. The search stops at the first incident of the same type, which
     * is removed; the new incident is then appended, so it always ends up at the end of the list.
     */
    public final void addTicket(Incident incident) {
        if (incident != null) {
            boolean replaced = false;
            int replaceIndex = 0;
            for (int i = 0; i < tickets.size(); i++) {
                if (((Incident) tickets.get(i)).getType() == incident.getType()) {
                    replaced = true;
                    replaceIndex = i;
                    break;
                }
            }
            if (replaced) {
                tickets.remove(replaceIndex);
                tickets.add(incident);
            } else {
                tickets.add(incident);
            }
            // The list is saved before the report is built and sent.
            this.store.saveFeedbackTickets(tickets);
            StringBuilder builder = new StringBuilder();
            builder.append("IncidentTicket{")
                    .append("ticket_id{").append(incident.getTicketId()).append("}")
                    .append("type{").append(incident.getType()).append("}")
                    .append("comment{").append(incident.getCommentEncoded()).append("}")
                    .append("cellInfo{");
            // The cellInfo{ part holds the raw cell id text, then the optional s{} and sig2{}
            // parts, each left out when the constructor could not capture it. The two closing
            // braces then end cellInfo and the record.
            if (incident.getCellId() != null) {
                builder.append(incident.getCellId());
            }
            if (incident.getServiceState() != null) {
                builder.append("s{").append(incident.getServiceState()).append("}");
            }
            if (incident.getSignalInfo() != null) {
                builder.append("sig2{").append(incident.getSignalInfo()).append("}");
            }
            builder.append("}").append("}");
            sendToServer(builder);
            builder.setLength(0);
        }
    }

    /**
     * Keeps incidents that began within the last 86400000 ms (24 hours); an incident whose begin
     * equals the threshold is kept. The stored list is rewritten only when something was dropped.
     * The shared static list itself is returned, not a copy.
     */
    public final List getRecentTickets() {
        long threshold = System.currentTimeMillis() - 86400000L;
        List recent = new ArrayList();
        int originalSize = tickets.size();
        for (Incident ticket : (List<Incident>) tickets) {
            if (ticket.getBegin() >= threshold) {
                recent.add(ticket);
            }
        }
        if (originalSize > recent.size()) {
            tickets = recent;
            this.store.saveFeedbackTickets(tickets);
        }
        return tickets;
    }

    /**
     * Saves the whole current list, not only this incident, then sends the id with the send time
     * as the resolution time.
     */
    public final void reportResolved(Incident incident) {
        this.store.saveFeedbackTickets(tickets);
        StringBuilder builder = new StringBuilder();
        builder.append("IncidentTicket{")
                .append("ticket_id{").append(incident.getTicketId()).append("}")
                .append("resolved{").append(System.currentTimeMillis()).append("}")
                .append("}");
        sendToServer(builder);
        builder.setLength(0);
    }
}
