package com.fenvafen.dealsub;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every resource that res/ holds must sit at R.java's id, or the app loads the wrong one. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinTest {

	@Test
	public void eachResourcePresentResolvesToRJavasId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type.getSimpleName().equals("styleable")) {
				continue;
			}
			for (Field f : type.getFields()) {
				if (f.getType() != int.class) {
					continue;
				}
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.fenvafen.dealsub");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					checked++;
				}
			}
		}
		// the url_* settings and the launcher's layout at least
		assertEquals(true, checked > 30);
	}
}
