package com.beldavio.app;

public final class BuildConfig {
	public static final boolean DEBUG = ${buildDebug};
	public static final String APPLICATION_ID = "com.beldavio.app";
	public static final String BUILD_TYPE = "${buildType}";
	public static final String VERSION_NAME = "${versionName}";
	public static final int VERSION_CODE = ${versionCode};
	public static final String API_BASE_URL = "${buldukApiUrl}";
	public static final String GOOGLE_CLIENT_ID = "${googleClientId}";
}
