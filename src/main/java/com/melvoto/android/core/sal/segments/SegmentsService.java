/*
 * Singleton enum that calls the segment REST endpoints. getUserSegments sends a GET to the list
 * endpoint. The add, remove and replace methods all go through manipulateUserSegments, which POSTs
 * the ids wrapped in SegmentIds. Each call builds a Retrofit proxy from a configured root string.
 * On a RetrofitError the call asks ServiceHelper whether to retry, and if so sends the request
 * once more. Failures reach the caller as AppException: server errors carry ServiceHelper's error
 * info, falling back to code 12, and any other exception is logged and wrapped with code 1.
 */
package com.melvoto.android.core.sal.segments;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.google.gson.Gson;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * The service class to access the user segments.
 *
 */
public enum SegmentsService {
	
	/**
	 * The one instance; callers reach the methods through SegmentsService.Instance.
	 */
	Instance;
	
	/**
	 * Gets the user's segments data
	 * @return the list of segments.
	 */
	public SegmentInfoResponse getUserSegments() throws AppException {
		// The proxy is built outside the try block, so an exception thrown here reaches the caller
		// unwrapped.
		SegmentsAPI service = (SegmentsAPI)ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true, SegmentsAPI.class);
		Response r;
		try {
			Logger.d(String.format("GET Request to URL:%s/listsegments", 
					Config.Instance.getConfigStrVal(103)));
			r = service.getSegments();
			// ServiceHelper.getResponse parses the raw response into a SegmentInfoResponse. An
			// AppException it throws reaches the catch that rethrows it unchanged.
			return ServiceHelper.getResponse(r, SegmentInfoResponse.class);
		} catch (RetrofitError error) {
			ErrorInfo errInfo = null;
			// There is only one retry: whatever the second request throws ends the method.
			if(ServiceHelper.shouldRetry(error)) {
				try {
					Logger.d(String.format("GET Request to URL:%s/listsegments", 
							Config.Instance.getConfigStrVal(103)));					
					r = service.getSegments();
					return ServiceHelper.getResponse(r, SegmentInfoResponse.class);
				} catch (RetrofitError e) {
					//Once again getting error, report it to the caller and bail out.
					errInfo = ServiceHelper.getErrorInfo(error);
				} catch (AppException ae) {
					throw ae;
				} catch (Exception e) {
					Logger.logException(e);
					throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
				}				
			} else {
				errInfo = ServiceHelper.getErrorInfo(error);
			}
			
			// This fallback means the caller always gets an AppException with a code and message,
			// even when ServiceHelper returns no error info.
			if(errInfo==null) {
				errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
			}
			throw new AppException(errInfo);				
		} catch (AppException ae) {
			throw ae;
		} catch (Exception e) {
			Logger.logException(e);
			throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
		}		
	}
	
	/**
	 * Each public mutator only chooses an operation code: 1 here, 2 for remove, 3 for replace.
	 */
	public ServiceResponse addUserSegments(Integer[] segmentIDs) throws AppException {		
		return manipulateUserSegments(segmentIDs, 1);
	}

	public ServiceResponse removeUserSegments(Integer[] segmentIDs) throws AppException {		
		return manipulateUserSegments(segmentIDs, 2);
	}
	
	public ServiceResponse replaceUserSegments(Integer[] segmentIDs) throws AppException {		
		return manipulateUserSegments(segmentIDs, 3);
	}
	
	/**
	 * Follows the same request, retry and error pattern as getUserSegments, but picks the endpoint
	 * from opType. 1 adds, 2 removes, and any other value, including 3, replaces. For example,
	 * opType 2 logs "removesegments" and calls removeSegments.
	 */
	private ServiceResponse manipulateUserSegments(Integer[] segmentIDs, int opType) throws AppException {
		SegmentsAPI service = (SegmentsAPI)ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(103), true, SegmentsAPI.class);		
		Response r;
		SegmentIds segIds = null;
		
		try {
			// segIds is declared before the try so the retry branch can send the same body again.
			// Its one field, segmentIds, becomes the key in the logged JSON.
			segIds = new SegmentIds(segmentIDs);
			String segURL = null;
			if(opType==1)
				segURL = "addsegments";
			else if(opType==2)
				segURL = "removesegments";
			else
				segURL = "replacesegments";
			Logger.d(String.format("POST Request to URL:%s/%s", Config.Instance.getConfigStrVal(103), segURL));
			// A new Gson serializes the body here only for the log line. The Retrofit call below
			// sends the request.
			Logger.d(String.format("POST Request Body:%s", new Gson().toJson(segIds)));
			
			if(opType==1)
				r = service.addSegments(segIds);
			else if(opType==2)
				r = service.removeSegments(segIds);
			else
				r = service.replaceSegments(segIds);
			return ServiceHelper.getResponse(r, ServiceResponse.class);
		} catch (RetrofitError e) {
			ErrorInfo errInfo = null;
			// The path name is worked out again here because the segURL from the try block is out
			// of scope.
			if(ServiceHelper.shouldRetry(e)) {
				String segURL = null;
				if(opType==1)
					segURL = "addsegments";
				else if(opType==2)
					segURL = "removesegments";
				else
					segURL = "replacesegments";
				
				try {
					Logger.d(String.format("POST Request to URL:%s/%s", Config.Instance.getConfigStrVal(103), segURL));
					Logger.d(String.format("POST Request Body:%s", new Gson().toJson(segIds)));
					
					if(opType==1)
						r = service.addSegments(segIds);
					else if(opType==2)
						r = service.removeSegments(segIds);
					else
						r = service.replaceSegments(segIds);
					return ServiceHelper.getResponse(r, ServiceResponse.class);
				} catch (RetrofitError re) {
					//Once again getting error, report it to the caller and bail out.
					errInfo = ServiceHelper.getErrorInfo(e);
				} catch (AppException ae) {
					throw ae;
				} catch (Exception ee) {
					Logger.logException(ee);
					throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), ee);
				}				
			} else {
				errInfo = ServiceHelper.getErrorInfo(e);
			}
			
			if(errInfo==null) {
				errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
			}
			throw new AppException(errInfo);
		} catch (AppException ae) {
			throw ae;
		} catch (Exception e) {
			Logger.logException(e);
			throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
		}		
	}	
	
	/**
	 * Interface for the service api.
	 *
	 */
	private interface SegmentsAPI {
		@GET("/listsegments")
		Response getSegments();

		@POST("/addsegments")
	    Response addSegments(@Body SegmentIds segIds);
		
		@POST("/removesegments")
	    Response removeSegments(@Body SegmentIds segIds);
		
		@POST("/replacesegments")
	    Response replaceSegments(@Body SegmentIds segIds);
	}
	
	/**
	 * Request body for the three POST endpoints. It only holds the caller's array, so null or
	 * empty arrays are sent as given.
	 */
	private class SegmentIds {
		Integer[] segmentIds;
		
		SegmentIds(Integer[] ids) {
			segmentIds = ids;
		}
	}
}
