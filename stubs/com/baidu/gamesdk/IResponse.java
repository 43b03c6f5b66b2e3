// Stand-in for the Baidu game SDK's answer callback (Baidu's sign-in and billing service is not rebuilt).
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
