/*
 * Pairs an integer id with the Date it was last updated, either or both of which can be set by the
 * constructors.
 */
package com.melvoto.android.core.sal;

import java.util.Date;

public class ObjectTimestamp {
    public int id;
    public Date updatedOn;

    public ObjectTimestamp() {
    }

    public ObjectTimestamp(int Id) {
        id = Id;
    }

    public ObjectTimestamp(int Id, Date timestamp) {
        id = Id;
        updatedOn = timestamp;
    }

    /**
     * Copies the Date into a new instance, so later changes to the source's Date don't reach this
     * one. A null source leaves id at 0 and updatedOn null.
     */
    public ObjectTimestamp(ObjectTimestamp otherObj) {
        if (otherObj != null) {
            this.id = otherObj.id;
            this.updatedOn = (otherObj.updatedOn == null) ? null : new Date(otherObj.updatedOn.getTime());
        }
    }
}
