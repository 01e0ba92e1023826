package com.beldavio.app;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.beldavio.app";
	public static final String BUILD_TYPE = "release";
	public static final String VERSION_NAME = "0.1.0";
	public static final int VERSION_CODE = 112;
	public static final String API_BASE_URL = "https://api.shop-service.example/";
	public static final String GOOGLE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
}
