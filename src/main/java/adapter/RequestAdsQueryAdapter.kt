/*
 * Reads and writes the ads query's data, a nullable list of ad summaries. The top adapter handles
 * the one requestAds field through summaries. summaries wraps the private summary adapter in
 * obj(), nullable(), list() and nullable() again, so both the field and each entry may be null.
 * summary reads id as a required String, format as a nullable Int and three nullable texts.
 */
package adapter

import app.graphql.RequestAdSummary
import app.graphql.RequestAdsQueryData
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

object RequestAdsQueryAdapter {
  val adapter: Adapter<RequestAdsQueryData> = object : Adapter<RequestAdsQueryData> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdsQueryData {
      var requestAds: List<RequestAdSummary?>? = null
      while (true) {
        when (reader.selectName(listOf("requestAds"))) {
          0 -> requestAds = summaries.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return RequestAdsQueryData(requestAds)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdsQueryData) {
      writer.name("requestAds")
      summaries.toJson(writer, customScalarAdapters, value.requestAds)
    }
  }

  private val summary = object : Adapter<RequestAdSummary> {
    val names = listOf("id", "format", "creative", "callToAction", "destinationURL")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestAdSummary {
      var id: String? = null
      var format: Int? = null
      val texts = arrayOfNulls<String?>(names.size)
      while (true) {
        // Indices 2 to 4 land in texts at the same index, so texts[0] and texts[1] are never
        // filled.
        when (val index = reader.selectName(names)) {
          0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> format = NullableIntAdapter.fromJson(reader, customScalarAdapters)
          -1 -> break
          else -> texts[index] = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        }
      }
      // A summary without id fails here: id!! throws NullPointerException.
      return RequestAdSummary(id!!, format, texts[2], texts[3], texts[4])
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestAdSummary) {
      // Writes id with the nullable helper; every field appears in the output, null or not.
      writer.nullableString("id", value.id)
      writer.name("format")
      NullableIntAdapter.toJson(writer, customScalarAdapters, value.format)
      writer.nullableString("creative", value.creative)
      writer.nullableString("callToAction", value.callToAction)
      writer.nullableString("destinationURL", value.destinationURL)
    }
  }

  /**
   * Built while the object initializes and reads summary, so it must stay below summary's
   * declaration.
   */
  private val summaries = summary.obj().nullable().list().nullable()
}
