// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: a located
// position handed to a BDLocationListener. Only what the code calls.
package com.baidu.location;

public class BDLocation {
}
