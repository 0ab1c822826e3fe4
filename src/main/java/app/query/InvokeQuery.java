/*
 * Builds, once at class load, a one-element selection list describing the invoke field: it takes
 * an input argument bound to the operation variable input and selects a single non-null message
 * string.
 */
package app.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import type.InvokeResultType;
import type.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Compiled selection set of the invoke operation.
 */
public abstract class InvokeQuery {
    public static final List<CompiledSelection> invokeField;

    static {
        List listOf = CollectionsKt.listOf(new CompiledField.Builder("message", new CompiledNotNullType(StringType.type)).build());
        CompiledField.Builder builder = new CompiledField.Builder("invoke", InvokeResultType.type);
        // The argument's value is a variable reference, so the actual input is supplied with each
        // request rather than fixed here.
        CompiledArgument build = new CompiledArgument.Builder("input", new CompiledVariable("input")).build();
        invokeField = CollectionsKt.listOf(builder.arguments(CollectionsKt.listOf(build)).selections(listOf).build());
    }
}
