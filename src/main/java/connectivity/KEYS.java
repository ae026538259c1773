/*
 * Shared constants: string keys for JSON fields, intent extras and stored user data, plus integer
 * result codes that reuse HTTP status numbers.
 */
package connectivity;

public class KEYS {
    public final static String RESULT = "Result";
    public final static String LOGGED_IN = "loggedIn";
    public final static String TOKEN = "token";
    public final static String CREDENTIALS = "credentials";
    public final static String USERNAME = "username";
    public final static String EMAIL = "email";
    public final static String PASSWORD = "password";
    public final static String USER_DATA = "userdata";
    public final static String KEY_STATUS = "status";
    public final static String DICTIONARIES = "dictionaries";

    /**
     * The codes match HTTP statuses, except that 501 is used here as the local code for a failed
     * connection or empty body, as ProfileActivity returns it.
     */
    public final static int RESPOND_OK = 200;
    public final static int RESPOND_NO_DATA = 204;
    public final static int RESPOND_BAD_REQUEST = 400;
    public final static int RESPOND_UNAUTHORIZED = 401;
    public final static int RESPOND_FORBIDDEN = 403;
    public final static int RESPOND_CREATED = 201;
    public final static int RESPOND_CONNECTION_ERROR = 501;
}
