package eu.ralnerel.ultimateclashroyaledecks.decks;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Blocking HTTP helpers: each call waits for the whole response, so they must run off the Android
 * main thread. Errors are printed, not thrown.
 */
public class HttpRequests {

    private static final String TAG = HttpRequests.class.getSimpleName();

    /**
     * Takes in a stream and converts it into a string
     * @return The string inside the given stream
     */
    private static String readStream(InputStream inStream) {
        // Each line gets "\n" appended, so "\r\n" endings become "\n" and a non-empty body always
        // ends in "\n". If reading fails midway, the text read so far is returned.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        String inputLine;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            while ((inputLine = reader.readLine()) != null)
                stringBuilder.append(inputLine).append("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Sends a GET request to the given url
     *
     * @param urlInput Url for the api
     * @return The response from the api or an empty string if an error occurred
     */
    public static String get(String urlInput) {
        // Any failure, including a 4xx or 5xx status that makes getInputStream throw, yields ""
        // rather than null.
        URL url;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urlInput);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            InputStream inStream = new BufferedInputStream(urlConnection.getInputStream());

            return readStream(inStream);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sends a POST request to the given urlInput with paramsJ as the JSON body
     *
     * @param urlInput url to the api
     * @param paramsJ POST parameters as a JSONObject, or <code>null</code> to send no body
     * @return the response from the api or <code>null</code> if an error occurred
     */
    public static String post(String urlInput, JSONObject paramsJ) {
        InputStream response = null;

        try {
            URL url = new URL(urlInput);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");

            // Headers must be set before getOutputStream opens the connection. Without a body, the
            // form content type is sent with an empty request.
            if (paramsJ != null) {
                con.setRequestProperty("Content-Type", "application/json");
            } else {
                con.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
            }

            con.setDoOutput(true);

            if (paramsJ != null) {
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write(paramsJ.toString());
                wr.flush();
                wr.close();
            }

            response = new BufferedInputStream(con.getInputStream());

            return readStream(response);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike get, a failure here returns null, so callers must check for null.
        return null;
    }
}
