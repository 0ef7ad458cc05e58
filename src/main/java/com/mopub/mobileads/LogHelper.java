package com.mopub.mobileads;

/*
 * Log打印帮助类
 */
public final class LogHelper {

    /**
     * 控制打印开关，false 不打印
     */
    private static boolean isNeedLog = false;

    /**
     * error message
     * 
     * @param msg
     * @return 始终为0
     */
    public static int e(String TAG, String msg) {
        int i = 0;

        if (isNeedLog) {
            System.out.println(TAG+"::"+msg);
        }

        return i;
    }

    /**
     * debug message
     * 
     * @param msg
     * @return 始终为0
     */
    public static int d(String TAG, String msg) {
        int i = 0;

        if (isNeedLog) {
            System.out.println(TAG+"::"+msg);
        }

        return i;
    }

    /**
     * info message
     * 
     * @param msg
     * @return 始终为0
     */
    public static int i(String TAG, String msg) {
        int i = 0;

        if (isNeedLog) {
            System.out.println(TAG+"::"+msg);
        }

        return i;
    }

    /**
     * warn message
     * 
     * @param msg
     * @return 始终为0
     */
    public static int w(String TAG, String msg) {
        int i = 0;

        if (isNeedLog) {
            System.out.println(TAG+"::"+msg);
        }

        return i;
    }
}
