/*
 * Callback contract for handing a DataPackage to the network layer.
 */
package com.video.android.network;

import com.video.android.data.DataPackage;

public interface SystemNetworkInterface {
    public void processPackage(DataPackage pack);

}
