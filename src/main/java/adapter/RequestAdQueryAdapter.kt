/*
 * Reads and writes the ad query's data. The top adapter handles the one requestAd field and
 * delegates to RequestAdAdapter. RequestAdAdapter fills an array by field index and then passes
 * it, slot by slot, to RequestAd's constructor. Its profile and extra fields nest the two smaller
 * adapters through obj(), nullable() and list(). The nullableString extension writes a name
 * followed by a string or an explicit null.
 */
package adapter

import app.graphql.RequestAd
import app.graphql.RequestAdExtra
import app.graphql.RequestAdProfile
import app.graphql.RequestAdQueryData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object RequestAdQueryAdapter {
  val adapter: Adapter<RequestAdQueryData> = object : Adapter<RequestAdQueryData> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdQueryData {
      var requestAd: RequestAd? = null
      while (true) {
        when (reader.selectName(listOf("requestAd"))) {
          0 -> requestAd = RequestAdAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdQueryData(requestAd)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdQueryData) {
      writer.name("requestAd")
      RequestAdAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.requestAd)
    }
  }
}

/** The requestAd selection: id, two Ints, the profile, the extra list, Strings for the rest. */
internal object RequestAdAdapter : Adapter<RequestAd> {
  /**
   * The order here is the contract. A name's index is its slot in fromJson's array, its position
   * in toJson's value list and its argument position in RequestAd's constructor. For example,
   * "format" is 3, so NullableIntAdapter reads it into v[3], which is cast to Int?.
   */
  private val names = listOf("id", "creative", "action", "format", "icon", "cover", "advertiser",
      "advertiserURL", "body", "headline", "callToAction", "destinationURL", "accountTag",
      "creativeTag", "profile", "extra", "asset")
  private val profile = RequestAdProfileAdapter.obj().nullable()
  /**
   * A nullable JSON array of nullable objects: null gives null, and [{...}, null] gives a two-item
   * list whose second item is null.
   */
  private val extra = RequestAdExtraAdapter.obj().nullable().list().nullable()

  /**
   * Picks the adapter for a field index: 2 and 3 get nullable Ints, 14 the profile, 15 the extra
   * list, and every other index a nullable String. The cast to Adapter<Any?> is unchecked, so this
   * pairing must match the casts in fromJson.
   */
  @Suppress("UNCHECKED_CAST")
  private fun fieldAdapter(index: Int): Adapter<Any?> = when (index) {
    2, 3 -> NullableIntAdapter
    14 -> profile
    15 -> extra
    else -> NullableStringAdapter
  } as Adapter<Any?>

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAd {
    val v = arrayOfNulls<Any?>(names.size)
    while (true) {
      val index = reader.selectName(names)
      // -1 means the object has no more fields; any field the JSON left out stays null in v.
      if (index == -1) break
      // id alone is read with StringAdapter because it is the one required field. toJson writes it
      // through fieldAdapter(0), the nullable String adapter.
      v[index] = if (index == 0) StringAdapter.fromJson(reader, customScalarAdapters)
          else fieldAdapter(index).fromJson(reader, customScalarAdapters)
    }
    // If id was absent, v[0] is null and the cast to String throws; every other cast accepts null.
    @Suppress("UNCHECKED_CAST")
    return RequestAd(v[0] as String, v[1] as String?, v[2] as Int?, v[3] as Int?, v[4] as String?,
        v[5] as String?, v[6] as String?, v[7] as String?, v[8] as String?, v[9] as String?,
        v[10] as String?, v[11] as String?, v[12] as String?, v[13] as String?,
        v[14] as RequestAdProfile?, v[15] as List<RequestAdExtra?>?, v[16] as String?)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAd) {
    // The values must follow names' order, because the loop below pairs v[index] with
    // names[index]. Every field is written, nulls included.
    val v = listOf(value.id, value.creative, value.action, value.format, value.icon, value.cover,
        value.advertiser, value.advertiserURL, value.body, value.headline, value.callToAction,
        value.destinationURL, value.accountTag, value.creativeTag, value.profile, value.extra, value.asset)
    names.forEachIndexed { index, name ->
      writer.name(name)
      fieldAdapter(index).toJson(writer, customScalarAdapters, v[index])
    }
  }
}

/**
 * This adapter and the extra adapter below each fill an array of nullable Strings by selectName
 * index. Their names' order must therefore match the constructor's parameters, and none of their
 * fields is required.
 */
internal object RequestAdProfileAdapter : Adapter<RequestAdProfile> {
  private val names = listOf("displayLogo", "displayName", "link")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdProfile {
    val v = arrayOfNulls<String?>(names.size)
    while (true) {
      val index = reader.selectName(names)
      if (index == -1) break
      v[index] = NullableStringAdapter.fromJson(reader, customScalarAdapters)
    }
    return RequestAdProfile(v[0], v[1], v[2])
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdProfile) {
    writer.nullableString("displayLogo", value.displayLogo)
    writer.nullableString("displayName", value.displayName)
    writer.nullableString("link", value.link)
  }
}

internal object RequestAdExtraAdapter : Adapter<RequestAdExtra> {
  private val names = listOf("id", "text")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdExtra {
    val v = arrayOfNulls<String?>(names.size)
    while (true) {
      val index = reader.selectName(names)
      if (index == -1) break
      v[index] = NullableStringAdapter.fromJson(reader, customScalarAdapters)
    }
    return RequestAdExtra(v[0], v[1])
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdExtra) {
    writer.nullableString("id", value.id)
    writer.nullableString("text", value.text)
  }
}

/**
 * The summary adapter of the requestAds query uses this too. A null value is written as an
 * explicit JSON null rather than left out.
 */
internal fun JsonWriter.nullableString(name: String, value: String?) {
  name(name)
  if (value == null) nullValue() else value(value)
}
