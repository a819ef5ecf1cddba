/*
 * Holds the Alipay application ID as a shared static constant.
 */
package com.lordedex.hwas.alipay;

public class AlipayConst {
    // 应用ID
    public static final String APPID = "YOUR_ALIPAY_APP_ID";
}
