package app.graphql

/** The ad of a RequestAd response, as the native format names it. */
typealias AdInfo = RequestAd
