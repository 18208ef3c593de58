/*
 * Mutable pair of a type string and an untyped payload.
 */
package com.peltania.schooldash;

class TaskMessage {

    public String type;
    public Object payload;

    public TaskMessage(String type, Object payload) {

        this.type = type;
        this.payload = payload;
    }
}
