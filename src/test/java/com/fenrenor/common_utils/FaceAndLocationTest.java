/*
 * Checks two services in common_utils. FaceMapLoader, built with the configured version, gives two
 * groups of faces looked up by bracketed keys; it is then rebuilt through reflection under version
 * 8.0 and holds no faces. LocationService is fed simulated network fixes whose extras carry
 * province, city, adcode and citycode, to show how a missing adcode is treated and what a new
 * LocationService brings back.
 */
package com.fenrenor.common_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceAndLocationTest {

	@Test
	public void facesAreFoundByKey() throws Exception {
		FaceMapLoader faces = FaceMapLoader.getInstance();
		assertEquals(2, faces.group());
		assertEquals(3, faces.size(0));
		// A group index past the two that exist gives -1 rather than throwing.
		assertEquals(-1, faces.size(2));
		assertEquals("file:///android_asset/taodoll/face_90_1/smile.png", faces.getFaceFile("[smile]"));
		assertNotNull(faces.getFace("[smile]"));
		assertEquals("face_90_1/sad.png", faces.getFaceItem(0, 1).face);
		assertNotNull(faces.getFace("[sad]"));
		// [cool] resolves to a file in the second group's folder, face_90_2.
		assertEquals("file:///android_asset/taodoll/face_90_2/cool2.png", faces.getFaceFile("[cool]"));
		assertNull(faces.getFaceFile("[none]"));
		assertNull(faces.getFace("[none]"));
		assertNull(faces.getFaceItem(1, 2));

		// Reflection sets the private version field and clears the singleton, so the next
		// getInstance builds a loader under 8.0.
		Field version = GlobalConfigure.class.getDeclaredField("mversion");
		Field loader = FaceMapLoader.class.getDeclaredField("sinstance");
		version.setAccessible(true);
		loader.setAccessible(true);
		version.set(GlobalConfigure.getInstance(), "8.0");
		loader.set(null, null);
		try {
			faces = FaceMapLoader.getInstance();
			assertEquals(0, faces.group());
			assertEquals(-1, faces.size(0));
			assertNull(faces.getFaceItem(0, 0));
			assertNull(faces.getFace("[smile]"));
		} finally {
			// Clears the singleton again, so a later getInstance builds a new loader instead of
			// reusing the empty 8.0 one.
			loader.set(null, null);
		}
	}

	/**
	 * Builds a network fix with the four extras, hands it to the shadow LocationManager, and idles
	 * the main looper so the service's listener runs before the caller asserts.
	 */
	private static void fix(String province, String city, String adcode, String citycode) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		Bundle extras = new Bundle();
		extras.putString("province", province);
		extras.putString("city", city);
		extras.putString("adcode", adcode);
		extras.putString("citycode", citycode);
		l.setExtras(extras);
		LocationManager lm = (LocationManager) GlobalConfigure.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationIsTakenKeptAndRestored() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LocationService ls = new LocationService(a);
		ls.activate();
		fix("Zhejiang", "Hangzhou", "330100", "0571");
		// The location joins province and city with no separator: "Zhejiang" and "Hangzhou" give
		// "ZhejiangHangzhou".
		assertEquals("ZhejiangHangzhou", LocationService.getLocation().location);
		ls.activate();
		fix("Jiangsu", "Nanjing", "", "025");
		// An empty adcode leaves the earlier 330100 in place.
		assertEquals("330100", LocationService.getLocation().adCode);
		ls.close();
		ls.deactivate();
		ls.activate();
		fix("Jiangsu", "Nanjing", null, "025");
		// A null adcode is treated the same way, even after a close and a deactivate and activate
		// cycle.
		assertEquals("330100", LocationService.getLocation().adCode);
		ls.deactivate();
		ls.activate();
		fix("Jiangsu", "Nanjing", "320100", "025");
		// A non-empty adcode replaces the earlier one.
		assertEquals("320100", LocationService.getLocation().adCode);
		new LocationService(a);
		// A newly constructed service reports 330100 and 0571, the values from the first fix, not
		// the later 320100.
		assertEquals("330100", LocationService.getLocation().adCode);
		assertEquals("0571", LocationService.getLocation().cityCode);
	}
}
