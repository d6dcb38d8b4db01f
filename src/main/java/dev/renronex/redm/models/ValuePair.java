package dev.renronex.redm.models;

/** A number paired with a value (an icon with its title names, a chapter index with its move listener). */
public final class ValuePair {
    /**
     * Public and mutable. Readers cast values back to the type that was stored.
     */
    public int set;
    public Object values;

    public ValuePair(int set, Object values) {
        this.set = set;
        this.values = values;
    }
}
