/*
 * Common envelope of a server reply: a code and a message, which the two-argument constructor
 * sets, plus an untyped data field with no setter here; toString prints all three.
 */
package com.evlerio.zyb.response;

/**
 * 服务器返回的公共结构：返回码、提示信息和业务数据（由调用者再解析成具体的 Response*）
 */
public class Response {
    private String code;
    private String msg;
    private Object data;

    public Response() {
    }

    public Response(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
