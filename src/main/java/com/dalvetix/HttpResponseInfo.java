/*
 * Holds one parsed HTTP response: the status code and a flat header list, with cached lookups for
 * Content-Type and Content-Length that are computed on first call. HttpTimingTest fills the list
 * while parsing. It reads the two lookups later, when it builds its result.
 */
package com.dalvetix;

import java.util.ArrayList;

public final class HttpResponseInfo {
    int statusCode;
    /**
     * Names and values alternate, so an even index i holds a name and i+1 holds its value.
     */
    ArrayList headers;
    int cachedContentLength;
    String cachedContentType;

    public HttpResponseInfo() {
        super();
        this.headers = new ArrayList();
        this.cachedContentLength = -1;
        this.cachedContentType = null;
    }

    public final String getContentType() {
        if (this.cachedContentType == null) {
            String contentType = "";

            // Using size minus one stops the loop from reading a value past the end of an
            // odd-length list. An empty list gives -1, skips the loop and caches an empty string.
            int headerCount = this.headers.size() - 1;
            int headerIndex = 0;

            while (headerIndex < headerCount) {
                String headerName = (String) this.headers.get(headerIndex);
                String headerValue = (String) this.headers.get(headerIndex + 1);

                if ("Content-Type".equalsIgnoreCase(headerName)) {
                    contentType = headerValue;
                    break;
                }

                headerIndex += 2;
            }

            this.cachedContentType = contentType;
        }

        return this.cachedContentType;
    }

    public final int getContentLength() {
        // The -1 marker also stays cached when no header matches, so in that case each call scans
        // the list again.
        if (this.cachedContentLength < 0) {
            int length = -1;

            int headerCount = this.headers.size() - 1;
            int headerIndex = 0;

            while (headerIndex < headerCount) {
                String headerName = (String) this.headers.get(headerIndex);
                String headerValue = (String) this.headers.get(headerIndex + 1);

                if ("Content-Length".equalsIgnoreCase(headerName)) {
                    try {
                        length = Integer.parseInt(headerValue);
                        break;
                    } catch (Exception e) {
                        // A non-numeric value sets 0 and the scan goes on, so a later parsable
                        // Content-Length header replaces it.
                        length = 0;
                    }
                }

                headerIndex += 2;
            }

            this.cachedContentLength = length;
        }

        return this.cachedContentLength;
    }
}
