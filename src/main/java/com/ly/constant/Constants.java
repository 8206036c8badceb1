/*
 * String keys and values for conditional configuration: the en-decrypt property prefix, its type
 * and enable names, and the AES/RSA handler keys.
 */
package com.ly.constant;

/**
 * @Description constant class
 */
public class Constants {
    public static final String AES="AES";

    public static final String RSA="RSA";

    public static final String TRUE="true";

    public static final String TYPE="type";

    public static final String COMMON="common.";

    public static final String ENDECRYPT="common.en-decrypt";

    public static final String ENABLE="enable";

    public static final String LOG="common.log";
}
