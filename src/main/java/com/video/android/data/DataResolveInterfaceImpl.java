/*
 * Turns an ActivityContext map into an outgoing request, and turns a response package back into a
 * list of ActivityContext. setRequestPackage serializes the map to JSON, compresses it, encrypts
 * it, and picks the server path from the numeric id; building the RegisterPackage is what hands it
 * to the network service. getData undoes those steps in reverse order: it decrypts, uncompresses
 * and parses the JSON into a map, which it wraps in a single ActivityContext.
 */
package com.video.android.data;

import com.video.android.network.SystemNetworkInterface;
import com.video.android.utils.ActivityContext;
import com.video.android.utils.Encryption;
import com.video.android.utils.JsonUtils;
import com.video.android.utils.ZipUtils;
import com.renlario.im.service.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class DataResolveInterfaceImpl implements DataResolveInterface{

	@Override
	public DataPackage setRequestPackage(SystemNetworkInterface service,
			int respondId, ActivityContext map) {
		DataPackage tempPackage = null;
		String requestString = "";
		
		Logger.v("xdyLog.Send","发送的数据:"+map.getMap());
		
		// The three steps run in this order because getData reverses them: decrypt, then
		// uncompress, then parse JSON.
		requestString = JsonUtils.mapTojson(map.getMap());
		byte []temp = ZipUtils.compress(requestString);
		requestString = Encryption.Encrypt(temp);
		// The id chooses only the path, and several ids share one; for example 1 and 7 both give
		// "test/". An id outside 1 to 22 matches no case, so no package is created and null is
		// returned.
		switch(respondId){
		case 1: tempPackage = new RegisterPackage(service, requestString, respondId,"test/"); break;
		case 2: tempPackage = new RegisterPackage(service, requestString, respondId,"getAllData/"); break;
		case 3: tempPackage = new RegisterPackage(service, requestString, respondId,"getAndroidDataByCount/"); break;
		case 4: tempPackage = new RegisterPackage(service, requestString, respondId,"userLoginForAndroid/"); break;
		case 5: tempPackage = new RegisterPackage(service, requestString, respondId,"userRegisterForAndroid/"); break;
		case 6: tempPackage = new RegisterPackage(service, requestString, respondId,"fanCricleListForAndroid/"); break;
		case 7: tempPackage = new RegisterPackage(service, requestString, respondId,"test/"); break;
		case 8: tempPackage = new RegisterPackage(service, requestString, respondId,"getAllStoriesData/"); break;
		case 9: tempPackage = new RegisterPackage(service, requestString, respondId,"getAndroidStoriesDataByCount/"); break;
		case 10: tempPackage = new RegisterPackage(service, requestString, respondId,"userLoginForAndroid/"); break;
		case 11: tempPackage = new RegisterPackage(service, requestString, respondId,"userRegisterForAndroid/"); break;
		case 12: tempPackage = new RegisterPackage(service, requestString, respondId,"fanStoriesCricleListForAndroid/"); break;
		case 13: tempPackage = new RegisterPackage(service, requestString, respondId,"getCompetitionList/"); break;
		case 14: tempPackage = new RegisterPackage(service, requestString, respondId,"togetherCompetition/"); break;
		case 15: tempPackage = new RegisterPackage(service, requestString, respondId,"saveSinging/"); break;
		case 16: tempPackage = new RegisterPackage(service, requestString, respondId,"fanCricleListForAndroid2/"); break;
		case 17: tempPackage = new RegisterPackage(service, requestString, respondId,"joyGardenoComment/"); break;
		// There is no break here, so id 18 falls through and uses the same path as 19.
		case 18: 
		case 19: tempPackage = new RegisterPackage(service, requestString, respondId,"getfanCricleListForAndroid/"); break;
		case 20: tempPackage = new RegisterPackage(service, requestString, respondId,"getUserInfoAndroid/"); break;
		case 21: tempPackage = new RegisterPackage(service, requestString, respondId,"getMyFollowsAndFansAndroid/"); break;
		case 22: tempPackage = new RegisterPackage(service, requestString, respondId,"saveOrUpdateConcernAndroid/"); break;
		}
		return tempPackage;
	}

	@Override
	public ArrayList<ActivityContext> getData(DataPackage respont) {
		ArrayList<ActivityContext> result = null;
		// Null input gives null, while a failure during decoding gives an empty list, so callers
		// see the two cases differently.
		if (respont == null) {
			return null;
        }
        result = new ArrayList<ActivityContext>();
        try{   
        	// A package whose getData returns null makes toString throw here, and the catch below
        	// then leaves the list empty.
        	byte []temp = Encryption.Decrypt(respont.getData().toString());
        	String t = ZipUtils.unCompress(temp);
        	ActivityContext context = new ActivityContext();
        	Logger.v("xdyLog.Rev", "接收到的数据:"+t);
        	HashMap<String ,Object> map = new HashMap<String ,Object>();
        	map = JsonUtils.mapToMap(t);
        	context.setMap(map);
        	result.add(context);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	} 

}
