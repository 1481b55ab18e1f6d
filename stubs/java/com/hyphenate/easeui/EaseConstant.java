// Stand-in for EaseConstant of EaseUI (the Easemob/Hyphenate UI kit, not served by any registry): intent extra names.
package com.hyphenate.easeui;

public class EaseConstant {

	public static final String EXTRA_USER_ID = "userId";
}
