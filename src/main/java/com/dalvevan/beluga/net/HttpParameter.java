package com.dalvevan.beluga.net;

/**
 * A name and its value: a form field, a query parameter or a request header.
 */
public class HttpParameter {

	private final String name;
	private final String value;

	public HttpParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
