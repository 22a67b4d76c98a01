package com.zenrimex.cloud;

/**
 * Told by JCNet when the network type changes; types are the JCNet NET_TYPE_ values.
 */
interface JCNetCallback {
    /**
     * Called only when the two types differ. The new type comes first, then the old one.
     */
    void onNetChange(int newNetType, int oldNetType);
}
