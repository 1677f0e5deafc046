/*
 * Holds the fields of a server JSON body, filled by Gson in handleError, which reads errorCode and
 * errorMsg. IsSuccess and isSuccess are separate fields, and isSuccessful and the copy constructor
 * use only the lowercase one.
 */
package com.melvoto.android.core.sal;

// Do not change member var name casing, they map to fields on a JSON response from the server
public class ServiceResponse {
	public boolean IsSuccess;
	public int errorCode;
	public String errorMsg;

	public boolean isSuccess;
	private ErrInfo[] errors;
	private int objectId;

	public ServiceResponse() { }

	/**
	 * A null source leaves every field at its default; IsSuccess is not copied.
	 */
	public ServiceResponse(ServiceResponse that) {
		if (that != null) {
			this.isSuccess = that.isSuccess;
			this.errorCode = that.errorCode;
			this.errorMsg = that.errorMsg;
			this.errors = that.errors;
			this.objectId = that.objectId;
		}
	}

	public ErrInfo[] getErrorInfo() {
		return this.errors;
	}

	public int getObjectId() {
		return this.objectId;
	}

	public boolean isSuccessful() {
		return this.isSuccess;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	/**
	 * One key and value pair from the errors array.
	 */
	class ErrInfo {
		private String Key;
		private String Value;

		public ErrInfo() { }

		public ErrInfo(ErrInfo thatError) {
			this.Key = thatError.Key;
			this.Value = thatError.Value;
		}

		public String getKey() {
			return Key;
		}

		public String getValue() {
			return Value;
		}
	}
}
