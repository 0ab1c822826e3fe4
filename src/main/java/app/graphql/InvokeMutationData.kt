/*
 * The invoke mutation's result: an optional InvokeResult whose message is required.
 */
package app.graphql

import com.apollographql.apollo3.api.Mutation

data class InvokeMutationData(
  val invoke: InvokeResult?,
) : Mutation.Data

data class InvokeResult(
  val message: String,
)
