/*
 * Callbacks for a request's outcome, keyed by data type: success with a result or a message,
 * failed response, or failure with error text.
 */
package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

public interface IApiEventListener {
    void onResponseSuccess(IConstVariables.eDataType what, Object result);
    void onResponseSuccessToExcept(IConstVariables.eDataType what, String msg);
    void onResponseFail(IConstVariables.eDataType what);
    void onFailure(IConstVariables.eDataType what, String error);
}
