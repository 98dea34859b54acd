/*
 * Product IDs for billing: the platform's reserved test product and the monthly subscription,
 * which is the default.
 */
package com.pridatra.wineratings.subscription;

public class SKU
{

  public final static String ANDROID_TEST = "android.test.purchased";
public final static String WR_MONTHLY = "com.pridatra.wineratings.monthly";
public final static String DEFAULT = SKU.WR_MONTHLY;
}
