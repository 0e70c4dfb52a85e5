// Stand-in for the statistics SDK.
package com.sdkkit.gameplatform.statistic.util;

public interface InitListener {

    void onSuccess();

    void onFailed();
}
