/*
 * Stand-in for the Pangle ad SDK's express ad (see TTAdSdk): this build never has one to show.
 */
package com.bytedance.sdk.openadsdk;

public interface TTNativeExpressAd {
}
