/*
 * Sends one JSON POST to the API path named by method and reports the outcome as a Response inside
 * a Handler message whose what is messageCode. request() first checks connectivity. With no
 * network it posts a NO_NETWORK Response at once; otherwise it fills the device fields on the
 * Request and calls sendRequest. The KJHttp callbacks store the outcome in the shared response
 * field in onSuccess or onFailure, and onFinish posts whatever was stored. cancel and cancelAll do
 * nothing until sendRequest has created the client.
 */
package com.evlerio.zyb.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evlerio.zyb.R;
import com.evlerio.zyb.request.Request;
import com.evlerio.zyb.response.Response;
import com.evlerio.zyb.util.Log;
import com.evlerio.zyb.util.Utils;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.utils.SystemTool;

public class JsonRequest {
    private KJHttp kjh;
    private Request request;
    private Handler handler;
    /**
     * Written by whichever callback runs and read by onFinish, which posts it.
     */
    private Response response;
    private int messageCode;
    private String url;
    private Context context;
    private Gson mGson=new Gson();

    public JsonRequest(Context context, String method, Request request, Handler handler, int messageCode) {
        this.url = NetConstants.getUrl(method);
        this.request = request;
        this.handler = handler;
        this.messageCode = messageCode;
        this.context=context;
    }

    public void request() {
        // With no network no HTTP call is made, and the Response goes straight to the handler.
        if (NetUtil.getNetworkState(context) == NetUtil.NETWORK_NONE){
            response = new Response(NetConstants.NO_NETWORK, context.getString(R.string.no_network));
            sendMsg(response);
        }else {
            // These fields are overwritten on every call, replacing any value the caller set; the
            // token and sig are sent as empty strings.
            request.setAccessToken("");
            request.setSystem("01");
            request.setImei(SystemTool.getPhoneIMEI(context));
            request.setCurrentVersion(SystemTool.getAppVersionName(context));
            request.setSystemVersion(SystemTool.getSystemVersion());
            request.setModel(Utils.getPhoneModel());
            request.setSig("");

            sendRequest();
        }
    }

    /**
     * DESC:发送请求
     */
    private void sendRequest() {
        // A new client is made per call, so cancel and cancelAll reach only the client from the
        // latest sendRequest.
        kjh = new KJHttp();
		HttpConfig httpConfig = new HttpConfig();
		httpConfig.cacheTime = 0;
		// TIMEOUT is set through the class, not on httpConfig, so it is a static value and not
		// part of this config object.
		HttpConfig.TIMEOUT=45000;
		kjh.setConfig(httpConfig);

        HttpParams params = new HttpParams();
        params.putJsonParams(Utils.getParamsJSON(request));
        kjh.jsonPost(url, params, new HttpCallBack() {
            /**
             * DESC:请求开始时调用，先清空数据缓存
             */
            @Override
            public void onPreStart() {
                super.onPreStart();
                kjh.cleanCache();
            }

            /**
             * DESC:请求成功时调用，将Json类型数据解析成指定的类型
             * @param t josn类型数据
             */
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    response = mGson.fromJson(t, Response.class);
                } catch (JsonParseException e) {
                    response = null;
                }
                // 空的或不是JSON的回答（如出错页面）按请求失败处理
                if (response == null) {
                    response = new Response(NetConstants.REQUEST_FAILURE, context.getString(R.string.pmt_date_syntax_ex));
                }
            }

            /**
             * DESC:请求失败时调用
             * @param errorNo 错误码
             * @param strMsg 错误信息
             */
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // For example, errorNo 404 with strMsg "Not Found" gives "404_Not Found", which
                // becomes the Response message unless errorNo is -1.
                String failMessage = errorNo + "_" + strMsg;
                Log.e("request：" + failMessage + "（000999）");
                // An errorNo of -1 gets the network_too_bad text, but the status code stays
                // REQUEST_FAILURE rather than NETWORK_TOO_BAD.
                if (errorNo == -1) {
                    response = new Response(NetConstants.REQUEST_FAILURE, context.getString(R.string.network_too_bad));
                } else {
                    response = new Response(NetConstants.REQUEST_FAILURE, failMessage);
                }
            }

            /**
             * DESC:请求完成时调用
             */
            @Override
            public void onFinish() {
                super.onFinish();
                Log.i("request finish!");
                Log.i(response.toString());
                // Posts the Response stored by onSuccess or onFailure.
                sendMsg(response);
            }
        });
    }

    /**
     * DESC:发送消息
     */
    private void sendMsg(Response response) {
        Message msg = new Message();
        // The receiver tells calls apart by what and reads the Response from obj; with a null
        // handler the result is dropped.
        msg.what = messageCode;
        msg.obj = response;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * DESC:取消请求
     * @param url 请求的路径
     */
    public void cancel(String url) {
        // kjh is null until sendRequest runs, so this does nothing before a request or after a
        // call that found no network.
        if (kjh != null) {
            kjh.cancel(url);
        }
    }

    /**
     * DESC:取消所有请求
     */
    public void cancelAll() {
        if (kjh != null) {
            kjh.cancelAll();
        }
    }
}
