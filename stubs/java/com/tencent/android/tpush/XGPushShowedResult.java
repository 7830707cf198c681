// Stand-in for Tencent XG push's XGPushShowedResult (com.tencent.android.tpush): never sent, no push service can be reached.
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
