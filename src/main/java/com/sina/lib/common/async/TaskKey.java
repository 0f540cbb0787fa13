package com.sina.lib.common.async;

/**
 * Identifies an operation by a name and an optional feature (for example a list uuid). Two keys
 * with the same name and feature are equal.
 */
public class TaskKey {
    private final String name;
    private final String feature;

    public TaskKey(String name, String feature) {
        this.name = name;
        this.feature = feature;
    }

    public String getName() {
        return name;
    }

    public String getFeature() {
        return feature;
    }

    public boolean hasName(String name) {
        // A null name matches only a null argument.
        return this.name != null ? this.name.equals(name) : name == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaskKey)) return false;
        TaskKey other = (TaskKey) o;
        return (name != null ? name.equals(other.name) : other.name == null)
                && (feature != null ? feature.equals(other.feature) : other.feature == null);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal keys hash alike. A null field counts as 0.
        int result = name != null ? name.hashCode() : 0;
        return 31 * result + (feature != null ? feature.hashCode() : 0);
    }

    @Override
    public String toString() {
        // A missing part prints as "null", e.g. name + ":null" for a key without a feature.
        return name + ":" + feature;
    }
}
