/*
 * Turns every Retrofit result into one of two callbacks. onNext checks a BaseResult's success flag
 * and routes it to onSuccess or onError(String). The Throwable onError maps the failure type to a
 * message for the user. onSubscribe and onComplete do nothing.
 */
package com.ixterel.zthx.driver.common.base;

import com.google.gson.JsonParseException;
import com.ixterel.zthx.driver.mvp.model.api.CustomHttpException;
import com.ixterel.zthx.driver.mvp.model.entity.BaseResult;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer for the Retrofit calls. A BaseResult whose success is not true goes to onError with
 * the server's msg; anything else goes to onSuccess. A failed request goes to onError with a
 * message for the user. Written in Java so that Kotlin callers may override onError with a
 * String or a String? parameter.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(String msg);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Boolean.TRUE.equals treats a null success flag as failure; results that are not a
        // BaseResult always go to onSuccess.
        if (t instanceof BaseResult && !Boolean.TRUE.equals(((BaseResult<?>) t).getSuccess())) {
            onError(((BaseResult<?>) t).getMsg());
            return;
        }
        onSuccess(t);
    }

    @Override
    public final void onError(Throwable e) {
        onError(messageOf(e));
    }

    @Override
    public void onComplete() {
    }

    private static String messageOf(Throwable e) {
        // Checked first so its own message reaches the user; the timeout, connect and host errors
        // come before IOException, which all three extend.
        if (e instanceof CustomHttpException) {
            return e.getMessage();
        }
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        if (e instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
