/*
 * Paginated response whose data array holds the segments returned by
 * SegmentsService.getUserSegments.
 */
package com.melvoto.android.core.sal.segments;

import com.melvoto.android.core.sal.PaginatedServiceResponse;

/**
 * SegmentInfo response wrapper class.
 *
 */
public class SegmentInfoResponse extends PaginatedServiceResponse {

	public SegmentInfo[] data;
	
	/**
	 * Constructor.
	 */
	public SegmentInfoResponse() {
		super();		
	}
	
}
