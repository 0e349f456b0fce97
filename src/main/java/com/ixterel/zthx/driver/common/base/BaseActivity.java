/*
 * Gives every screen one lifecycle. onCreate wires the view, the presenter and the AppManager
 * stack, each lifecycle callback pushes the matching ActivityEvent into a BehaviorSubject, and
 * onDestroy undoes the setup. Presenters bind their Rx streams through bindLifecycle, so
 * subscriptions end with the screen. The dialog helpers share one main-thread Handler, and its
 * pending tasks are dropped on destroy, so a delayed dismiss or finish does not run on a destroyed
 * activity.
 */
package com.ixterel.zthx.driver.common.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.ixterel.zthx.driver.common.manager.AppManager;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of every screen. Written in Java so that subclasses may declare getBundleExtras with a
 * nullable or a non-null Bundle, return a nullable or non-null presenter, and read mActivity and
 * mPresenter both as fields and through getMActivity() / getMPresenter().
 * <p>
 * onCreate runs: getBundleExtras (only when the intent has extras), setContentView (skipped for
 * layout id 0), createPresenter and attachView, initViewAndData, initClick. It keeps AppManager's
 * activity stack and is its own rxlifecycle LifecycleProvider.
 */
public abstract class BaseActivity<V extends IView, P extends IPresenter<V>> extends AppCompatActivity
        implements IView, LifecycleProvider<ActivityEvent> {

    /** Time a success or failure tip stays before deferDismissDialogAndFinishActivity finishes. */
    private static final long FINISH_DELAY = 1500L;

    /**
     * A BehaviorSubject replays the latest event, so a stream bound late still sees the current
     * state, and rxlifecycle can pick the matching end event.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Queues the delayed dismiss and finish tasks on the main thread; onDestroy clears it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one loading dialog exists at a time; showLoadingDialog dismisses the old one before
     * making a new one.
     */
    private QMUITipDialog loadingDialog;

    protected P mPresenter;
    protected AppCompatActivity mActivity;

    protected abstract P createPresenter();

    protected abstract void getBundleExtras(Bundle extras);

    protected abstract int getLayoutId();

    protected abstract void initViewAndData();

    protected abstract void initClick();

    public AppCompatActivity getMActivity() {
        return mActivity;
    }

    public P getMPresenter() {
        return mPresenter;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CREATE is pushed before the subclass hooks run, so a stream they bind with bindLifecycle
        // ends at DESTROY.
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        mActivity = this;
        AppManager.INSTANCE.addActivity(this);
        // getBundleExtras runs before setContentView and createPresenter, so both may rely on what
        // it read; without extras it is not called at all.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // A null presenter is allowed for screens without one; attachView gets this activity cast
        // to V, which holds only when the subclass implements V.
        mPresenter = createPresenter();
        if (mPresenter != null) {
            mPresenter.attachView((V) this);
        }
        initViewAndData();
        initClick();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // PAUSE, STOP and DESTROY are pushed before the super call, so streams bound to them end
        // while the activity is still in that state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        handler.removeCallbacksAndMessages(null);
        // Dismissed here, so the dialog window is not left attached to a destroyed activity.
        hideLoadingDialog();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        AppManager.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    /** Draws the content under a transparent status bar; layouts add the status bar height. */
    protected void setFullScreen() {
        QMUIStatusBarHelper.translucent(this);
    }

    @Override
    public void showLoadingDialog(String content, boolean isCancel) {
        // Replaces any dialog still showing, so repeated calls do not stack dialogs.
        hideLoadingDialog();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(content)
                .create(isCancel);
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public String getStringXml(int id) {
        return getString(id);
    }

    @Override
    public void deferDismissDialog(QMUITipDialog qmuiTipDialog, long deferTime) {
        // Only dismisses; the task is dropped if the activity is destroyed before the delay ends.
        handler.postDelayed(qmuiTipDialog::dismiss, deferTime);
    }

    @Override
    public void deferDismissDialogAndFinishActivity(QMUITipDialog qmuiTipDialog) {
        // Waits FINISH_DELAY (1500 ms) so the tip can be read, then dismisses it and closes the
        // screen.
        handler.postDelayed(() -> {
            qmuiTipDialog.dismiss();
            finish();
        }, FINISH_DELAY);
    }

    /** Streams subscribed by presenters end at the lifecycle event opposite to the current one. */
    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.hide();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }
}
