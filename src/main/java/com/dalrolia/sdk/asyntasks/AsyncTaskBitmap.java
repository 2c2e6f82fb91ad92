/*
 * Fetches an image over HTTP and decodes it into a Bitmap, optionally down-sampled, and reports
 * start, success and failure to a delegate together with the caller's request id and index.
 * excuteBitmap stores the request fields and hands the task to AsyncTaskBitmapManager.
 * onPostExecute calls the delegate and then reports the task to the same manager. doBitmapExcute
 * does the network work, and decodeBitmapFromInputStream does the two-pass sizing.
 */
package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncTaskBitmap extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * Kept as a field so the finally block in doBitmapExcute can disconnect it.
	 */
	HttpURLConnection connection = null;

	private String urlRequest = "";
	private String dataParameter = "";
	private String name = "";
	private int idRequest = 0;
	private int index = 0;

	/**
	 * -1 means no size limit; down-sampling needs both values set to something other than -1.
	 */
	private int reqWidth = -1, reqHeight = -1;
	private AsyncTaskBitmapDelegate asyncDelegate;

	public AsyncTaskBitmap(AsyncTaskBitmapDelegate asyncDelegate) {
		this.asyncDelegate = asyncDelegate;
	}

	/**
	 * Hands the task to the manager instead of executing it. idRequest and index are echoed
	 * back in every callback.
	 */
	public void excuteBitmap(int idRequest, int index, String urlConnect, String dataParameter, String namecache) {
		this.urlRequest = urlConnect;
		this.idRequest = idRequest;
		this.index = index;
		this.dataParameter = dataParameter;
		this.name = namecache;
		AsyncTaskBitmapManager.getInstance().push(this);
	}

	@Override
	protected void onPreExecute() {
		if (asyncDelegate != null) {
			asyncDelegate.onStart(idRequest, index);
		}
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return doBitmapExcute();
	}

	@Override
	protected void onPostExecute(Bitmap bm) {
		if (asyncDelegate != null) {
			if (bm != null) {
				asyncDelegate.onSuccess(idRequest, index, bm, name);
			} else {
				// A null bitmap stands for every error, whether the request was cancelled or the
				// body could not be decoded.
				asyncDelegate.onFailure(idRequest, index, isCancelled() ? "Request cancel" : "Get bitmap error");
			}
		}
		// Runs after the delegate and whether or not a delegate was given, so the manager always
		// hears that the task finished.
		AsyncTaskBitmapManager.getInstance().didComplete(this);
		super.onPostExecute(bm);
	}

	private Bitmap doBitmapExcute() {
		Bitmap bm = null;
		try {
			try {
				URL url = new URL(urlRequest);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				/* request header */
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				if (dataParameter != null && dataParameter.length() > 0) {
					connection.setRequestProperty("Content-Length", "" + Integer.toString(dataParameter.getBytes().length));
				}
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setConnectTimeout(6000);
				connection.setReadTimeout(6000);
				// A non-empty dataParameter turns on output, which makes HttpURLConnection send
				// the request as a POST despite the GET set above; the body is written before the
				// response code is read.
				if (dataParameter != null && dataParameter.length() > 0) {
					connection.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
					wr.writeBytes(dataParameter);
					wr.flush();
					wr.close();
				}
				// Codes 400 to 499 throw here, and 500 and above fail at getInputStream; both end
				// in the catch and yield a null bitmap.
				int responseCode = connection.getResponseCode();
				if (responseCode >= 400 && responseCode <= 499) {
					throw new Exception("GosuAds status: " + responseCode);
				}
				/* reading */
				InputStream is = connection.getInputStream();
				// Sized decoding reads the image twice, so the whole body is first copied into a
				// byte array and two streams are opened over it.
				if (reqWidth != -1 && reqHeight != -1) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] chunk = new byte[4096];
					for (int n; (n = is.read(chunk)) != -1; ) {
						bytes.write(chunk, 0, n);
					}
					byte[] image = bytes.toByteArray();
					InputStream imageInput = new ByteArrayInputStream(image);
					bm = decodeBitmapFromInputStream(new ByteArrayInputStream(image), imageInput);
					imageInput.close();
				} else {
					bm = BitmapFactory.decodeStream(is);
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if(connection != null) {
				connection.disconnect();
			}
		}
		// A cancel that arrives during the download throws away even a successfully decoded
		// bitmap.
		return isCancelled() ? null : bm;
	}

	/**
	 * Only takes effect if called before the task runs, because doBitmapExcute reads these fields.
	 */
	public void setRequireSizeBitmapResult(int reqWidth, int reqHeight) {
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	private Bitmap decodeBitmapFromInputStream(InputStream boundsInput, InputStream imageInput) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads dimensions but still consumes boundsInput, so the second decode
		// needs its own stream.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(boundsInput, null, options);
		// Integer division happens before Math.ceil. For example, a 1200x800 image with a 300x300
		// request gives widthRatio 4 and heightRatio 2, so inSampleSize becomes 4 and the result
		// is about 300x200. A zero request size throws ArithmeticException, which doBitmapExcute
		// catches and turns into a null bitmap.
		int widthRatio = (int) Math.ceil(options.outWidth / reqWidth);
		int heightRatio = (int) Math.ceil(options.outHeight / reqHeight);
		// Sampling applies only when both ratios exceed 1: a 1200x250 image with the same request
		// gives 4 and 0, so it is decoded at full size.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(imageInput, null, options);
	}
}
