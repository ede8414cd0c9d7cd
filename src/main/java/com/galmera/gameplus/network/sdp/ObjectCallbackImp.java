package com.galmera.gameplus.network.sdp;

import com.galmera.gameplus.log.LogDebugger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * ObjectCallback whose data type is the type argument a subclass gives ObjectCallbackImp;
 * a success goes to onSuccess, a failure is logged unless overridden.
 */
public abstract class ObjectCallbackImp<T> implements ObjectCallback<T> {

	protected abstract void onSuccess(T result);

	@Override
	public void onResponse(T result) {
		onSuccess(result);
	}

	@Override
	public void onFailure(ServiceException e, T result) {
		LogDebugger.println("service call failed: " + e.getReturnCode() + " " + e.getReturnMessage());
	}

	@Override
	public Type getGenericType() {
		// Walk up from the (possibly anonymous) subclass to where ObjectCallbackImp<X> is named.
		Class<?> cls = getClass();
		while (cls.getSuperclass() != ObjectCallbackImp.class) {
			cls = cls.getSuperclass();
		}
		return ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
	}
}
