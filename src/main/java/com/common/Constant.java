package com.common;

/**
 * The app's shared keys and values: preference keys and intent extras, the web addresses, and the
 * request, result and link-state codes.
 */
public class Constant {

    /**
     * Worked: 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix keeps the product in long
     * arithmetic.
     */
    public static final long DAY_TIME_MILLIS = 24L * 60 * 60 * 1000;

    public static class Key {
        public static final String PROJECT_NAME = "project_name";
        public static final String LABEL_NAME = "label_name";
        public static final String CHECK_VERSION_TIME = "check_version_time";
        public static final String IS_FORCED_UPGRADE = "is_forced_upgrade";
        public static final String IS_PRIVACY_OK = "is_privacy_ok";
        /**
         * This key ends in "_", unlike the others.
         */
        public static final String ELEMENT_LIST = "element_list_";
        public static final String LANGUAGE_ID = "language_id";
        public static final String LANGUAGE_DATA = "language_data";
        public static final String WEB_URL = "web_url";
        public static final String TITLE = "title";
    }

    /**
     * The server's address is a setting, the system property {@code labelprint.server} (for
     * example http://127.0.0.1:8080); unset, the addresses are bare paths that reach no server.
     */
    public static class Url {
        /**
         * Read once, when Url is first loaded. Setting the property after that changes none of
         * these addresses. Unset, the addresses are bare paths such as "/version".
         */
        public static final String BASE_URL = System.getProperty("labelprint.server", "");
        public static final String PRIVACY_URL = BASE_URL + "/privacy.html";
        public static final String PROTOCOL_URL = BASE_URL + "/agreement.html";
        public static final String CHECK_VERSION = BASE_URL + "/version";
    }

    public static class ResultCode {
        /** SetActivity's answer asking for the project picker; unlike RESULT_OK/CANCELED. */
        public static final int SHOW_PROJECT_DIALOG = 1001;
    }

    /**
     * These two codes tell the two permission answers apart in the request callback. They must
     * stay distinct from each other and from other codes the screens use.
     */
    public static class RequestCode {
        public static final int REQUEST_PERMISSION_BLUETOOTH = 2001;
        public static final int REQUEST_PERMISSION_STORAGE = 2002;
    }

    /** A device row's link state; a new row starts unlinked. */
    public static class Quick {
        /**
         * The three states must keep distinct values, since a row holds exactly one of them.
         */
        public static final int BLUETOOTH_LINK_NONE = 0;
        public static final int BLUETOOTH_LINK_ING = 1;
        public static final int BLUETOOTH_LINK = 2;
    }
}
