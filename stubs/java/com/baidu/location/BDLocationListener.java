// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: the callback
// that receives located positions. Only what the code calls.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
