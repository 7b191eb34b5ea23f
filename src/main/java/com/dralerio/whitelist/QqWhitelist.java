/*
 * A one-entry package set exposed as PackageLists.qqPackages.
 */
package com.dralerio.whitelist;

import java.util.HashSet;

final class QqWhitelist extends HashSet
{
  QqWhitelist()
  {
    add("com.tencent.mobileqq");
  }
}
