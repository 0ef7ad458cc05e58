/*
 * Static pass-through to SdcardRemoveAdStore for the cached promoted package name and the flag
 * recording that the user accepted the install prompt.
 */
package com.easy.remove.ads;

/**
 * @ClassName: RemoveAdsInterface
 */

public class RemoveAdsInterface {

    public static String getPromotePackageName(){
        return SdcardRemoveAdStore.getCachedRemoveAdsSpec();
    }

    public static boolean isPromotePackageInstalledFrom2Easy(){
        return SdcardRemoveAdStore.getBoolForRemoveAdsInstallFlag();
    }

    public static void setPromotePackageInstalledFlag(boolean flag){
        SdcardRemoveAdStore.setRemoveAdsInstallFlag(flag);
    }

}
