package com.symenix.android.base.interfaces;

/**
 * Social network of origin with stable numeric ids; 0 means unknown.
 */
public enum SourceType {
    /** Unknown source type */
    Unknown(0),
    /** Twitter object*/
    Twitter(1),
    /** Facebook object */
    Facebook(2),
    /** Instagram object */
    Instagram(3);

    private final int id;
    SourceType(int value){
        this.id = value;
    }

    public int getValue(){
        return id;
    }
}
