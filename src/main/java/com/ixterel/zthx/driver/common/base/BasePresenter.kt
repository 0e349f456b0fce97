/*
 * Base presenter that holds a model and a weakly held view, and runs Rx requests on an IO thread
 * with results delivered on the main thread, bound to the view's lifecycle. attachView must run
 * before getView or addSubscribe, because the weak reference is lateinit and reading it earlier
 * throws.
 */
package com.ixterel.zthx.driver.common.base

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference

open class BasePresenter<V : IView, M : IModel>(model: M) : IPresenter<V> {

    var mModel: M = model

    private lateinit var weakReference: WeakReference<V>

    override fun attachView(view: V) {
        weakReference = WeakReference(view)
    }

    val view: V
        @JvmName("view") get() = getView()

    fun getView():V{
        // Throws if the view was never attached, has been detached, or has been collected.
        return weakReference.get()!!
    }

    fun <T> addSubscribe(observable: Observable<T>?, observer: Observer<T>?) {
        // A view already detached or collected gets no new request.
        val lifecycleView = weakReference.get() ?: return
        if (null != observable && null != observer) {
            observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(lifecycleView.bindLifecycle())
                    .subscribe(observer)
        }
    }

    override fun detachView() {
        weakReference.clear()
    }
}
