/*
 * Carries a content query's projection, selection, selection arguments and sort order across a
 * Parcel, for example inside an Intent or Bundle. writeToParcel and the Parcel constructor handle
 * fields in the same fixed order: projection count and strings, selection, argument count and
 * strings, then sort.
 */
package com.melvoto.android.core.interfaces;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryParams implements Parcelable {

    private String[] projectionColumns;
    private String selection;
    private String[] selectionArgs;
    private String sort;

    public void writeToParcel(Parcel out, int flags) {

    	// A null and an empty array are both written as a count of 0, and the reader turns 0 back
    	// into null, so an empty array comes back as null.
    	if ((projectionColumns == null) || (projectionColumns.length == 0)) {
    		out.writeInt(0);
    	} else {
    		// The count goes first so the reader knows how many strings follow; projection
    		// {"a","b"} writes 2, "a", "b".
    		out.writeInt(projectionColumns.length);
	    	for(String s : projectionColumns) {
		   		out.writeString(s);		
	    	}
    	}	    	
    	
		out.writeString(selection);

    	if ((selectionArgs == null) || (selectionArgs.length == 0)) {
    		out.writeInt(0);
    	} else {
    		out.writeInt(selectionArgs.length);
	    	for(String s : selectionArgs) {
		   		out.writeString(s);		
	    	}
    	}	    	
		out.writeString(sort);		
	}

    public static final Parcelable.Creator<QueryParams> CREATOR = new Parcelable.Creator<QueryParams>() {

        public QueryParams createFromParcel(Parcel in) {
            return new QueryParams(in);
        }

        public QueryParams[] newArray(int size) {
            return new QueryParams[size];
        }

    };

    public QueryParams() {
    }    
    
	/**
	 * Reads fields in exactly the order writeToParcel wrote them; a change to one side must be
	 * mirrored in the other, or every later field is read from the wrong position.
	 */
	public QueryParams(Parcel in) {
		int arrSize = in.readInt();
		if (arrSize==0) {
			projectionColumns = null;
		} else {
			projectionColumns = new String[arrSize];
			for(int i=0 ; i<arrSize ; i++) {
				projectionColumns[i] = in.readString();
			}
		}
		selection = in.readString();
		arrSize = in.readInt();
		if (arrSize==0) {
			selectionArgs = null;
		} else {
			selectionArgs = new String[arrSize];
			for(int i=0 ; i<arrSize ; i++) {
				selectionArgs[i] = in.readString();
			}
		}
		sort = in.readString();
	}

	public int describeContents() {
    	return 0;
    }

    public void setProjection(String[] projection) {
    	this.projectionColumns = projection;
    }
    
    public String[] getProjection() {
    	return this.projectionColumns;
    }
    
    public void setSelection(String selection) {
    	this.selection = selection;
    }
    public String getSelection() {
    	return this.selection;
    }
    
    public void setSelectionArgs(String[] selArgs) {
    	this.selectionArgs = selArgs;
    }
    
    public String[] getSelectionArgs() {
    	return this.selectionArgs;
    }
    public void setSort(String sort) {
    	this.sort = sort;
    }
    public String getSort() {
    	return this.sort;
    }
}
