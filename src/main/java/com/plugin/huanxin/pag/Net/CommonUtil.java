package com.plugin.huanxin.pag.Net;

public class CommonUtil {

    /**
     * The int of a number or of a numeric string; 0, which callers read as "none", for anything
     * else.
     */
    public static int getIntFromObject(Object object) {
        if (object instanceof Number) {
            return ((Number) object).intValue();
        }
        if (object instanceof String) {
            try {
                return Integer.parseInt(((String) object).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
