// Stand-in for the Facebook Audience Network SDK: the stand-ins never fail, so none is made.
package com.facebook.ads;

/**
 * Empty here, while the SDK's AdError carries an error code and message.
 */
public class AdError {
}
