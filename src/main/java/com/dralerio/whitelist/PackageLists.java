/*
 * Holds one shared instance of each fixed name set, built once when the class loads; the sets are
 * mutable raw HashSets.
 */
package com.dralerio.whitelist;

import java.util.Set;

public final class PackageLists
{
  public static final Set qqPackages = new QqWhitelist();
  public static final Set googlePackages = new GoogleWhitelist();
  public static final Set storePackages = new StoreWhitelist();
  public static final Set mediaScanActions = new MediaScanActions();
}
