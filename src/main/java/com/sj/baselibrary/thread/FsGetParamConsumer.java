/*
 * RxJava consumer that ignores each emitted tick and asks FeiShaUtils to fetch settings data.
 */
package com.sj.baselibrary.thread;

import com.sj.baselibrary.utils.FeiShaUtils;

import io.reactivex.functions.Consumer;

public class FsGetParamConsumer implements Consumer<Long> {
    @Override
    public void accept(Long aLong) {
        FeiShaUtils.getSettingData();
    }
}
