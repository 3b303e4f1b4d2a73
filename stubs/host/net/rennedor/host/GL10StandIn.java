/*
 * Host stand-in, not the renderer: a GL10 for GameRenderer and the textures that does nothing but
 * hand out texture names (glGenTextures). Robolectric's own GL10 cannot load its native part here.
 */
package net.rennedor.host;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public final class GL10StandIn {
	private GL10StandIn() {
	}

	/** A new GL10, as a new GL context gives after a pause; each hands out its own names from 1. */
	public static GL10 create() {
		int[] next = {1};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "glGenTextures":
				int[] names = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++) names[(Integer) args[2] + i] = next[0]++;
				return null;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return "GL10StandIn";
			}
			// Any other call does nothing and returns false, zero or null, where a real GL10 would
			// render.
			Class<?> type = method.getReturnType();
			if (type == boolean.class) return false;
			return type.isPrimitive() && type != void.class ? 0 : null;
		});
	}
}
