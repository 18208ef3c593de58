package com.peltania.schooldash;

/**
 * Mutable box that lets a method return an extra object through a parameter.
 */
class ValueHolder {
    public Object value;

    public ValueHolder(Object val) {
        value = val;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
