package com.lorvitia.smalllovely.util;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

public class RxCountDown {

	/**
	 * Counts down once a second from time to 0, then completes.
	 */
	public static Observable<Integer> countdown(int time) {
		final int countTime = Math.max(time, 0);
		return Observable.interval(0, 1, TimeUnit.SECONDS)
				.map(new Func1<Long, Integer>() {
					@Override
					public Integer call(Long increaseTime) {
						return countTime - increaseTime.intValue();
					}
				})
				.take(countTime + 1);
	}
}
