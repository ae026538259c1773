/*
 * Sends the typed username and password as a URL-encoded form POST to Request.LOGIN_URL on a
 * background task. When the answer's result flag is true, it returns the raw answer to the caller
 * with RESULT_OK and closes. With no network, it opens the wireless settings and skips the
 * request. An unreachable server, or a refused or unreadable answer, leaves the screen open with a
 * toast.
 */
package zenmetra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import az.altunkitab.zenmetra.R;

import connectivity.Connection;
import connectivity.KEYS;

import model.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in at the server and hands the user's data back to MainActivity under
 * KEYS.CREDENTIALS.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText username;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        username = (EditText) findViewById(R.id.activity_login_username);
        password = (EditText) findViewById(R.id.activity_login_password);
    }

    public void login(View view) {
        // Both values go through Request.encode, so characters such as & or = in a password cannot
        // split the form, and a space is sent as +.
        String form = KEYS.USERNAME + "=" + Request.encode(username.getText().toString())
                + "&" + KEYS.PASSWORD + "=" + Request.encode(password.getText().toString());
        new LoginTask(form).execute();
    }

    /**
     * Yields the server's answer, or null when the server could not be reached.
     */
    class LoginTask extends AsyncTask<Void, Void, String> {

        private Connection connection;

        LoginTask(String form) {
            connection = new Connection(Request.LOGIN_URL, form);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (!Connection.checkInternet(LoginActivity.this)) {
                Connection.goToEnableInternet(LoginActivity.this, false);
                // A task cancelled here does not run the request and gets onCancelled instead of
                // onPostExecute, so no toast appears over the settings screen.
                cancel(true);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = connection.connectForJSON() ? connection.getStringFromServer() : null;
            // Disconnects on both paths, including a failed connect.
            connection.disconnect();
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response == null) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_network), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                if (new JSONObject(response).getBoolean(KEYS.RESULT)) {
                    setResult(RESULT_OK, new Intent().putExtra(KEYS.CREDENTIALS, response));
                    finish();
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached for a false result, a missing result key or a body that is not JSON, unlike
            // the network error above, which means no answer came back.
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }
}
