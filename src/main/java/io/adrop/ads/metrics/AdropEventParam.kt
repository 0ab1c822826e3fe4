package io.adrop.ads.metrics

import org.json.JSONObject

/**
 * toString yields the JSON text sent with each event. With no puts it is "{}".
 */
data class AdropEventParam constructor(
    /** 이벤트 파라매터. */
    private val params: JSONObject
) {
    /**
     * 이벤트 파라매터 Json 값으로 반환.
     *
     * @return 이벤트 파라매터의 Json 값
     */
    override fun toString(): String = params.toString()

    /**
     * [AdropEventParam] 오브젝트 생성 빌더.
     */
    class Builder() {
        /** 이벤트 파라매터. */
        private val params: JSONObject = JSONObject()

        /**
         * [AdropEventParam] 생성 함수.
         *
         * @return [AdropEventParam] 오브젝트
         */
        fun build(): AdropEventParam = AdropEventParam(params)

        /**
         * 이벤트 파라매터에 Boolean 값 추가.
         *
         * @param key 파라매터 키
         * @param value 파라매터 Boolean 값
         */
        fun putBoolean(key: String, value: Boolean): Builder {
            // Reusing a key replaces its earlier value, whatever its type. The built object wraps
            // this same JSONObject, so puts made after build() also show in it.
            params.put(key, value)
            return this
        }

        /**
         * 이벤트 파라매터에 Float 값 추가.
         *
         * @param key 파라매터 키
         * @param value 파라매터 Float 값
         */
        fun putFloat(key: String, value: Float): Builder {
            // The Float widens to double, and JSONObject rejects NaN or infinite values with a
            // JSONException.
            params.put(key, value)
            return this
        }

        /**
         * 이벤트 파라매터에 Int 값 추가.
         *
         * @param key 파라매터 키
         * @param value 파라매터 Int 값
         */
        fun putInt(key: String, value: Int): Builder {
            params.put(key, value)
            return this
        }

        /**
         * 이벤트 파라매터에 String 값 추가.
         *
         * @param key 파라매터 키
         * @param value 파라매터 String 값
         */
        fun putString(key: String, value: String): Builder {
            params.put(key, value)
            return this
        }
    }
}
