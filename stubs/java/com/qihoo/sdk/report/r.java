// Stand-in for the statistics SDK's report-server address holder: a plain stand-in that sends
// nothing. Only the members the app calls.
package com.qihoo.sdk.report;

public class r {

    public r(String server, String feedbackServer, String crashServer) {
    }
}
