/*
 * Adds to the API outcome callbacks a success callback whose result arrives as a string.
 */
package kr.co.raltetro.adlib.listener;

import kr.co.raltetro.adlib.comm.IConstVariables;

public interface IXMLApiEventListener extends IApiEventListener {
    void onResponseSuccessToXml(IConstVariables.eDataType what, String result);
}
