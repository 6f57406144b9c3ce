package com.torrera.godot;

import org.json.JSONObject;

/** JSON text for callback payloads; names and string values are quoted and escaped. */
final class HykbJson {
	private HykbJson() {}

	static String object(String... members) {
		return "{" + String.join(",", members) + "}";
	}

	static String str(String name, String value) {
		return JSONObject.quote(name) + ":" + JSONObject.quote(value);
	}

	static String num(String name, int value) {
		return JSONObject.quote(name) + ":" + value;
	}

	static String bool(String name, boolean value) {
		return JSONObject.quote(name) + ":" + value;
	}
}
