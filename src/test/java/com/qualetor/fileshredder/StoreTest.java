package com.qualetor.fileshredder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.dialog.alert.MessageDialog;
import app.listener.ShredType;
import app.listener.ShredTypes;
import app.prefs.PreferenceHelper;
import app.util.StringUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.LicenseServer;

/** Job 10: the store against the licence server stand-in, which refuses everything, and Play billing. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final LicenseServer server = new LicenseServer();
    private PreferenceHelper prefs;

    @Before
    public void start() throws Exception {
        prefs = AppHost.device();
        server.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static StoreActivity openAndSync() {
        return openAndSync(Robolectric.buildActivity(StoreActivity.class).setup());
    }

    private static StoreActivity openAndSync(ActivityController<StoreActivity> screen) {
        StoreActivity store = screen.get();
        AppHost.frames(store, () -> store.licenseSyncTask == null && !store.isLoading, 10000);
        return store;
    }

    private static MessageDialog waitForDialog(StoreActivity store) {
        AppHost.frames(store, () -> ShadowDialog.getLatestDialog() != null, 10000);
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    private void assertStillLocked() {
        assertFalse(prefs.isLicenseKeyActivated());
        int enabled = 0;
        for (ShredType type : ShredTypes.loadShredTypes(RuntimeEnvironment.getApplication())) if (type.enabled) enabled++;
        assertEquals(6, enabled);
    }

    @Test
    public void openingSyncsTheRefusedLicenceAndOffersShopping() {
        prefs.setLicenseKeyActivated(true);
        ActivityController<StoreActivity> screen = Robolectric.buildActivity(StoreActivity.class).setup();
        StoreActivity store = openAndSync(screen);
        assertEquals(StringUtils.hashDeviceId("a1b2c3d4"), prefs.getDeviceUniqueId());
        assertStillLocked();
        assertEquals(View.VISIBLE, store.subscribeButton.getVisibility());
        assertEquals(View.VISIBLE, store.enterLicenseButton.getVisibility());
        AppHost.tapOver(store, store.subscribeButton);
        AppHost.tapOver(store, store.enterLicenseButton);
        assertNull(ShadowToast.getLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, store.billingResponseCode); // Play billing is unavailable in the host

        AppHost.tap(store, store.startShoppingButton);
        AppHost.frames(store, () -> store.rootMotionLayout.getProgress() == 1f, 5000);
        assertEquals(R.id.storeactivity_motionscene_constraintset_end, store.rootMotionLayout.getCurrentState());
        AppHost.tap(store, store.subscribeButton);
        assertEquals(store.getString(R.string.billing_activity_select_subscription_not_supported), ShadowToast.getTextOfLatestToast());
        assertSame(store, AppHost.turn(screen));
        store.billingStateListener.onBillingServiceDisconnected();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(store.getString(R.string.billing_activity_google_play_connection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void licenceKeyIsCheckedAndRefused() {
        StoreActivity store = openAndSync();
        store.enterLicenseButton.performClick();
        MessageDialog enter = (MessageDialog) ShadowDialog.getLatestDialog();
        enter.editText.setText("   ");
        enter.positiveButton.performClick();
        assertTrue(enter.isShowing());
        assertEquals(store.getString(R.string.license_key_invalid), enter.warningText.getText().toString());

        enter.editText.setText("ABCD-EFGH-1234");
        enter.positiveButton.performClick();
        assertFalse(enter.isShowing());
        ShadowDialog.reset();
        MessageDialog answer = waitForDialog(store);
        assertEquals(store.getString(R.string.license_key_invalid), answer.messageText.getText().toString());
        assertEquals(View.GONE, answer.negativeButton.getVisibility());
        assertEquals("", PreferenceHelper.prefs.getString("KEY_LICENSE", "x"));
        assertStillLocked();
    }

    @Test
    public void paidPurchaseIsCheckedAndRefused() throws Exception {
        StoreActivity store = openAndSync();
        Purchase paid = new Purchase("{\"productId\":\"com.qualetor.fileshredder.subscription.1year\",\"purchaseToken\":\"token-1\","
                + "\"purchaseState\":1,\"acknowledged\":false}", "signature");
        store.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(paid));
        MessageDialog answer = waitForDialog(store);
        assertEquals(store.getString(R.string.purchase_invalid), answer.messageText.getText().toString());
        assertEquals(2, store.lastCheckType);
        assertStillLocked();
    }

    @Test
    public void noServerShowsTheConnectionError() {
        server.stop();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        MessageDialog answer = waitForDialog(store);
        assertEquals(store.getString(R.string.error_connecting_server), answer.messageText.getText().toString());
        assertEquals(View.INVISIBLE, store.subscribeButton.getVisibility());
    }
}
