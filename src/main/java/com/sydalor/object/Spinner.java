package com.sydalor.object;

/**
 * One row of a dropdown or choice dialog: the text shown (type), its id, and a name.
 */
public class Spinner {

    public String type;
    public String type_id;
    public String name;
}
