// Stand-in for the statistics SDK: receives a server reply.
package com.sdkkit.gameplatform.statistic.util;

public interface RequestCallBack {

    /** what: the request answered; result: 0 on success; json: the reply's text. */
    void onResult(int what, int result, String json);
}
