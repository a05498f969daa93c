/*
 * Transmission callback that hands the start time to CoreMediator.onConfigUpdate and the end time
 * to CoreMediator.requestUpdate, each unchanged, through the mediator instance.
 */
package com.zalrerix.monitoring;

import com.tm.database.ResponseCallback;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

final class MediatorTransmissionListener implements ResponseCallback
{
    @Override
    public final void onTimeStart(long startTime)
    {
        CoreMediator.getInstance().onConfigUpdate(startTime);
    }

    @Override
    public final void onComplete()
    {
    }

    @Override
    public final void onResponse(HttpResponse response)
    {
        String message = "";
        if(response != null)
            message = message + response.toString();
    }

    @Override
    public final void onJson(JSONObject json)
    {
        String message = "TMCoreMediator: onTransmissionResponse - ";
        message += json.toString();
    }

    @Override
    public final void onTimeEnd(long endTime)
    {
        CoreMediator.getInstance().requestUpdate(endTime);
    }
}
