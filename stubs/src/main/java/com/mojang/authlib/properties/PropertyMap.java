// Stand-in for authlib's property map: a profile's properties by name.
package com.mojang.authlib.properties;

import java.util.Collection;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

public record PropertyMap(Multimap<String, Property> properties) {
    public static final PropertyMap EMPTY = new PropertyMap(ImmutableMultimap.of());

    /** The properties of that name. */
    public Collection<Property> get(String name) { return properties.get(name); }
}
