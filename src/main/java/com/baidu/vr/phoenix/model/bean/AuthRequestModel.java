package com.baidu.vr.phoenix.model.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The privilege service's answer: error_code 0 and the granted privilege codes in data.
 */
@Keep
public class AuthRequestModel {
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("error_msg")
    private String errorMsg;
    private List<String> data;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public List<String> getData() {
        return data;
    }
}
