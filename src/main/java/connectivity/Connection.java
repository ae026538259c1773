package connectivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP exchange with the server: a GET, or a POST of form data when some is given.
 */
public class Connection {
    /**
     * The request code under which MainActivity expects the network settings' result.
     */
    private static final int INTERNET_SETTINGS_REQUEST = 3;
    private static final int TIMEOUT = 15000;

    private String url;
    private String postData;
    private HttpURLConnection connection;

    public Connection(String url) {
        this.url = url;
    }

    public Connection(String url, String postData) {
        this(url);
        this.postData = postData;
    }

    /**
     * true when the server answered with 200.
     */
    public boolean connectForJSON() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (postData != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The body of the answer, or null when there is none.
     */
    public String getStringFromServer() {
        if (connection == null) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public static boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the network settings; with closeScreen the calling screen, which has nothing to show
     * without the network, closes.
     */
    public static void goToEnableInternet(Context context, boolean closeScreen) {
        Activity activity = (Activity) context;
        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), INTERNET_SETTINGS_REQUEST);
        if (closeScreen) {
            activity.finish();
        }
    }
}
