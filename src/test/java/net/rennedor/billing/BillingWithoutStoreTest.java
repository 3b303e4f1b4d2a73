/*
 * Runs under Robolectric, where no service answers the store's bind intent. startSetup therefore
 * posts its failure on the main looper, and every later request must be refused or report a
 * failure.
 */
package net.rennedor.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rennedor.billing.iab.BillingClient;
import net.rennedor.billing.iab.BillingResult;
import net.rennedor.billing.iab.Purchase;
import net.rennedor.kittenwalk.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no billing service on the device, setup ends unavailable and every request fails cleanly. */
@RunWith(RobolectricTestRunner.class)
public class BillingWithoutStoreTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test public void purchaseManagerEndsUnavailableAndRefusesRequests() {
		PurchaseManager pm = new PurchaseManager(RuntimeEnvironment.getApplication());
		// Setup is still pending until the main looper runs the posted result.
		assertEquals(1, pm.getStatus());
		// idle runs the runnables posted to the main handler, including the setup failure.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, pm.getStatus());
		assertEquals(0, pm.getPhase()); // no inventory sync was started
		assertFalse(pm.verifyBilling());
		assertEquals(2, pm.getPhase());
		assertFalse(pm.launchPurchase(activity, "sku"));
		assertFalse(pm.purchase(activity, 0));
		assertEquals(4, pm.getPhase());
		assertFalse(pm.consume(0));
		assertEquals(6, pm.getPhase());
		// No purchase screen opened, so no listener is registered and the result is not claimed.
		assertFalse(pm.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, pm.getStatus());
		assertNull(shadowOf(activity).getNextStartedActivity());
		pm.dispose();
		assertEquals(0, pm.getStatus());
	}

	@Test public void clientReportsFailureForEveryRequest() throws Exception {
		BillingClient c = new BillingClient(RuntimeEnvironment.getApplication(), null);
		List<BillingResult> results = new CopyOnWriteArrayList<>();
		c.startSetup(results::add);
		c.queryInventoryAsync((r, inv) -> results.add(r));
		c.launchPurchaseFlow(activity, "sku", 10001, (r, p) -> { assertNull(p); results.add(r); });
		c.consumeAsync(new Purchase("inapp", "{\"productId\":\"sku\",\"purchaseToken\":\"t\"}", ""), (p, r) -> results.add(r));
		// Query and consume finish on worker threads, so the loop keeps draining the main looper
		// for up to 500 rounds of 10 ms until all four results arrive.
		for (int i = 0; i < 500 && results.size() < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(4, results.size());
		for (BillingResult r : results) assertFalse(r.isSuccess());
		// launchPurchaseFlow failed before it registered a listener, so this result is not claimed
		// either.
		assertFalse(c.handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
		c.dispose();
	}
}
