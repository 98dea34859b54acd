/*
 * Names the stages a subscription flow can be in, with a string key for the current one.
 */
package com.pridatra.wineratings.subscription;

public enum Action
{
  CHECKING,
  PURCHASING,
  CONSUMING,
  RESTORING;

  public static final String CURRENT = "current_action";
}
