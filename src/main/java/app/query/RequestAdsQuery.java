/*
 * Builds, once at class load, the selection for requestAds, a field returning a list of ads in
 * which each element yields only five fields: id, format, creative, callToAction and
 * destinationURL. The leaf list is built first and then attached, with an input argument, to the
 * list-typed field.
 */
package app.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import type.ActionScalar;
import type.IdScalar;
import type.RequestAdType;
import type.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Compiled selection set of the requestAds operation.
 */
public abstract class RequestAdsQuery {
    public static final List<CompiledSelection> requestAdsField;

    static {
        // Only id is wrapped as non-null; the other four may be absent.
        List listOf = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdScalar.type)).build(), new CompiledField.Builder("format", ActionScalar.type).build(), new CompiledField.Builder("creative", StringType.type).build(), new CompiledField.Builder("callToAction", StringType.type).build(), new CompiledField.Builder("destinationURL", StringType.type).build()});
        // CompiledListType marks that the selections apply to each element of the returned list.
        CompiledField.Builder builder = new CompiledField.Builder("requestAds", new CompiledListType(RequestAdType.type));
        CompiledArgument build = new CompiledArgument.Builder("input", new CompiledVariable("input")).build();
        requestAdsField = CollectionsKt.listOf(builder.arguments(CollectionsKt.listOf(build)).selections(listOf).build());
    }
}
