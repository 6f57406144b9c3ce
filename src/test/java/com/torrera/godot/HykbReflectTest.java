/*
 * Checks the reflection helpers and the JSON builders of the HYKB modules against three local
 * fixture classes. Sdk offers init-like static methods with differing parameter types. Target
 * overloads a method by argument type. User mixes fields, getters and a field with no getter.
 * Robolectric supplies the Android classes, such as Activity, that the fixture signatures name.
 */
package com.torrera.godot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.syvora.game.GodotApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HykbReflectTest {
	/**
	 * The tests expect the int and Integer overloads to count as init methods. The long overload
	 * and begin, whose listener is typed Object, are expected not to.
	 */
	public static class Sdk {
		public static void initSdk(Activity activity, String id, int orientation, Runnable listener) {}

		public static void init(Activity activity, String id, long orientation, Runnable listener) {}

		public static void init(GodotApp activity, String id, Integer orientation, Runnable listener) {}

		public static void begin(Activity activity, String id, int orientation, Object listener) {}
	}

	public static class Target {
		public String take(int count, String name) {
			return count + name;
		}

		public String take(CharSequence name) {
			return "sequence";
		}

		public String any(Object value) {
			return "object";
		}
	}

	/**
	 * userId has both a field and a method named userId(), with no getUserId. getNick returns null
	 * while the nick field holds a quote, a backslash and a newline. step has no getter.
	 */
	public static class User {
		public String userId = "field";
		public String nick = "a\"b\\c\n";
		public double step = 2.9;

		public String userId() {
			return "getter";
		}

		public String getNick() {
			return null;
		}

		public String getType() {
			return "hykb";
		}
	}

	@Test
	public void findInitMethodTakesTheFirstNameWithTheInitShape() {
		assertEquals(GodotApp.class, HykbReflect.findInitMethod(Sdk.class, "init", "initSdk").getParameterTypes()[0]);
		assertEquals("initSdk", HykbReflect.findInitMethod(Sdk.class, "initSdk", "init").getName());
		assertNull(HykbReflect.findInitMethod(Sdk.class, "begin"));
		assertNull(HykbReflect.findInitMethod(null, "init"));
	}

	@Test
	public void callInstanceLooksUpParametersByTheArgumentsTypes() {
		// 5 arrives boxed as an Integer yet matches the int parameter, and 5 + "x" gives "5x".
		assertEquals("5x", HykbReflect.callInstance(new Target(), "take", 5, "x"));
		// A null argument has no class, yet it is expected to fit the Object parameter.
		assertEquals("object", HykbReflect.callInstance(new Target(), "any", (Object) null));
		// StringBuilder is a CharSequence, but take(CharSequence) is expected not to be found, so
		// the result is null rather than "sequence".
		assertNull(HykbReflect.callInstance(new Target(), "take", new StringBuilder("x")));
	}

	@Test
	public void membersAreReadGettersFirstThenFields() {
		User user = new User();
		// No getUserId exists, so "getter" comes from userId(), which is tried before the field of
		// the same name.
		assertEquals("getter", HykbReflect.readMember(user, "getUserId", "userId"));
		// getNick returns null, so the expected value comes from the nick field instead.
		assertEquals("a\"b\\c\n", HykbReflect.stringValue(user, "getNick", "nick"));
		// When no member matches, the expected result is the empty string, not null.
		assertEquals("", HykbReflect.stringValue(user, "missing"));
		// 2.9 is expected as 2, so the double is truncated rather than rounded.
		assertEquals(2, HykbReflect.intValue(user, "getStep", "step"));
		// The null getter and the non-numeric nick string both give 0.
		assertEquals(0, HykbReflect.intValue(user, "getNick", "nick"));
		// The Long 7 narrows to 7. A String at the index, an index past the end or below zero, and
		// a null array each give 0.
		assertEquals(7, HykbReflect.argInt(new Object[] {7L, "x"}, 0));
		assertEquals(0, HykbReflect.argInt(new Object[] {7L, "x"}, 1));
		assertEquals(0, HykbReflect.argInt(new Object[] {7L}, 1));
		assertEquals(0, HykbReflect.argInt(new Object[] {7L}, -1));
		assertEquals(0, HykbReflect.argInt(null, 0));
	}

	@Test
	public void usersAndAchievementsBecomeEscapedJson() {
		// A null user gives {}. For a User, access_token has no member to read and becomes "", and
		// the nick is escaped as \" \\ \n.
		assertEquals("{}", HykbLoginModule.userToJson(null));
		assertEquals("{\"user_id\":\"getter\",\"nick\":\"a\\\"b\\\\c\\n\",\"type\":\"hykb\",\"access_token\":\"\"}",
				HykbLoginModule.userToJson(new User()));
		assertEquals(HykbLoginModule.userToJson(new User()), HykbAntiModule.userToJson(new User()));
		// The double step is written unquoted as 2, and achievement_id, with no member behind it,
		// becomes "".
		assertEquals("{\"achievement_id\":\"\",\"step\":2}", HykbAchievementModule.infoToJson(new User()));
		// A null list element becomes {}, and a value that is not a list gives [].
		assertEquals("[{\"achievement_id\":\"\",\"step\":2},{}]",
				HykbAchievementModule.listToJson(Arrays.asList(new User(), null)));
		assertEquals("[]", HykbAchievementModule.listToJson("not a list"));
	}
}
