/*
 * Holds a poll interval split into whole seconds and leftover milliseconds, a country code and a
 * URL template. It picks one of several servers from a position value.
 */
package com.zalrerix.monitoring;

/**
 * Server configuration; [SERVER_IDX] in the URL is replaced by a server index.
 */
public final class ServerConfig {
    int seconds;
    int millis;
    String urlTemplate;
    String countryCode;
    int serverCount;

    public ServerConfig() {
        // Defaults to 8 servers and country code DE.
        this(200299, "http://st-de[SERVER_IDX].server.example", 8, "DE");
    }

    public ServerConfig(int pollIntervalMillis, String serverUrl, int serverCount, String countryCode) {
        // Example: 200299 ms gives 200 seconds and 299 millis.
        this.seconds = pollIntervalMillis / 1000;
        this.millis = pollIntervalMillis % 1000;
        this.urlTemplate = serverUrl;
        // Counts below 1 are raised to 1.
        this.serverCount = Math.max(1, serverCount);
        this.countryCode = countryCode;
    }


    public final String getCountryCode() {
        return countryCode;
    }

    public final String getServerUrl(long currentPositionMs) {
        String url = urlTemplate;
        if (serverCount > 1) {
            // With 8 servers, position 16 gives remainder 0, which maps to server 8, so indices
            // run from 1 to serverCount.
            int server = (int) (currentPositionMs % serverCount);
            return url.replace("[SERVER_IDX]", String.valueOf(server == 0 ? serverCount : server));
        }

        // With a single server the placeholder is left unreplaced.
        return url;
    }
}
