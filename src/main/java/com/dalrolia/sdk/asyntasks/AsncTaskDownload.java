/*
 * Downloads one URL to a file in the external storage root and reports the result to a delegate on
 * the UI thread. doInBackground streams the response into the file named in the constructor, and
 * onPostExecute turns a non-null File into onSuccess and null into onFailure. A partial, failed or
 * cancelled download leaves no file behind, because the code deletes it before returning null. The
 * URL comes from the first execute argument.
 */
package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsncTaskDownload extends AsyncTask<String, Void, File> {

    /**
     * Joined to the external storage root with "/"; no directories are created, so any folder in
     * the name must already exist for FileOutputStream to open it.
     */
    private String filename = "";
    private AsyncTasDownloadDelegate asyncDelegate;

    public AsncTaskDownload(String filename, AsyncTasDownloadDelegate asyncDelegate) {
        this.filename = filename;
        this.asyncDelegate = asyncDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected File doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        File outFile = null;
        boolean completed = false;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // This is -1 when the server sends no length, and it is checked against the bytes
            // actually written once the loop ends.
            int contentLength = connection.getContentLength();
            String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

            // download the file
            input = connection.getInputStream();
            outFile = new File(storageDir + "/" + this.filename);
            // An existing file of the same name is removed first, so the result is always a fresh
            // download.
            if (outFile.exists()) {
                outFile.delete();
            }
            output = new FileOutputStream(outFile);

            byte data[] = new byte[4096];
            int count;
            long total = 0;
            // Reads up to 4096 bytes per pass and checks for a cancel between chunks, so a cancel
            // takes effect after at most one more chunk.
            while ((count = input.read(data)) != -1) {
                // allow canceling with back button
                if (isCancelled()) {
                    input.close();
                    output.close();
                    outFile.delete();
                    // AsyncTask calls onCancelled rather than onPostExecute for a cancelled task,
                    // so the delegate gets no callback on this path.
                    return null;
                }
                output.write(data, 0, count);
                total += count;
            }
            // With a declared length of 10000 and 8192 bytes received, completed stays false and
            // the file is deleted below; an unknown length accepts whatever arrived.
            completed = contentLength < 0 || total == contentLength;
        } catch (Exception e) {
            // failures discard whatever file has been created so far
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        // Also reached after an exception, because completed is only set once the loop has
        // finished.
        if (!completed) {
            if (outFile != null && outFile.exists()) {
                outFile.delete();
            }
            return null;
        }
        return outFile;
    }

    @Override
    protected void onPostExecute(File file) {
        super.onPostExecute(file);
        if (file != null) {
            asyncDelegate.onSuccess(file);
        } else {
            asyncDelegate.onFailure();
        }
    }

    /**
     * Called from onPostExecute on the UI thread; each finished, uncancelled task calls exactly
     * one of these.
     */
    public interface AsyncTasDownloadDelegate {
        void onSuccess(File file);

        void onFailure();
    }
}
