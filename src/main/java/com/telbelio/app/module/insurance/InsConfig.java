/*
 * Holds the shared preference keys under which the insurance pages cache their records.
 */
package com.telbelio.app.module.insurance;

import java.io.Serializable;

public class InsConfig implements Serializable {
    public static final String KEY_OWER_INFO = "key_ower_info";
    public static final String KEY_USER_EXPRESS_INFO = "key_user_express_info";
}
