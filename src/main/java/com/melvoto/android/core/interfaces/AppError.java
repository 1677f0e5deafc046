/*
 * Integer status codes for operation results, with 0 meaning success. General codes run from 0 to
 * 31, Android-side codes sit in the 700s, and server-level codes take the top values from 99996 to
 * 99999. Every constant has a distinct value, so a status is matched with plain equality.
 */
package com.melvoto.android.core.interfaces;

public interface AppError {

    // Base Error Codes
    public static final int Success = 0;
    public static final int Unknown = 1;
    public static final int InvalidInput = 2;
    public static final int NetworkError = 3;
    public static final int AirplaneModeEnabled = 4;
    public static final int UserAlreadyExists = 5;
    public static final int UserNotFound = 6;
    public static final int AuthenticationFailure = 7;
    public static final int UserNotLoggedIn = 8;
    public static final int InvalidLogin = 9;
    public static final int InvalidConfiguration = 10;
    public static final int NetworkAccessDenied = 11;
    public static final int ServerError = 12;
    public static final int AccountAlreadyLinked = 13;
    public static final int AccountNotLinked = 14;
    public static final int SocialLinkUsedByOtherAccount = 15;
    public static final int ServerDBError = 16;
    public static final int ServerSearchError = 17;
    /**
     * No constant takes a value from 18 to 22; numbering resumes here at 23.
     */
    public static final int ObjectAlreadyExists = 23;
    public static final int InvalidPromoCode = 24;
    public static final int PromoCodeAlreadyUsed = 25;
    public static final int InvalidRewardId = 26;
    public static final int RewardAlreadyRedeemed = 27;
    public static final int InvalidRewardVendorCode = 28;    
    public static final int InsufficientPoints = 29;
    public static final int InvalidPhoneNumberFormat = 30;
    public static final int PropertyNotFound = 31;

    public static final int NotImplemented = 99996;
    public static final int Unauthorized = 99997;
    public static final int UnexpectedServerError = 99998;
    public static final int UnknownServerError = 99999;


    // Android Specific
    public static final int JSONParseError = 700;
    public static final int InsufficientMemoryError = 701;
    public static final int HttpDependencyError = 703;
    public static final int ActivityNotFoundError = 704;
    public static final int NoData = 702;
    public static final int AccessDenied = 705;
    public static final int InsufficientPermissions = 706;
    public static final int InsufficientStorageSpace = 707;
    public static final int StorageNotMounted = 708;
    public static final int IOError = 709;
}
