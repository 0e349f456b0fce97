/*
 * Mirrors BaseActivity for fragments. Each lifecycle callback pushes its FragmentEvent into a
 * BehaviorSubject that presenters bind their streams to. The presenter lives from onCreate to
 * onDestroy, and the view hooks run once the view exists. Dialog and finish requests are not
 * handled here but forwarded to the host activity, so they act on that activity's single loading
 * dialog and handler.
 */
package com.ixterel.zthx.driver.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the tab fragments. The presenter is created and attached in onCreate; the layout is
 * inflated in onCreateView, and initViewAndData then initClick run in onViewCreated, so both may
 * use requireView(). mActivity is the host activity while attached (null before and after), a
 * Java field so that Kotlin reads it as a platform type. It is its own rxlifecycle
 * LifecycleProvider. Its dialogs are those of the host activity, a BaseActivity.
 */
public abstract class BaseFragment<V extends IView, P extends IPresenter<V>> extends Fragment
        implements IView, LifecycleProvider<FragmentEvent> {

    /**
     * Holds the latest FragmentEvent, so bindToLifecycle can choose the end event from the current
     * state.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();

    protected P mPresenter;
    protected Activity mActivity;

    protected abstract P createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViewAndData();

    protected abstract void initClick();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        mActivity = getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        // Created in onCreate rather than with the view, so the presenter outlives onDestroyView,
        // and a recreated view reuses it.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // CREATE_VIEW is pushed before initViewAndData, so streams bound there end at
        // DESTROY_VIEW, not when the fragment is destroyed.
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        initViewAndData();
        initClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        // The closing events go out before the super call, so bound streams end while the fragment
        // is still in that state.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        // Detached in onDestroy, not onDestroyView, to match the attach in onCreate.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        mActivity = null;
        super.onDetach();
    }

    private IView host() {
        // requireActivity throws when the fragment is detached, and the cast throws when the host
        // is not an IView, so the dialog methods below need an attached BaseActivity host.
        return (IView) requireActivity();
    }

    @Override
    public void showLoadingDialog(String content, boolean isCancel) {
        host().showLoadingDialog(content, isCancel);
    }

    @Override
    public void hideLoadingDialog() {
        host().hideLoadingDialog();
    }

    @Override
    public String getStringXml(int id) {
        // getString also needs an attached fragment and throws otherwise.
        return getString(id);
    }

    @Override
    public void deferDismissDialog(QMUITipDialog qmuiTipDialog, long deferTime) {
        host().deferDismissDialog(qmuiTipDialog, deferTime);
    }

    @Override
    public void deferDismissDialogAndFinishActivity(QMUITipDialog qmuiTipDialog) {
        // Finishes the host activity, not only this fragment, after the delay.
        host().deferDismissDialogAndFinishActivity(qmuiTipDialog);
    }

    /** Streams subscribed by presenters end at the lifecycle event opposite to the current one. */
    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }
}
