package com.naver.gfpsdk

/**
 * The SDK's server settings. GFP_SERVER_URL is read from the system property gfp.server.url on each
 * use, so a run or a test can point the SDK at a stand-in server.
 */
object Gfp {
    object Api {
        @JvmStatic
        val GFP_SERVER_URL: String
            get() = System.getProperty("gfp.server.url", "https://gfp.example")
    }
}
