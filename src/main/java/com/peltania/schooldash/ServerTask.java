/*
 * Runs one request per execution off the UI thread and hands a reply TaskMessage to the listener
 * on the UI thread. runTask picks a handler by message type; each fills the reply payload, and an
 * unmatched type returns a reply with null payload. The school lookup, login and JSON post
 * handlers go through fetchJson, which turns failures into a JSONObject with uiStatus 0 and a
 * uiMsg text instead of throwing. The image handler loads a bitmap and posts a BitmapUpdater
 * through the listener, which must then be an Activity.
 */
package com.peltania.schooldash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerTask extends AsyncTask <TaskMessage, Object[],TaskMessage> {

    /**
     * May be null, in which case the reply is dropped; for get-img-url it is also cast to
     * Activity.
     */
    ResultListener listener;

    public ServerTask (ResultListener listener) {

        this.listener = listener;

    }

    @Override
    protected TaskMessage doInBackground (TaskMessage... o) {

        return runTask(o);
    }


    protected TaskMessage runTask(TaskMessage... o) {

        // Only the first message is handled; any further ones are ignored, and an empty call
        // throws.
        Log.d("app-doInBackground", o[0].type);

        // The reply keeps the request type so one listener can tell which request finished.
        TaskMessage result = new TaskMessage(o[0].type, null);

        switch (o[0].type) {

            case "get-School-By-Code":
                handleGetSchool(o[0], result);

                break;

            case "login-to-school":
                handleLogin(o[0], result);

                break;

            case "test-json-post":
                handleTestJsonPost(o[0], result);

                break;

            case "get-img-url":
                handleGetImgUrl(o[0], result);

                break;
        }

        return result;
    }

    @Override
    protected void onPostExecute(TaskMessage o) {

        // Runs on the UI thread, so listeners may touch views directly.
        deliverResult(o);
    }

    protected void deliverResult(TaskMessage result) {

        super.onPostExecute(result);
        if (listener != null) {
            listener.onResult(result);
        }
    }

    void handleTestJsonPost(TaskMessage o, TaskMessage reply) {

        Log.d("app-TestJsonPost", "111");

        // The token rides in the query string; the body is built next.
        String serverUrl = AppSettings.getSdUrl(false) + "/ws.aspx?option=test-json-post&token=" + AppSettings.getToken();
        JSONObject in = new JSONObject();

        Log.d("app-TestJsonPost", "222");

        try {

            in = in.put("a1", 571);
            in = in.put("b1", "n755");
            in = in.put("f12", 2621.12247);
            in = in.put("ob400", new Date());
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }

        Log.d("app-TestJsonPost", "333");

        // Payload is a single element: the server's JSON or an error object.
        reply.payload = new Object[]{ fetchJson(serverUrl, in) };
    }


    void handleGetImgUrl(TaskMessage o, TaskMessage reply) {

        Log.d("app-GetImgUrl", "111");

        // Expected order [PhotoView, url], as built by ImagePagerAdapter.
        Object[] arg = (Object[]) o.payload;

        PhotoView v = (PhotoView) arg[0];
        String url = (String) arg[1];

        Bitmap b = AppHelper.loadImageFromUrl(url);

        // The reply also carries the view, url and bitmap for the listener.
        reply.payload = new Object[]{v, url, b};

        // the image view may only be touched on the UI thread
        ((Activity) this.listener).runOnUiThread(new BitmapUpdater(this, v, b));

    }

    void handleGetSchool(TaskMessage o, TaskMessage reply) {

        // Payload is a String array of hoster, code, user and pass, in that order.
        String hoster = ((String[]) o.payload)[0];
        String code = ((String[]) o.payload)[1];
        String user = ((String[]) o.payload)[2];
        String pass = ((String[]) o.payload)[3];

        if (hoster.trim().equals(""))
            hoster = AppSettings.getDefaultServer();

        if (!hoster.startsWith("http://") && !hoster.startsWith("https://"))
            hoster = "http://" + hoster;

        if (hoster.endsWith("/"))
            hoster = hoster.substring(0, hoster.length() - 1);

        // The path comes from a string resource and the code is appended unencoded.
        String serverUrl = hoster + Application.instance.getString(R.string.Url_GetSchool) + code;

        Log.d("app-2", "doInBackground: " + serverUrl);

        // Inputs are echoed back with the JSON at index 4 and the requested url at index 5.
        reply.payload = new Object[]{hoster, code, user, pass, fetchJson(serverUrl, null), serverUrl};
    }

    void handleLogin(TaskMessage o, TaskMessage reply) {

        String hoster = ((String[]) o.payload)[0];
        String code = ((String[]) o.payload)[1];
        String user = ((String[]) o.payload)[2];
        String pass = ((String[]) o.payload)[3];

        // Unlike handleGetSchool, no default host or scheme is added, so hoster must already be a
        // full base url.
        if (hoster.endsWith("/"))
            hoster = hoster.substring(0, hoster.length() - 1);

        // The holders let fillAuthHeaders replace values in place; the url is built from the
        // values it leaves.
        ValueHolder authKey = new ValueHolder(""), code1 = new ValueHolder(code), user1 = new ValueHolder(user), pass1 = new ValueHolder(pass);

        AppHelper.fillAuthHeaders(authKey, code1, user1, pass1);

        String serverUrl = hoster + "/ws.aspx?option=login&t1=" + authKey.value
                + "&un=" + user1.value
                + "&pwd=" + pass1.value
                + "&sch=" + code1.value
                + AppHelper.getDeviceQuery();

        // the full url carries the credentials, so only the endpoint is logged
        Log.d("app-2", "doInBackground: " + hoster + "/ws.aspx?option=login");

        reply.payload = new Object[]{hoster, code, user, pass, fetchJson(serverUrl, null), serverUrl};
    }

    /**
     * Sends a GET when input is null; otherwise the connection is opened for output and input is
     * written as a JSON body, which HttpURLConnection sends as POST.
     */
    JSONObject fetchJson (String serverUrl, JSONObject input) {

        HttpURLConnection urlConnection = null;

        OutputStreamWriter outputStreamWriter = null;

        JSONObject result = null;

        try {

            URL url = new URL(serverUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setDoInput(true);
            if (input != null) {

                Log.d("app-getJsonFromServer", "111");

                urlConnection.setDoOutput(true);

                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                Log.d("app-getJsonFromServer", "222");

                // Length is counted with the default charset, the same one the writer below uses,
                // so the fixed length matches the bytes sent.
                int contentLength = input.toString().getBytes().length;

                urlConnection.setFixedLengthStreamingMode(contentLength);

                outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());

                Log.d("app-getJsonFromServer", "333: " + input.toString());

                outputStreamWriter.write(input.toString());

                outputStreamWriter.flush();

                Log.d("app-getJsonFromServer", "444");
            }

            else {
                urlConnection.setDoOutput(false);
                urlConnection.setRequestProperty("Accept", "application/json");
            }

            StringBuilder stringBuilder = new StringBuilder();

            // Blocks until the server answers; for a GET this is where the request is sent.
            int responseCode = urlConnection.getResponseCode();

            Log.d("app-getJsonFromServer", "555 " + responseCode);

            // Only 200 bodies are read; any other code becomes an error object, e.g. "Server
            // Response Code: 404".
            if (responseCode == 200) {

                BufferedReader bReader= new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"utf-8"));

                String line;
                while ((line = bReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
                bReader.close();

                try {
                    result = new JSONObject(stringBuilder.toString());
                } catch (JSONException ex) {

                    ex.printStackTrace();
                    try {
                        // The parse error text has its double quotes escaped so this fallback JSON
                        // itself parses.
                        result = new JSONObject("{uiStatus: " + 0 + ", uiMsg: " + "\"Exception in parsing server data result to json: " + AppHelper.escapeChar(ex.getMessage(),'"') + "\"}");
                    } catch (JSONException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }

            else {
                try {
                    result = new JSONObject("{uiStatus: " + 0 + ", uiMsg: " + "\"Server Response Code: " + responseCode + "\"}");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }

        catch (UnknownHostException ex) {

            // Caught before IOException because it is a subclass; the user gets a fixed message
            // instead of exception text.
            ex.printStackTrace();
            try {
                Log.d("app-", "UnknownHostException: " + ex.getMessage());
                result = new JSONObject("{uiStatus: " + 0 + ", uiMsg: " + "\"عنوان المخدم خطأ أو لا يوجد اتصال بالانترنت \"}");
            }
            catch (JSONException ex2) {
                ex2.printStackTrace();
            }
        }

        catch (IOException ex) {

            ex.printStackTrace();

            // double quotes in the message are escaped so the json stays valid
            try {
                result = new JSONObject("{uiStatus: " + 0 + ", uiMsg: " + "\"IOException: " + AppHelper.escapeChar(ex.getMessage(),'"') + "\"}");
            }

            catch (JSONException ex2) {
                ex2.printStackTrace();
            }

        }

        catch (Exception ex) {

            // Catches non-IO failures from the steps above, such as a failed cast of the
            // connection.
            ex.printStackTrace();

            try {
                result = new JSONObject("{uiStatus: " + 0 + ", uiMsg: " + "\"General Exception: " + AppHelper.escapeChar(ex.getMessage(),'"') + "\"}");
            }
            catch (JSONException ex2) {
                ex2.printStackTrace();
            }

        }

        finally {

            // Runs on every path, including after an error object was built.
            if (urlConnection != null)
                urlConnection.disconnect();

            if (outputStreamWriter != null) {

                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Covers the case where building an error object itself failed, so callers get a
        // JSONObject rather than null.
        if (result == null) {
            try {
                result = new JSONObject("{uiStatus: " + 0 + ", uiMsg: " + "\"Result is NULL\"}");
            }
            catch (JSONException ex2) {
                ex2.printStackTrace();
            }
        }

        Log.d("app-getJsonFromServer", result.toString());

        return result;
    }
}
