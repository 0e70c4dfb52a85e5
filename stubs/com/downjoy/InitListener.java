// Stand-in for the Downjoy channel SDK.
package com.downjoy;

public interface InitListener {

    void onInitComplete();
}
