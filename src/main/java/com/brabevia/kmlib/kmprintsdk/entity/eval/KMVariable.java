/*
 * Holds a variable's name, an integer type code and a string value.
 */
package com.brabevia.kmlib.kmprintsdk.entity.eval;

class KMVariable {
    String name;
    int type;
    String val;
}
