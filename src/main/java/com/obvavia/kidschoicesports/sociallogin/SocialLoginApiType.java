package com.obvavia.kidschoicesports.sociallogin;

/**
 * The social services a settings row can sign in to.
 */
public enum SocialLoginApiType {
	DoStuff, Foursquare
}
