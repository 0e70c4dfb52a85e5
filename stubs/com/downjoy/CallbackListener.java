// Stand-in for the Downjoy channel SDK: answers a dialog with 2000 (done), 2001 (failed) or 2002 (cancelled).
package com.downjoy;

public interface CallbackListener<T> {

    void callback(int status, T data);
}
