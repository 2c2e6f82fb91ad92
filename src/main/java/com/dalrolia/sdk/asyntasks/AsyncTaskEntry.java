/*
 * Sends one HTTP request and returns the response body as text to a delegate, tagged with the
 * caller's id. Each execute method records the method, URL and params and pushes the task to
 * AsyncTaskEntryManager. doInBackground sends a GET through doExcuteGet and every other method
 * through doExcute. onPostExecute maps the string result onto onSuccess or onFailure and then
 * reports completion to the same manager.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskEntry extends AsyncTask<Void, Void, String> {
    /**
     * Sentinel results that onPostExecute recognises: an exact KEY_CANCEL means cancelled, and a
     * KEY_ERROR prefix carries an error message.
     */
    private static final String KEY_CANCEL = "REQUEST_CANCEL";
    private static final String KEY_ERROR = "REQUEST_ERROR";
    private static final int GET = 0;
    private static final int POST = 1;
    private static final int PUT = 2;
    private static final int DELETE = 3;
    /**
     * DELETE_BODY differs from DELETE only in carrying params; both are sent with the DELETE verb.
     */
    private static final int DELETE_BODY = 4;

    private String urlRequest = "";
    private String params = "";
    private int idRequest = 0;
    private int method = GET;
    private String contentType = "application/x-www-form-urlencoded";
    private AsyncTaskEntryDelegate asyncDelegate;

    public AsyncTaskEntry(AsyncTaskEntryDelegate asyncDelegate) {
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
        create(GET, urlConnect, params, idReq);
    }

    public void executePost(int idReq, String urlConnect, String params) {
        create(POST, urlConnect, params, idReq);
    }

    public void executePut(int idReq, String urlConnect, String params) {
        create(PUT, urlConnect, params, idReq);
    }

    /**
     * Sends no body; params is empty for this method.
     */
    public void executeDelete(int idReq, String urlConnect) {
        create(DELETE, urlConnect, "", idReq);

    }

    public void executeDeletewithbody(int idReq, String urlConnect, String params) {
        create(DELETE_BODY, urlConnect, params, idReq);
    }

    /**
     * Only takes effect if called before the task runs, since onPreExecute and onPostExecute pass
     * this id to the delegate.
     */
    public void setIdRequest(int idRequest) {
        this.idRequest = idRequest;
    }

    /**
     * Read by both request methods, so it must be set before the task runs.
     */
    public void setContentType(String content_type) {
        contentType = content_type;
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
        if (this.method == GET) {
            return doExcuteGet();
        }else {
            return doExcute();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A "-1" from either request method matches neither sentinel, so it reaches onSuccess as
        // the result; only a null or empty result produces the connection message.
        if (asyncDelegate != null &&result != null) {
                if (result.length() > 0) {
                    if (result.equals(KEY_CANCEL)) {
                        asyncDelegate.onFailure(idRequest, "Request cancel");
                    } else {
                        if (result.startsWith(KEY_ERROR)) {
                            // replace removes every occurrence of KEY_ERROR, not only the prefix,
                            // leaving just the message text.
                            asyncDelegate.onFailure(idRequest, result.replace(KEY_ERROR, ""));
                        } else {
                            asyncDelegate.onSuccess(idRequest, result);
                        }
                    }
                } else {
                    asyncDelegate.onFailure(idRequest, "Can not connect to server, please check internet on your device.");
                }
        }else if (asyncDelegate != null) {
            asyncDelegate.onFailure(idRequest, "Can not connect to server, please check internet on your device.");
        }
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
            } else if (method == PUT) {
                connection.setRequestMethod("PUT");
            } else {
                // Covers both DELETE and DELETE_BODY.
                connection.setRequestMethod("DELETE");
            }
            connection.setRequestProperty("Content-Type", this.contentType);
            // Content-Length is always sent and the body always written, so empty params give a
            // zero-length body; null params throw here and end as "-1".
            connection.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // Set connection timeout and read timeout value.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);

            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();
            // Receive Response data from server.
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Each line is followed by '\r', so line breaks come back as carriage returns,
                // including one after the last line.
                response.append('\r');
            }
            rd.close();
            return response.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Any status other than 200 returns "-1", and lines are joined with no separator. Unlike
     * doExcute, it sets no timeouts.
     */
    public String doExcuteGet() {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlRequest);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", this.contentType);
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader rd = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line);
                }
                rd.close();
                return response.toString();
            } else {
                return "-1";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }
}
