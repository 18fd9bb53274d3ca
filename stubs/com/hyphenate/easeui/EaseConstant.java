/*
 * Stand-in for Hyphenate's EaseUI (no registry reachable here serves it): its shared keys.
 */
package com.hyphenate.easeui;

public class EaseConstant {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    public static final String EXTRA_USER_ID = "userId";
}
