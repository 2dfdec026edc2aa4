/*
 * Stand-in for the Pangle ad SDK's load type (see TTAdSdk), which is not served.
 */
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    PRELOAD
}
