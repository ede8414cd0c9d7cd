// Stand-in for the channel SDK (sign-in and billing) that GHome calls; not the vendor SDK.
package com.flamingo.sdk.access;

/** Hands the API object over once it is ready (GPApiFactory.getGPApiForMarshmellow). */
public interface Callback {
    void onCallBack(IGPApi api);
}
