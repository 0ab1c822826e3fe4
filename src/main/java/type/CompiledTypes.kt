/*
 * Each class exposes exactly one schema type as a static field on its companion. There are seven
 * object types and five scalars. @JvmField makes each one a plain static field, so Java code can
 * read it without a getter.
 */
package type

import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.ObjectType

// The schema types the four operations name (the shape apollo3's code generator gives them).

class QueryType {
  companion object {
    /**
     * The object type names must match the schema's type names exactly, since that name is all
     * each builder is given.
     */
    @JvmField val type: ObjectType = ObjectType.Builder(name = "Query").build()
  }
}

class MutationType {
  companion object {
    @JvmField val type: ObjectType = ObjectType.Builder(name = "Mutation").build()
  }
}

class RemoteConfigType {
  companion object {
    @JvmField val type: ObjectType = ObjectType.Builder(name = "RemoteConfig").build()
  }
}

class RequestAdType {
  companion object {
    @JvmField val type: ObjectType = ObjectType.Builder(name = "RequestAd").build()
  }
}

class ProfileType {
  companion object {
    @JvmField val type: ObjectType = ObjectType.Builder(name = "Profile").build()
  }
}

class ExtraType {
  companion object {
    @JvmField val type: ObjectType = ObjectType.Builder(name = "Extra").build()
  }
}

class InvokeResultType {
  companion object {
    @JvmField val type: ObjectType = ObjectType.Builder(name = "InvokeResult").build()
  }
}

class StringType {
  companion object {
    /**
     * The String and Boolean scalars map to their Kotlin classes one to one.
     */
    @JvmField val type: CustomScalarType = CustomScalarType("String", "kotlin.String")
  }
}

class BooleanType {
  companion object {
    @JvmField val type: CustomScalarType = CustomScalarType("Boolean", "kotlin.Boolean")
  }
}

class IdScalar {
  companion object {
    /**
     * ID values are carried as Kotlin strings, not numbers.
     */
    @JvmField val type: CustomScalarType = CustomScalarType("ID", "kotlin.String")
  }
}

/** action and format of an ad: plain Ints. */
class ActionScalar {
  companion object {
    /**
     * Ints keep their Kotlin Int class.
     */
    @JvmField val type: CustomScalarType = CustomScalarType("Int", "kotlin.Int")
  }
}

/** A time in milliseconds (the config's resAt, the inputs' createdAt). */
class ResAtType {
  companion object {
    /**
     * Long declares kotlin.Any as its Kotlin class, not kotlin.Long, so values of this scalar are
     * typed as Any.
     */
    @JvmField val type: CustomScalarType = CustomScalarType("Long", "kotlin.Any")
  }
}
