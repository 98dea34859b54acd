/*
 * Holds an HTTP status line and the response body parsed as JSON. A body that is not valid JSON is
 * kept by wrapping it as {"response": body}, and a null body leaves the JSON null. The no-argument
 * constructor represents an unknown failure with status 600.
 */
package com.pridatra.wineratings.service;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkResponse {

    private StatusLine statusLine = null;
    private JSONObject response = null;

    public NetworkResponse() {
        statusLine = new StatusLine(600, "Unknown Error");
        response = null;
    }

    public NetworkResponse(StatusLine line, String msg) {
        statusLine = line;
        if(msg != null) {
            try {
                response = new JSONObject(msg);
            } catch (JSONException e) {
                e.printStackTrace();

                response = new JSONObject();
                try {
                    response.put("response", msg);
                } catch (JSONException ex) {
                    ex.printStackTrace();

                    response = null;
                }
            } catch (NullPointerException nex) {
                nex.printStackTrace();

                response = null;
            }
        }
    }

    public StatusLine getStatusLine() {
        return statusLine;
    }

    public int getCode() {
        return statusLine.getStatusCode();
    }

    public String getMessage() {
        return statusLine.getReasonPhrase();
    }

    public JSONObject getResponse() {
        return response;
    }

    /**
     * True only when a JSON body exists and HttpStatusType classes the code as SUCCESS. A null
     * body gives false even with a success status.
     */
    public boolean hasValidResponse() {
        return (response != null) && HttpStatusType.get(getCode()).equals(HttpStatusType.SUCCESS);
    }
}
