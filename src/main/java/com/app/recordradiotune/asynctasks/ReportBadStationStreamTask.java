/*
 * Reports a station as bad to the API, using the station id passed as the first argument to
 * execute. The listener is then told on the UI thread whether the server answered with HTTP 202.
 * Any other status, a network error or a missing argument reports false.
 */
package com.app.recordradiotune.asynctasks;

import android.os.AsyncTask;

import com.app.recordradiotune.listeners.BadStationReportListener;
import com.app.recordradiotune.utils.Constant;

import java.net.HttpURLConnection;
import java.net.URL;

public class ReportBadStationStreamTask extends AsyncTask<String, Void, String> {

    private BadStationReportListener reportedResult;


    public ReportBadStationStreamTask(BadStationReportListener reportedResult) {
        this.reportedResult = reportedResult;
    }
    @Override
    protected String doInBackground(String... stationId) {
        String result = null;
        HttpURLConnection connection = null;
        try {
             connection = (HttpURLConnection) new URL(Constant.API_URL + "?report=" + stationId[0] + Constant.SECURITY_KEY).openConnection();
            // Only 202 Accepted counts as success, so a 200 OK response is reported as a failure.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED){
                result = "ACCEPTED";
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(connection != null) connection.disconnect();
        }

        return result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The result is either null or "ACCEPTED", so a non-null value always reports true.
        if(result != null && result.length() != 0){
            reportedResult.BadStationReportedResult(true);
        }else{
            reportedResult.BadStationReportedResult(false);
        }
    }
}
