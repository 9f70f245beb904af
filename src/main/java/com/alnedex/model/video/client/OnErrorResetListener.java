/*
 * No-argument callback that DataProcess fires whenever sending or receiving fails.
 */
package com.alnedex.model.video.client;

public interface OnErrorResetListener {
    void onErrorReset();

}
