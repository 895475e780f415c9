/*
 * Eagerly created singleton that builds RxJava observables whose upstream work runs on the io
 * scheduler and whose results arrive on the Android main thread.
 */
package com.sj.baselibrary.thread;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 线程管理器
 */
public class RxThread {


    private static RxThread thread = new RxThread();

    public <T> Observable<T> createObservable(ObservableOnSubscribe<T> onSubscribe) {
        return Observable.create(onSubscribe).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 延迟initialDelay毫秒后，每隔period毫秒执行一次
     */
    public Observable<Long> getObservable(long initialDelay, long period) {
        // Emits 0, 1, 2 and so on without end; a delay of 0 and a period of 1000 tick at once,
        // then every second.
        return Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 从start开始出发，执行count次,第一次执行延时initialDelay毫秒，以后每次执行，延迟period毫秒
     */
    public Observable<Long> getObservable(long start, long count, long initialDelay, long period) {
        // Emits count values beginning at start, then completes; start 1 and count 3 emit 1, 2, 3.
        return Observable.intervalRange(start, count, initialDelay, period, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * 取消订阅
     */
    public void dispose(Disposable disposable) {
        // Skips null and already disposed handles, so it can be called repeatedly.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static RxThread getInstance() {
        return thread;
    }
}
