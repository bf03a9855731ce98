/*
 * Re-exports Android resource IDs from the generated R class as constants, grouped by resource
 * type in nested classes that mirror R's own grouping, so other code can refer to these IDs
 * through this class.
 */
package com.renroto.wonderpark.res;

import com.renroto.wonderpark.R;

public class ResValues {
	/**
	 * Holds no constants yet.
	 */
	public class id {
		
	}
	
	public class drawable {
		public static final int btn_skip = R.drawable.btn_skip;
	}
	
	public class layout {
		public static final int activity_splash_screen = R.layout.activity_splash_screen;
	}

	public class raw {
		public static final int intro = R.raw.intro;
	}

	public class bool {
		/**
		 * Holds the ID of a boolean resource, not the flag itself; the true or false value comes
		 * from Resources.getBoolean.
		 */
		public static final int isTablet = R.bool.isTablet;
	}

	public class string {
		public static final int app_name = R.string.app_name;
		public static final int app_misconfigured = R.string.app_misconfigured;
		public static final int unknown_error = R.string.unknown_error;
		public static final int sign_in_failed = R.string.sign_in_failed;
		public static final int license_failed = R.string.license_failed;
		public static final int agegate_title = R.string.agegate_title;
		public static final int agegate_accept = R.string.agegate_accept;
		public static final int agegate_terms_of_use = R.string.agegate_terms_of_use;
		/**
		 * Stores a string resource ID, so the URL text must be read with getString.
		 */
		public static final int privacy_policy_url = R.string.privacy_policy_url;
		public static final int terms_of_use_url = R.string.terms_of_use_url;
		public static final int agegate_privacy_policy = R.string.agegate_privacy_policy;

	}
}
