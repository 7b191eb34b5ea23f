/*
 * A one-entry set holding the media scanner scan-file intent action, exposed through PackageLists.
 */
package com.dralerio.whitelist;

import java.util.HashSet;

final class MediaScanActions extends HashSet
{
  MediaScanActions()
  {
    add("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
  }
}
