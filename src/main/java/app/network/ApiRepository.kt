/*
 * Turns SDK config and PopupAdState values into GraphQL inputs and sends them through one shared
 * ApiClient. fetchConfig queries the remote config and returns null when the call fails. sendEvent
 * and sendMutation report events as an invoke mutation and return only whether the server answered
 * "ok". buildInput assembles the ad request for a unit from device, locale, location and
 * orientation values.
 */
package app.network

import android.content.res.Configuration
import app.ads.AdEvent
import app.core.AdropSdk
import app.graphql.GetRemoteConfigQuery
import app.graphql.InvokeMutation
import app.graphql.RemoteConfig
import type.AdRequest
import type.GeoLocation
import type.GetRemoteConfigInput
import type.InvokeInput
import app.util.PopupAdState
import app.util.Utils
import com.apollographql.apollo3.api.Optional
import io.adrop.ads.Adrop

class ApiRepository {
    internal val api = ApiClient()

    suspend fun fetchConfig(): RemoteConfig? {
        val sdk = AdropSdk
        // The API key is passed through Utils.encode; the other values are sent as read from
        // config and state.
        val input = GetRemoteConfigInput(
            appKey = sdk.config.getAppKey(),
            userId = sdk.config.deviceId.value,
            apikey = Utils.encode(sdk.config.apiKey),
            sdkVersion = Optional.present(PopupAdState.sdkVersion.value),
            production = Optional.present(Adrop.isProduction)
        )
        // executeCall returns an empty response on failure, so this yields null and does not
        // throw.
        val response = api.executeCall((api.client.query(GetRemoteConfigQuery(input))))
        return response.response?.data?.getRemoteConfig
    }

    suspend fun sendEvent(event: AdEvent, unitId: String?, creativeId: String?): Boolean {
        // Non-null, non-blank ids are joined with "@": "U1" and "C9" give "U1@C9", "U1" and ""
        // give "U1", and two nulls give "".
        val id: String = listOfNotNull(unitId, creativeId).filterNot { it.isBlank() }.joinToString("@")

        return sendMutation(event.name, id)
    }

    suspend fun sendMutation(event: String, id: String): Boolean {
        val sdk = AdropSdk
        val input = InvokeMutation(
            Optional.present(
                InvokeInput(
                    appKey = sdk.config.getAppKey(),
                    event = event,
                    value = Optional.present(id),
                    createdAt = System.currentTimeMillis()
                )
            )
        )
        val response = api.executeCall((api.client.mutation(input)))
        // A failed call or any other message gives false.
        return response.response?.data?.invoke?.message == "ok"
    }

    internal companion object {
        fun buildInput(unitId: String): AdRequest {
            val sdk = AdropSdk
            // Any orientation but landscape, including an undefined one, counts as portrait.
            val isPortrait = sdk.context.resources?.configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE
            // efc is left absent; location is sent as doubles, and createdAt is taken when the
            // request is built.
            return AdRequest(
                appKey = sdk.config.getAppKey(),
                unitId = Optional.present(unitId),
                packageName = Optional.present(PopupAdState.packageName.value),
                locale = Optional.present(PopupAdState.locale.value.toString()),
                tz = Optional.present(PopupAdState.timeZone.value),
                deviceModel = Optional.present(PopupAdState.deviceModel.value),
                deviceSystem = Optional.present(PopupAdState.osVersion.value),
                appVersion = Optional.present(PopupAdState.appVersion.value),
                efc = Optional.Absent,
                geo = Optional.present(
                    GeoLocation(
                        Optional.present(PopupAdState.latitude.value.toDouble()),
                        Optional.present(PopupAdState.longitude.value.toDouble())
                    )
                ),
                isPortrait = Optional.present(isPortrait),
                createdAt = Optional.present(System.currentTimeMillis())
            )
        }
    }

}
