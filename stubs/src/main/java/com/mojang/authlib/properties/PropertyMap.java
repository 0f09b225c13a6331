// Stand-in for authlib's PropertyMap (com.mojang:authlib, not served here): a multimap from
// property name to properties, whose get is never null.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public void put(String key, Property property) {
        properties.computeIfAbsent(key, ignored -> new ArrayList<>()).add(property);
    }

    public Collection<Property> get(String key) {
        return List.copyOf(properties.getOrDefault(key, List.of()));
    }
}
