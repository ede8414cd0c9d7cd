package com.galmera.gameplus.network.sdp;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Receives a service answer whose data is a list of the type getGenericType names.
 */
public interface ArrayCallback<T> {
	void onResponse(List<T> result);

	void onFailure(ServiceException e, List<T> result);

	Type getGenericType();
}
