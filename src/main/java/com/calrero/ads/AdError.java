/*
 * Fixed ad failure values with codes 0 to 7, built only through the private constructor, plus a
 * factory that wraps any other message under code 8.
 */
package com.calrero.ads;

public class AdError
{
	public static AdError SDK_DISABLED = new AdError(0, "sdk not enable");
	public static AdError AVOID = new AdError(1, "avoid");
	public static AdError CLIENT_CANCELLED = new AdError(2, "client cancell");
	public static AdError OFFLINE = new AdError(3, "AdOrder list is Offline");
	public static AdError EMPTY = new AdError(4, "AdOrder list is empty");
	public static AdError REQUEST_ERROR = new AdError(5, "Request AdOrder list Error");
	public static AdError DATA_ERROR = new AdError(6, "AdOrder list Data Error");
	public static AdError FULLY_USED = new AdError(7, "AdOrder list is fully used");
	private int code;
	private String message;

	private AdError(int code, String message){
		this.code = code;
		this.message = message;
	}

    /**
     * Each call creates a new instance, so these errors are not shared constants.
     */
    public static AdError fromMessage(String message) {
        return new AdError(8, message);
    }

    public String getMessage(){
		return message;
	}

	@Override
	public String toString()
	{
		return "[errorCode:" + code + ",msg:" + message + "]";
	}

	public int getCode()
	{
		return code;
	}
}
