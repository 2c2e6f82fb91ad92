/*
 * Sends an authorised GET or POST and returns the response text to the same delegate type as
 * AsyncTaskEntry, through the same manager. A static bearer token shared by every instance is
 * added as an Authorization header whenever it is non-empty. GET puts params into the URL and
 * sends no body, while POST writes params as a form-encoded body. Any exception, including the 4xx
 * check, comes back as a KEY_ERROR-prefixed string that onPostExecute turns into onFailure.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskEntryAuthorization extends AsyncTask<Void, Void, String> {
    private static final String KEY_CANCEL = "REQUEST_CANCEL";
    private static final String KEY_ERROR = "REQUEST_ERROR";
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    private static final int DELETE_BODY = 4;
    /**
     * Static and mutable, so a new value applies to every request sent afterwards from any
     * instance; null or empty sends no Authorization header.
     */
    public static String GosuAds_Token = "";

    private String urlRequest = "";
    private String params = "";
    private int idRequest = 0;
    /**
     * Only GET or POST is ever assigned, through the two public execute methods.
     */
    private int method = GET;
    private AsyncTaskEntryDelegate asyncDelegate;

    public AsyncTaskEntryAuthorization(AsyncTaskEntryDelegate asyncDelegate) {
        this.asyncDelegate = asyncDelegate;
    }

    private void create(int method, String urlConnect, String params, int idReq) {
        this.urlRequest = urlConnect;
        this.params = params;
        this.method = method;
        this.idRequest = idReq;
        AsyncTaskEntryManager.getInstance().push(this);
    }

    public void executeGet(int idReq, String urlConnect, String params) {
        // A GET carries its params in the URL: a body would turn it into a POST.
        create(GET, params == null ? urlConnect : urlConnect + params, "", idReq);
    }

    public void executePost(int idReq, String urlConnect, String params) {
        create(POST, urlConnect, params, idReq);
    }

    @Override
    protected void onPreExecute() {
        if (asyncDelegate != null) {
            asyncDelegate.onStart(idRequest);
        }
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        return doExcute();
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty result gives the connection message instead.
        if (asyncDelegate != null && result != null) {
            if (result.length() > 0) {
                if (result.equals(KEY_CANCEL)) {
                    asyncDelegate.onFailure(idRequest, "Request cancel");
                } else {
                    if (result.startsWith(KEY_ERROR)) {
                        // The message is the exception's toString, for example
                        // "java.lang.Exception: " followed by the thrown text with the status code
                        // for a 404.
                        asyncDelegate.onFailure(idRequest, result.replace(KEY_ERROR, ""));
                    } else {
                        asyncDelegate.onSuccess(idRequest, result);
                    }
                }
            } else {
                asyncDelegate.onFailure(idRequest, "Can not connect to server, please check internet on your device.");
            }
        } else if (asyncDelegate != null) {
            asyncDelegate.onFailure(idRequest, "Can not connect to server, please check internet on your device.");
        }
        // Reached in every branch, after the delegate has run.
        AsyncTaskEntryManager.getInstance().didComplete(this);
        super.onPostExecute(result);
    }

    private String doExcute() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlRequest);
            connection = (HttpURLConnection) url.openConnection();
            if (method == GET) {
                connection.setRequestMethod("GET");
            } else if (method == POST) {
                connection.setRequestMethod("POST");
            }
            if (GosuAds_Token != null && GosuAds_Token.length() > 0) {
                connection.setRequestProperty("Authorization", "Bearer " + GosuAds_Token);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Language", "en-US");
            /* add http body(paramater)*/
            if (params != null && params.length() > 0) {
                connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
                connection.setDoOutput(true);
                connection.setDoInput(true);
            }
            connection.setUseCaches(false);
            // Set connection timeout and read timeout value.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if (params != null && params.length() > 0) {
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.writeBytes(params);
                wr.flush();
                wr.close();
            }
            int responseCode = connection.getResponseCode();
            // This check only changes the exception message. Codes of 500 and up also fail,
            // because getInputStream throws for them, and both cases end as a KEY_ERROR result.
            if (responseCode >= 400 && responseCode <= 499) {
                throw new Exception("GosuAds status: " + responseCode);
            }
            // Receive Response data from server.
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Every line, including the last, is followed by a carriage return in the returned
                // text.
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure becomes a KEY_ERROR result, which onPostExecute passes to onFailure.
            return KEY_ERROR + e;
        }finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
