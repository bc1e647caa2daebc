package com.obvavia.kidschoicesports.asynctasks;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts feedback to a Google Docs form. The first parameter is the form URL; the others are the
 * form's values in field order (entry.0.single, entry.1.single, ...). The result is the HTTP
 * response code, or -1 when the post could not be made.
 */
public class PostFeedbackAsyncTask extends AsyncTask<String, Void, Integer> {

	@Override
	protected Integer doInBackground(String... params) {
		StringBuilder body = new StringBuilder();
		HttpURLConnection connection = null;
		try {
			// params[0] is the URL, so params[i] becomes entry.(i-1).single; e.g. (url, "a b",
			// "c") gives entry.0.single=a+b&entry.1.single=c.
			for (int i = 1; i < params.length; i++) {
				if (i > 1)
					body.append('&');
				body.append("entry.").append(i - 1).append(".single=").append(URLEncoder.encode(params[i], "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any IOException, a malformed URL included, yields -1. The connection is always
			// disconnected.
			return connection.getResponseCode();
		} catch (IOException e) {
			return -1;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
