/*
 * Runs one HTTP GET off the main thread and hands the outcome to a subclass callback.
 * doServerHttpGet reads the body and stores the response in a shared field, and onPostExecute uses
 * that field's status code to pick onSuccess or onFailure.
 */
package com.drabezo.mobileapp.tasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpTask extends AsyncTask<String, Void, String> {

    HttpResponse response;

    /**
     * Starts the task at once, so callers must not call execute again; an AsyncTask instance runs
     * only once.
     */
    public HttpTask(String url) {
        execute(url);
    }

    @Override
    protected String doInBackground(String... urls) {
        return doServerHttpGet(urls[0]);
    }

    protected int getResponseCode() {
        return (response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0;
    }

    private String doServerHttpGet(String url) {

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        String text = null;
        try {
            // Starting empty means a response with no body gives "" rather than null; lines are
            // joined with no separator.
            text = "";

            response = httpClient.execute(httpGet);

            HttpEntity entity = response.getEntity();

            InputStream is = entity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;

            while ((line = reader.readLine()) != null) {
                text = text + line;
            }
            reader.close();

        } catch (IOException e) {
            System.err.println(e.getCause());
            text = null;
        }
        httpClient.getConnectionManager().shutdown();

        return text;
    }


    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        int rsp = getResponseCode();
        // Statuses 200 to 399 succeed, e.g. 302; a null body, a 404, or the 0 reported when no
        // response was recorded goes to onFailure.
        if (result == null || !(rsp >= 200 && rsp < 400)) {
            onFailure(rsp, result);
        }
        else {
            onSuccess(rsp, result);
        }
    }

    protected abstract void onSuccess(int rsp, String result);

    protected abstract void onFailure(int rsp, String result);
}
