/*
 * A fixed set of app store and companion app package names, merged by WhitelistSet into the
 * checked whitelist.
 */
package com.dralerio.whitelist;

import java.util.HashSet;

final class StoreWhitelist extends HashSet
{
  StoreWhitelist()
  {
    add("com.android.vending");
    add("com.google.android.play.games");
    add("com.google.android.wearable.app");
    add("com.google.android.wearable.app.cn");
  }
}
