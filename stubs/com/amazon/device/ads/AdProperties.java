/*
 * Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads): no ad server is reached from here.
 */
package com.amazon.device.ads;

public class AdProperties {
}
