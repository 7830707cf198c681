// Stand-in for DeepShare's DSInappDataListener (com.singulariti.deepshare.listeners): the answer
// to DeepShare.init, the link's data or a failure.
package com.singulariti.deepshare.listeners;

import org.json.JSONObject;

public interface DSInappDataListener {
    void onInappDataReturned(JSONObject params);

    void onFailed(String reason);
}
