/*
 * Reports a ResourceRequest's result: either its ResourceResponse or the exception that failed it.
 */
package com.naver.gfpsdk.internal

internal interface ResourceCallback {
    
    fun onResponse(request: ResourceRequest, response: ResourceResponse)
    
    fun onFailure(request: ResourceRequest, exception: Exception)

}
