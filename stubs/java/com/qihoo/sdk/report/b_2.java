// Stand-in for the statistics SDK's configuration: a plain stand-in that sends nothing. It only
// keeps the report servers it is given.
package com.qihoo.sdk.report;

public class b_2 {

    static r reportServer;

    public static void setReportServer(r server) {
        reportServer = server;
    }
}
