/*
 * Describes the requestAd field as a tree of compiled selections, built bottom-up in the static
 * initializer. Two small sub-selection lists come first, then the main list of ad fields embeds
 * them under profile and extra. The top field wraps that list together with an input argument
 * bound to the variable input. The finished tree sits in a single-element list that is assigned
 * once, at class load, to a final field.
 */
package app.query;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import type.ActionScalar;
import type.ExtraType;
import type.IdScalar;
import type.ProfileType;
import type.RequestAdType;
import type.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Compiled selection set of the requestAd operation.
 */
public abstract class RequestAdQuery {
    public static final List<CompiledSelection> requestAdField;

    static {
        // Sub-selection for the profile object; all three strings are nullable.
        List listOf = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("displayLogo", StringType.type).build(), new CompiledField.Builder("displayName", StringType.type).build(), new CompiledField.Builder("link", StringType.type).build()});
        // Sub-selection applied to each element of extra, which is typed as a list of ExtraType.
        List listOf2 = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", StringType.type).build(), new CompiledField.Builder("text", StringType.type).build()});
        // Must come after the two lists above, since profile and extra nest them; id is the only
        // non-null leaf, and action and format share the ActionScalar type.
        List listOf3 = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdScalar.type)).build(), new CompiledField.Builder("creative", StringType.type).build(), new CompiledField.Builder("action", ActionScalar.type).build(), new CompiledField.Builder("format", ActionScalar.type).build(), new CompiledField.Builder("icon", StringType.type).build(), new CompiledField.Builder("cover", StringType.type).build(), new CompiledField.Builder("advertiser", StringType.type).build(), new CompiledField.Builder("advertiserURL", StringType.type).build(), new CompiledField.Builder("body", StringType.type).build(), new CompiledField.Builder("headline", StringType.type).build(), new CompiledField.Builder("callToAction", StringType.type).build(), new CompiledField.Builder("destinationURL", StringType.type).build(), new CompiledField.Builder("accountTag", StringType.type).build(), new CompiledField.Builder("creativeTag", StringType.type).build(), new CompiledField.Builder("profile", ProfileType.type).selections(listOf).build(), new CompiledField.Builder("extra", new CompiledListType(ExtraType.type)).selections(listOf2).build(), new CompiledField.Builder("asset", StringType.type).build()});
        CompiledField.Builder builder = new CompiledField.Builder("requestAd", RequestAdType.type);
        CompiledArgument build = new CompiledArgument.Builder("input", new CompiledVariable("input")).build();
        // Unlike requestAds, the top field's type here is a single RequestAdType, not a list.
        requestAdField = CollectionsKt.listOf(builder.arguments(CollectionsKt.listOf(build)).selections(listOf3).build());
    }
}
