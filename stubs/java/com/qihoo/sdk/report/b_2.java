// Stand-in for the statistics SDK's configuration: a plain stand-in that sends nothing.
package com.qihoo.sdk.report;

public class b_2 {

    public static void setReportServer(r server) {
    }
}
