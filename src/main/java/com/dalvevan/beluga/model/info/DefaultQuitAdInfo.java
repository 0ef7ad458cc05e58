/*
 * Holds the image asset name and the three button labels of a default quit dialog. All values are
 * set once in the constructor and read through synchronized getters.
 */
package com.dalvevan.beluga.model.info;

public class DefaultQuitAdInfo {

    private String imageFullNameInAssets;
    /**
     * These defaults are always replaced by the constructor arguments, so passing null for a label
     * leaves that label null instead of keeping its default.
     */
    private String positiveBtnText = "Quit";
    private String neutralBtnText = "Open";
    private String negativeBtnText = "Top App";

    public DefaultQuitAdInfo(String imageFullNameInAssets,
                             String positiveBtnText, String neutralBtnText, String negativeBtnText) {

        this.imageFullNameInAssets = imageFullNameInAssets;
        this.positiveBtnText = positiveBtnText;
        this.negativeBtnText = negativeBtnText;
        this.neutralBtnText = neutralBtnText;

    }

    public synchronized String getImageFullNameInAssets() {
        return imageFullNameInAssets;
    }

    public synchronized String getPositiveBtnText() {
        return positiveBtnText;
    }


    public synchronized String getNeutralBtnText() {
        return neutralBtnText;
    }

    public synchronized String getNegativeBtnText() {
        return negativeBtnText;
    }


}
