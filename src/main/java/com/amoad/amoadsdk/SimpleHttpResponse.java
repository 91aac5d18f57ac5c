/*
 * Copies the status code, the header fields and, if asked, the body text of an HttpURLConnection
 * into public fields, then disconnects it. A null connection, or any failure while reading, leaves
 * code 0, an empty header map and empty contents. The reader and the connection are closed in
 * finally, on both the success and the failure paths.
 */
package com.amoad.amoadsdk;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SimpleHttpResponse {
    public int code;
    public Map<String, List<String>> header;
    public String contents;

    /**
     * Reads only the status and the headers, so contents stays null.
     */
    public SimpleHttpResponse(final HttpURLConnection conn) {
        this(conn, false);
    }

    public SimpleHttpResponse(final HttpURLConnection conn, final boolean isGetContents) {
        if (conn == null) {
            this.header = new HashMap();
            this.code = 0;
            this.contents = "";
        } else {
            BufferedReader reader = null;
            StringBuilder sb = new StringBuilder();

            try {
                // Asking for the response code makes the connection send its request if it has not
                // done so already.
                this.code = conn.getResponseCode();
                this.header = conn.getHeaderFields();
                if (isGetContents) {
                    // The body is decoded with the platform default charset. Each line gets "\n"
                    // appended, so a body of "a\r\nb" becomes "a\nb\n".
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }

                    this.contents = sb.toString();
                }
            } catch (Throwable e) {
                Log.e("AMoAdSdk", "\u00e5\ufffd\u2014\u00e4\u00bf\u00a1\u00e5\u2021\u00a6\u00e7\ufffd\u2020\u00e3\ufffd\u00a7\u00e4\u00be\u2039\u00e5\u00a4\u2013", e);
                // A Throwable thrown partway, for example during readLine, discards anything
                // already set, so the fields never mix real and default values.
                this.header = new HashMap();
                this.code = 0;
                this.contents = "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("AMoAdSdk", "\u00e3\u0192\ufffd\u00e3\u0192\u0192\u00e3\u0192\u2022\u00e3\u201a\u00a1\u00e3\ufffd\u0152\u00e9\u2013\u2030\u00e3\ufffd\u02dc\u00e3\u201a\u0152\u00e3\ufffd\u00aa\u00e3\ufffd\u201e", e);
                    }
                }

                if (conn != null) {
                    conn.disconnect();
                }

                // contents stays null when the body is not read
                Log.d("HTML", "sb.lehgth=" + sb.length() + " contents.length=" + (this.contents == null ? 0 : this.contents.length()));
            }
        }
    }
}
