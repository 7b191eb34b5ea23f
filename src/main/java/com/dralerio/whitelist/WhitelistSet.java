/*
 * Union of PackageLists.googlePackages and storePackages, copied once at construction.
 */
package com.dralerio.whitelist;

import java.util.HashSet;

final class WhitelistSet extends HashSet
{
  WhitelistSet()
  {
    addAll(PackageLists.googlePackages);
    addAll(PackageLists.storePackages);
  }
}
