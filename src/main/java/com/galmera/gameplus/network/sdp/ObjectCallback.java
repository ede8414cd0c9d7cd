package com.galmera.gameplus.network.sdp;

import java.lang.reflect.Type;

/**
 * Receives a service answer whose data is one object of the type getGenericType names.
 */
public interface ObjectCallback<T> {
	void onResponse(T result);

	void onFailure(ServiceException e, T result);

	Type getGenericType();
}
