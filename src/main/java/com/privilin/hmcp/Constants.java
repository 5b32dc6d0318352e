package com.privilin.hmcp;

import com.privilin.hmcp.beans.IMEConfig;

/**
 * SDK settings that the configuration can change at run time.
 */
public class Constants {
    /**
     * Which IME the stream uses: 0 = the instance IME (IMEConfig.IME_TYPE_INSTANCE), 1 = the local one.
     */
    public static int CONFIG_IME_TYPE = IMEConfig.IME_TYPE_INSTANCE;
    /**
     * Debug log switch of the SDK: LogUtils.d/i print only while it is on.
     */
    public static boolean IS_DEBUG = true;
}
