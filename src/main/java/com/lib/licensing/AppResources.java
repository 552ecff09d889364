/*
 * Holds integer Android resource ids as constants in the nested StringIds class. Code such as
 * BillingManager passes them to Context.getString to fetch the texts it logs and shows in dialogs.
 */
package com.lib.licensing;

public final class AppResources {

    /** String resource ids */
    public static final class StringIds {
        /**
         * Each id is used as is, with no lookup table in this code, so it must match an entry in
         * the app's string resources. Otherwise getString returns a different text or throws
         * Resources.NotFoundException.
         */
        public static final int app_name = 0x7f0601a2;
        public static final int license_hint = 0x7f0600b3;
        public static final int install_key = 0x7f0601b0;
        public static final int license_invalid = 0x7f0601b2;
        public static final int trial_key = 0x7f0601b6;
        public static final int trial_accept = 0x7f0601b3;
        public static final int trial_finished = 0x7f0601b4;
        public static final int trial_hint = 0x7f0601b5;
        public static final int billing_buy = 0x7f0601a4;
        public static final int billing_unlock = 0x7f0601ae;
        public static final int billing_thanks = 0x7f0601ad;
        public static final int billing_ok_button = 0x7f0601a8;
        public static final int billing_error_purchasing = 0x7f0601a5;
        public static final int billing_error_purchasing_user = 0x7f0601a6;
        public static final int billing_error_verification = 0x7f0601a7;
        public static final int billing_query_error = 0x7f0601a9;
        public static final int billing_query_error_user = 0x7f0601aa;
        public static final int billing_setup_error = 0x7f0601ab;
        public static final int billing_setup_error_user = 0x7f0601ac;
		public static final int license_dont_allow = 0x7f0601b1;
    }
}
