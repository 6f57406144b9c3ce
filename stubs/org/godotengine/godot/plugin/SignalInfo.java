// Stand-in for the Godot engine's SignalInfo: a signal's name and argument types.
package org.godotengine.godot.plugin;

public final class SignalInfo {
	private final String name;
	private final Class<?>[] paramTypes;

	public SignalInfo(String name, Class<?>... paramTypes) {
		this.name = name;
		this.paramTypes = paramTypes;
	}

	public String getName() {
		return name;
	}

	public Class<?>[] getParamTypes() {
		return paramTypes;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SignalInfo && name.equals(((SignalInfo) other).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
