/*
 * Builds, once at class load, the selection tree for getRemoteConfig: four leaf fields are
 * assembled first, then attached under the getRemoteConfig field along with its input argument,
 * and the result is wrapped in a one-element list.
 */
package app.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import type.BooleanType;
import type.RemoteConfigType;
import type.ResAtType;
import type.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Compiled selection set of the getRemoteConfig operation.
 */
public abstract class RemoteConfigQuery {
    public static final List<CompiledSelection> remoteConfigField;

    static {
        // Three leaves are wrapped in CompiledNotNullType and so are declared non-null; resAt is
        // left nullable.
        List<CompiledField> listOf = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("displayTag", new CompiledNotNullType(StringType.type)).build(), new CompiledField.Builder("displayTagMacro", new CompiledNotNullType(StringType.type)).build(), new CompiledField.Builder("active", new CompiledNotNullType(BooleanType.type)).build(), new CompiledField.Builder("resAt", ResAtType.type).build()});
        CompiledField.Builder builder = new CompiledField.Builder("getRemoteConfig", RemoteConfigType.type);
        CompiledArgument build = new CompiledArgument.Builder("input", new CompiledVariable("input")).build();
        // Arguments and selections are set on the same builder before build, so both end up on the
        // single field.
        remoteConfigField = CollectionsKt.listOf(builder.arguments(CollectionsKt.listOf(build)).selections(listOf).build());
    }
}
