/*
 * A fixed HashSet of Google framework and service package names, filled in the constructor;
 * PackageLists exposes one instance and WhitelistSet merges it into the set that WhitelistChecker
 * tests against.
 */
package com.dralerio.whitelist;

import java.util.HashSet;

final class GoogleWhitelist extends HashSet
{
  GoogleWhitelist()
  {
    add("com.google.android.gsf");
    add("com.google.android.gms");
    add("com.google.android.gsf.login");
    add("com.google.android.backuptransport");
    add("com.google.android.backup");
    add("com.google.android.configupdater");
    add("com.google.android.syncadapters.contacts");
    add("com.google.android.feedback");
    add("com.google.android.onetimeinitializer");
    add("com.google.android.partnersetup");
    add("com.google.android.setupwizard");
    add("com.google.android.syncadapters.calendar");
  }
}
