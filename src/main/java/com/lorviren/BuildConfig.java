package com.lorviren;

public final class BuildConfig {
	public static final boolean DEBUG = true;
}
