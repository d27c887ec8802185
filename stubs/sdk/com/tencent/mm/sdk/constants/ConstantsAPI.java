// Stand-in for the WeChat SDK (com.tencent.mm.sdk): command types of requests and responses.
package com.tencent.mm.sdk.constants;

public class ConstantsAPI {
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;
}
