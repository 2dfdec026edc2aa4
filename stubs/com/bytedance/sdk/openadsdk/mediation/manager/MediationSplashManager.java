/*
 * Stand-in for the Pangle ad SDK's mediation manager of a splash ad (see TTAdSdk), which is not
 * served.
 */
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationSplashManager {
    void destroy();
}
